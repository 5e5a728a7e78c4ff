/*
 * Thin wrapper that sends debug messages straight to android.util.Log.d.
 */
package com.telvonix.sdk.util;

import android.util.Log;

public class TPFLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
