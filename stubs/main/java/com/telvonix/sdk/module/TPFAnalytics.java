/*
 * Stand-in for the analytics SDK, which is not part of this program: it prints each report.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.define.TPFSdkInfo;

public class TPFAnalytics {

    private static final TPFAnalytics instance = new TPFAnalytics();

    public static TPFAnalytics getInstance() {
        return instance;
    }

    public void payV2(TPFSdkInfo info) {
        System.out.println("analytics payV2 " + info);
    }
}
