/*
 * Part of the Play services stand-in (stubs/, not the real SDK): names an API added to a
 * GoogleApiClient (only Plus.API exists).
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
