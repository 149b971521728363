/*
 * Shows a form for adding or editing a shipping address, fills city and state from a pincode
 * lookup, and posts the address to the server. The constructor copies an existing record's fields
 * when editing and builds the save dialog. onCreateView then binds the views, pre-fills them and
 * attaches the pincode watcher. Pressing the button checks the network and the validators before
 * loadJsonArrays posts the form, and a successful reply builds an address record that is handed to
 * DeliveryAddressFragment.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.address.DeliveryAddressFragment;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninAddress extends Fragment implements
		android.view.View.OnClickListener, LoadListener {

	private Button mButtonContinue;

	private View mViewRoot;

	private EditText mEditTextName;
	private EditText mEditTextEmail;
	private EditText mEditTextMobile;
	private EditText mEditTextAddress;
	private EditText mEditTextPincode;
	private EditText mEditTextCity;
	private EditText mEditTextState;

	private MainActivity mMainActivity;

	/**
	 * Values copied from the record being edited; they are only set when isEdit is true and
	 * otherwise stay null until setLayout or the save reply needs them.
	 */
	private String name;
	private String address;
	private String city;
	private String pincode;
	private String state;
	private String mobile;
	private String email;
	/**
	 * Server id of the address being edited; it is sent as addressId only in update requests.
	 */
	private String addressID;

	/**
	 * Payment modes set by checkAvailability from the pincode reply and the cart total.
	 */
	private boolean isOnlineAvailable;
	private boolean isCODAvailable;
	/**
	 * Chooses update versus add in both the button labels and the URL and parameters of the save
	 * request.
	 */
	private boolean isEdit;

	/**
	 * Shared by loadJsonArray and loadJsonArrays; checkPincode uses its own local dialog, so a
	 * pincode lookup does not dismiss a save in progress.
	 */
	private ProgressDialog mProgressDialog;

	public SigninAddress(MainActivity mMainActivity, JSONObject mJsonObject,
			boolean isEdit) {
		this.isEdit = isEdit;
		this.mMainActivity = mMainActivity;
		this.mMainActivity.MainList();
		this.mMainActivity.lockToggle();
		// The JSON keys read here are the same ones the save reply writes into its record, so a
		// saved address can be passed back in for editing.
		if (isEdit) {
			name = Model.getString(mJsonObject, "ShipName");
			address = Model.getString(mJsonObject, "ShipAddress");
			city = Model.getString(mJsonObject, "Shipcity");
			pincode = Model.getString(mJsonObject, "Pincode");
			state = Model.getString(mJsonObject, "Shipstate");
			mobile = Model.getString(mJsonObject, "ContactNo");
			email = Model.getString(mJsonObject, "EmailId");
			addressID = Model.getString(mJsonObject, "ShippingId");
		}
		mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Saving Address");
		// Not cancelable, so the user cannot touch the form again until a response or error
		// dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.signin_address_fragment,
				container, false);

		AppController.getInstance().trackEvent("SignInAddress",
				"SignInAddress", "SignInAddress Page");

		MainActivity.FRAGMENT = Fragments.FRAGMENT_CHECKOUT_ADDRESS;

		// setLayout runs before the watcher is added, so pre-filling the pincode in edit mode does
		// not start a lookup.
		setLayout();

		mButtonContinue.setOnClickListener(this);

		mEditTextPincode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pincode = mEditTextPincode.getText().toString();

				// A lookup is sent each time the text becomes exactly six characters long; for
				// example, typing the sixth digit sends one request, and any other length only
				// shows the error.
				if (pincode.length() == 6) {
					mEditTextPincode.setError(null);
					checkPincode(APIs.pincodecheckurl + pincode + "/format/json/");
				} else {
					Model.setError(getResources().getString(
							R.string.enter_valid_pincode), mEditTextPincode);
				}
			}
		});

		mButtonContinue.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mButtonContinue.setAlpha(0.8f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mButtonContinue.setAlpha(1f);
				}

				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the alpha change.
				return false;
			}
		});

		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000);
		// Paired with onEndSession in onStop, so each visible period of the fragment is one
		// analytics session.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	private void setLayout() {
		TextView mTextViewHeading = (TextView) mViewRoot
				.findViewById(R.id.SignAddHeadingTextView);
		mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);

		mEditTextName = (EditText) mViewRoot
				.findViewById(R.id.SignAddressNameEditText);
		mEditTextEmail = (EditText) mViewRoot
				.findViewById(R.id.SignAddressEmailEditText);
		mEditTextMobile = (EditText) mViewRoot
				.findViewById(R.id.SignAddressMobEditText);
		mEditTextAddress = (EditText) mViewRoot
				.findViewById(R.id.SignAddressAddEditText);
		mEditTextPincode = (EditText) mViewRoot
				.findViewById(R.id.SignAddressPinEditText);
		mEditTextCity = (EditText) mViewRoot
				.findViewById(R.id.SignAddressCityEditText);
		mEditTextState = (EditText) mViewRoot
				.findViewById(R.id.SignAddressStateEditText);

		mButtonContinue = (Button) mViewRoot
				.findViewById(R.id.SignAddressContButton);
		mButtonContinue.setTypeface(HomeFragment.mTypefaceHeading, Typeface.BOLD);

		if (isEdit) {
			mEditTextName.setText(name);
			mEditTextAddress.setText(address);
			mEditTextMobile.setText(mobile);
			mEditTextPincode.setText(pincode);
			mEditTextCity.setText(city);
			mEditTextState.setText(state);
			mButtonContinue.setText(getResources().getString(R.string.update));
			mTextViewHeading.setText(getResources().getString(R.string.editadd));
		} else {
			mButtonContinue.setText(getResources().getString(R.string.save));
			mTextViewHeading.setText(getResources().getString(
					R.string.add_new_address));
		}

		// A non-empty email in MainActivity wins over the email of the record being edited.
		if (MainActivity.email.length() > 0) {
			mEditTextEmail.setText(MainActivity.email);
		} else {
			mEditTextEmail.setText(email);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.SignAddressContButton:
			if (Model.isNetworkAvailable(mMainActivity)) {
				// The checks run left to right and stop at the first one that fails, so only that
				// field's error is shown.
				if (Validator.nameValid(mEditTextName, mMainActivity)
						&& Validator.emailValid(mEditTextEmail, mMainActivity)
						&& Validator.mobValid(mEditTextMobile, mMainActivity)
						&& Validator.addValid(mEditTextAddress, mMainActivity)
						&& Validator.pinCodeValid(mEditTextPincode,mMainActivity)
						&& Validator.cityValid(mEditTextCity, mMainActivity)) {
					Model.hideSoftKeyboard(mMainActivity);
					if (isEdit) {
						loadJsonArrays(APIs.addressupdateurl);
					} else {
						loadJsonArrays(APIs.addAddress);
					}
				}
			} else {
				Model.ShowDialog(mMainActivity);
			}
			break;
		}
	}

	@Override
	public void loadJsonArray(String url) {

		mProgressDialog.show();

		// A null response opens a blank add form; otherwise the first element of the array is
		// opened in DeliveryAddressFragment. A network error also falls back to the blank form.
		JsonArrayRequest addressRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						try {
							if (response == null) {
								mMainActivity
										.changeFragment(new SigninAddress(
												mMainActivity, null, false));
							} else {
								JSONObject object = Model.getObject(response, 0);
								mMainActivity
										.changeFragment(new DeliveryAddressFragment(
												mMainActivity, object));
							}
						} catch (Exception e) {
						}
						mProgressDialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						mProgressDialog.dismiss();
						mMainActivity.changeFragment(new SigninAddress(
								mMainActivity, null, false));
					}
				});
		AppController.getInstance().addToRequestQueue(addressRequest);

	}

	@Override
	public void loadJsonObject(String url) {

	}

	@Override
	public void loadJsonObjects(String url) {

	}

	@Override
	public void loadJsonArrays(String url) {

		// The form is read once here into finals, so both getParams and the reply callback use the
		// values as they were when the user pressed the button.
		final String fname = mEditTextName.getText().toString();
		final String mob = mEditTextMobile.getText().toString();
		final String address = mEditTextAddress.getText().toString();
		final String pincode = mEditTextPincode.getText().toString();
		final String state = mEditTextState.getText().toString();
		final String city = mEditTextCity.getText().toString();
		final String shipingmail = mEditTextEmail.getText().toString();

		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						mProgressDialog.dismiss();
						String lastid = "";
						JSONObject object = null;
						// When checkData reports the response, the form stays open with a toast;
						// otherwise the reply's lastId becomes the ShippingId of a record built
						// from the captured values.
						if (Model.checkData(response)) {
							Model.ShowToast(mMainActivity, "Address is not saved");
						} else {
							object = Model.getObject(response);
							lastid = Model.getString(object, "lastId");

							try {
								object.put("ShippingId", lastid);
								object.put("ShipName", fname);
								object.put("ShipAddress", address);
								object.put("Shipcity", city);
								object.put("Pincode", pincode);
								object.put("Shipstate", state);
								object.put("ContactNo", mob);
							} catch (Exception e) {
							}

							Model.ShowToast(mMainActivity,
									"Address successfully saved");

							mMainActivity
									.changeFragment(new DeliveryAddressFragment(
											mMainActivity, object));
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						// On a network error the fragment is popped from the back stack, which
						// leaves the form without saving.
						mMainActivity.mFragmentManager.popBackStack();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (isEdit) {
					// tag and value are parallel arrays matched by index, for example tag[2]
					// "mobileno" pairs with value[2] mob; lastName is always sent empty. The edit
					// branch adds one more pair, addressId.
					String[] tag = { "firstName", "lastName", "mobileno",
							"address", "pincode", "state", "city", "userid",
							"shippingEmail", "addressId" };
					String[] value = { fname, "", mob, address, pincode, state,
							city, MainActivity.mUserRegId, shipingmail,
							addressID };
					for (int i = 0; i < tag.length; i++) {
						params.put(tag[i], value[i]);

					}
				} else {
					String[] tag = { "firstName", "lastName", "mobileno",
							"address", "pincode", "state", "city", "userid",
							"shippingEmail", };
					String[] value = { fname, "", mob, address, pincode, state,
							city, MainActivity.mUserRegId, shipingmail };
					for (int i = 0; i < tag.length; i++) {
						params.put(tag[i], value[i]);

					}
				}

				return params;
			}
		};
		rq.add(postReq);
	}

	private void checkPincode(String url) {
		// Local dialog that shadows the field, so each lookup shows and dismisses its own dialog.
		final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mProgressDialog.dismiss();
						if (response != null) {
							// A total of zero means the pincode was not found, so state and city
							// are cleared and the field is marked invalid.
							if (Model.getInt(response, "total") != 0) {
								checkAvailability(response);
								mEditTextState.setText(Model.getString(response,
										"StateName"));

								mEditTextCity.setText(Model.getString(response,
										"CityName"));
							} else {
								mEditTextState.setText("");
								mEditTextCity.setText("");
								Model.setError(mMainActivity.getResources().getString(
										R.string.enter_valid_pincode),
										mEditTextPincode);
							}
						} else {
							Model.setError("Invalid pincode", mEditTextPincode);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						Model.setError("Invalid pincode", mEditTextPincode);
					}
				});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	// Sets the available payment modes from the pincode lookup and the cart total
	private void checkAvailability(JSONObject object) {
		String COD_Capability = Model.getString(object, "COD_Capability");
		String Online_Capability = Model.getString(object, "Online_capability");
		int Max_amt = Model.getInt(object, "Max_amt");
		String Max_amt_cod = Model.getString(object, "Max_amt_cod");

		// Above Max_amt, COD follows Max_amt_cod and online follows Online_capability; for
		// example, with a total of 1500, a Max_amt of 1000 and Max_amt_cod "NO", COD is turned
		// off. At or below the limit, COD_Capability "YES" turns both on, any other non-null value
		// turns only online on, and a null value leaves both flags as they were.
		if (DBHelpers.getTotal() > Max_amt) {
			if (Max_amt_cod != null) {
				if (Max_amt_cod.equals("NO")) {
					isCODAvailable = false;
				} else {
					isCODAvailable = true;
				}
			}
			if (Online_Capability != null) {
				if (Online_Capability.equals("NO")) {
					isOnlineAvailable = false;
				} else {
					isOnlineAvailable = true;
				}
			}
		} else {
			if (COD_Capability != null) {
				if (COD_Capability.equals("YES")) {
					isOnlineAvailable = true;
					isCODAvailable = true;
				} else {
					isOnlineAvailable = true;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection once the fragment is destroyed.
		System.gc();
	}

}
