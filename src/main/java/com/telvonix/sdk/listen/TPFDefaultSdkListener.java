/*
 * Default listener that forwards selected results to analytics and leaves every other callback
 * empty. Registration, login, logout, payment and order results become TPFEventAgent reports and
 * TPFAnalyticsExtra or TPFAnalytics calls, each keyed on one result code. Ex variants build a new
 * TPFSdkInfo from the JSONObject's string form. Login and logout share the event name "login" and
 * differ only in LoginType "0" or "1".
 */
package com.telvonix.sdk.listen;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFAnalytics;
import com.telvonix.sdk.module.TPFAnalyticsExtra;
import com.telvonix.sdk.module.TPFEventAgent;

import org.json.JSONObject;

public class TPFDefaultSdkListener implements ITPFSdkListener {

    @Override
    public void onInitResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onRegisterResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onRegisterResultEx(int code, String msg, TPFSdkInfo tpfSdkInfo, JSONObject jsonObject) {
        // Only code 10010 is forwarded; jsonObject must be non-null for that code, or toString()
        // throws.
        if (code == 10010) {
            TPFAnalyticsExtra.getInstance().register(new TPFSdkInfo(jsonObject.toString()));
        }

    }



    @Override
    public void onBindAccountResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onPwdChangeResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onLoginResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {
        // Code 4 tags the info with LoginType "0" and reports it as event "login".
        if (code == 4) {
            tpfSdkInfo.put("LoginType","0");
            // eventReport sends only when TPFEventAgent.init read tpf_event_report as "1";
            // sendHeartBeat removes any running loop and starts one repeating 60-second "heart"
            // report.
            TPFEventAgent.eventReport("login", tpfSdkInfo);
            TPFEventAgent.sendHeartBeat();
        }

    }

    @Override
    public void onLoginResultEx(int code, String msg, TPFSdkInfo tpfSdkInfo, JSONObject jsonObject) {
        if (code == 4) {
            // Unlike onLoginResult, TPFAnalyticsExtra gets a new TPFSdkInfo built from jsonObject,
            // while the event report still uses tpfSdkInfo.
            TPFAnalyticsExtra.getInstance().login(new TPFSdkInfo(jsonObject.toString()));
            tpfSdkInfo.put("LoginType","0");
            TPFEventAgent.eventReport("login", tpfSdkInfo);
            TPFEventAgent.sendHeartBeat();
        }
    }



    @Override
    public void onLogoutResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {
        // Runs for every code, not only a success code, and leaves the heartbeat loop running.
        tpfSdkInfo.put("LoginType","1");
        TPFEventAgent.eventReport("login", tpfSdkInfo);
    }

    @Override
    public void onRealNameVerify(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onPayResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {
        // Code 10 sends the same info to three sinks: the "coin_pay" event, TPFAnalyticsExtra.pay
        // and TPFAnalytics.payV2.
        if (code == 10) {
            TPFEventAgent.eventReport("coin_pay", tpfSdkInfo);
            TPFAnalyticsExtra.getInstance().pay(tpfSdkInfo);
            TPFAnalytics.getInstance().payV2(tpfSdkInfo);
        }
    }

    @Override
    public void onExitResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onShareResult(int code, String msg, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onAdResult(int code, String msg, TPFSdkInfo tpfSdkInfo, JSONObject jsonObject) {

    }

    @Override
    public void onCommonResult(int code, String extension, String content, TPFSdkInfo tpfSdkInfo) {
        // Code 47 reports "coin_order"; the Ex variant below also forwards the order to
        // TPFAnalyticsExtra.
        if (code == 47) {
            TPFEventAgent.eventReport("coin_order", tpfSdkInfo);
        }

    }

    @Override
    public void onCommonResultEx(int code, String extension, String content, JSONObject jsonObject) {
        if (code == 47) {
            // Two separate TPFSdkInfo objects are built from the same JSON string, one per sink.
            TPFEventAgent.eventReport("coin_order", new TPFSdkInfo(jsonObject.toString()));
            TPFAnalyticsExtra.getInstance().order( new TPFSdkInfo(jsonObject.toString()));
        }

    }

    @Override
    public void onSwitchAccount() {

    }

    @Override
    public void onSwitchAccount(String extraInfo) {

    }

    @Override
    public void onDownloadResult(int code, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onDownloadProgress(TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onDownloadResultEx(int code, TPFSdkInfo info) {

    }

    @Override
    public void onDownloadProgressEx(TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onPermissionsResult(int requestCode, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onScanQRCodeResult(int code, String content, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onVerifyCodeResult(int code, String content, TPFSdkInfo tpfSdkInfo) {

    }

    @Override
    public void onInternalCallback(String extension, String content) {

    }

}
