/*
 * Checks the events the SDK reports to its server, as that server received them. Game calls on
 * TPFEventAgent and login results from TPFSdk produce reports, and reported() polls the back end's
 * list after running the main looper. The heartbeat is driven by the main looper's clock, so
 * advancing that clock by 60 seconds should add exactly one heart. The heartbeat must stop when
 * the activity is destroyed and start again with a new activity and login.
 */
package com.telvonix.sdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvonix.sdk.SdkTestBase;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.cocos.TPFCocosActivity;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.util.TPFDeviceEx;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Events on the SDK's report server, which accepts only a body whose sign it recomputes.
 */
public class EventTest extends SdkTestBase {

    @Test
    public void appStartIsReportedWithTheDevice() throws Exception {
        // app_start is sent during activity setup in the base class, before any login, so its
        // context has the device ID but no userId.
        JSONObject event = reported("app_start");
        assertEquals("1001", event.getString("appId"));
        assertEquals(TPFDeviceEx.tpfUID, event.getJSONObject("context").getString("deviceId"));
        assertFalse(event.getJSONObject("context").has("userId"));
    }

    @Test
    public void questFieldsDefaultToZero() throws Exception {
        TPFSdkInfo quest = new TPFSdkInfo();
        // An empty TaskId and absent status and coin fields must still report as "0", "0" and the
        // number 0.
        quest.put("TaskId", "");
        TPFEventAgent.eventReport("game_quest", quest);
        JSONObject context = reported("game_quest").getJSONObject("context");
        assertEquals("0", context.getString("questId"));
        assertEquals("0", context.getString("questStatus"));
        assertEquals(0, context.getInt("coinAmount"));
    }

    @Test
    public void loginReportsTheRoleAndStartsTheHeartbeatUntilDestroy() throws Exception {
        TPFSdkInfo role = new TPFSdkInfo();
        role.put("RoleId", "r1");
        role.put("RoleLevel", "12");
        // The role info given before login supplies the level in the login report; with no server
        // given, serverId reports as "0".
        TPFEventAgent.onGameInfo(role);
        TPFSdkInfo user = new TPFSdkInfo();
        user.put("UserId", "u7");
        TPFSdk.getInstance().onLoginResult(4, "success", user);
        receive(ITPFActivity.CALLBACK_LOGIN, 4);

        JSONObject login = reported("login").getJSONObject("context");
        assertEquals(0, login.getInt("type"));
        assertEquals("u7", login.getString("userId"));
        assertEquals("12", login.getString("level"));
        assertEquals("0", login.getString("serverId"));
        reported("heart");
        // A second login must not add a second heartbeat timer; the sleep lets any report it
        // caused arrive before the list is cleared.
        TPFSdk.getInstance().onLoginResult(4, "success", user);
        receive(ITPFActivity.CALLBACK_LOGIN, 4);
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);

        backend.events.clear();
        // Sixty seconds of looper time must bring exactly one heart; two would mean the second
        // login started another timer.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        reported("heart");
        Thread.sleep(500);
        assertEquals("one heartbeat a minute", 1, backend.events.size());

        controller.pause().stop().destroy();
        backend.events.clear();
        // After destroy, two minutes of looper time must bring no report at all.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertTrue(backend.events.isEmpty());

        // A new activity followed by a login must start the heartbeat again.
        Robolectric.buildActivity(TPFCocosActivity.class).setup();
        TPFSdk.getInstance().onLoginResult(4, "success", user);
        receive(ITPFActivity.CALLBACK_LOGIN, 4);
        reported("heart");
    }
}
