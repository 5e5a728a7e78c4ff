/*
 * Payment facade that hands each pay request to the OppoSDK singleton and answers true for any
 * method name asked about.
 */
package com.telvonix.sdk;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultPay;

/**
 * OPPO支付
 */
public class OppoPay extends TPFDefaultPay {
	public OppoPay(Activity activity) {
		super(activity);
	}

	@Override
	public boolean pay(TPFSdkInfo param) {
		return OppoSDK.getInstance().pay(param);
	}

	@Override
	public boolean isSupportMethod(String methodName){
		return true;
	}

}
