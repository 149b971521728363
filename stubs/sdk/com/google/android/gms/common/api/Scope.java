/*
 * Part of the Play services stand-in (stubs/, not the real SDK): an OAuth scope string added to a
 * GoogleApiClient (only Plus.SCOPE_PLUS_LOGIN exists).
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
