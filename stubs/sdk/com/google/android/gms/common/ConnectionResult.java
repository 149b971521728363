/*
 * Stand-in for Play services' ConnectionResult (stubs/, not the real SDK): the outcome of a
 * stand-in GoogleApiClient connect. The only failure it reports is SIGN_IN_REQUIRED (after the
 * app revoked access); its resolution would be an account chooser, which does not exist here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    /**
     * No account chooser exists here, so nothing is started and no activity result follows;
     * a GoogleApiClient built afterwards signs the local test user in again.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
