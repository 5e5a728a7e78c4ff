/*
 * User facade that forwards login, login verification, user info and exit to the OppoSDK
 * singleton, returning each boolean unchanged.
 */
package com.telvonix.sdk;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultUser;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.util.TPFArray;

/**
 * OPPO登录
 */
public class OppoUser extends TPFDefaultUser {
	/**
	 * The method names that isSupportMethod checks the requested name against through
	 * TPFArray.contain.
	 */
	private String[] supportedMethods = new String[]{
			TPFUser.METHOD_NAME_LOGIN,
			TPFUser.METHOD_NAME_GETUSERINFO,
			TPFUser.METHOD_NAME_EXIT
	};

	public OppoUser(Activity activity) {
		super(activity);
	}

	@Override
	public boolean isSupportMethod(String methodName){
		return TPFArray.contain(supportedMethods, methodName);
	}

	@Override
	public boolean login() {
		return OppoSDK.getInstance().login();
	}

	@Override
	public boolean loginCallbackEx(TPFSdkInfo param){
		return OppoSDK.getInstance().loginCallbackEx(param);
	}

	@Override
	public boolean getUserInfo() {
		return OppoSDK.getInstance().getUserInfo();
	}

	@Override
	public boolean exit() {
		// Maps to sdkExit, whose callback may also end the process when configured to.
		return OppoSDK.getInstance().sdkExit();
	}

}
