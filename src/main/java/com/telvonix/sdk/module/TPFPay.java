/*
 * Singleton gateway for payments. init() fetches an IPay facade of type 2 from TPFFacade, and each
 * public call first asks that facade whether its method name is supported. Before init(), or if
 * the facade is null, every call returns false or null.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPay;

public class TPFPay {
    public static final String METHOD_NAME_PAY = "pay";

    public static final String METHOD_NAME_PRE_PAY_INFO = "payInfo";

    public static final String METHOD_NAME_ORDERQUERYCONFIRM = "orderQueryConfirm";

    private static final String TAG = TPFPay.class.getSimpleName();
    private IPay facadePay;
    private static volatile TPFPay instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static TPFPay getInstance() {
        if (instance == null) {
            synchronized (TPFPay.class) {
                if (instance == null) {
                    instance = new TPFPay();
                }
            }
        }
        return instance;
    }

    private TPFPay() {

    }

    public void init() {
        facadePay = (IPay) TPFFacade.getInstance().initFacade(IPay.FACADE_TYPE);
    }

    private boolean check() {
        return facadePay != null;
    }

    /**
     * False whenever facadePay is null, so the calls below never dereference a missing facade.
     */
    public boolean isSupportMethod(String methodName) {
        return check() && facadePay.isSupportMethod(methodName);
    }

    /**
     * @return 是否成功调起支付
     */
    public boolean pay(TPFSdkInfo tpfSdkInfo) {
        // facadePay.pay runs only when "pay" is supported; otherwise the result is false and the
        // facade is not called.
        return isSupportMethod(METHOD_NAME_PAY) && facadePay.pay(tpfSdkInfo);
    }

    public boolean orderQueryConfirm() {
        return isSupportMethod(METHOD_NAME_ORDERQUERYCONFIRM) && facadePay.orderQueryConfirm();
    }

    /**
     * Returns null when "payInfo" is unsupported; the checked name differs from the facade method
     * getPrePayInfo.
     */
    public String getPayInfo() {
        return isSupportMethod(METHOD_NAME_PRE_PAY_INFO) ? facadePay.getPrePayInfo() : null;
    }
}
