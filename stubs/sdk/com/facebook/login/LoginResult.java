/*
 * Stand-in for Facebook's LoginResult (stubs/, not the real SDK): the token of a finished
 * stand-in sign-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
