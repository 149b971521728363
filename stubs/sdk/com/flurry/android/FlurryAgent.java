/*
 * Stand-in for Flurry analytics' FlurryAgent (stubs/, not the real SDK): analytics are not
 * served here, so every call does nothing and nothing is recorded.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
