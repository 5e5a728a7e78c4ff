package com.telvonix.sdk.listen;

import android.app.Application;

/**
 * Application start hook of a channel. The config's tpf_application_listener names the subclass
 * that TPFSdk runs when the app starts.
 */
public class TPFDefaultApplicationListener {

    public void onCreate(Application application) {

    }
}
