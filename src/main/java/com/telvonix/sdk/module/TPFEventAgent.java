package com.telvonix.sdk.module;

import android.app.Activity;
import android.os.Handler;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.net.handler.TPFEventHandler;

/**
 * Static event reporter. Call init first, because onGameInfo and the heartbeat dereference
 * sEventHandler without a null check. Before init, eventReport does nothing, since eventFlag
 * starts false.
 */
public class TPFEventAgent {

    private static TPFEventHandler sEventHandler = null;

    private static boolean eventFlag = false;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread needs one.
     */
    private static final Handler mHandler = new Handler();
    private static boolean heartFlag = true;
    /**
     * 60 * 1000 ms = one heartbeat per minute.
     */
    private static final long HEART_BEAT_INTERVAL = 60 * 1000;
    private static Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            // After stopHeart the loop ends; the next sendHeartBeat starts it again.
            if (heartFlag && eventFlag) {
                sEventHandler.reportEvent("heart", null);
                mHandler.postDelayed(this, HEART_BEAT_INTERVAL);
            }
        }
    };

    public static void init(Activity activity) {

        sEventHandler = new TPFEventHandler(activity);

        // Reporting is on only when tpf_event_report is exactly "1". app_start is sent after the
        // flag is set, so it obeys it.
        eventFlag = "1".equals(TPFSdk.getInstance().getTpfSdkConfigParam("tpf_event_report"));
        eventReport("app_start", null);

    }

    public static void onGameInfo(TPFSdkInfo tpfSdkInfo) {
        if (tpfSdkInfo != null){
            sEventHandler.onGameInfo(tpfSdkInfo);
            }
    }

    public static void eventReport(String event, TPFSdkInfo tpfSdkInfo) {
        if (eventFlag)
            sEventHandler.reportEvent(event, tpfSdkInfo);
    }

    public static void sendHeartBeat() {
        // heartBeat re-posts itself after each run, so one post starts the heartbeat loop; a loop
        // that is already running is removed first, so each login keeps a single one
        mHandler.removeCallbacks(heartBeat);
        heartFlag = true;
        mHandler.postDelayed(heartBeat, 0);
    }

    public static void stopHeart() {
        heartFlag = false;
    }

}
