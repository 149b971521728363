/*
 * Stand-in for Facebook's CallbackManager (stubs/, not the real SDK). The stand-in sign-in opens
 * no login activity, so there is never an activity result for it to take.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here. The SDK's manager forwards results of its own requests.
                    return false;
                }
            };
        }
    }
}
