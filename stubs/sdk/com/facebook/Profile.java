/*
 * Stand-in for Facebook's Profile (stubs/, not the real SDK): holds the current profile, set by
 * the stand-in LoginButton on sign-in and cleared by the app.
 */
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
