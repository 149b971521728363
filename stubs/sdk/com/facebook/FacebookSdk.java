/*
 * Stand-in for the Facebook SDK entry point (stubs/, not the real SDK). There is no Facebook
 * service here: initialising does nothing. Sign-in is the local test user, see LoginButton.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
