package com.telvonix.sdk.cocos.ndk;

import android.content.Context;

import org.json.JSONObject;

/**
 * JNI bridge to the game: each message goes to the game's native code, which its library
 * implements.
 */
public class TPFAndroidNDKHelper {

    private static Context context;
    private static Object receiver;

    public static void initContext(Context context) {
        TPFAndroidNDKHelper.context = context;
    }

    public static void SetNDKReceiver(Object receiver) {
        TPFAndroidNDKHelper.receiver = receiver;
    }

    public static void SendMessageWithParametersEx(String eventKey, String json) {
        nativeSendMessage(eventKey, json);
    }

    public static void SendMessageWithParametersEx2(String eventKey, JSONObject data) {
        nativeSendMessage(eventKey, data == null ? null : data.toString());
    }

    private static native void nativeSendMessage(String eventKey, String json);
}
