/*
 * Part of the Facebook stand-in (stubs/, not the real SDK): the one local test identity that
 * the stand-in LoginButton signs in and that GraphRequest's "me" request answers with.
 */
package com.facebook;

public final class LocalTestUser {
    public static final String ID = "1000001";
    public static final String NAME = "Test User";
    public static final String EMAIL = "testuser@example.com";
    public static final String TOKEN = "local-test-token-" + ID;

    private LocalTestUser() {
    }
}
