/*
 * Stand-in for Facebook's LoginButton (stubs/, not the real SDK): a plain Button. A click (for
 * example performClick() in a test) first runs any click listener the app set on it, then signs
 * in the local test user (LocalTestUser): on the main looper it sets the current AccessToken and
 * Profile and calls onSuccess(LoginResult) on the registered callback. No network is used.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalTestUser;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    // No initialisers: View's constructor may call setOnClickListener before they would run.
    private View.OnClickListener appListener;
    private FacebookCallback<LoginResult> callback;
    private String[] readPermissions;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null) {
                    appListener.onClick(v);
                }
                signIn();
            }
        });
    }

    /** The app's own listener runs in addition to the sign-in, not instead of it. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        appListener = listener;
    }

    /**
     * The permissions are stored but never affect this sign-in.
     */
    public void setReadPermissions(String... permissions) {
        readPermissions = permissions;
    }

    /**
     * The CallbackManager is ignored here, while the SDK's button registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(LocalTestUser.TOKEN, LocalTestUser.ID);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(LocalTestUser.ID, LocalTestUser.NAME));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
