/*
 * Checks that the SDK hands its results to the game and exchanges broadcasts with the launcher
 * app, using an activity started with launcher extras. Results go to the game as JSON under a
 * callback key, and receive takes them one key at a time. doSend broadcasts only to the package
 * and action named in the launch extras. An answer comes back as a broadcast to the game's own
 * receiver action and is matched to its request by requestCode. The receiver is unregistered on
 * destroy, and resume restores the orientation the activity had when it was created.
 */
package com.telvonix.sdk.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.telvonix.sdk.SdkTestBase;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Results to the game, and the launcher app's broadcasts both ways.
 */
public class GameBridgeTest extends SdkTestBase {

    /**
     * These three extras are what make the activity treat the launcher app as present: the info
     * text, the launcher's package, and the action to broadcast on.
     */
    @Override
    protected Intent launchIntent() {
        return super.launchIntent()
                .putExtra("com.telvonix.sdk.app.launcher.activity.info", "{\"from\":\"launcher\"}")
                .putExtra("packageName", "com.example.launcher")
                .putExtra("receiveraction", "com.example.launcher.TPF");
    }

    @Test
    public void resultsReachTheGameUnderTheirKeys() throws Exception {
        // Each result is followed by the message the game should get, checked by its key and code;
        // a code that differs fails with the whole message shown.
        TPFSdk.getInstance().onPayResult(11, "unpaid", new TPFSdkInfo());
        receive(ITPFActivity.CALLBACK_PAY, 11);
        // The register result is not read; receive takes messages by key, so it does not hold up
        // the verify-code check that follows.
        TPFSdk.getInstance().onRegisterResult(10011, "fail", new TPFSdkInfo());
        TPFSdk.getInstance().onVerifyCode(10020, "suc", new TPFSdkInfo());
        receive(ITPFActivity.CALLBACK_VERIFY_CODE, 10020);

        // The data object must reach the game nested as given, so OrderId is read back two levels
        // down under data.Extra.
        JSONObject prePay = new JSONObject().put("Extra", new JSONObject().put("OrderId", "o1"));
        TPFSdk.getInstance().onCommonResultEx(47, "prePay success", "CommonEventKey_PrePay", prePay);
        JSONObject common = receive(ITPFActivity.CALLBACK_COMMON, 47);
        assertEquals("CommonEventKey_PrePay", common.getString("event"));
        assertEquals("o1", common.getJSONObject("data").getJSONObject("Extra").getString("OrderId"));

        // With null data the message still arrives, but it has no data key at all rather than a
        // null one.
        TPFSdk.getInstance().onCommonResult(50, "fail", "CommonEventKey_QueryOrder", null);
        assertFalse(receive(ITPFActivity.CALLBACK_COMMON, 50).has("data"));

        // A bind-account result is expected under the common key, not under a key of its own.
        TPFSdk.getInstance().onBindAccountResult(10052, "", new TPFSdkInfo());
        receive(ITPFActivity.CALLBACK_COMMON, 10052);
    }

    @Test
    public void doSendBroadcastsToTheLauncherOnlyWhenLaunchedWithItsAction() {
        assertEquals("{\"from\":\"launcher\"}", activity.getAppLauncherInfo());
        // With no callback the broadcast carries requestCode -1, so no answer is waited for.
        activity.doSend(3, "{\"a\":1}", null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("com.example.launcher", intent.getPackage());
        assertEquals("com.example.launcher.TPF", intent.getAction());
        assertEquals(3, intent.getIntExtra("methodType", 0));
        assertEquals("{\"a\":1}", intent.getStringExtra("param"));
        assertEquals(-1, intent.getIntExtra("requestCode", 0));

        final List<String> answers = new ArrayList<>();
        // With a callback, a requestCode of 0 or more is sent, and an answer broadcast carrying
        // that code and methodType 4 runs the callback once with "4:answer".
        activity.doSend(4, "ask", (methodType, param) -> answers.add(methodType + ":" + param));
        int requestCode = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1)
                .getIntExtra("requestCode", -1);
        assertTrue(requestCode >= 0);
        // The answer goes to the game's own action, its package name plus ".tpf.receiver", just as
        // the launcher would send it.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".tpf.receiver")
                .putExtra("requestCode", requestCode).putExtra("methodType", 4).putExtra("param", "answer"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("4:answer"), answers);

        // The count stays 3 (two doSend calls plus the answer sent above) because an activity
        // launched without the launcher extras broadcasts nothing.
        Robolectric.buildActivity(TPFCocosActivity.class, new Intent()).setup().get().doSend(3, "x", null);
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void launcherBroadcastsReachTheGameReceiverUntilDestroy() {
        final List<String> received = new ArrayList<>();
        activity.registerTpfReceiver((methodType, param) -> received.add(methodType + ":" + param));
        Intent broadcast = new Intent(activity.getPackageName() + ".tpf.receiver")
                .putExtra("methodType", 2).putExtra("param", "paid");
        activity.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("2:paid"), received);

        // Destroy must unregister the receiver, so the same broadcast afterwards leaves the list
        // at one entry.
        controller.pause().stop().destroy();
        activity.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
    }

    @Test
    public void resumePutsBackTheOrientationChangedSinceCreate() {
        // Under Robolectric the orientation at create time is unspecified, so pause and resume
        // should put that back over landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
