/*
 * Shows a signed-in user's saved delivery addresses and a form for adding a new one, and talks to
 * the server through Volley. setLayout fills the list from the JSON passed to the constructor and
 * binds the form. The pincode field looks up state, city and payment options; that lookup sets the
 * COD and prepaid flags that the save button checks. Saving or deleting posts to the server, pops
 * the back stack, then fetches the address list again and opens DeliveryAddressFragment with one
 * entry. The two address lists, mPosition and isLastAddress are the state these callbacks share.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.taldalix.fragment.address.adapter.AddressAdapter;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAddressFragment extends Fragment implements LoadListener{

	/*
	 * ALL LAYOUTS VIEWS
	 */
	private View mViewRoot;

	/*
	 * ALL OBJECTS
	 */
	private MainActivity mMainActivity;  

	/*
	 * ALL LISTVIEW OBJECTS
	 */
	private ListView mListView; 
	/**
	 * ShippingId of each address, kept in the same order as mListObject so that a row index picks
	 * both the shown address and the id sent on delete.
	 */
	public List<String> mListAddressID;
	private ArrayList<JSONObject> mListObject;
	private AddressAdapter adapter;
	private LinearLayout.LayoutParams mListViewParam;
	private EditText mEditTextName,mEditTextEmail,mEditTextMobile,mEditTextAddress,mEditTextPincode,mEditTextState,mEditTextCity;
	private Button mButtonSave;
	private ProgressDialog mProgressDialog;

	/**
	 * Row index saved by deleteRow and read later, when the delete request builds its parameters.
	 */
	private int mPosition;
	/**
	 * Raw response text from the last successful save.
	 */
	public String mUpdatedAddress;
	/**
	 * Start false and are set only by checkAvailability, so they keep the result of the last
	 * pincode lookup until another lookup changes them.
	 */
	private boolean isCODAvailable,isOnlineAvailable,isLastAddress;
	/**
	 * JSON text of the user's addresses, parsed in setLayout to fill the list.
	 */
	private String result;
	
	public UserAddressFragment(MainActivity mainActivity, String result){
		this.mMainActivity = mainActivity;
		this.result = result;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override   
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The steps below depend on their order: mListAddressID must exist before setLayout fills
		// it, and setLayout must bind the views before the listeners are attached.
		mViewRoot = inflater.inflate(R.layout.user_address_fragment, container, false);

		AppController.getInstance().trackEvent("UserAddress", "UserAddress", "UserAddress Page");

		// Records that this screen is the current one in a static field on MainActivity.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_USER_ADDRESS;
		mProgressDialog = new ProgressDialog(mMainActivity,AlertDialog.THEME_HOLO_LIGHT);
		mListAddressID = new ArrayList<String>();

		setLayout();
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The && chain stops at the first field that fails, so only that field's validator
				// runs and reacts.
				if(Validator.nameValid(mEditTextName, mMainActivity) && Validator.emailValid(mEditTextEmail, mMainActivity)
						&& Validator.mobValid(mEditTextMobile, mMainActivity) && Validator.addValid(mEditTextAddress, mMainActivity) &&
						Validator.pinCodeValid(mEditTextPincode, mMainActivity) && Validator.cityValid(mEditTextCity, mMainActivity)){
					Model.hideSoftKeyboard(mMainActivity);
					// Both flags stay false until a pincode lookup grants one, so a form with no
					// checked pincode is not sent.
					if(isCODAvailable || isOnlineAvailable){
						loadJsonArray(APIs.addAddress);
					}else{
						Model.ShowToast(mMainActivity, "COD and prepaid not available for this address");
					}
				}
			}
		});

		mButtonSave.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the button while it is pressed; returning false leaves the event
				// unconsumed, so the click listener still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mButtonSave.setAlpha(0.80f);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mButtonSave.setAlpha(1.0f);
				}
				return false;
			}
		});

		mEditTextPincode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. Only an exact six-digit length clears the error and
				// queries the server, so shorter or longer input shows the error and makes no
				// request.
				String pincode = mEditTextPincode.getText().toString();
				if(pincode.length() == 6){
					mEditTextPincode.setError(null);
					checkPincode(APIs.pincodecheckurl + pincode + "/format/json/");
				}else{
					Model.setError(getResources().getString(R.string.enter_valid_pincode),mEditTextPincode);
				}
			}
		});

		mProgressDialog = new ProgressDialog(mMainActivity,AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		return mViewRoot;
	}    

	@Override
	public void onStart() { 
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000);
		// Paired with onEndSession in onStop; with the 2000 ms continue setting, a start within
		// two seconds of an end carries on the same session.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() { 
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	private void setLayout() {

		TextView mTextViewHeading = (TextView) mViewRoot.findViewById(R.id.UserAddressHeadingTextView);
		mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);

		JSONArray array = Model.getArray(result);
		/*
		 * LISTVIEW ADDRESS
		 */
		mListView = (ListView) mViewRoot.findViewById(R.id.UserAddressListView);  

		mListObject = new ArrayList<JSONObject>();
		if(array != null){
			for(int i=0; i<array.length();i++){
				JSONObject object = Model.getObject(array, i);
				mListObject.add(object);    
				mListAddressID.add(Model.getString(object, "ShippingId"));
			}
		}	
		adapter = new AddressAdapter(mMainActivity, mListObject, this);
		mListView.setAdapter(adapter);

		// Sizes the list to show every row at once. The first row is measured with no limits,
		// padded by getPHeight(1.25) and multiplied by the row count. For example, rows of 120 px
		// plus 15 px padding, with 3 addresses, give a height of 405 px.
		View listItem = adapter.getView(0, null, mListView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int totalHeight = listItem.getMeasuredHeight();
		mListViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mListViewParam.height = (totalHeight + SplashActivity.getPHeight(1.25))*mListObject.size();
		mListView.setLayoutParams(mListViewParam);

		/*
		 * ADD ADDRESS
		 */
		TextView mTextViewAddAddress = (TextView) mViewRoot.findViewById(R.id.UserAddHeadingTextView);
		mTextViewAddAddress.setTypeface(HomeFragment.mTypefaceHeading);

		mEditTextName = (EditText) mViewRoot.findViewById(R.id.UserAddressNameEditText);
		mEditTextEmail = (EditText) mViewRoot.findViewById(R.id.UserAddressEmailEditText);
		mEditTextMobile = (EditText) mViewRoot.findViewById(R.id.UserAddressMobEditText);
		mEditTextAddress = (EditText) mViewRoot.findViewById(R.id.UserAddressAddEditText);
		mEditTextPincode = (EditText) mViewRoot.findViewById(R.id.UserAddressPinEditText);
		mEditTextCity = (EditText) mViewRoot.findViewById(R.id.UserAddressCityEditText);
		mEditTextState = (EditText) mViewRoot.findViewById(R.id.UserAddressStateEditText);
		// Prefills the shipping email with the signed-in user's email.
		mEditTextEmail.setText(MainActivity.email);

		mButtonSave = (Button) mViewRoot.findViewById(R.id.UserAddressContButton);
		mButtonSave.setTypeface(HomeFragment.mTypefaceHeading, Typeface.BOLD);
	}

	/*
	 * DELETE ROW ADDRESS
	 */
	public void deleteRow(int mPosition) {
		// Stores the index and starts the delete request, which reads the id from mListAddressID
		// at that index.
		this.mPosition = mPosition;
		loadJsonObject(APIs.deleteaddressurl);
	}   

	/*
	 * ADD ADDRESS
	 */
	@Override
	public void loadJsonArray(String url) {
		// The dialog stays up on success and is dismissed by loadJsonArrays once the refreshed
		// list arrives; only a rejected response or a network error closes it here.
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, url,   
				new com.android.volley.Response.Listener<String>() { 
			@Override
			public void onResponse(String response) {
				if(Model.checkData(response)){
					mProgressDialog.dismiss();
					Model.ShowToast(mMainActivity, "Address is not saved");
				}else{
					mUpdatedAddress = response;
					Model.ShowToast(mMainActivity, "Address successfully saved ");
					// Tells loadJsonArrays to open the last address in the refreshed list instead
					// of the first.
					isLastAddress = true;
					mMainActivity.mFragmentManager.popBackStack();
					// The URL is the address-list endpoint, the user's registration id and the
					// JSON format suffix.
					loadJsonArrays(APIs.loadAddress + MainActivity.mUserRegId + "/format/json/");
				}
			}    
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Fields are read when Volley builds the request body, not when the button is
				// pressed. tag and value pair by index, lastName is always sent empty, and the
				// user is identified by mUserRegId.
				Map<String, String> params = new HashMap<String, String>();
				String fname = mEditTextName.getText().toString();
				String lname = "";
				String mob = mEditTextMobile.getText().toString();
				String address = mEditTextAddress.getText().toString();
				String pincode = mEditTextPincode.getText().toString();
				String state = mEditTextState.getText().toString();
				String city = mEditTextCity.getText().toString();
				String shipingmail = mEditTextEmail.getText().toString();
				String[] tag = {"firstName", "lastName", "mobileno", "address", "pincode", "state", "city","userid", "shippingEmail",};
				String[] value = {fname,lname,mob,address,pincode,state,city,MainActivity.mUserRegId,shipingmail,};

				for(int i =0; i<tag.length;i++){
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	/*
	 * DELETE ADDRESS
	 */
	@Override
	public void loadJsonObject(String url) {
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, url,   
				new com.android.volley.Response.Listener<String>() { 
			@Override
			public void onResponse(String response) {
				if(Model.checkData(response)){
					mProgressDialog.dismiss();
					Model.ShowToast(mMainActivity, "Address not deleted");
				}else{
					// Removes the current screen from the back stack, then reloads the list.
					// isLastAddress is not set on this path, so unless a save in this fragment set
					// it earlier, the first address is opened.
					mMainActivity.mFragmentManager.popBackStack();
					loadJsonArrays(APIs.loadAddress + MainActivity.mUserRegId + "/format/json/");
				}
			}    
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				// Sends the ShippingId at mPosition together with MainActivity.mUserId, not the
				// mUserRegId used when saving.
				String[] tag = {"addressid", "userId"};
				String[] value = {mListAddressID.get(mPosition), MainActivity.mUserId};

				for(int i =0; i<tag.length;i++){
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	/*
	 * GET ALL USER ADDRESS
	 */
	@Override
	public void loadJsonObjects(String url) {
		// Fetches the address list and rebuilds both parallel lists, the adapter and the list
		// height the way setLayout does. A null response or an error opens SigninAddress instead.
		JsonArrayRequest addressRequest = new JsonArrayRequest(url, 
				new com.android.volley.Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				mProgressDialog.dismiss();
				if(response == null){
					mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));
				}else{
					mListObject = new ArrayList<JSONObject>();
					mListAddressID = new ArrayList<String>();
					for(int i=0; i<response.length();i++){
						JSONObject object = Model.getObject(response, i);
						mListObject.add(object);
						mListAddressID.add(Model.getString(object, "ShippingId")); 
					}
					adapter = new AddressAdapter(mMainActivity, mListObject, UserAddressFragment.this);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					View listItem = adapter.getView(0, null, mListView);
					listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int totalHeight = listItem.getMeasuredHeight();
					mListViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					mListViewParam.height = (totalHeight + SplashActivity.getPHeight(1.25))*mListObject.size();
					mListView.setLayoutParams(mListViewParam);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));
			}
		});

		// Adding JsonArrayRequest to Request Queue  
		AppController.getInstance().addToRequestQueue(addressRequest);
	}

	@Override
	public void loadJsonArrays(String url) {
		JsonArrayRequest addressRequest = new JsonArrayRequest(url, 
				new com.android.volley.Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// Closes the dialog left open by the save or delete request that started this
				// load.
				mProgressDialog.dismiss();
				try{
					if(response == null){
						mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));
					}else{
						JSONObject object;
						if(isLastAddress){
							// With an empty array the index is -1, so getJSONObject throws; the
							// catch below swallows it and no fragment is opened.
							object = response.getJSONObject(response.length()-1);
						}else{
							object = Model.getObject(response, 0);
						}
						mMainActivity.changeFragment(new DeliveryAddressFragment(mMainActivity, object));
					}
				}catch(Exception e){}
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));
			}
		});

		// Adding JsonArrayRequest to Request Queue  
		AppController.getInstance().addToRequestQueue(addressRequest);
	}


	/*
	 * CHECK PINCODE FOR COD AND PREPAID
	 */
	private void checkPincode(String url) {
		// Uses a local dialog with its own settings, separate from the field of the same name, and
		// shows it only while the pincode lookup runs.
		final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, 
				new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				if(response != null){
					// total equal to 0 means the server found no match, so state, city and pincode
					// are cleared. Clearing the pincode runs the text watcher again with length 0,
					// which shows the pincode error.
					if(Model.getInt(response, "total") != 0){
						checkAvailability(response);
						mEditTextState.setText(Model.getString(response, "StateName"));
						mEditTextCity.setText(Model.getString(response, "CityName"));
					}else{
						mEditTextState.setText("");
						mEditTextCity.setText("");
						mEditTextPincode.setText("");
					}
				}else{
					// A null response shows the error but leaves the state, city and availability
					// flags as they were.
					Model.setError("Invalid pincode", mEditTextPincode);
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				// On a network error only state and city are cleared; the pincode and the flags
				// keep their values.
				mEditTextState.setText("");
				mEditTextCity.setText("");
			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/*
	 * CHECK COD PREPAID AVAILABILITY
	 */
	private void checkAvailability(JSONObject object) {

		/*
		 * COD, AMOUNT VALUE
		 */
		String COD_Capability = Model.getString(object, "COD_Capability");

		/*
		 * PREPAID
		 */
		String Online_Capability = Model.getString(object, "Online_capability");

		/*
		 * MAX AMOUNT
		 */
		int Max_amt = Model.getInt(object, "Max_amt");

		/*
		 * MAX AMOUNT FOR COD
		 */
		String Max_amt_cod = Model.getString(object, "Max_amt_cod");

		// Compares the cart total stored in the local database with the pincode's Max_amt to
		// choose which fields decide the flags. A value that is null leaves its flag unchanged.
		double cartTotal = DBHelpers.getTotal() ;

		// Above the limit, each option is on unless its field is "NO". For example, a total of
		// 1500 against a limit of 1000, with Max_amt_cod "NO" and Online_capability "YES", gives
		// COD false and prepaid true.
		if(cartTotal > Max_amt){
			if(Max_amt_cod != null){
				if(Max_amt_cod.equals("NO")){
					isCODAvailable = false;
				}else{
					isCODAvailable = true;
				}
			}

			if(Online_Capability != null){
				if(Online_Capability.equals("NO")){
					isOnlineAvailable = false;
				}else{
					isOnlineAvailable = true;
				}
			}
		}else{
			// At or below the limit, prepaid is turned on whenever COD_Capability is present, and
			// COD too when it equals "YES". For example, a total of 500, a limit of 1000 and "YES"
			// turn both on; any other value turns on prepaid only and leaves COD as it was.
			if(COD_Capability != null){
				if(COD_Capability.equals("YES")){
					isOnlineAvailable = true;
					isCODAvailable = true;
				}else{
					isOnlineAvailable = true;
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the VM for a garbage collection once the fragment is destroyed; the runtime may
		// ignore the request.
		System.gc();
	}
}
