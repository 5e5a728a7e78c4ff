/*
 * Turns each SDK result into one JSON message for the game. result builds
 * {"code","msg","event","data"}; send hands it to ITPFActivity.sendCallback as text, and sendEx
 * hands it to sendCallbackEx as a JSONObject. Each override first calls the TPFDefaultSdkListener
 * method and only then sends, under a key from ITPFActivity. Bind, password change, real-name and
 * common results share CALLBACK_COMMON, and only the common results carry an event name.
 */
package com.telvonix.sdk.cocos;

import android.util.Log;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.listen.TPFDefaultSdkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every SDK result to the game as {"code":..,"msg":..,"data":{..}} (with "event" for
 * common results), after the default listener's reports.
 */
public class TPFCocosSdkListener extends TPFDefaultSdkListener {

    private static final String TAG = TPFCocosSdkListener.class.getSimpleName();

    private final ITPFActivity activity;

    public TPFCocosSdkListener(ITPFActivity activity) {
        this.activity = activity;
    }

    private JSONObject result(int code, String msg, String eventKey, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // putOpt skips null values, so a result without an event key has no "event" field and
            // a null info gives no "data" field.
            json.putOpt("event", eventKey);
            // A TPFSdkInfo is rebuilt from its JSON text, so "data" is a nested object rather than
            // a string; a JSONObject is used as is. Example: code 4, msg "success" and info
            // {UserId:"u1"} give {"code":4,"msg":"success","data":{"UserId":"u1"}}.
            json.putOpt("data", data instanceof TPFSdkInfo ? new JSONObject(((TPFSdkInfo) data).toJson()) : data);
        } catch (JSONException e) {
            // The fields put before the error are still returned and sent.
            Log.e(TAG, "result json", e);
        }
        return json;
    }

    private void send(String key, int code, String msg, TPFSdkInfo info) {
        activity.sendCallback(key, result(code, msg, null, info).toString());
    }

    private void sendEx(String key, int code, String msg, JSONObject data) {
        activity.sendCallbackEx(key, result(code, msg, null, data));
    }

    @Override
    public void onInitResult(int code, String msg, TPFSdkInfo info) {
        super.onInitResult(code, msg, info);
        send(ITPFActivity.CALLBACK_INIT, code, msg, info);
    }

    @Override
    public void onRegisterResult(int code, String msg, TPFSdkInfo info) {
        super.onRegisterResult(code, msg, info);
        send(ITPFActivity.CALLBACK_REGISTER, code, msg, info);
    }

    @Override
    public void onRegisterResultEx(int code, String msg, TPFSdkInfo info, JSONObject extraInfo) {
        super.onRegisterResultEx(code, msg, info, extraInfo);
        // The Ex variants send extraInfo, not info, as the data of the message.
        sendEx(ITPFActivity.CALLBACK_REGISTER, code, msg, extraInfo);
    }

    @Override
    public void onBindAccountResult(int code, String msg, TPFSdkInfo info) {
        super.onBindAccountResult(code, msg, info);
        send(ITPFActivity.CALLBACK_COMMON, code, msg, info);
    }

    @Override
    public void onPwdChangeResult(int code, String msg, TPFSdkInfo info) {
        super.onPwdChangeResult(code, msg, info);
        send(ITPFActivity.CALLBACK_COMMON, code, msg, info);
    }

    @Override
    public void onLoginResult(int code, String msg, TPFSdkInfo info) {
        super.onLoginResult(code, msg, info);
        send(ITPFActivity.CALLBACK_LOGIN, code, msg, info);
    }

    @Override
    public void onLoginResultEx(int code, String msg, TPFSdkInfo info, JSONObject extraInfo) {
        super.onLoginResultEx(code, msg, info, extraInfo);
        sendEx(ITPFActivity.CALLBACK_LOGIN, code, msg, extraInfo);
    }

    @Override
    public void onRealNameVerify(int code, String msg, TPFSdkInfo info) {
        super.onRealNameVerify(code, msg, info);
        send(ITPFActivity.CALLBACK_COMMON, code, msg, info);
    }

    @Override
    public void onPayResult(int code, String msg, TPFSdkInfo info) {
        super.onPayResult(code, msg, info);
        send(ITPFActivity.CALLBACK_PAY, code, msg, info);
    }

    @Override
    public void onExitResult(int code, String msg, TPFSdkInfo info) {
        super.onExitResult(code, msg, info);
        send(ITPFActivity.CALLBACK_EXIT, code, msg, info);
    }

    @Override
    public void onVerifyCodeResult(int code, String msg, TPFSdkInfo info) {
        super.onVerifyCodeResult(code, msg, info);
        send(ITPFActivity.CALLBACK_VERIFY_CODE, code, msg, info);
    }

    @Override
    public void onCommonResult(int code, String msg, String eventKey, TPFSdkInfo info) {
        super.onCommonResult(code, msg, eventKey, info);
        activity.sendCallback(ITPFActivity.CALLBACK_COMMON, result(code, msg, eventKey, info).toString());
    }

    @Override
    public void onCommonResultEx(int code, String msg, String eventKey, JSONObject info) {
        super.onCommonResultEx(code, msg, eventKey, info);
        activity.sendCallbackEx(ITPFActivity.CALLBACK_COMMON, result(code, msg, eventKey, info));
    }
}
