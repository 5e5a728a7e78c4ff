/*
 * Application hook that initializes the OppoSDK singleton with the shared TPFSdk configuration
 * when the application is created.
 */
package com.telvonix.sdk;

import android.app.Application;

import com.telvonix.sdk.listen.TPFDefaultApplicationListener;

/**
 * OPPO Application代理，在应用创建时初始化SDK
 */
public class OppoProxyApplication extends TPFDefaultApplicationListener {
	@Override
	public void onCreate(Application application){
		OppoSDK.getInstance().init(TPFSdk.getInstance().getTpfConfig(), application);
	}
}
