package com.telvonix.example;

import android.content.Intent;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.cocos.TPFCocosActivity;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.stubs.ShadowTPFAndroidNDKHelper;
import com.telvonix.stubs.TPFBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game, run under Robolectric as the host: it starts the back end's stand-in, lets the
 * launcher start the SDK's activity, then logs in, asks the user info, pays an order and exits.
 * Each message the game receives is printed as "game <- key json".
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        TPFBackend.pointTPFUrl(new TPFBackend(TPFSdk.getInstance().getTpfConfig()).start());
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra("com.telvonix.sdk.app.launcher.activity.info", "{\"launcher\":\"example\"}");
        Robolectric.buildActivity(TPFCocosActivity.class, launch).setup();
        receive(ITPFActivity.CALLBACK_INIT);

        TPFUser.getInstance().login();
        receive(ITPFActivity.CALLBACK_LOGIN);

        TPFUser.getInstance().getUserInfo();
        receive(ITPFActivity.CALLBACK_COMMON);

        TPFSdkInfo order = new TPFSdkInfo();
        order.put("OrderId", "example-order-1");
        order.put("Amount", "600");
        order.put("ProductName", "60 gems");
        order.put("RoleId", "role-1");
        TPFPay.getInstance().pay(order);
        receive(ITPFActivity.CALLBACK_PAY);

        TPFUser.getInstance().exit();
        receive(ITPFActivity.CALLBACK_EXIT);
    }

    private static void receive(String eventKey) throws InterruptedException {
        if (ShadowTPFAndroidNDKHelper.next(eventKey, 10000) == null) {
            throw new AssertionError("the game received no " + eventKey);
        }
    }
}
