/*
 * Runs the contact form. The layout is inflated, its views bound and styled, the email prefilled
 * from the shared login address, and the submit button wired to this fragment. A click checks
 * first name, last name, email and mobile in that order, stopping at the first failure, then
 * checks connectivity and posts the form through the shared Volley queue while a modal progress
 * dialog blocks input. An accepted response clears every field except the email; either outcome
 * shows a toast and dismisses the dialog.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility") 
public class ContactUsFragment extends Fragment implements View.OnClickListener, LoadListener{
	private MainActivity mMainActivity;
	private EditText mEditTextFirstName, mEditTextLastName;
	private EditText mEditTextEmail;
	private EditText mEditTextMobile;
	private EditText mEditTextMessage;
	private Button mButtonSubmit;
	


	/**
	 * The activity is kept for the dialogs, toasts, validators and keyboard helper used below.
	 */
	public ContactUsFragment(MainActivity mMainActivity) {
		super();
		this.mMainActivity = mMainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppController.getInstance().trackEvent("ContactUs", "ContactUs", "ContactUs Page");
		MainActivity.FRAGMENT = Fragments.FRAGMENT_CONTACT_US;
		
		View mViewRoot = inflater.inflate(R.layout.contactus_fragment, container, false);
		// Must run before the listener is attached, because mButtonSubmit is only assigned inside
		// setLayout.
		setLayout(mViewRoot);
		mButtonSubmit.setOnClickListener(this);
		
		return mViewRoot;
	}
	  @Override
	  public void onStart() {
	    super.onStart();
	    FlurryAgent.setContinueSessionMillis(2000);
	    // Pairs with onEndSession in onStop; a restart within 2000 ms continues the same analytics
	    // session.
	    FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(getActivity());
	  }

	private void setLayout(View mViewRoot) {
		TextView mTextViewHeading = (TextView)mViewRoot.findViewById(R.id.id_contact_heading);
		mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);
		
		TextView mTextViewCorporate = (TextView)mViewRoot.findViewById(R.id.id_contact_corporate);
		mTextViewCorporate.setTypeface(HomeFragment.mTypefaceHeading);
		
		TextView mTextViewWarehouse = (TextView)mViewRoot.findViewById(R.id.id_contact_warehouse);
		mTextViewWarehouse.setTypeface(HomeFragment.mTypefaceHeading);
		
		TextView mTextViewQuestion = (TextView)mViewRoot.findViewById(R.id.id_contact_ask);
		mTextViewQuestion.setTypeface(HomeFragment.mTypefaceHeading);
		
		mEditTextFirstName = (EditText)mViewRoot.findViewById(R.id.id_contact_fname);
		
		mEditTextLastName = (EditText)mViewRoot.findViewById(R.id.id_last_fname);
		
		mEditTextEmail = (EditText)mViewRoot.findViewById(R.id.id_contact_email);
		
		mEditTextMobile = (EditText)mViewRoot.findViewById(R.id.id_contact_mob);
		
		mEditTextMessage = (EditText)mViewRoot.findViewById(R.id.id_contact_msg);
		
		mButtonSubmit = (Button)mViewRoot.findViewById(R.id.id_contact_button);
		mButtonSubmit.setTypeface(HomeFragment.mTypefaceHeading);
		// Dims the button to 80% opacity on press and restores it on release; returning false lets
		// the click still reach onClick.
		mButtonSubmit.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mButtonSubmit.setAlpha(0.80f);				
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mButtonSubmit.setAlpha(1.0f);				
				}
				return false;
			}
		});
		
		// Prefills only when the shared email is non-empty; otherwise the field stays as inflated.
		if(MainActivity.email.length() != 0)
		{
			mEditTextEmail.setText(MainActivity.email);
		}
		
	}

	@Override
	public void loadJsonArray(final String url) {
		
		// The values are captured now as finals, so getParams, which Volley calls later when it
		// builds the body, sends what was on screen at submit time even if the fields change
		// meanwhile.
		final String fname = mEditTextFirstName.getText().toString();
		final String lname = mEditTextLastName.getText().toString();
		final String mobile = mEditTextMobile.getText().toString();
		final String message = mEditTextMessage.getText().toString();
		final String email = mEditTextEmail.getText().toString();
		final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		// Neither Back nor an outside touch can cancel the dialog, so it stays up until one of the
		// two listeners below dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A true checkData result is treated as a rejected submission; only
							// false counts as success.
							if(Model.checkData(response))
							{
								Model.ShowToast(mMainActivity, "Successfully not submited");
							}
							else{
								Model.ShowToast(mMainActivity, "Successfully submited");
								// The email field is not cleared, so its address stays for a
								// further message.
								mEditTextFirstName.setText("");
								mEditTextLastName.setText("");
								mEditTextMessage.setText("");
								mEditTextMobile.setText("");
							
							}
						mProgressDialog.dismiss();
				
						}
				}, 
				new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any network or server error shows the same failure toast as a
							// rejected response.
							Model.ShowToast(mMainActivity, "Successfully not submited");
							mProgressDialog.dismiss();
						}
				})
				{
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String>map = new HashMap<String, String>();
							// The arrays are paired by index, so a key added to one needs a value
							// at the same index in the other; for example, index 5 maps device to
							// the fixed string android.
							String[] tag = new String[] {"firstName", "lastName", "mobileno", "message", "email", "device"};
							String[] value = new String[]  {fname, lname, mobile, message, email, "android"};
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
	 * The other LoadListener methods have empty bodies; only loadJsonArray sends anything from
	 * this screen.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_contact_button:
			// Each check is reached only when all earlier ones pass, so the first failing field
			// ends the click without sending.
			if(Validator.firstNameValid(mEditTextFirstName, mMainActivity))
			{
				if(Validator.lastNameValid(mEditTextLastName, mMainActivity))
				{
					if(Validator.emailValid(mEditTextEmail, mMainActivity))
					{
						if(Validator.mobValid(mEditTextMobile, mMainActivity))
						{
							// With no network the form is not sent and a dialog is shown instead.
							if(Model.isNetworkAvailable(mMainActivity))
							{
								// Hides the keyboard before the progress dialog appears and the
								// request is queued.
								Model.hideSoftKeyboard(mMainActivity);
								loadJsonArray(APIs.contacturl);
							}else
							{
								Model.ShowDialog(mMainActivity);
								
							}
						}
						
					}
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection after the fragment is destroyed; the runtime may ignore
		// it.
		System.gc();
	}
	
}
