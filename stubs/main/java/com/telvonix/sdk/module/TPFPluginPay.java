/*
 * Stand-in for the WeChat Pay and Alipay plug-in, billing services that are not part of this
 * program: every payment is answered unpaid (11) unless a test's own call sets it paid (10).
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;

public class TPFPluginPay {

    private static TPFPluginPay instance;

    private boolean paid;

    public static synchronized TPFPluginPay getInstance() {
        if (instance == null) {
            instance = new TPFPluginPay();
        }
        return instance;
    }

    /**
     * Only a test sets the payments paid.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void payWechat(TPFSdkInfo info) {
        pay("wechat", info);
    }

    public void payAli(TPFSdkInfo info) {
        pay("alipay", info);
    }

    private void pay(String channel, TPFSdkInfo info) {
        if (!paid) {
            TPFSdk.getInstance().onPayResult(11, channel + " unpaid", new TPFSdkInfo());
            return;
        }
        TPFSdkInfo result = new TPFSdkInfo(info.getString("SdkExtra"));
        result.put("OrderId", info.getString("OrderId"));
        TPFSdk.getInstance().onPayResult(10, channel + " paid", result);
    }
}
