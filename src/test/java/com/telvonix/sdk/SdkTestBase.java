package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.telvonix.sdk.cocos.TPFCocosActivity;
import com.telvonix.stubs.ShadowTPFAndroidNDKHelper;
import com.telvonix.stubs.TPFBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as the launcher does: the back end's stand-in (one per run, since the SDK reads
 * its addresses once), then TPFCocosActivity with its launch extras.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static TPFBackend backend;
    protected static String backendUrl;

    protected ActivityController<TPFCocosActivity> controller;
    protected TPFCocosActivity activity;

    @Before
    public void startGame() throws Exception {
        if (backend == null) {
            backend = new TPFBackend(TPFSdk.getInstance().getTpfConfig());
            backendUrl = backend.start();
            TPFBackend.pointTPFUrl(backendUrl);
        }
        backend.events.clear();
        controller = Robolectric.buildActivity(TPFCocosActivity.class, launchIntent()).setup();
        activity = controller.get();
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /**
     * The next message the game receives under eventKey.
     */
    protected static JSONObject receive(String eventKey) throws Exception {
        String[] message = ShadowTPFAndroidNDKHelper.next(eventKey, 10000);
        assertNotNull("the game received no " + eventKey, message);
        assertEquals("GLThread", message[2]);
        return new JSONObject(message[1]);
    }

    protected static JSONObject receive(String eventKey, int code) throws Exception {
        JSONObject message = receive(eventKey);
        assertEquals(message.toString(), code, message.getInt("code"));
        return message;
    }

    /**
     * The last event of that name that the report server accepted, waiting for it to come.
     */
    protected static JSONObject reported(String event) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (int j = backend.events.size() - 1; j >= 0; j--) {
                if (backend.events.get(j).getString("event").equals(event)) {
                    return backend.events.get(j);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + event + " event reported");
    }
}
