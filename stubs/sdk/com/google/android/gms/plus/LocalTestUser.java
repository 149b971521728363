/*
 * Part of the Play services stand-in (stubs/, not the real SDK): the one local Google identity
 * that a connected stand-in GoogleApiClient answers with.
 */
package com.google.android.gms.plus;

public final class LocalTestUser {
    public static final String ID = "2000001";
    public static final String NAME = "Test User";
    public static final String ACCOUNT = "testuser@example.com";

    private LocalTestUser() {
    }
}
