/*
 * Contract for the host activity that connects the game layer with the TPFSdk framework. Event-key
 * constants name the callbacks sent to the game. The methods cover launcher info, sending requests
 * out, registering receivers and quick callbacks, and delivering results by event key.
 * TPFCocosActivity implements it, sending requests as broadcasts and delivering callbacks on the
 * Cocos GL thread.
 */
package com.telvonix.sdk.cocos;

import com.telvonix.sdk.cocos.receiver.ITPFQuickCallback;
import com.telvonix.sdk.cocos.receiver.ITPFReceiver;
import com.telvonix.sdk.cocos.receiver.ITPFReceiverCallback;

import org.json.JSONObject;

public interface ITPFActivity {
    public static final String CALLBACK_INIT = "EVENT_TYPE_INIT";
    public static final String CALLBACK_LOGIN = "EVENT_TYPE_LOGIN";
    public static final String CALLBACK_LOGOUT = "EVENT_TYPE_LOGOUT";
    public static final String CALLBACK_REGISTER = "EVENT_TYPE_REGISTER";
    public static final String CALLBACK_PAY = "EVENT_TYPE_PAY";
    public static final String CALLBACK_VERIFY_CODE = "EVENT_TYPE_VERIFY_CODE";
    public static final String CALLBACK_SWITCH_ACCOUNT = "EVENT_TYPE_SWITCH_ACCOUNT";
    public static final String CALLBACK_EXIT = "EVENT_TYPE_EXIT";
    public static final String CALLBACK_COMMON = "EVENT_TYPE_COMMON";
    public static final String CALLBACK_AD = "EVENT_TYPE_AD";
    public static final String CALLBACK_SHARE = "EVENT_TYPE_SHARE";

    /**
     * Keys for download progress and result callbacks, which use a different naming style from the
     * EVENT_TYPE keys.
     */
    public static final String CALLBACK_ON_DOWNLOAD_PROGRESS = "OnDownloadProgress";
    public static final String CALLBACK_ON_DOWNLOAD_RESULT = "OnDownloadResult";

    public static final String CALLBACK_ON_PERMISSIONS_RESULT = "OnPermissionsResult";

    public abstract String getAppLauncherInfo();

    /**
     * In TPFCocosActivity, a non-null callback is held under a fresh request code until
     * takeReceiverCallback claims it.
     */
    public abstract void doSend(int methodType, String param, ITPFReceiverCallback callback);

    public abstract ITPFReceiver getTpfReceiver();

    public abstract void registerTpfReceiver(ITPFReceiver receiver);

    public abstract ITPFQuickCallback getTpfQuickCallback();

    public abstract void registerTpfQuickCallback(ITPFQuickCallback callback);

    public abstract void sendCallback(String eventKey, String jsonParams);

    public abstract void sendCallbackEx(String eventKey, JSONObject data);

    public abstract void finish();
}
