/*
 * Runs the account screen: one inflated layout holds a login panel, a sign-up panel and a
 * password-reset panel, and clicks move between them by hiding one panel and showing another.
 * Email login and registration post form fields with Volley through the app-wide request queue.
 * Registration first asks the server whether the address is taken, and only then posts the new
 * account. Facebook sign-in fetches the profile through the Graph API and sends name, email and id
 * to a social login URL, while the Google buttons switch to another fragment once Play services
 * are available. Each successful login stores the returned ids and email in MainActivity's static
 * fields and its login SharedPreferences, updates the menu and syncs the cart through ProductCart.
 * Password reset runs as an AsyncTask that posts JSON with the Apache HTTP client.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, touch and LoadListener callback for its own views. One non-cancelable
 * progress dialog is shared by the email login, sign-up and reset requests, so each path that
 * shows it has to dismiss it on every outcome or the screen stays blocked.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, LoadListener {

    /**
     * mLoginLayout and mSignUpLayout are switched with each other and with mLayoutResetPass in
     * onClick; only one toggle runs per click, and each is guarded by checking that the panel it
     * leaves is visible.
     */
    private LinearLayout mLoginLayout, mSignUpLayout;
    private MainActivity mMainActivity;
    /**
     * mButtonLogin submits the login form and mButtonSignUp1 submits sign-up; mButtonSignUp,
     * mButtonLogin1 and mButtonSignUP2 only switch panels (login to sign-up, sign-up to login, and
     * reset to sign-up).
     */
    private Button mButtonLogin, mButtonLogin1, mButtonSignUp, mButtonSignUp1, mButtonResetPass, mButtonSignUP2;
    /**
     * mEdtEmail and mEdtPass feed the login request; mEdtEmail1, mEdtPass1 and mEdtConfPass feed
     * the uniqueness check and registration; mEditTextEmail feeds the reset task.
     */
    private EditText mEdtEmail, mEdtPass, mEdtEmail1, mEdtPass1, mEdtConfPass, mEditTextEmail;
    private LinearLayout mLayoutResetPass;
    private TextView mTextViewbackLogin;
    private TextView mForgotPass;
    private TextView mShowPass;
    private TextView mGmail, mGmailSignUp, mGmailForget;

    /**
     * One Facebook button per panel; all three get the same styling, permissions and callback
     * behaviour.
     */
    private LoginButton mFaceBook, mFaceBookSignUp, mFaceBookForget;

    /**
     * Built in the constructor and reused by loadJsonArray, loadJsonObject, loadJsonObjects and
     * ForgetPass. loadFB uses its own dialog instead.
     */
    private ProgressDialog mProgressDialog;

    /**
     * When true, onCreateView opens on the reset panel instead of the login panel.
     */
    private boolean isForget = false;

    /**
     * Prefill for the reset email field. It starts from the constructor argument and is
     * overwritten with the login field's text when Forgot password is tapped or a login reply is
     * rejected.
     */
    private String emailid = "";

    /**
     * Takes the activity and the start mode. The dialog is created here, before any view exists,
     * from the static MainActivity.activity. Because it is neither cancelable nor closed by
     * outside touches, only a dismiss() call can remove it.
     */
    public LoginFragment(MainActivity mMainActivity, boolean isForget) {
        this.mMainActivity = mMainActivity;
        this.isForget = isForget;
        mProgressDialog = new ProgressDialog(MainActivity.activity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Loading...");
    }

    /**
     * Same as the two-argument constructor, but also keeps an address that onCreateView writes
     * into the reset email field.
     */
    public LoginFragment(MainActivity mMainActivity, boolean isForget, String email) {
        this.mMainActivity = mMainActivity;
        this.isForget = isForget;
        this.emailid = email;
        mProgressDialog = new ProgressDialog(MainActivity.activity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Loading...");
    }

    /**
     * Inflates the single layout with all three panels and wires each control to this fragment's
     * onClick and onTouch. The XML decides which panel shows first, except when isForget overrides
     * it at the end.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View mViewRoot = inflater.inflate(R.layout.layout_login, container, false);
        AppController.getInstance().trackEvent("Login", "Login", "Login page");
        mLoginLayout = (LinearLayout) mViewRoot.findViewById(R.id.id_layout_login);
        // Marks the login screen as current. loadFB reads this value later to decide whether to
        // pop the back stack.
        MainActivity.FRAGMENT = Fragments.FRAGMENT_LOGIN;
        mSignUpLayout = (LinearLayout) mViewRoot.findViewById(R.id.id_layout_signUp);

        mButtonLogin = (Button) mViewRoot.findViewById(R.id.id_login);
        mButtonLogin.setTypeface(HomeFragment.mTypefaceHeading);
        mButtonLogin.setOnClickListener(this);
        mButtonLogin.setOnTouchListener(this);

        mButtonSignUp = (Button) mViewRoot.findViewById(R.id.id_signup);
        mButtonSignUp.setTypeface(HomeFragment.mTypefaceHeading);
        mButtonSignUp.setOnClickListener(this);
        mButtonSignUp.setOnTouchListener(this);

        mEdtEmail = (EditText) mViewRoot.findViewById(R.id.id_email);
        mEdtEmail.setTypeface(HomeFragment.mTypefaceHeading);

        mEdtPass = (EditText) mViewRoot.findViewById(R.id.id_pass);
        mEdtPass.setTypeface(HomeFragment.mTypefaceHeading);

        mForgotPass = (TextView) mViewRoot.findViewById(R.id.id_Fogtpass);
        mForgotPass.setTypeface(HomeFragment.mTypefaceHeading);
        mForgotPass.setOnClickListener(this);
        mForgotPass.setOnTouchListener(this);

        mShowPass = (TextView) mViewRoot.findViewById(R.id.id_showPass);
        mShowPass.setTypeface(HomeFragment.mTypefaceHeading);
        mShowPass.setOnClickListener(this);
        mShowPass.setOnTouchListener(this);

        mFaceBook = (LoginButton) mViewRoot.findViewById(R.id.id_facebook);
        mFaceBookSignUp = (LoginButton) mViewRoot.findViewById(R.id.id_facebookSignup);
        mFaceBookForget = (LoginButton) mViewRoot.findViewById(R.id.id_facebookforget);

        // Removes the SDK button's icon drawables; the padding and text style that follow give the
        // three Facebook buttons the app's look.
        mFaceBook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mFaceBookSignUp.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mFaceBookForget.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        mFaceBook.setPadding(10, 17, 0, 17);
        mFaceBookSignUp.setPadding(10, 17, 0, 17);
        mFaceBookForget.setPadding(10, 17, 0, 17);

        mFaceBook.setTextAppearance(mMainActivity, R.style.LogintextView);
        mFaceBookSignUp.setTextAppearance(mMainActivity, R.style.LogintextView);
        mFaceBookForget.setTextAppearance(mMainActivity, R.style.LogintextView);

        // Requesting email is what lets the Graph response carry the email field that RequestData
        // reads. If that field is absent, getString throws and no social login is sent.
        mFaceBook.setReadPermissions("public_profile", "email");
        mFaceBookSignUp.setReadPermissions("public_profile", "email");
        mFaceBookForget.setReadPermissions("public_profile", "email");

        // On success, RequestData builds its Graph request from the current token first, and only
        // then are the token and profile cleared. The request keeps the token it was handed, while
        // the SDK is left with no current session. Cancel and error do nothing, so the user stays
        // on this panel with no message.
        mFaceBook.registerCallback(mMainActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    RequestData();
                    AccessToken.setCurrentAccessToken(null);
                    Profile.setCurrentProfile(null);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
        mFaceBookSignUp.registerCallback(mMainActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    RequestData();
                    AccessToken.setCurrentAccessToken(null);
                    Profile.setCurrentProfile(null);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
        mFaceBookForget.registerCallback(mMainActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    RequestData();
                    AccessToken.setCurrentAccessToken(null);
                    Profile.setCurrentProfile(null);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
        // The three Google entries sit on different panels but share one case in onClick.
        mGmail = (TextView) mViewRoot.findViewById(R.id.id_gmail);
        mGmailSignUp = (TextView) mViewRoot.findViewById(R.id.id_gmailSignup);
        mGmailForget = (TextView) mViewRoot.findViewById(R.id.id_gmailforget);

        mGmail.setOnClickListener(this);
        mGmail.setOnTouchListener(this);

        mGmailSignUp.setOnClickListener(this);
        mGmailSignUp.setOnTouchListener(this);

        mGmailForget.setOnClickListener(this);
        mGmailForget.setOnTouchListener(this);


        mButtonLogin1 = (Button) mViewRoot.findViewById(R.id.id_login1);
        mButtonLogin1.setTypeface(HomeFragment.mTypefaceHeading);
        mButtonLogin1.setOnClickListener(this);
        mButtonLogin1.setOnTouchListener(this);

        mButtonSignUp1 = (Button) mViewRoot.findViewById(R.id.id_signup1);
        mButtonSignUp1.setTypeface(HomeFragment.mTypefaceHeading);
        mButtonSignUp1.setOnClickListener(this);
        mButtonSignUp1.setOnTouchListener(this);

        mEdtEmail1 = (EditText) mViewRoot.findViewById(R.id.id_email1);
        mEdtEmail1.setTypeface(HomeFragment.mTypefaceHeading);

        mEdtPass1 = (EditText) mViewRoot.findViewById(R.id.id_pass1);
        mEdtPass1.setTypeface(HomeFragment.mTypefaceHeading);

        mEdtConfPass = (EditText) mViewRoot.findViewById(R.id.id_cnfpass);
        mEdtConfPass.setTypeface(HomeFragment.mTypefaceHeading);

        // The reset panel, shown by the Forgot password link or by isForget.
        mLayoutResetPass = (LinearLayout) mViewRoot.findViewById(R.id.id_resetpassscreen);

        mEditTextEmail = (EditText) mViewRoot.findViewById(R.id.id_email_id);
        // emailid is empty here unless the three-argument constructor supplied an address.
        mEditTextEmail.setText(emailid);
        mEditTextEmail.setTypeface(HomeFragment.mTypefaceHeading);

        mButtonResetPass = (Button) mViewRoot.findViewById(R.id.id_resetpass);
        mButtonResetPass.setTypeface(HomeFragment.mTypefaceHeading);
        mButtonResetPass.setOnClickListener(this);
        mButtonResetPass.setOnTouchListener(this);

        mTextViewbackLogin = (TextView) mViewRoot.findViewById(R.id.id_backlogin);
        mTextViewbackLogin.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewbackLogin.setOnClickListener(this);
        mTextViewbackLogin.setOnTouchListener(this);


        mButtonSignUP2 = (Button) mViewRoot.findViewById(R.id.id_signup2);
        mButtonSignUP2.setOnClickListener(this);
        mButtonSignUP2.setOnTouchListener(this);

        // Reset mode shows the reset panel and hides the login panel; the sign-up panel is left as
        // the layout defines it.
        if (isForget) {
            mLayoutResetPass.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
        }

        return mViewRoot;
    }

    /**
     * Asks the Graph API for the current user's id, name, link, email and picture, and runs the
     * call asynchronously. The callback reads response.getJSONObject() and ignores its object
     * parameter. A null JSON does nothing. A missing name, email or id makes getString throw
     * JSONException, which is only printed, so loadFB is never called and the user gets no
     * message.
     */
    public void RequestData() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        if (json != null) {
                            try {
                                loadFB(APIs.socialloginurl, json.getString("name"), json.getString("email"), json.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        // executeAsync returns at once; loadFB runs later from onCompleted.
        request.executeAsync();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A session that restarts within 2000 ms of the last onEndSession continues the same
        // analytics session instead of opening a new one. onStart and onStop bracket the time the
        // fragment is visible.
        FlurryAgent.setContinueSessionMillis(2000);
        FlurryAgent.onStartSession(getActivity(), "FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Dispatches on the clicked view's id. Login, sign-up submit, reset and the Google buttons
     * check connectivity first and show Model.ShowDialog instead of sending anything. Panel
     * switches and the show-password toggle work offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_showPass:
                // The label doubles as state. If it reads the showPass string (compared ignoring
                // case), the password is revealed and the label becomes hidePass. Any other text
                // masks the field again and sets the label from show_password.
                String s = mShowPass.getText().toString();
                if (s.equalsIgnoreCase(getResources().getString(R.string.showPass))) {
                    mShowPass.setText(getResources().getString(R.string.hidePass));
                    mEdtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mEdtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPass.setText(getResources().getString(R.string.show_password));
                }
                // Changing the input type can replace the field's typeface (password variants use
                // monospace), so the heading typeface is applied again after either branch.
                mEdtPass.setTypeface(HomeFragment.mTypefaceHeading);
                break;
            case R.id.id_Fogtpass:
                // Carries the typed login address into the reset field so it need not be typed
                // twice; emailid is updated as well.
                emailid = mEdtEmail.getText().toString();
                mEditTextEmail.setText(emailid);
                if (mLoginLayout.getVisibility() == View.VISIBLE) {
                    mLoginLayout.setVisibility(View.GONE);
                    mLayoutResetPass.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_login:

                if (!(Model.isNetworkAvailable(mMainActivity))) {
                    Model.ShowDialog(mMainActivity);
                    return;
                }
                // The && short-circuits, so validPassword runs only after emailValid returns true.
                // The keyboard is hidden only when both pass and the request goes out.
                if (Validator.emailValid(mEdtEmail, mMainActivity) && Validator.validPassword(mEdtPass, mMainActivity)) {
                    Model.hideSoftKeyboard(mMainActivity);
                    loadJsonObjects(APIs.loginurl);
                }
                break;
            case R.id.id_gmail:
            // All three Google buttons lead to the same connectivity check and syncGoogleAccount
            // call, whichever panel they sit on.
            case R.id.id_gmailforget:
            case R.id.id_gmailSignup:
                if (Model.isNetworkAvailable(mMainActivity))
                    syncGoogleAccount();
                else
                    Model.ShowDialog(mMainActivity);
                break;
            // Opens the sign-up panel from the login panel. The guard makes a click from any other
            // state do nothing.
            case R.id.id_signup:
                if (mLoginLayout.getVisibility() == View.VISIBLE) {
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.id_resetpass:
                if (!(Model.isNetworkAvailable(mMainActivity))) {
                    Model.ShowDialog(mMainActivity);
                    return;
                }
                if (Validator.emailValid(mEditTextEmail, mMainActivity)) {
                    Model.hideSoftKeyboard(mMainActivity);
                    // execute() runs onPreExecute synchronously on this thread, so ForgetPass
                    // copies the address before the next line clears the field. The panel then
                    // returns to login without waiting; the server's answer arrives later as a
                    // toast or dialog.
                    new ForgetPass().execute();
                    mEditTextEmail.setText("");
                    if (mLayoutResetPass.getVisibility() == View.VISIBLE) {
                        mLoginLayout.setVisibility(View.VISIBLE);
                        mLayoutResetPass.setVisibility(View.GONE);
                    }
                }
                break;

            // Back from reset to login. The same visibility guard as the other panel switches
            // keeps repeated clicks harmless.
            case R.id.id_backlogin:
                if (mLayoutResetPass.getVisibility() == View.VISIBLE) {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mLayoutResetPass.setVisibility(View.GONE);
                }
                break;
            // From the reset panel straight to sign-up; the login panel stays hidden.
            case R.id.id_signup2:
                if (mLayoutResetPass.getVisibility() == View.VISIBLE) {
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mLayoutResetPass.setVisibility(View.GONE);
                }
                break;
            case R.id.id_signup1:
                if (!(Model.isNetworkAvailable(mMainActivity))) {
                    Model.ShowDialog(mMainActivity);
                    return;
                }

                // Both sign-up fields must validate before the passwords are compared.
                if (Validator.emailValid(mEdtEmail1, mMainActivity) && Validator.validPassword(mEdtPass1, mMainActivity)) {
                    String confirmPassword = mEdtConfPass.getText().toString();
                    String password = mEdtPass1.getText().toString();
                    // The comparison ignores case, so "Secret1" and "secret1" count as a match.
                    // Only a match starts loadJsonArray, which chains into registration when the
                    // address is free.
                    if (confirmPassword.equalsIgnoreCase(password)) {
                        loadJsonArray(APIs.uniqueemailurl);
                    } else {
                        mEdtConfPass.setError("Password not match");
                    }
                }
                break;
            case R.id.id_login1:
                // Back from sign-up to login; the fields keep whatever was typed.
                if (mSignUpLayout.getVisibility() == View.VISIBLE) {
                    mSignUpLayout.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Gives press feedback by dimming the touched control to 80% opacity on ACTION_DOWN and
     * restoring full opacity on ACTION_UP. Other actions leave the alpha as it is.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.id_showPass:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mShowPass.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mShowPass.setAlpha(1.0f);
                }
                break;
            case R.id.id_Fogtpass:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mForgotPass.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mForgotPass.setAlpha(1.0f);
                }
                break;
            case R.id.id_login:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonLogin.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonLogin.setAlpha(1.0f);
                }
                break;
            case R.id.id_facebook:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFaceBook.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mFaceBook.setAlpha(1.0f);
                }
                break;
            case R.id.id_gmail:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mGmail.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGmail.setAlpha(1.0f);
                }
                break;
            case R.id.id_signup:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSignUp.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSignUp.setAlpha(1.0f);
                }
                break;
            case R.id.id_resetpass:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonResetPass.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonResetPass.setAlpha(1.0f);
                }
                break;
            case R.id.id_backlogin:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTextViewbackLogin.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTextViewbackLogin.setAlpha(1.0f);
                }
                break;
            case R.id.id_facebookforget:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFaceBookForget.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mFaceBookForget.setAlpha(1.0f);
                }
                break;

            case R.id.id_gmailforget:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mGmailForget.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGmailForget.setAlpha(1.0f);
                }
                break;

            case R.id.id_signup2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSignUP2.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSignUP2.setAlpha(1.0f);
                }
                break;
            case R.id.id_signup1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSignUp1.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSignUp1.setAlpha(1.0f);
                }
                break;
            case R.id.id_facebookSignup:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFaceBookSignUp.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mFaceBookSignUp.setAlpha(1.0f);
                }
                break;

            case R.id.id_gmailSignup:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mGmailSignUp.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGmailSignUp.setAlpha(1.0f);
                }
                break;
            case R.id.id_login1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonLogin1.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonLogin1.setAlpha(1.0f);
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling, and with
        // it onClick, still runs.
        return false;
    }

    /**
     * Replaces this screen with the Googles fragment only when checkPlayServices passes. Otherwise
     * the user sees the Play services dialog or a toast and stays here.
     */
    public void syncGoogleAccount() {
        if (checkPlayServices()) {
            mMainActivity.changeFragment(new Googles(mMainActivity));
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status returns false after one of
     * two messages: the Play services error dialog when isUserRecoverableError accepts the status,
     * or a toast when it does not.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Model.ShowToast(mMainActivity, "This device is not supported google play services.");

            }
            return false;
        }
        return true;
    }

    void showErrorDialog(int code) {
        // The dialog's fix-up screen is started for a result with request code 1001 on
        // mMainActivity.
        GooglePlayServicesUtil.getErrorDialog(code, mMainActivity, 1001).show();
    }

    /**
     * First step of sign-up: posts the sign-up email as "mail" to the given URL and reads the
     * server's match count from "cont". A count above zero ends the flow with "Already
     * Registered". A count of zero or less continues into loadJsonObject while the dialog is still
     * showing.
     */
    @Override
    public void loadJsonArray(String url) {
        // Shown here and closed by whichever callback ends the sign-up chain: this one, or
        // loadJsonObject's.
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that Model.checkData flags, like a Volley error, closes the
                        // dialog with no message to the user.
                        if (!Model.checkData(response)) {
                            JSONObject jsonObject = Model.getObject(response);
                            if (Model.getInt(jsonObject, "cont") > 0) {
                                Model.ShowToast(mMainActivity, "Already Registered");
                                mProgressDialog.dismiss();
                            } else {
                                Model.hideSoftKeyboard(mMainActivity);
                                // The dialog stays up at this point. loadJsonObject does not show
                                // it again but dismisses it in both of its listeners.
                                loadJsonObject(APIs.registerurl);
                            }
                        } else {
                            mProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // tag and value pair up by index, so any new field needs an entry in both arrays.
                String[] tag = {"mail"};
                String[] value = {mEdtEmail1.getText().toString()};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }

        };
// Adding request to request queue
        rq.add(postReq);
    }

    /**
     * Second step of sign-up: posts the email, password and confirmation from the sign-up panel to
     * the register URL. A reply that Model.checkData flags shows "Email is not registered".
     * Otherwise the user is signed in from the returned UserRegId, LoginID and UserName and sent
     * to HomeFragment.
     */
    @Override
    public void loadJsonObject(String url) {
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, closing the dialog that loadJsonArray opened, before
                        // either outcome is handled.
                        mProgressDialog.dismiss();
                        if (Model.checkData(response)) {
                            Model.ShowToast(mMainActivity, "Email is not registered");
                        } else {
                            JSONObject jsonObject = Model.getObject(response);
                            // The three static fields and the three preference keys receive the
                            // same values, so later code can read either. apply() writes the
                            // preferences in the background.
                            MainActivity.mUserRegId = Model.getString(jsonObject, "UserRegId");
                            MainActivity.mUserId = Model.getString(jsonObject, "LoginID");
                            MainActivity.email = Model.getString(jsonObject, "UserName");
                            // Only the part before '@' is shown in the menu. split returns the
                            // whole string as element 0 when the address has no '@'.
                            String[] emailParts = MainActivity.email.split("@");
                            SharedPreferences.Editor mEditor = MainActivity.mSharedPreferencesLogin.edit();
                            mEditor.putString("id.txt", MainActivity.mUserId);
                            mEditor.putString("reg.txt", MainActivity.mUserRegId);
                            mEditor.putString("email.txt", MainActivity.email);
                            mEditor.apply();
                            // Local parts of up to 12 characters are shown whole; longer ones keep
                            // their first 10 and gain "..". For example, "catalogueorders" (15
                            // characters) becomes "catalogueo..".
                            if (emailParts[0].length() > 12)
                                emailParts[0] = emailParts[0].substring(0, 10) + "..";
                            mMainActivity.setMenuAfterLogins(emailParts[0]);
                            Model.ShowToast(mMainActivity, "Successfully registered");
                            mMainActivity.changeFragment(new HomeFragment());
                            // Local cart rows, if there are any, are uploaded, and the server cart
                            // is then fetched in every case. Both calls receive the rows from
                            // DBHelpers.getdata().
                            if (DBHelpers.getdata().size() > 0)
                                new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert, DBHelpers.getdata());
                            new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget, DBHelpers.getdata());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String[] tag = {"emailnew", "passwordNew", "con_passwordNew"};
                String[] value = {mEdtEmail1.getText().toString(), mEdtPass1.getText().toString(), mEdtConfPass.getText().toString()};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }

        };
// Adding request to request queue
        rq.add(postReq);
    }

    /**
     * Email login: shows the dialog, posts the login panel's email and password, and on success
     * stores the returned UserRegId and LoginID together with the typed email rather than one from
     * the reply. It then trims the menu name exactly as loadJsonObject does.
     */
    @Override
    public void loadJsonObjects(String url) {
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before either branch, so the toast or the screen change appears
                        // without the dialog.
                        mProgressDialog.dismiss();
                        if (Model.checkData(response)) {
                            Model.ShowToast(mMainActivity, "Email & password not valid");
                            // A rejected login keeps the typed address in emailid.
                            emailid = mEdtEmail.getText().toString();
                        } else {
                            JSONObject jsonObject = Model.getObject(response);
                            MainActivity.mUserRegId = Model.getString(jsonObject, "UserRegId");
                            MainActivity.mUserId = Model.getString(jsonObject, "LoginID");
                            MainActivity.email = mEdtEmail.getText().toString();
                            String[] emailParts = MainActivity.email.split("@");
                            SharedPreferences.Editor mEditor = MainActivity.mSharedPreferencesLogin.edit();
                            mEditor.putString("id.txt", MainActivity.mUserId);
                            mEditor.putString("reg.txt", MainActivity.mUserRegId);
                            mEditor.putString("email.txt", MainActivity.email);
                            mEditor.apply();
                            if (emailParts[0].length() > 12)
                                emailParts[0] = emailParts[0].substring(0, 10) + "..";
                            mMainActivity.setMenuAfterLogins(emailParts[0]);
                            // The "Successfully login" toast and the cart upload both depend on
                            // DBHelpers.getAllRecord() being above zero. A login with no local
                            // records therefore goes straight to setFragment without a toast.
                            if (DBHelpers.getAllRecord() > 0) {
                                Model.ShowToast(mMainActivity, "Successfully login");
                                new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert, DBHelpers.getdata());
                            }
                            mMainActivity.setFragment();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, whether a timeout, no connection or a server status,
                        // is reported with this same message.
                        Model.ShowToast(mMainActivity, "Invalid Password .");
                        mProgressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String[] tag = {"email", "password"};
                // Read by Volley when it builds the body, so the values are whatever the fields
                // hold at send time.
                String[] value = {mEdtEmail.getText().toString(), mEdtPass.getText().toString()};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }

        };
// Adding request to request queue
        rq.add(postReq);
    }

    @Override
    public void loadJsonArrays(String url) {

    }

    /**
     * Social login. Posts the Facebook name split into first and last name, the email, the
     * Facebook id as "oathId" and "f" as "It". Success stores the ids, sets the menu, pops the
     * login screen if it is still current, unlocks the toggle and syncs the cart.
     */
    private void loadFB(String url, final String name, final String email, final String id) {
        // Splits on single spaces. "Ana Maria Lopez" gives three parts, of which getParams sends
        // "Ana" and "Maria". "Ana" alone gives one part, so the whole name goes in firstName with
        // an empty last_name.
        final String[] nameParts = name.split(" ");
        // A local dialog that shadows the field, so this request neither shows nor closes the
        // shared one. It is dismissed on success and on error.
        final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that Model.checkData flags only closes the dialog. "Facebook
                        // connection failed" comes from the error listener alone.
                        if (!Model.checkData(response)) {
                            JSONObject jsonObject = Model.getObject(response);
                            MainActivity.mUserRegId = Model.getString(jsonObject, "UserRegId");
                            // The email comes from the Graph response, not from the reply or a
                            // form field.
                            MainActivity.email = email;
                            MainActivity.mUserId = Model.getString(jsonObject, "LoginID");
                            SharedPreferences.Editor mEditor = MainActivity.mSharedPreferencesLogin.edit();
                            mEditor.putString("id.txt", MainActivity.mUserId);
                            mEditor.putString("reg.txt", MainActivity.mUserRegId);
                            mEditor.putString("email.txt", MainActivity.email);
                            mEditor.apply();
                            // Unlike the email paths, the menu gets the full Facebook name without
                            // trimming.
                            mMainActivity.setMenuAfterLogins(name);
                            // Pops only while MainActivity.FRAGMENT still holds the value
                            // onCreateView set. If another screen has replaced it meanwhile, the
                            // back stack is left alone.
                            if (MainActivity.FRAGMENT == Fragments.FRAGMENT_LOGIN)
                                mMainActivity.mFragmentManager.popBackStack();
                            // Only this login path unlocks the toggle.
                            mMainActivity.unlockToggle();
                            Model.ShowToast(mMainActivity, "Successfully login");
                            if (DBHelpers.getAllRecord() > 0) {
                                new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert, DBHelpers.getdata());
                            }
                            // Same cart handling as registration: upload local rows when
                            // getAllRecord() is above zero, then always fetch the server cart.
                            new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget, DBHelpers.getdata());
                        }
                        mProgressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        Model.ShowToast(mMainActivity, "Facebook connection failed");

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Two or more parts send the first two as first and last name; any further parts
                // are not sent.
                if (nameParts.length >= 2) {
                    String[] tag = {"firstName", "last_name", "emailId", "oathId", "It"};
                    String[] value = {nameParts[0], nameParts[1], email, id, "f"};
                    for (int i = 0; i < tag.length; i++) {
                        params.put(tag[i], value[i]);
                    }
                } else {
                    String[] tag = {"firstName", "last_name", "emailId", "oathId", "It"};
                    String[] value = {name, "", email, id, "f"};
                    for (int i = 0; i < tag.length; i++) {
                        params.put(tag[i], value[i]);
                    }
                }
                return params;
            }

        };

// Adding request to request queue
        rq.add(postReq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the VM for a collection; it does not guarantee one.
        System.gc();
    }

    /**
     * Password reset on a background thread using the Apache HttpClient instead of Volley. It
     * shows the shared progress dialog before sending and dismisses it when the reply, or the
     * failure, is known.
     */
    private class ForgetPass extends AsyncTask<String, String, String> {
        /**
         * Copied from the reset field in onPreExecute, on the UI thread, so doInBackground never
         * reads the view.
         */
        String email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            // onPreExecute finishes before execute() returns in onClick, which is why clearing the
            // field right after execute() does not change this value.
            email = mEditTextEmail.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends a JSON body with "email_id" and a "password" produced by Model.getRandom(6),
            // with JSON Accept and Content-type headers. The reply's lines are joined without
            // their line breaks, so a multi-line reply is measured as one string.
            StringBuilder sBuilder = new StringBuilder();
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(APIs.forgeturl);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email_id", email);
                jsonObject.put("password", Model.getRandom(6));
                StringEntity se = new StringEntity(jsonObject.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // Blocks this worker thread until the server answers or the client throws.
                HttpResponse httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String s;
                while ((s = bufferedReader.readLine()) != null) {
                    sBuilder.append(s);
                }
            } catch (Exception e) {
                return null;
            }
            return sBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            // No reply means the server was not reached; a short reply means it did not accept the address
            if (s == null)
                Model.ShowDialog(mMainActivity);
            else if (s.length() < 30)
                Model.ShowToast(mMainActivity, "Email is not registered.");
            else
                Model.ShowToast(mMainActivity, getResources().getString(R.string.sent_mail));
        }
    }
}
