/*
 * Cocos game activity that boots the TPFSdk framework and forwards lifecycle events to it.
 * onCreate reads launch extras, wires the NDK helper and SDK listener, records the requested
 * orientation and, when the configuration names tpf_receiver_action, registers a PayReceiver.
 * Requests go out as broadcasts to the package and action given at launch. Pending callbacks are
 * kept by request code until takeReceiverCallback claims them, and results reach the game through
 * the NDK helper on the GL thread.
 */
package com.telvonix.sdk.cocos;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ndk.TPFAndroidNDKHelper;
import com.telvonix.sdk.cocos.receiver.ITPFQuickCallback;
import com.telvonix.sdk.cocos.receiver.ITPFReceiver;
import com.telvonix.sdk.cocos.receiver.ITPFReceiverCallback;
import com.telvonix.sdk.cocos.receiver.PayReceiver;
import com.telvonix.sdk.define.TPFSdkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class TPFCocosActivity extends Cocos2dxActivity implements ITPFActivity {
    private static final String TAG = TPFCocosActivity.class.getSimpleName();

    protected String strAppLauncherInfo = "";
    /**
     * True only while payReceiver is registered, so onDestroy knows whether to unregister it.
     */
    private boolean isUseReceiver = false;
    private PayReceiver payReceiver = null;

    protected ITPFReceiver itpfReceiver = null;
    protected ITPFQuickCallback itpfQuickCallback = null;
    protected Class<?> payActivity;

    /**
     * Requested orientation captured in onCreate and restored in onResume if it has changed in the
     * meantime.
     */
    private int orientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        this.getBundle();
        this.initSDK();

        // Captured after initSDK has run, so this is the orientation that onResume restores.
        orientation = this.getRequestedOrientation();

        TPFSdkInfo gameInfo = TPFSdk.getInstance().getTpfConfig();
        if (gameInfo != null) {
            if (!gameInfo.contains("tpf_receiver_action")) {
                isUseReceiver = false;
            } else {
                // 注册动态广播接收器
                isUseReceiver = true;
                payReceiver = new PayReceiver();
                IntentFilter intentFilter = new IntentFilter();
                String receiverAction = gameInfo.getString("tpf_receiver_action");
                // The action is the app package plus the configured suffix; for example, package
                // com.example.game with suffix .PAY gives com.example.game.PAY.
                intentFilter.addAction(this.getPackageName() + receiverAction);
                this.registerReceiver(payReceiver, intentFilter);
            }
        } else {
            Log.e(TAG, "TPFCocosActivity tpfConfig is null");
        }
    }

    /**
     * 读取启动参数：启动信息以及广播的包名和action
     */
    private void getBundle() {
        Intent intentParam = this.getIntent();
        Bundle bundle = intentParam.getExtras();
        if (bundle != null) {
            // Each extra is optional, and a missing key leaves its field as initialized; those
            // fields are declared further down, but their initializers run at construction, before
            // onCreate.
            if (bundle.containsKey("com.telvonix.sdk.app.launcher.activity.info")) {
                strAppLauncherInfo = bundle.getString("com.telvonix.sdk.app.launcher.activity.info");
                Log.e(TAG, "getBundle strAppLauncherInfo:" + strAppLauncherInfo);
            }
            if (bundle.containsKey("packageName")) {
                strBroPackageName = bundle.getString("packageName");
                Log.e(TAG, "getBundle strBroPackageName:" + strBroPackageName);
            }
            if (bundle.containsKey("receiveraction")) {
                strBroReceiverAction = bundle.getString("receiveraction");
                Log.e(TAG, "getBundle strBroReceiverAction:" + strBroReceiverAction);
                // Only the presence of receiveraction turns on doSend; packageName alone does
                // nothing.
                isBroReceiver = true;
            }
        }
    }


    public void initSDK() {
        Log.d(TAG, "initCocosSDK");

        // 初始化JNI回调类
        TPFAndroidNDKHelper.initContext(this);
        TPFAndroidNDKHelper.SetNDKReceiver(this);

        TPFSdk.getInstance().setSdkListener(new TPFCocosSdkListener(this));
        TPFSdk.getInstance().init(this);
        TPFSdk.getInstance().onCreate();
    }

    public String getAppLauncherInfo() {
        Log.e(TAG, "app do getAppLauncherInfo:" + strAppLauncherInfo);

        return strAppLauncherInfo;
    }

    /**
     * Stores a class for getPayActivity to return; this activity never reads it itself.
     */
    public void initPayActivity(Class<?> pay){
        this.payActivity = pay;
    }

    public Class<?> getPayActivity(){
        return payActivity;
    }

    private String strBroPackageName = "";
    private String strBroReceiverAction = "";
    private boolean isBroReceiver = false;
    /**
     * Last request code handed out; it starts at 0, so the first doSend with a callback uses 1 and
     * the next uses 2.
     */
    private int requestCode = 0;
    private final SparseArray<ITPFReceiverCallback> receiverCallbacks = new SparseArray<>();

    public void doSend(int methodType, String param, ITPFReceiverCallback callback) {
        // Without a receiveraction launch extra, nothing is sent and the callback is dropped
        // without being stored or called.
        if (isBroReceiver) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            if(callback == null) {
                // -1 marks a request that expects no answer callback.
                data.putInt("requestCode",-1);
            } else {
                // The launcher answers under the same requestCode, and PayReceiver hands the
                // answer to this callback.
                data.putInt("requestCode",++requestCode);
                receiverCallbacks.put(requestCode, callback);
            }
            data.putInt("methodType",methodType);
            data.putString("param",param);
            intent.putExtras(data);

            // setPackage limits delivery to the package read from the packageName extra.
            intent.setPackage(strBroPackageName);
            intent.setAction(strBroReceiverAction);
            this.sendBroadcast(intent);
        }
    }

    /**
     * The callback of the doSend that was given requestCode, removed so that it is answered once.
     */
    public ITPFReceiverCallback takeReceiverCallback(int requestCode) {
        // Returns null for a code that was never stored or was already taken, so a repeated answer
        // finds no callback.
        ITPFReceiverCallback callback = receiverCallbacks.get(requestCode);
        receiverCallbacks.remove(requestCode);
        return callback;
    }

    public ITPFReceiver getTpfReceiver() {
        return this.itpfReceiver;
    }

    public void registerTpfReceiver(ITPFReceiver receiver) {
        this.itpfReceiver = receiver;
    }

    public ITPFQuickCallback getTpfQuickCallback() {
        return this.itpfQuickCallback;
    }

    public void registerTpfQuickCallback(ITPFQuickCallback callback) {
        this.itpfQuickCallback = callback;
    }

    @Override
    public void sendCallback(final String eventKey, final String jsonParams) {
        // Results are posted to the Cocos GL thread, so native code receives them on that thread
        // rather than on the caller's.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TPFAndroidNDKHelper.SendMessageWithParametersEx(eventKey, jsonParams);
            }
        });
    }

    @Override
    public void sendCallbackEx(final String eventKey, final JSONObject data) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TPFAndroidNDKHelper.SendMessageWithParametersEx2(eventKey, data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        TPFSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
        TPFSdk.getInstance().onBackPressed();
    }

    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        TPFSdk.getInstance().onStart();
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // TPFSdk pauses before the activity does, the reverse of the other hooks, which call super
        // first.
        TPFSdk.getInstance().onPause();
        super.onPause();
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        // Restoring before super.onResume lets the activity resume in the orientation it started
        // with.
        if (this.getRequestedOrientation() != orientation){
            Log.d(TAG, "onResume change orientation :"+orientation);
            this.setRequestedOrientation(orientation);
        }
        super.onResume();
        TPFSdk.getInstance().onResume();
    }

    public void onNewIntent(Intent newIntent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(newIntent);
        TPFSdk.getInstance().onNewIntent(newIntent);
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        TPFSdk.getInstance().onStop();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the guard.
        if (isUseReceiver && payReceiver != null)
            this.unregisterReceiver(payReceiver);

        TPFSdk.getInstance().onDestroy();
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
        TPFSdk.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d(TAG, "onConfigurationChanged begin");
        // Configuration changes go only to the superclass, not to TPFSdk.
        super.onConfigurationChanged(configuration);
    }
}
