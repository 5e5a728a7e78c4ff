/*
 * Stand-in for the attribution SDK, which is not part of this program: it prints each report.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.define.TPFSdkInfo;

public class TPFAnalyticsExtra {

    private static final TPFAnalyticsExtra instance = new TPFAnalyticsExtra();

    public static TPFAnalyticsExtra getInstance() {
        return instance;
    }

    public void register(TPFSdkInfo info) {
        System.out.println("analytics register " + info);
    }

    public void login(TPFSdkInfo info) {
        System.out.println("analytics login " + info);
    }

    public void pay(TPFSdkInfo info) {
        System.out.println("analytics pay " + info);
    }

    public void order(TPFSdkInfo info) {
        System.out.println("analytics order " + info);
    }
}
