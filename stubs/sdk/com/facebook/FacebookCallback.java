/*
 * Stand-in for Facebook's FacebookCallback (stubs/, not the real SDK): the three outcomes of a
 * sign-in. The stand-in LoginButton only ever delivers onSuccess.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
