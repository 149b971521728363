/*
 * Signs the user in with Google+ and then logs them into the app's own backend. Creating the
 * fragment locks the drawer and toggle. The first start connects a GoogleApiClient stored on the
 * activity and, after two seconds, starts sign-in, which launches the resolution held in the
 * ConnectionResult saved by onConnectionFailed. Once connected, the profile name, id and account
 * email are read and posted to the social-login URL. On any server reply the Google grant is
 * revoked and the client reconnected; on an accepted reply the returned ids are saved, the menu
 * and drawer restored, the back stack cleared for the home screen and the cart synced.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Googles extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoadListener{
	/**
	 * Request code passed to startResolutionForResult when a sign-in resolution is launched.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Static, so it outlives instances of this fragment; once true, later onStart calls skip the
	 * connect and delayed sign-in, and this class never sets it back to false.
	 */
	public static boolean isDone = false;
	private MainActivity mMainActivity;
	/**
	 * Last failure that has a resolution; resolveSignInError does nothing while it is null.
	 */
	private ConnectionResult mConnectionResult;
	private String mName, mEmail;
	private String mID;
	public static String image = "user@example.com";
	public static String imagep = "2690";
	Handler handler; 
	
	public Googles(MainActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
		// The drawer and toggle stay locked until an accepted backend login unlocks them in
		// loadJsonArray's response handler.
		mMainActivity.lockDrawer();
		mMainActivity.lockToggle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mViewRoot = inflater.inflate(R.layout.google, container, false);
		MainActivity.FRAGMENT = Fragments.FRAGMENT_GOOGLE;
		 // Stored on the activity so onStop, the sign-in helpers and the response handlers all use
		 // the same client; each view creation replaces it with a new one.
		 mMainActivity.mGoogleApiClient = new GoogleApiClient.Builder(mMainActivity)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this).addApi(Plus.API)
	                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
		
		return mViewRoot;
	}
	@Override
	public void onStart() {
		super.onStart();
		if(!isDone){
        mMainActivity.mGoogleApiClient.connect();
        handler = new Handler();
        // The delay gives connect() time to report a failure, since signInWithGplus only acts once
        // onConnectionFailed has stored a resolvable ConnectionResult.
        handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					signInWithGplus();
					 
					
				}
			}, 2000);
         isDone = true;
		}
       
    }
	@Override
	public void onStop() {
		super.onStop();
		 // Only a connected client is disconnected; one still connecting is left alone.
		 if (mMainActivity.mGoogleApiClient.isConnected()) {
	            mMainActivity.mGoogleApiClient.disconnect();
	        }
	}
	 /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
            	// Set before the intent starts, so onConnectionFailed neither overwrites
            	// mConnectionResult nor launches a second resolution while this one is showing.
            	mMainActivity.mIntentInProgress = true;
            	mConnectionResult.startResolutionForResult(mMainActivity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
            	// If the intent cannot be sent, the flag is cleared and a fresh connect attempt
            	// produces a new ConnectionResult.
            	mMainActivity.mIntentInProgress = false;
            	mMainActivity.mGoogleApiClient.connect();
            }
        }
    }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With no resolution there is nothing to launch, so the Play Services error dialog is
		// shown and the result is not stored.
		if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mMainActivity, 0).show();
            return;
        }
 
        if (!mMainActivity.mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
 
            if (mMainActivity.mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
		
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		// Cleared so a later connection failure is stored without launching another resolution
		// automatically.
		mMainActivity.mSignInClicked = false;
        getProfileInformation();
		
	}
	/**
     * Fetching user's information name, email and id
     * */
    private void getProfileInformation() {
        try {
            // A null person means nothing is posted and a toast reports it instead.
            if (Plus.PeopleApi.getCurrentPerson(mMainActivity.mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mMainActivity.mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                String id = currentPerson.getId();
                String email = Plus.AccountApi.getAccountName(mMainActivity.mGoogleApiClient);
                mName = personName;
                mID = id;
                mEmail = email;
                // The fields are set first because getParams reads mName, mEmail and mID when
                // Volley builds the request body.
                loadJsonArray(APIs.socialloginurl);
                     
            } else {
                Model.ShowToast(mMainActivity, "Person information is null");
            }
        } catch (Exception e) {
            // Any failure while reading the profile is only printed; no request is sent and no
            // message shown.
            e.printStackTrace();
        }
    }


	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after a suspension; a later success calls onConnected again and
		// repeats the backend login.
		mMainActivity.mGoogleApiClient.connect();
		
	}

	/* Sign-in into google */
    private void signInWithGplus() {
        // Does nothing while a connect is still in progress; otherwise the click flag is set and
        // resolution attempted.
        if (!mMainActivity.mGoogleApiClient.isConnecting()) {
        	mMainActivity.mSignInClicked = true;
            resolveSignInError();
        }
    }
	

	@Override
	public void loadJsonArray(String url) {
		final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try{
								// Runs before the reply is checked, so the Google grant is revoked
								// and the client reconnected whether or not the backend accepted
								// the login; exceptions from these calls are swallowed.
								if (  mMainActivity.mGoogleApiClient.isConnected()) 
								{
								Plus.AccountApi.clearDefaultAccount(  mMainActivity.mGoogleApiClient);
								Plus.AccountApi.revokeAccessAndDisconnect(  mMainActivity.mGoogleApiClient)
						        .setResultCallback(new ResultCallback<Status>() {
						            @Override
						            public void onResult(Status status) {
						            	  mMainActivity.mGoogleApiClient.connect();
						               
						            }
						 
						        });
								}}catch(Exception e){}
							// A false checkData result is the accepted case; otherwise only the
							// dialog is dismissed and the drawer stays locked.
							if(!Model.checkData(response))
							{
								JSONObject object = Model.getObject(response);
								MainActivity.mUserRegId = Model.getString(object, "UserRegId");
								MainActivity.email = mEmail;
								MainActivity.mUserId = Model.getString(object, "LoginID");
								// The ids and email go into the login preferences under these keys
								// so they persist across restarts; apply() writes them in the
								// background.
								SharedPreferences.Editor mEditor = MainActivity.mSharedPreferencesLogin.edit();
								mEditor.putString("id.txt", MainActivity.mUserId);
								mEditor.putString("reg.txt", MainActivity.mUserRegId);
								mEditor.putString("email.txt", MainActivity.email);
								mEditor.apply();
								mMainActivity.setMenuAfterLogins(mName);
								
								 mMainActivity.unlockToggle();
							  	mMainActivity.unlockDrawer();
								mMainActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								mMainActivity.changeFragment(new HomeFragment(mMainActivity));
								
								Model.ShowToast(mMainActivity, "Login successfully");
								// Local cart rows are uploaded only when there are any; the server
								// cart is fetched in either case.
								if(DBHelpers.getdata().size() > 0)
								{
									new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert, DBHelpers.getdata());
								}
								new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget, DBHelpers.getdata());
								
								
								
							
							}
							mProgressDialog.dismiss();
				
						}
				}, 
				new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								// Same revoke-and-reconnect as the success path, so a failed
								// request also drops the Google grant.
								if (  mMainActivity.mGoogleApiClient.isConnected()) 
								{
								Plus.AccountApi.clearDefaultAccount(  mMainActivity.mGoogleApiClient);
								Plus.AccountApi.revokeAccessAndDisconnect(  mMainActivity.mGoogleApiClient)
						        .setResultCallback(new ResultCallback<Status>() {
						            @Override
						            public void onResult(Status status) {
						            	  mMainActivity.mGoogleApiClient.connect();
						               
						            }
						 
						        });
								}}catch(Exception e){}
							mProgressDialog.dismiss();
						}
				})
				{
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String>map = new HashMap<String, String>();
							// The display name is split on single spaces and only the first two
							// parts are sent: "Ann Lee Smith" gives firstName Ann and last_name
							// Lee, dropping Smith, while a single word gives an empty last_name.
							String[] nameParts = mName.split(" ");
							String fname = nameParts[0];
							String lname ="";
							if(nameParts.length > 1)
							{
								lname = nameParts[1]; 
							}
							// Arrays are paired by index; the It key always carries g.
							String[] tag = new String[] {"firstName", "last_name", "emailId", "oathId", "It"};
							String[] value = new String[]  {fname, lname, mEmail, mID, "g"};
							for(int i=0; i<tag.length; i++)
							{
								map.put(tag[i], value[i]);
							}	
							return map;
					}
		};
			rq.add(postReq);
		
	}

	/**
	 * The remaining LoadListener methods have empty bodies; this fragment only sends through
	 * loadJsonArray.
	 */
	@Override
	public void loadJsonObject(String url) {
		
	}

	@Override
	public void loadJsonObjects(String url) {
		
	}

	@Override
	public void loadJsonArrays(String url) {
		
	}

}
