/*
 * Stand-in for the game's native code, which receives TPFAndroidNDKHelper's messages: a
 * Robolectric shadow that prints each message it gets and keeps it for whoever asks.
 */
package com.telvonix.stubs;

import com.telvonix.sdk.cocos.ndk.TPFAndroidNDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(TPFAndroidNDKHelper.class)
public class ShadowTPFAndroidNDKHelper {

    private static final BlockingQueue<String[]> messages = new LinkedBlockingQueue<>();

    @Implementation
    protected static void nativeSendMessage(String eventKey, String json) {
        String thread = Thread.currentThread().getName();
        System.out.println("game <- " + eventKey + " " + json + " (" + thread + ")");
        messages.add(new String[]{eventKey, json, thread});
    }

    /**
     * The next message under eventKey as {eventKey, json, thread}, skipping others and running
     * the main looper while it waits; null when none comes in time.
     */
    public static String[] next(String eventKey, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String[] message = messages.poll(20, TimeUnit.MILLISECONDS);
            if (message != null && message[0].equals(eventKey)) {
                return message;
            }
        }
        return null;
    }
}
