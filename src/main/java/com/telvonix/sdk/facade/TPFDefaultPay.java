/*
 * No-op payment facade: the activity is ignored, every boolean method returns false, and
 * getPrePayInfo returns an empty string.
 */
package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;

public class TPFDefaultPay implements IPay {

    public TPFDefaultPay(Activity activity) {

    }

    @Override
    public boolean pay(TPFSdkInfo tpfSdkInfo) {
        return false;
    }

    @Override
    public boolean orderQueryConfirm() {
        return false;
    }

    @Override
    public String getPrePayInfo() {
        return "";
    }

    /**
     * Returning false makes TPFPay skip every call, so TPFPay.getPayInfo yields null, not this
     * empty string.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
