/*
 * Callback contract that carries SDK results back to the game. Most methods take a result code, a
 * message or content string, and a TPFSdkInfo; the Ex variants add a JSONObject.
 * TPFDefaultSdkListener implements every method and turns a few specific codes into analytics
 * reports.
 */
package com.telvonix.sdk.listen;

import com.telvonix.sdk.define.TPFSdkInfo;

import org.json.JSONObject;

public interface ITPFSdkListener {

    void onInitResult(int code, String msg, TPFSdkInfo extraInfo);

    void onRegisterResult(int code, String msg, TPFSdkInfo info);

    /**
     * In the default listener only code 10010 is acted on, and the JSONObject is what gets
     * forwarded to analytics.
     */
    void onRegisterResultEx(int code, String msg, TPFSdkInfo tpfSdkInfo, JSONObject extraInfo);

    void onBindAccountResult(int code, String msg, TPFSdkInfo tpfSdkInfo);

    void onPwdChangeResult(int code, String msg, TPFSdkInfo tpfSdkInfo);

    void onLoginResult(int code, String msg, TPFSdkInfo tpfSdkInfo);

    /**
     * Code 4 is the value the default listener reports as a login, here and in onLoginResult.
     */
    void onLoginResultEx(int code, String msg, TPFSdkInfo tpfSdkInfo, JSONObject extraInfo);

    void onLogoutResult(int code, String msg, TPFSdkInfo tpfSdkInfo);

    void onRealNameVerify(int code, String msg, TPFSdkInfo info);

    /**
     * The second parameter is named orderId here but msg in TPFDefaultSdkListener.
     */
    void onPayResult(int code, String orderId, TPFSdkInfo tpfSdkInfo);

    void onExitResult(int code, String errMsg, TPFSdkInfo tpfSdkInfo);

    void onShareResult(int code, String msg, TPFSdkInfo tpfSdkInfo);

    void onAdResult(int code, String errMsg, TPFSdkInfo tpfSdkInfo, JSONObject jsonObject);

    /**
     * Two overloads: one without arguments and one carrying an extra-info string.
     */
    void onSwitchAccount();

    void onSwitchAccount(String extraInfo);

    void onDownloadResult(int code, TPFSdkInfo tpfSdkInfo);

    void onDownloadProgress(TPFSdkInfo tpfSdkInfo);

    void onDownloadResultEx(int code, TPFSdkInfo info);

    void onDownloadProgressEx(TPFSdkInfo tpfSdkInfo);

    void onPermissionsResult(int requestCode, TPFSdkInfo tpfSdkInfo);

    void onScanQRCodeResult(int code, String content, TPFSdkInfo tpfSdkInfo);

    void onVerifyCodeResult(int code, String content, TPFSdkInfo tpfSdkInfo);

    /**
     * The only callback with neither a result code nor a TPFSdkInfo.
     */
    void onInternalCallback(String extension, String content);

    void onCommonResult(int code, String extension, String content, TPFSdkInfo tpfSdkInfo);

    /**
     * The default listener treats code 47 here and in onCommonResult as an order event.
     */
    void onCommonResultEx(int code, String extension, String content, JSONObject info);

}
