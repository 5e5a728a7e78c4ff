package com.telvonix.sdk;

import android.app.Application;

/**
 * The game app's Application: the SDK's config and the channel's start run before any activity.
 */
public class TPFApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TPFSdk.getInstance().initApplication(this);
    }
}
