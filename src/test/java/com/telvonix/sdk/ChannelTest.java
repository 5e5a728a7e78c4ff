/*
 * Tests the channel before any login: the app-start init result, user info, exit and pay. Each
 * step triggers one SDK call and waits for the game message with the expected key and code.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nearme.game.sdk.GameCenterSDK;
import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.cocos.TPFCocosSdkListener;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The OPPO channel before any login: start, user info, exit and pay.
 */
public class ChannelTest extends SdkTestBase {

    @Test
    public void appStartInitResultReachesTheListenerSetLater() throws Exception {
        receive(ITPFActivity.CALLBACK_INIT, 1);
        // With the listener cleared, the init result raised by the proxy application's onCreate
        // waits in TPFSdk; setting a listener again delivers it, so a second code 1 arrives.
        TPFSdk.getInstance().setSdkListener(null);
        new OppoProxyApplication().onCreate(RuntimeEnvironment.getApplication());
        TPFSdk.getInstance().setSdkListener(new TPFCocosSdkListener(activity));
        receive(ITPFActivity.CALLBACK_INIT, 1);
    }

    @Test
    public void userInfoBeforeAnyLoginFails() throws Exception {
        assertTrue(TPFUser.getInstance().getUserInfo());
        assertEquals("CommonEventKey_GetUserInfo", receive(ITPFActivity.CALLBACK_COMMON, 10071).getString("event"));
    }

    @Test
    public void exitGoesThroughTheChannelOrFallsBackToTheSdk() throws Exception {
        assertTrue(TPFUser.getInstance().checkExitSupport());
        TPFUser.getInstance().exit();
        receive(ITPFActivity.CALLBACK_EXIT, 33);
        // The channel's own exit answers 33 and leaves the activity open; with the config flag for
        // the SDK's own exit set, the test expects the activity to finish.
        assertFalse(activity.isFinishing());

        TPFSdk.getInstance().getTpfConfig().put("Oppo_UseSdkExit", "1");
        new OppoProxyApplication().onCreate(RuntimeEnvironment.getApplication());
        TPFUser.getInstance().exit();
        receive(ITPFActivity.CALLBACK_EXIT, 33);
        assertTrue(activity.isFinishing());

        // With no user class named, TPFFacade builds its default user facade. The test expects
        // that facade not to support exit, yet exit still answers 33.
        TPFSdk.getInstance().getTpfConfig().put("tpf_user_class", null);
        TPFUser.getInstance().init();
        assertFalse(TPFUser.getInstance().checkExitSupport());
        assertTrue(TPFUser.getInstance().exit());
        receive(ITPFActivity.CALLBACK_EXIT, 33);
    }

    @Test
    public void payAnswersUnpaidPaidOrParamError() throws Exception {
        TPFSdkInfo order = new TPFSdkInfo();
        order.put("OrderId", "order-1");
        order.put("Amount", "600");
        order.put("RoleId", "top-level");
        // Extra carries its own RoleId 7, which the paid result is expected to report instead of
        // the top-level value.
        order.put("Extra", "{\"RoleId\":7}");
        assertTrue(TPFPay.getInstance().pay(order));
        receive(ITPFActivity.CALLBACK_PAY, 11);

        // Switches the channel stub to paid; the finally block resets it, so other tests see
        // unpaid.
        GameCenterSDK.setPaid(true);
        try {
            TPFPay.getInstance().pay(order);
            JSONObject paid = receive(ITPFActivity.CALLBACK_PAY, 10).getJSONObject("data");
            assertEquals("order-1", paid.getString("OrderId"));
            assertEquals("7", paid.getString("RoleId"));
            assertEquals("600", paid.getString("Amount"));
            // The amount "600" is also expected to reach the coin_pay event as the integer 600.
            assertEquals(600, reported("coin_pay").getJSONObject("context").getInt("cyAmount"));
        } finally {
            GameCenterSDK.setPaid(false);
        }

        TPFSdkInfo noOrderId = new TPFSdkInfo();
        noOrderId.put("Amount", "600");
        // An order without OrderId is expected to be refused at once, with false, and answered
        // with "param error" and code 11.
        assertFalse(TPFPay.getInstance().pay(noOrderId));
        assertEquals("param error", receive(ITPFActivity.CALLBACK_PAY, 11).getString("msg"));
    }
}
