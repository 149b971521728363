/*
 * Shows and edits the signed-in user's account. When the view is created, it posts the user id to
 * fetch the name, mobile number and gender into the form, and Save validates those fields and
 * posts them back. A change-password dialog asks the server to check the old password whenever
 * that field loses focus, and records the result in isOldPasswordCorrect and mPassword. It sends
 * the change only if that check passed and the typed old password still equals the checked one.
 * All four requests go through the shared Volley queue and share one blocking progress dialog,
 * which every response and error handler dismisses.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.Service;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used to show MyAccount
 */

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class MyAccountFragment extends Fragment implements OnClickListener,
		OnTouchListener, LoadListener {
	// Root of the inflated layout; setLayout looks up every view from it, so it must be assigned
	// before setLayout runs.
	private View mViewRoot;
	// Hosting activity from the constructor, used as context for every dialog, validator, toast
	// and fragment swap in this class.
	private MainActivity mMainActivity;
	private RadioButton mRadioButtonMale, mRadioButtonFeMale;
	private TextView mTextViewSave, mTextViewCancel, mTextViewChange,mTextViewWallet;
	private EditText mEditTextFname, mEditTextLname, mEditTextEmail,
			mEditTextMob;
	// One blocking progress dialog shared by all four requests; it is created in onCreateView, so
	// no load method may run before that.
	private ProgressDialog mProgressDialog;
	// Kept as a field so the dialog's cancel button and the change-password response can both
	// dismiss it.
	private Dialog mDialogPopup;
	// Set only by the old-password check response, true when the server's match count is nonzero.
	// It starts false, so pressing Save before any check completes shows "incorrect password".
	private boolean isOldPasswordCorrect = false;
	// Old-password text read when the check response arrives; Save compares the current field
	// against it.
	private String mPassword;
	// Dialog fields, re-bound each time the dialog opens and read later by the request parameter
	// builders.
	private EditText mEditTextOld;
	private EditText mEditTextNew;

	public MyAccountFragment(MainActivity mainActivity) {
		this.mMainActivity = mainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logs the page view before the layout is inflated.
		AppController.getInstance().trackEvent("My Account", "My Account",
				"My Account Page");
		mViewRoot = inflater.inflate(R.layout.myaccount_fragment, container,
				false);
		// Publishes this screen as current in the static field shared with MainActivity.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_MYACCOUNT;
		setLayout();
		mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Shown here because loadJsonArray never shows the dialog itself; the fetch's response or
		// error handler dismisses it.
		mProgressDialog.show();
		// Fetches the saved profile to prefill the form.
		loadJsonArray(APIs.accountget);
		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session for this screen; onStop ends it, so the two calls stay
		// paired.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	// to set layout
	private void setLayout() {
		((TextView) mViewRoot.findViewById(R.id.id_my_account))
				.setTypeface(HomeFragment.mTypefaceHeading);
		// The wallet, change, save and cancel views are kept as fields because onTouch changes
		// their alpha and onClick reads their ids.
		mTextViewWallet = (TextView) mViewRoot
				.findViewById(R.id.id_myaccount_wallet);
		mTextViewWallet.setTypeface(HomeFragment.mTypefaceHeading);
		((TextView) mViewRoot.findViewById(R.id.id_my_accountdetail))
				.setTypeface(HomeFragment.mTypefaceHeading);
		((TextView) mViewRoot.findViewById(R.id.id_my_email))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextEmail = (EditText) mViewRoot.findViewById(R.id.id_my_emailedt);
		((TextView) mViewRoot.findViewById(R.id.id_my_pass))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewChange = (TextView) mViewRoot.findViewById(R.id.id_my_changepass);
		mTextViewChange.setTypeface(HomeFragment.mTypefaceHeading);
		((TextView) mViewRoot.findViewById(R.id.id_my_geninform))
				.setTypeface(HomeFragment.mTypefaceHeading);
		((TextView) mViewRoot.findViewById(R.id.id_my_firstname))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextFname = (EditText) mViewRoot.findViewById(R.id.id_my_fnameedt);
		((TextView) mViewRoot.findViewById(R.id.id_my_lastname))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextLname = (EditText) mViewRoot.findViewById(R.id.id_my_lnameedt);
		((TextView) mViewRoot.findViewById(R.id.id_my_mob))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextMob = (EditText) mViewRoot.findViewById(R.id.id_my_mobedt);
		((TextView) mViewRoot.findViewById(R.id.id_my_gender))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mRadioButtonMale = (RadioButton) mViewRoot
				.findViewById(R.id.id_my_male);
		mRadioButtonFeMale = (RadioButton) mViewRoot
				.findViewById(R.id.id_my_female);
		mRadioButtonMale.setTypeface(HomeFragment.mTypefaceHeading);
		mRadioButtonFeMale.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewSave = (TextView) mViewRoot.findViewById(R.id.id_my_save);
		mTextViewSave.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewCancel = (TextView) mViewRoot.findViewById(R.id.id_my_cancel);
		mTextViewCancel.setTypeface(HomeFragment.mTypefaceHeading);
		// Email is filled from the static MainActivity.email, since the profile fetch never sets
		// this field.
		mEditTextEmail.setText(MainActivity.email);
		// Each action view gets both listeners: onTouch dims it and returns false, so the click
		// still reaches onClick.
		mTextViewSave.setOnTouchListener(this);
		mTextViewChange.setOnTouchListener(this);
		mTextViewCancel.setOnTouchListener(this);
		mTextViewWallet.setOnTouchListener(this);
		mTextViewSave.setOnClickListener(this);
		mTextViewChange.setOnClickListener(this);
		mTextViewCancel.setOnClickListener(this);
		mTextViewWallet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_my_changepass:
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The width from SplashActivity.getPWidth(83.33) replaces the FILL_PARENT set just
			// above, and the same params size the dialog content.
			param.width = SplashActivity.getPWidth(83.33);
			mDialogPopup = new Dialog(mMainActivity);
			mDialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogPopup.setCancelable(true);
			mDialogPopup.setCanceledOnTouchOutside(true);
			LayoutInflater mLayoutInflater = (LayoutInflater) mMainActivity
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent because the view becomes the dialog's content.
			View layout = mLayoutInflater.inflate(R.layout.change_password,
					null);
			((TextView) layout.findViewById(R.id.id_my_changepass))
					.setTypeface(HomeFragment.mTypefaceHeading);
			mEditTextOld = (EditText) layout.findViewById(R.id.id_my_oldedt);
			mEditTextNew = (EditText) layout.findViewById(R.id.id_my_newedt);
			final EditText mEditTextConfirm = (EditText) layout
					.findViewById(R.id.id_my_newnewledt);
			TextView mTextViewSave = (TextView) layout
					.findViewById(R.id.id_my_savepass);
			mTextViewSave.setTypeface(HomeFragment.mTypefaceHeading);
			TextView mTextViewCancel = (TextView) layout
					.findViewById(R.id.id_my_canpass);
			mTextViewCancel.setTypeface(HomeFragment.mTypefaceHeading);
			mTextViewCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogPopup.dismiss();
				}
			});
			// Leaving the old-password field starts the server check. The answer arrives later, so
			// a Save pressed before it returns still sees the previous isOldPasswordCorrect.
			mEditTextOld.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						loadJsonObjects(APIs.checkoldpass);
					}
				}
			});
			mTextViewSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String pass = mEditTextOld.getText().toString();
					// An empty old field is reported first, before any validator runs.
					if (mEditTextOld.getText().toString().length() == 0) {
						mEditTextOld.setError("enter password");
					} else {
					// Every condition must hold: all three fields pass validPassword, the server
					// check passed, and the field still equals mPassword. For example, if "abc1"
					// was checked and the user then edits it to "abc2" without leaving the field,
					// the equals test fails. Any failed condition, including an invalid new
					// password, puts "incorrect password" on the old field.
					if (Validator.validPassword(mEditTextOld, mMainActivity)
							&& Validator
									.validPassword(mEditTextNew, mMainActivity)
							&& Validator.validPassword(mEditTextConfirm,
									mMainActivity) && isOldPasswordCorrect
							&& mPassword.equals(pass)) {
						String newPassword = mEditTextNew.getText().toString();
						String confirmPassword = mEditTextConfirm.getText().toString();
						// New and confirm must match exactly; a mismatch is flagged on the confirm
						// field and nothing is sent.
						if (newPassword.equals(confirmPassword)) {
							Model.hideSoftKeyboard(mMainActivity);
							loadJsonArrays(APIs.changepass);
						} else {
							mEditTextConfirm.setError("password not match");
						}

					} else {
						mEditTextOld.setError("incorrect password");
					}
					}
				}
			});
			layout.setLayoutParams(param);
			mDialogPopup.setContentView(layout, param);
			mDialogPopup.show();
			break;
		case R.id.id_myaccount_wallet:

			// Opens the wallet only when the network is up, otherwise shows the no-network dialog;
			// lockToggle runs in both cases.
			if (Model.isNetworkAvailable(mMainActivity)) {
				Fragment fragment = new WalletFragment(mMainActivity);
				mMainActivity.changeFragment(fragment);
			} else {
				Model.ShowDialog(mMainActivity);
			}
			mMainActivity.lockToggle();
			break;
		case R.id.id_my_cancel:
			mMainActivity.setFragment();
			break;
		case R.id.id_my_save:
			// Checks first name, last name, email and mobile in that order and stops at the first
			// failure; the update is sent only after all four pass and the network is up.
			if (Validator.firstNameValid(mEditTextFname, mMainActivity)) {
				if (Validator.lastNameValid(mEditTextLname, mMainActivity)) {
					if (Validator.emailValid(mEditTextEmail, mMainActivity)) {
						if (Validator.mobValid(mEditTextMob, mMainActivity)) {
							if (Model.isNetworkAvailable(mMainActivity)) {
								Model.hideSoftKeyboard(mMainActivity);
								loadJsonObject(APIs.accountupdate);
							} else {
								Model.ShowDialog(mMainActivity);
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent mtnEv) {

		// ACTION_DOWN dims the pressed view to 0.8. UP or MOVE restores 1.0, so any finger
		// movement ends the dim, while other actions such as CANCEL leave the alpha unchanged.
		switch (v.getId()) {
		case R.id.id_my_changepass:
			if (mtnEv.getAction() == MotionEvent.ACTION_DOWN) {
				mTextViewChange.setAlpha((float) 0.8);
			} else if ((mtnEv.getAction() == MotionEvent.ACTION_UP)
					|| (mtnEv.getAction() == MotionEvent.ACTION_MOVE)) {
				mTextViewChange.setAlpha((float) 1.0);
			}
			break;
		case R.id.id_myaccount_wallet:
			if (mtnEv.getAction() == MotionEvent.ACTION_DOWN) {
				mTextViewWallet.setAlpha((float) 0.8);
			} else if ((mtnEv.getAction() == MotionEvent.ACTION_UP)
					|| (mtnEv.getAction() == MotionEvent.ACTION_MOVE)) {
				mTextViewWallet.setAlpha((float) 1.0);
			}
			break;
		case R.id.id_my_cancel:
			if (mtnEv.getAction() == MotionEvent.ACTION_DOWN) {
				mTextViewCancel.setAlpha((float) 0.8);

			} else if ((mtnEv.getAction() == MotionEvent.ACTION_UP)
					|| (mtnEv.getAction() == MotionEvent.ACTION_MOVE)) {
				mTextViewCancel.setAlpha((float) 1.0);

			}
			break;
		case R.id.id_my_save:

			if (mtnEv.getAction() == MotionEvent.ACTION_DOWN) {
				mTextViewSave.setAlpha((float) 0.8);

			} else if ((mtnEv.getAction() == MotionEvent.ACTION_UP)
					|| (mtnEv.getAction() == MotionEvent.ACTION_MOVE)) {
				mTextViewSave.setAlpha((float) 1.0);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still produces the click
		// handled in onClick.
		return false;
	}

	@Override
	public void loadJsonArray(String url) {
		// Posts only the user id and fills the form from the returned object.
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();

						// The response is parsed only when Model.checkData returns false;
						// otherwise the form stays as laid out.
						if (!Model.checkData(response)) {
							JSONObject mJsonObject = Model.getObject(response);
							String fname = Model
									.getString(mJsonObject, "FirstName");
							String lname = Model
									.getString(mJsonObject, "LastName");
							String mob = Model.getString(mJsonObject,
									"ContactNum");
							String gender = Model.getString(mJsonObject,
									"Gender");
							// A field is left untouched when its value is null or the literal text
							// "null", so {"FirstName":"null"} leaves the first-name box empty.
							if (fname != null) {
								if (!fname.equals("null")) {
									mEditTextFname.setText(fname);
								}
							}
							if (lname != null) {
								if (!lname.equals("null")) {
									mEditTextLname.setText(lname);
								}
							}
							if (mob != null) {
								if (!mob.equals("null")) {
									mEditTextMob.setText(mob);
								}
							}
							if (gender != null) {
								if (!gender.equals("null")) {
									// Only the exact, case-sensitive "Male" checks the male
									// button; any other non-null value, such as "Female" or
									// "male", checks female.
									if (gender.equals("Male")) {
										mRadioButtonMale.setChecked(true);
									} else {
										mRadioButtonFeMale.setChecked(true);
									}
								}
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Tag and value arrays pair up by index into the POST form map.
				String tag[] = { "userid" };
				String value[] = { MainActivity.mUserId };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	public void loadJsonObject(String url) {
		// Shows the progress dialog, then posts the edited profile.
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();

						// A success toast appears only when checkData returns false; other
						// responses just close the progress dialog silently.
						if (!Model.checkData(response)) {
							Model.ShowToast(mMainActivity,
									"Successfully Updated");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String fname = mEditTextFname.getText().toString();
				String lname = mEditTextLname.getText().toString();
				String mob = mEditTextMob.getText().toString();
				// Gender stays an empty string when neither radio button is checked, for example
				// on a new profile with no saved gender.
				String gender = "";
				if (mRadioButtonMale.isChecked()) {
					gender = "Male";
				} else if (mRadioButtonFeMale.isChecked()) {
					gender = "Female";
				}
				// These keys are the server's parameter names and differ from the fetch's response
				// keys (first_Name vs FirstName), so the two must not be unified.
				String tag[] = { "userid", "first_Name", "last_Name",
						"Mobile_no", "gender" };
				String value[] = { MainActivity.mUserId, fname, lname, mob, gender };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	public void loadJsonObjects(String url) {
		// Asks the server whether the old password matches for this user.
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();

						if (!Model.checkData(response)) {
							JSONObject mJsonObject = Model.getObject(response);
							// A zero match count clears the flag and marks the field; any other
							// value sets the flag and snapshots the field. If checkData returns
							// true, the flag keeps its previous value.
							int match = Model.getInt(mJsonObject, "totalmatch");
							if (match == 0) {
								isOldPasswordCorrect = false;
								mEditTextOld.setError("incorrect password");
							} else {
								isOldPasswordCorrect = true;
								// The snapshot is the field's text when the response arrives,
								// which Save then requires to be unchanged.
								mPassword = mEditTextOld.getText().toString();
							}
						}
						mProgressDialog.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String tag[] = { "userid", "old_password" };
				String value[] = { MainActivity.mUserId, mEditTextOld.getText().toString() };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	public void loadJsonArrays(String url) {
		// Sends the old and new passwords for the current user.
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!Model.checkData(response)) {
							JSONObject mJsonObject = Model.getObject(response);
							// Success means the returned userid equals the current id, ignoring
							// case. A missing userid shows no toast, but both dialogs still close
							// below.
							String id = Model.getString(mJsonObject, "userid");
							if(id != null){
							if (id.equalsIgnoreCase(MainActivity.mUserId))
							{
								Model.ShowToast(mMainActivity,
										"Password updated successfully");
								  
							} else {
								Model.ShowToast(mMainActivity,
										"Password not updated");
							}
							}
						}
						// Any response closes both the progress and password dialogs; the error
						// handler closes only the progress dialog, leaving the password dialog
						// open to try again.
						mProgressDialog.dismiss();
						mDialogPopup.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String tag[] = { "userid", "old_password", "newpassword" };
				String value[] = { MainActivity.mUserId, mEditTextOld.getText().toString(), mEditTextNew.getText().toString() };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the VM for a collection once the fragment is destroyed; the VM may ignore the
		// request.
		System.gc();
	}
}
