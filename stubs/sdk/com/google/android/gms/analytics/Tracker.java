/*
 * Stand-in for Google Analytics' Tracker (stubs/, not the real SDK): analytics are not served
 * here, so sending records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
