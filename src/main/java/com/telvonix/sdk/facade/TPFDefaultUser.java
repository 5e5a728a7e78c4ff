/*
 * No-op user facade: the constructor ignores its activity and every method returns false.
 */
package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;

public class TPFDefaultUser implements IUser {

    /**
     * Nothing is stored; the parameter only matches the constructor shape.
     */
    public TPFDefaultUser(Activity activity) {

    }

    /**
     * Because this always returns false, TPFUser.isSupportMethod is false for every name, so
     * TPFUser never reaches the methods below. Its exit() falls back to TPFSdk.exit(). Its login()
     * returns false without running the account-count check.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public boolean login() {
        return false;
    }

    @Override
    public boolean loginCustom(String loginTypeJson) {
        return false;
    }

    @Override
    public boolean loginCallback(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean loginCallbackEx(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean switchLogin() {
        return false;
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }

    @Override
    public boolean submitExtraData(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean exit() {
        return false;
    }

    @Override
    public boolean postGiftCode(String giftCode) {
        return false;
    }

    @Override
    public boolean realNameRegister() {
        return false;
    }

    @Override
    public boolean queryAntiAddiction() {
        return false;
    }

    @Override
    public boolean startVideoActivity() {
        return false;
    }

    @Override
    public boolean startVideoShow() {
        return false;
    }

    @Override
    public boolean getUserInfo() {
        return false;
    }
}
