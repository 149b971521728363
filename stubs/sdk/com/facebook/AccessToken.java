/*
 * Stand-in for Facebook's AccessToken (stubs/, not the real SDK): holds the current token, which
 * the stand-in LoginButton sets when it signs in the local test user and the app clears.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * This is package-private here, while it is public in the SDK.
     */
    String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
