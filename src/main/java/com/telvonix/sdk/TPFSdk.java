/*
 * Central singleton that the rest of the SDK calls into. initApplication loads tpf_config.json
 * from the assets into one TPFSdkInfo and runs the application listener that the config names.
 * init(activity) stores the activity and starts the device facts, user, pay and event modules in
 * that order. The config getters all read that one bag, so a put into getTpfConfig() is seen by
 * every later read. Each on*Result forwards to the listener set through setSdkListener; only the
 * init result may come before a listener exists, and it is held until setSdkListener replays it.
 */
package com.telvonix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.listen.ITPFSdkListener;
import com.telvonix.sdk.listen.TPFDefaultApplicationListener;
import com.telvonix.sdk.module.TPFEventAgent;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.util.TPFDeviceEx;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The SDK hub: holds the config, the game's activity and its listener, and hands every result to
 * that listener.
 */
public class TPFSdk {

    private static final String TAG = TPFSdk.class.getSimpleName();

    private static final String CONFIG_FILE = "tpf_config.json";

    private static volatile TPFSdk instance;

    /**
     * Starts as an empty bag, so before any load every getter answers null, getChannelID 0 and
     * every flag false.
     */
    private TPFSdkInfo tpfConfig = new TPFSdkInfo();
    /**
     * Set only by init, and null until then, so getContext() and saveAccount need init to have run
     * first.
     */
    private Activity context;
    /**
     * Every on*Result except onInitResult calls this listener directly, so it must be set before
     * those results arrive.
     */
    private ITPFSdkListener sdkListener;

    /**
     * The init result arrives at application start, before the activity sets a listener; it is
     * kept here until setSdkListener hands it over.
     */
    private Runnable pendingInitResult;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one is created.
     */
    public static TPFSdk getInstance() {
        if (instance == null) {
            synchronized (TPFSdk.class) {
                if (instance == null) {
                    instance = new TPFSdk();
                }
            }
        }
        return instance;
    }

    private TPFSdk() {

    }

    /**
     * Runs from the Application: loads the config from the assets, then the application listener
     * that the config names.
     */
    public void initApplication(Application application) {
        // The stream is closed by try-with-resources. A missing asset leaves tpfConfig as it was,
        // while text that is no JSON object replaces it with an empty bag, because the
        // TPFSdkInfo(String) constructor gives one.
        try (InputStream in = application.getAssets().open(CONFIG_FILE)) {
            // With the delimiter \A, next() returns the whole stream as one token. An empty file
            // makes next() throw, and the catch below takes that.
            tpfConfig = new TPFSdkInfo(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e(TAG, "load " + CONFIG_FILE + " failed", e);
        }
        // Read after the load, so the class name comes from the config just loaded.
        // Class.forName(...).newInstance() needs a public no-argument constructor.
        String listener = tpfConfig.getString("tpf_application_listener");
        if (listener != null) {
            try {
                ((TPFDefaultApplicationListener) Class.forName(listener).newInstance()).onCreate(application);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "application listener " + listener + " failed", e);
            }
        }
    }

    /**
     * The context is set first, so anything built afterwards, such as a facade from
     * TPFFacade.initFacade, gets this activity through getContext().
     */
    public void init(Activity activity) {
        this.context = activity;
        TPFDeviceEx.init(activity);
        TPFUser.getInstance().init();
        TPFPay.getInstance().init();
        TPFEventAgent.init(activity);
    }

    public TPFSdkInfo getTpfConfig() {
        return tpfConfig;
    }

    public String getTpfSdkConfigParam(String key) {
        return tpfConfig.getString(key);
    }

    public String getAppIDEx() {
        return tpfConfig.getString("tpf_app_id");
    }

    public String getChannelIDEx() {
        return tpfConfig.getString("tpf_channel_id");
    }

    public int getChannelID() {
        // getInt gives null for an absent value or one that is no int, so "abc" or "3000000000"
        // both read as 0.
        Integer channelId = tpfConfig.getInt("tpf_channel_id");
        return channelId == null ? 0 : channelId;
    }

    public String getPKID() {
        return tpfConfig.getString("tpf_pk_id");
    }

    public String getPayID() {
        return tpfConfig.getString("tpf_pay_id");
    }

    public String getPFID() {
        return tpfConfig.getString("tpf_pf_id");
    }

    public String getTpfCp() {
        return tpfConfig.getString("tpf_cp");
    }

    public boolean isOfficial() {
        // A flag is on only for the exact text "1"; "true" or " 1" read as off, unlike
        // TPFSdkInfo.getBoolean.
        return "1".equals(tpfConfig.getString("tpf_official"));
    }

    public boolean isSingle() {
        return "1".equals(tpfConfig.getString("tpf_single"));
    }

    public boolean isCheckAccountNum() {
        return "1".equals(tpfConfig.getString("tpf_check_account_num"));
    }

    /**
     * The device has reached its account limit: the login is refused.
     */
    public void checkAccountNum() {
        // Goes through onLoginResult with code 5, so saveAccount records nothing for this refused
        // login.
        onLoginResult(5, "account num limit", new TPFSdkInfo());
    }

    public boolean checkExitSupport() {
        return TPFUser.getInstance().isSupportMethod(TPFUser.METHOD_NAME_EXIT);
    }

    /**
     * The exit when the channel has none: the game gets the channel exit's code and closes itself.
     */
    public boolean exit() {
        // The listener gets code 33 with an empty info; for the cocos listener this becomes a
        // CALLBACK_EXIT message. The method always returns true.
        onExitResult(33, "success", new TPFSdkInfo());
        return true;
    }

    public Activity getContext() {
        return context;
    }

    public void setSdkListener(ITPFSdkListener listener) {
        this.sdkListener = listener;
        // The pending result is cleared before it runs. If the listener is still null, as after
        // setSdkListener(null), onInitResult stores it again instead of losing it; with a listener
        // set, it is delivered at once.
        if (pendingInitResult != null) {
            Runnable result = pendingInitResult;
            pendingInitResult = null;
            result.run();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current
        // main-thread work and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Keeps the UserId of each successful login, for TPFDeviceEx.checkAccount.
     */
    private void saveAccount(int code, TPFSdkInfo info) {
        // Code 4 is the login success code here. For example, UserId "u1" adds u1 to the device's
        // account set; a second login as u1 leaves the set's size unchanged.
        if (code == 4 && info != null && info.getString("UserId") != null) {
            TPFDeviceEx.saveAccount(context, info.getString("UserId"));
        }
    }

    public void onInitResult(final int code, final String msg, final TPFSdkInfo info) {
        if (sdkListener == null) {
            // Only the latest init result is kept: a second one arriving before any listener
            // replaces the first.
            pendingInitResult = new Runnable() {
                @Override
                public void run() {
                    onInitResult(code, msg, info);
                }
            };
        } else {
            sdkListener.onInitResult(code, msg, info);
        }
    }

    public void onLoginResult(int code, String msg, TPFSdkInfo info) {
        saveAccount(code, info);
        sdkListener.onLoginResult(code, msg, info);
    }

    public void onLoginResultEx(int code, String msg, TPFSdkInfo info, JSONObject extraInfo) {
        saveAccount(code, info);
        sdkListener.onLoginResultEx(code, msg, info, extraInfo);
    }

    public void onPayResult(int code, String msg, TPFSdkInfo info) {
        sdkListener.onPayResult(code, msg, info);
    }

    public void onExitResult(int code, String msg, TPFSdkInfo info) {
        sdkListener.onExitResult(code, msg, info);
    }

    public void onCommonResult(int code, String msg, String eventKey, TPFSdkInfo info) {
        sdkListener.onCommonResult(code, msg, eventKey, info);
    }

    public void onCommonResultEx(int code, String msg, String eventKey, JSONObject info) {
        sdkListener.onCommonResultEx(code, msg, eventKey, info);
    }

    public void onRegisterResult(int code, String msg, TPFSdkInfo info) {
        sdkListener.onRegisterResult(code, msg, info);
    }

    public void onRegisterResultEx(int code, String msg, TPFSdkInfo info, JSONObject extraInfo) {
        sdkListener.onRegisterResultEx(code, msg, info, extraInfo);
    }

    public void onVerifyCode(int code, String msg, TPFSdkInfo info) {
        sdkListener.onVerifyCodeResult(code, msg, info);
    }

    public void onPwdChangeResult(int code, String msg, TPFSdkInfo info) {
        sdkListener.onPwdChangeResult(code, msg, info);
    }

    public void onBindAccountResult(int code, String msg, TPFSdkInfo info) {
        sdkListener.onBindAccountResult(code, msg, info);
    }

    public void onRealNameVerify(int code, String msg, TPFSdkInfo info) {
        sdkListener.onRealNameVerify(code, msg, info);
    }

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    /**
     * The game's activity is gone: the heartbeat stops.
     */
    public void onDestroy() {
        TPFEventAgent.stopHeart();
    }

    public void onRestart() {
    }
}
