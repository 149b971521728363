/*
 * Runs the checkout sign-in screen. Continue first posts the email to a uniqueness check, and the
 * reply picks the path. If the email is known, a password field appears and the next Continue logs
 * in. If not, password and confirm fields appear, and matching values start registration. After
 * login, the user ids go into MainActivity statics and login preferences. Items in the local cart
 * database are uploaded, the server cart is read back into that database, and the saved-address
 * lookup opens either the delivery-address screen or the sign-in address form. A single shared
 * progress dialog covers every request, and the isEmailExist flag chooses between the two Continue
 * paths.
 */
package com.taldalix.fragment.checkout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.address.DeliveryAddressFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class CheckOutSignInFragment extends Fragment implements View.OnClickListener,LoadListener{
	/**
	 * One dialog is shared by every request and task in this class, so each one shows it on start
	 * and dismisses it on success or error.
	 */
	private ProgressDialog mProgressDialog;
	private EditText mEditTextEmail,mEditTextPassword,mEditTextCnfPassword;
	private LinearLayout mLinearLayoutPassword;
	private TextView mTextViewMessageAfterLogin;
	private CheckBox mCheckBoxShowPass;
	private Button mButtonContinue;
	private MainActivity mMainActivity;
	/**
	 * Starts false and is set true only when the uniqueness check reports a count above zero. From
	 * then on, Continue logs in instead of checking the email again.
	 */
	private boolean isEmailExist=false;
	public CheckOutSignInFragment(MainActivity mMainActivity) {
		this.mMainActivity=mMainActivity;
		// The dialog is built in the constructor from the passed activity. It cannot be cancelled
		// by back or by an outside touch, so the user waits until a response arrives.
		mProgressDialog=new ProgressDialog(mMainActivity,AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("Loading...");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records this screen in the static MainActivity.FRAGMENT before inflating, so the
		// activity can tell which fragment is showing.
		MainActivity.FRAGMENT=Fragments.FRAGMENT_CHECKOUT_SIGNIN;
		View mViewRoot=inflater.inflate(R.layout.checkout_signin_fragment, container,false);
		AppController.getInstance().trackEvent("CheckOut SignIn","CheckOut SignIn","CheckOut SignIn Page");
		setLayout(mViewRoot);
		return mViewRoot;
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000L);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	private void setLayout(View mViewRoot)
	{
		TextView mTextViewPlace=(TextView)mViewRoot.findViewById(R.id.CheckOutTextViewPlace);
		mTextViewPlace.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewMessageAfterLogin=(TextView) mViewRoot.findViewById(R.id.CheckOutMessageTextView);
		mTextViewMessageAfterLogin.setTextColor(Color.RED);
		mEditTextEmail=(EditText)mViewRoot.findViewById(R.id.CheckOutEditTextEmail);
		mEditTextPassword=(EditText)mViewRoot.findViewById(R.id.CheckOutEditTextPassword);
		mEditTextCnfPassword=(EditText) mViewRoot.findViewById(R.id.CheckOutEditTextConfirmPassword);
		mLinearLayoutPassword=(LinearLayout)mViewRoot.findViewById(R.id.CheckSinginLayout);
		TextView mTextViewForgetPass=(TextView)mViewRoot.findViewById(R.id.CheckOutForgetPassTextView);
		mTextViewForgetPass.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextViewForgetPass.setOnClickListener(this);
		mCheckBoxShowPass=(CheckBox)mViewRoot.findViewById(R.id.CheckOutCheckBox);
		mCheckBoxShowPass.setOnClickListener(this);
		mButtonContinue=(Button)mViewRoot.findViewById(R.id.CheckOutButtonContinue);
		mButtonContinue.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonContinue.setOnClickListener(this);
		// Dims the Continue button to 0.8 alpha while pressed and restores it on release.
		// Returning false leaves the event unconsumed, so the click still reaches onClick.
		mButtonContinue.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					mButtonContinue.setAlpha(0.8F);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					mButtonContinue.setAlpha(1.0F);
				}
				return false;
			}
		});
		// Pre-fills the email from the static MainActivity.email, so an address known to the
		// activity does not have to be typed again.
		mEditTextEmail.setText(MainActivity.email);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.CheckOutCheckBox:
			// The height measured before the input type changes is reapplied afterwards, so
			// toggling between plain and password input keeps the field at the height it had.
			int heightPassword=mEditTextPassword.getHeight();
			if(mCheckBoxShowPass.isChecked())
			{
				mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else
			{
				mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

			}
			mEditTextPassword.setHeight(heightPassword);
			break;
		case R.id.CheckOutForgetPassTextView:
			showDialogForgotPass(mEditTextEmail.getText().toString());
			break;
		case R.id.CheckOutButtonContinue:
			// With no network, only a dialog is shown and no request is made. Validators run in
			// order: email first, and the password only on the login path.
			if(Model.isNetworkAvailable(mMainActivity))
			{
				if(Validator.emailValid(mEditTextEmail,mMainActivity))
				{
					// The first branch runs the uniqueness check. The password fields are hidden
					// here and shown again by its response. On the register path, later presses
					// repeat this check while isEmailExist stays false.
					if(!isEmailExist)
					{
						Model.hideSoftKeyboard(mMainActivity);
						loadJsonArray(APIs.uniqueemailurl);
						mEditTextPassword.setVisibility(View.GONE);
						mEditTextCnfPassword.setVisibility(View.GONE);
					}
					else
					{
						if(Validator.validPassword(mEditTextPassword,mMainActivity))
						{
							Model.hideSoftKeyboard(mMainActivity);
							loadJsonObjects(APIs.loginurl);
						}
					}
				}
			}
			else
			{
				Model.ShowDialog(mMainActivity);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Shows a dialog pre-filled with the given email, which the user may edit. The forgot button
	 * starts ForgetPass with the edited text and closes the dialog. The back_login button only
	 * closes it.
	 */
	public void showDialogForgotPass(String email) {

		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_pass, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		final EditText editText=(EditText)dialogView.findViewById(R.id.txt_email);
		editText.setText(email);
		dialogView.findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ForgetPass(editText.getText().toString()).execute();
				dialog.dismiss();
			}
		});
		dialogView.findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts the email as the form field "mail". The response decides between login and
	 * registration, so this is the first request of every sign-in.
	 */
	@Override
	public void loadJsonArray(String url) 
	{
		mProgressDialog.show();
		RequestQueue rq= AppController.getInstance().getRequestQueue();
		StringRequest postReq=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProgressDialog.dismiss();
				JSONObject json = Model.getObject(response);
				// A null parse result, or a "cont" of zero or less, both take the registration
				// branch.
				if (json != null && Model.getInt(json, "cont") > 0) {
					mLinearLayoutPassword.setVisibility(View.VISIBLE);
							mEditTextPassword.setVisibility(View.VISIBLE);
							mEditTextCnfPassword.setVisibility(View.GONE);
							isEmailExist = true;
							mTextViewMessageAfterLogin.setVisibility(View.GONE);
						} else {
							// On the first press the password boxes are normally empty, so this
							// shows the "Please insert Password!" toast. Registration starts only
							// on a later press, once both boxes are filled and equal.
							mEditTextPassword.setVisibility(View.VISIBLE);
							mEditTextCnfPassword.setVisibility(View.VISIBLE);

							String confPassword = mEditTextCnfPassword.getText()
									.toString();
							String password = mEditTextPassword.getText().toString();

							if (!confPassword.isEmpty() && !password.isEmpty()) {
								if (confPassword.equals(password))
								{
									String email=mEditTextEmail.getText().toString();
									String pass=mEditTextPassword.getText().toString();
									String confpass=mEditTextCnfPassword.getText().toString();
									// The three strings are read again from the fields at this
									// moment and passed to Register, which sends them off the UI
									// thread.
									new Register(email,pass,confpass).execute();
								} 
								else 
								{
									mEditTextCnfPassword.setError("Password Not match");
								}
							} 
							else 
							{
								Model.ShowToast(mMainActivity,
										"Please insert Password!");
								mEditTextPassword.requestFocus();
							}
						}
					
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				Model.ShowToast(mMainActivity,"Something Went Wrong, Please Try Again!");
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String, String>();
				String[] tag=new String[]{"mail"};
				String[] value=new String[]{mEditTextEmail.getText().toString()};
				for(int i=0;i<tag.length;i++)
				{
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}
	@Override
	public void loadJsonObject(String url) {
		
		
	}
	/**
	 * Posts the email and password to the login URL. On success it stores the returned ids,
	 * updates the menu, and starts the cart sync that ends in the address lookup.
	 */
	@Override
	public void loadJsonObjects(String url) {
		mProgressDialog.show();
		RequestQueue rq= AppController.getInstance().getRequestQueue();
		StringRequest postReq=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// When Model.checkData reports the response, the credentials are treated as
				// rejected and nothing is stored.
				if(Model.checkData(response))
				{
					Model.ShowToast(mMainActivity,"Email & password not valid");
					mProgressDialog.dismiss();
				}
				else
				{
					JSONObject object=Model.getObject(response);
					MainActivity.mUserRegId=Model.getString(object,"UserRegId");
					MainActivity.mUserId=Model.getString(object,"LoginID");
					MainActivity.email=mEditTextEmail.getText().toString();
					// Only the part before "@" is shown in the menu. A local part longer than 12
					// characters is cut to its first 10 plus "..". For example, "abcdefghijklmnop"
					// (16 characters) becomes "abcdefghij..".
					String[] email=MainActivity.email.split("@");
					// The ids and email are written to the login preferences under the keys
					// "id.txt", "reg.txt" and "email.txt". apply() saves them asynchronously.
					SharedPreferences.Editor mEditor=MainActivity.mSharedPreferencesLogin.edit();
					mEditor.putString("id.txt",MainActivity.mUserId);
					mEditor.putString("reg.txt",MainActivity.mUserRegId);
					mEditor.putString("email.txt",MainActivity.email);
					mEditor.apply();
					if(email[0].length()>12)
					{
						email[0]=email[0].substring(0,10)+"..";
					}
					mMainActivity.setMenuAfterLogins(email[0]);
					// Both branches end in loadGetCart. A non-empty local cart is first uploaded
					// by LoadAddCart, whose onPostExecute then calls loadGetCart; an empty cart is
					// fetched straight away.
					if(DBHelpers.getdata().size()>0)
					{
						new LoadAddCart(DBHelpers.getdata()).execute();
					}
					else
					{
						loadGetCart(APIs.cartapiget,DBHelpers.getdata());
					}
				}
				// This runs after either branch. In the rejected case the dialog was already
				// dismissed, so the second dismiss has no further effect.
				mProgressDialog.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Model.ShowToast(mMainActivity,"Email & password not valid");
				mProgressDialog.dismiss();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String, String>();
				String[] tag=new String[]{"email","password"};
				String[] value=new String[]{mEditTextEmail.getText().toString(),mEditTextPassword.getText().toString()};
				for(int i=0;i<tag.length;i++)
				{
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}
	private class ForgetPass extends AsyncTask<String,String,String>
	{
		String email;
		private ForgetPass(String email) {
			this.email=email;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		};
		/**
		 * Sends a JSON body with "email_id" and "password" over a blocking HTTP call on the
		 * background thread. The reply body is joined line by line without separators.
		 */
		protected String doInBackground(String... params) {
			StringBuilder builder = new StringBuilder();
		    try {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httpPost = new HttpPost(APIs.forgeturl);

		        JSONObject jsonObject = new JSONObject();
		        
		        jsonObject.put("email_id", email);
		        // The password field is sent a value from Model.getRandom(6).
		        jsonObject.put("password", Model.getRandom(6));

		        StringEntity se = new StringEntity(jsonObject.toString());

		        httpPost.setEntity(se);
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");

		        HttpResponse httpResponse = httpclient.execute(httpPost);
		        InputStream inputStream = httpResponse.getEntity().getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		        String line;

		        while ((line = reader.readLine()) != null)
		        {
		            builder.append(line);
		        }
		    } catch (Exception e) {
		    	
		    }

		    return builder.toString();
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mProgressDialog.dismiss();
			// The decision rests only on length. A reply under 30 characters, including the empty
			// string from a failed call, shows "Email is not registered."; anything longer shows
			// the sent-mail message.
			if (s.length()<30)
			{
				Model.ShowToast(mMainActivity, "Email is not registered.");
			}
			else
			{
				Model.ShowToast(mMainActivity, getResources().getString(R.string.sent_mail));
			}
		}
	}
	//Register
	private class Register extends AsyncTask<String,String,String>
	{
		String email;
		String pass;
		String confpass;
		private Register(String email,String pass,String confpass) {
			this.email=email;
			this.pass=pass;
			this.confpass=confpass;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		};
		/**
		 * Delegates to POST on the background thread, so the blocking HTTP call stays off the UI
		 * thread.
		 */
		protected String doInBackground(String... params) {
			return POST(APIs.registerurl,email,pass,confpass);
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mProgressDialog.dismiss();
				JSONObject object=Model.getObject(s);
				// A reply that does not parse to an object, such as an empty one after a failure,
				// leaves the screen as it is and stores nothing.
				if(object!=null)
				{
					MainActivity.mUserId=Model.getString(object,"LoginID");
					MainActivity.mUserRegId=Model.getString(object,"UserRegId");
					MainActivity.email=mEditTextEmail.getText().toString();
					String[] email=MainActivity.email.split("@");
					SharedPreferences.Editor mEditor=MainActivity.mSharedPreferencesLogin.edit();
					mEditor.putString("id.txt",MainActivity.mUserId);
					mEditor.putString("reg.txt",MainActivity.mUserRegId);
					mEditor.putString("email.txt",MainActivity.email);
					mEditor.apply();
					if(email[0].length()>12)
					{
						email[0]=email[0].substring(0,10)+"..";
					}
					// Uses setMenus, where the login path uses setMenuAfterLogins. The local part
					// of the email is shortened the same way as on login.
					mMainActivity.setMenus(email[0]);
					// Any local cart items are handed to ProductCart to insert on the server. The
					// back stack is then popped and the sign-in address form opens, with no
					// address lookup.
					if(DBHelpers.getdata().size()>0) {new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert,DBHelpers.getdata());}
					mMainActivity.mFragmentManager.popBackStack();
					mMainActivity.changeFragment(new SigninAddress(mMainActivity, null,false));
				}
			}
		}
	/**
	 * Posts the new account as JSON with the keys "emailnew", "passwordNew" and "con_passwordNew".
	 * It returns the body read so far, which is empty if an exception stops the call.
	 */
	private String POST(String url,String email,String pass,String confpass)
	{
	StringBuilder builder = new StringBuilder();
    try {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("emailnew", email);
        jsonObject.put("passwordNew", pass);
        jsonObject.put("con_passwordNew", confpass);
        StringEntity se = new StringEntity(jsonObject.toString());

        httpPost.setEntity(se);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");

        HttpResponse httpResponse = httpclient.execute(httpPost);
        InputStream inputStream = httpResponse.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;

        while ((line = reader.readLine()) != null)
        {
            builder.append(line);
        }
    } catch (Exception e) 
    {
    	
    }

    return builder.toString();
}
	// Get Cart
		public void loadGetCart(String url,final ArrayList<Product> mList) 
		{
			mProgressDialog.show();
			RequestQueue rq= AppController.getInstance().getRequestQueue();
			StringRequest postReq=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mProgressDialog.dismiss();
					JSONArray mJsonArray = Model.getArray(response);
					// If the response does not parse as an array, the flow stops here with the
					// dialog dismissed, and no address lookup follows.
					if (mJsonArray != null)
					{
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mJsonObject = Model.getObject(mJsonArray, i);
							int mapid = Model.getInt(mJsonObject, "promapid");
							int qty = Model.getInt(mJsonObject, "qty");
							int price = Model.getInt(mJsonObject, "price");
							String name = Model.getString(mJsonObject, "name");
							int vendorid = Model.getInt(mJsonObject, "VendorID");
							String vendorname = Model.getString(mJsonObject, "vendorName");
							String size = Model.getString(mJsonObject, "sizeattr");
							String img = Model.getString(mJsonObject, "img");
							int brandid = Model.getInt(mJsonObject, "brandid");
							int catid = Model.getInt(mJsonObject, "catid");
							int discount = Model.getInt(mJsonObject, "prodiscount");
							int proid = Model.getInt(mJsonObject, "proid");
							// Each insert failure is caught per item, so one bad row does not stop
							// the rest of the cart from being copied.
							try
							{
								DBHelpers.insert(mapid, qty, price, name, vendorid, vendorname, size, img, brandid, catid, discount, proid);
							}	
							catch (Exception e) {
								
							}
						}
						// The cart badge shows the local record count after the inserts. The
						// address URL is then built from the registration id followed by
						// "/format/json/".
						mMainActivity.mTextViewCart.setText(String.valueOf(DBHelpers.getAllRecord()));
						mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
						loadJsonArrays(APIs.loadAddress+MainActivity.mUserRegId+"/format/json/");
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					mProgressDialog.dismiss();
					
				}
			})
			{
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params=new HashMap<String, String>();
					String[] tag=new String[]{"actmode","promapid","qty","price","productMRP","name","VendorID","vendorName","addiscount","sizeattr","img","brandid","catid","prodiscount","proid","loginId"};
					String[] value=new String[]{"select","0","0","0","0","0","0","0","0","0","0","0","0","0","0",MainActivity.mUserId};
					for(int i=0;i<tag.length;i++)
					{
						params.put(tag[i], value[i]);
					}
					return params;
				}
			};
			rq.add(postReq);
		}
		
		/**
		 * Static helper run on a background thread. It wraps the item array under "proinfo" and
		 * posts it as JSON to the cart insert URL, returning the body read, or an empty string if
		 * the call fails at once.
		 */
		private static String post(JSONArray mJsonArray)
		{
			StringBuilder builder = new StringBuilder();
		    try {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httpPost = new HttpPost(APIs.cartapiinsert);

		        JSONObject objpro =new JSONObject();
		        
		        objpro.put("proinfo",mJsonArray);
		        StringEntity se = new StringEntity(objpro.toString());

		        httpPost.setEntity(se);
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");

		        HttpResponse httpResponse = httpclient.execute(httpPost);
		        InputStream inputStream = httpResponse.getEntity().getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		        String line;

		        while ((line = reader.readLine()) != null)
		        {
		            builder.append(line);
		        }
		    } catch (Exception e) {
		    	
		    }

		    return builder.toString();
		}
		@Override
		public void loadJsonArrays(String url) 
		{
			mProgressDialog.show();
			JsonArrayRequest address = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					// No saved address, or a null array, opens the sign-in address form without
					// popping the back stack. Otherwise the first address is passed to the
					// delivery-address screen after the current entry is popped.
					if(response == null || response.length() == 0){
						mMainActivity.changeFragment(new SigninAddress(mMainActivity, null,false));
				}else{
					JSONObject object=Model.getObject(response, 0);
					mMainActivity.mFragmentManager.popBackStack();
					mMainActivity.changeFragment(new DeliveryAddressFragment(mMainActivity,object));
				}
					mProgressDialog.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed address request falls back to the same sign-in address form that is
					// used when no address is saved.
					mMainActivity.changeFragment(new SigninAddress(mMainActivity, null,false));
					mProgressDialog.dismiss();
				}
			}); 
			AppController.getInstance().addToRequestQueue(address);
		}
		
		/**
		 * Uploads the local cart to the server in three steps: build the JSON on the UI thread,
		 * post it in the background, then chain into loadGetCart so the server cart is read back.
		 */
		class LoadAddCart extends AsyncTask<String, String, String>
		{
			private ArrayList<Product> mList;
			private JSONArray mJsonArray;
			public LoadAddCart(ArrayList<Product> mList) {
				this.mList=mList;
				mJsonArray=new JSONArray();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog.show();
				// Each product becomes one object with actmode "insert" and the current login id.
				// If any put throws, building stops, and the array keeps the items already added.
				try 
				{
					for(int i=0;i<mList.size();i++)
					{
						Product product=mList.get(i);
						JSONObject mJsonObject=new JSONObject();
						mJsonObject.put("actmode", "insert");
						mJsonObject.put("promapid",product.getProductMapId());
						mJsonObject.put("qty",product.getProductQty());
						mJsonObject.put("price",product.getProductPrice());
						mJsonObject.put("productMRP","0");
						mJsonObject.put("name",product.getProductName());
						mJsonObject.put("VendorID",product.getProductVendorID());
						mJsonObject.put("vendorName",product.getProductVendorName());
						mJsonObject.put("addiscount","0");
						mJsonObject.put("sizeattr",product.getProductSize());
						mJsonObject.put("img",product.getProductImage());
						mJsonObject.put("brandid",product.getProductBrandID());
						mJsonObject.put("catid",product.getProductCatID());
						mJsonObject.put("prodiscount",product.getProductDiscount());
						mJsonObject.put("proid",product.getProductID());
						mJsonObject.put("loginId", MainActivity.mUserId);
						mJsonArray.put(mJsonObject);
					}
				} 
				catch (Exception e) 
				{
					
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				return  CheckOutSignInFragment.post(mJsonArray);
			}
			
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				mProgressDialog.dismiss();
				// The badge is filled and shown only if it is currently hidden. loadGetCart sets
				// it again after the server cart has been merged.
				if (mMainActivity.mTextViewCart.getVisibility() == View.GONE) {
					mMainActivity.mTextViewCart.setText(String.valueOf(DBHelpers.getAllRecord()));
					mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
				}
				loadGetCart(APIs.cartapiget,DBHelpers.getdata());
			}
		}
}
