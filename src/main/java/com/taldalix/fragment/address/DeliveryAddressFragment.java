/*
 * Runs the delivery-address step of checkout: it shows the chosen shipping address and the local
 * cart, and keeps a running payable amount equal to subtotal plus shipping, less any coupon
 * discount and wallet deduction. The amounts live in fields (subtotal, payable amount and shipping
 * charge are static). onCreateView seeds them, and later the wallet checkbox, the wallet Apply and
 * coupon buttons, and the item-removal dialogs recompute them. Pressing Payment starts a chain: a
 * stock check removes out-of-stock items, and only if every item is in stock does checkout go on.
 * A user without an id is sent to sign-in; otherwise a checkout-status POST either offers to
 * remove unshippable items or opens CheckOutCreditFragment with the final figures.
 */
package com.taldalix.fragment.address;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.taldalix.fragment.address.adapter.DeliveryAdapter;
import com.taldalix.fragment.checkout.CheckOutCreditFragment;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.fragment.other.UserAddressFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.loaddata.ShippingChargeLoad;
import com.taldalix.loaddata.WalleAmountLoad;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class DeliveryAddressFragment extends Fragment implements OnClickListener,LoadListener{
	/**
	 * The activity passed to the constructor; used for navigation, toasts, the keyboard and the
	 * cart badge instead of getActivity().
	 */
	private MainActivity mMainActivity;
	private TextView mTextViewAddress,mTextViewName,mTextViewCity,mTextViewState,mTextViewHeading,mTextViewWalletHead,mTextViewWalletApply,mTextViewCouponHead,mTextViewWalletAmt,mTextViewShippingHead,
	mTextViewShippingAmt,mTextViewCouponAmt,mTextViewMob,mTextViewWalletMainAmount;
	private TextView mTextViewChange,mTextViewSubTotalAmt,mTextViewPayAmt;
	/**
	 * EMI value from the latest stock-check reply; public static, so it outlives this fragment and
	 * is readable without an instance.
	 */
	public static int mEmiAmount=0;
	/**
	 * Cart subtotal read from DBHelpers.getTotal(); static, so all instances share it and each
	 * recomputation overwrites it.
	 */
	private static int mTotalAmount;
	/**
	 * Part of the wallet actually deducted from the payable amount; 0 means the wallet is not
	 * applied, which is the condition the Apply button tests.
	 */
	private int mWalletUsedAmount=0;
	/**
	 * Amount left to pay after shipping, coupon and wallet; static, and rebuilt from mTotalAmount
	 * and mShipCharge whenever the cart, coupon or wallet state changes.
	 */
	private static int mPayableAmount;
	/**
	 * Wallet left over after the deduction, shown next to the checkbox; reset to mWalletBalance
	 * when the box is unchecked.
	 */
	private int mWalletMainAmount=0;
	/**
	 * Wallet balance as fetched in onCreateView; never reduced, so every reapplication of the
	 * wallet starts from it.
	 */
	private int mWalletBalance=0;
	private Button mButtonPayment; 
	private EditText mEditTextCoupone;
	private ProgressDialog mProgressDialog;
	/**
	 * Discount from the last accepted coupon; 0 when none is applied.
	 */
	private int mCouponAmount = 0;
	private LinearLayout mLinearLayoutWalletAmount,mLinearLayoutCouponeAmount,mLinearLayoutShippingAmount,mLinearLayoutWalletLout,mLinearLayoutCouponMainLout;
	private ListView mListViewProduct;
	private JSONObject mJsonObject;
	protected TextView mButtonCoupone;
	/**
	 * Code sent with the coupon request; "0" is the value used for no coupon, and every path that
	 * drops a coupon writes it back.
	 */
	private String mCouponeCode = "0";
	private String mAddressId;
	/**
	 * Pincode of the chosen address, sent as pincode in the checkout-status POST.
	 */
	public  int currentPincode;
	/**
	 * Products named by the checkout-status reply; its length compared with the cart count picks
	 * which removal dialog opens.
	 */
	protected JSONArray shipmentcheck;
	/**
	 * Raw availability strings from the pincodecheck object, compared against fixed values in
	 * CheckCheckOutStatus.
	 */
	protected String isCODAvailability;
	protected String CODAvailability;
	protected String isOnlineAvailability;
	protected String OnlineAvailability;
	protected int CODMAXAMT;
	protected int ONLINEMAXAMT;
	/**
	 * A totalamnt of 0 skips the payment-mode checks and goes straight to the credit screen.
	 */
	protected int TOTALAMNT;
	/**
	 * Payment-mode flags; as fields they survive between Payment presses, so a status string
	 * matching none of the tested values leaves an earlier result in place.
	 */
	private boolean isCODAvailable=false;
	private boolean isOnlineAvailable=false;
	private CheckBox mCheckBox;
	/**
	 * Product map ids from the last Shipmentcheck array, passed to the removal dialogs.
	 */
	protected int[] productMapId;
	/**
	 * Shipping charge for the current subtotal; static, and loadShipCharge keeps the old value
	 * when the reply can't be parsed.
	 */
	private static int mShipCharge = 0;
	/**
	 * Mirrors the wallet checkbox; set only by its listener, and read to decide whether the wallet
	 * is reapplied after items are removed.
	 */
	private boolean isCheckBoxChecked=false;
	/**
	 * Keeps the activity and the chosen address object; setLayout later reads ShippingId, Pincode
	 * and the display fields from the address.
	 */
	public DeliveryAddressFragment(MainActivity mainActivity, JSONObject jsonobject){
		mMainActivity=mainActivity;
		mJsonObject=jsonobject;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mViewRoot = inflater.inflate(R.layout.delivery_address_fragment, container,false);
		MainActivity.FRAGMENT = Fragments.FRAGMENT_DELIVERY_ADDRESS;
		mMainActivity.MainList();
		mMainActivity.lockToggle();
		if(mMainActivity!=null)Model.hideSoftKeyboard(mMainActivity);
		// setLayout must run first: it binds the views that loadShipCharge and the wallet code
		// below write to.
		setLayout(mViewRoot);

		// The subtotal is read before the shipping lookup because ShippingChargeLoad is built from
		// it; the payable amount is then subtotal plus that charge.
		mTotalAmount=DBHelpers.getTotal();
		loadShipCharge();
		
		mPayableAmount=mTotalAmount+mShipCharge;
		// The wallet balance comes from TotalAmt in WalleAmountLoad's reply; if the reply is not
		// valid JSON the balance stays 0 and the wallet rows are hidden.
		String wallet= Model.getAsyString(new WalleAmountLoad(MainActivity.mUserId));
		try {
			mWalletMainAmount=Model.getInt(new JSONObject(wallet), "TotalAmt");
			mWalletBalance=mWalletMainAmount;
			Log.d("Delivery Address", "" + mWalletMainAmount);
		} catch (JSONException e) {
			e.getMessage();
		}
		if(mWalletMainAmount == 0){
			mTextViewWalletMainAmount.setText(""+mWalletMainAmount);
			mTextViewWalletHead.setVisibility(View.GONE);
			mLinearLayoutWalletAmount.setVisibility(View.GONE);
			mLinearLayoutWalletLout.setVisibility(View.GONE);

		}else {
			// Applies the wallet at once. Example: payable 900 and wallet 1000 give used 900, left
			// 100, payable 0; wallet 300 instead gives used 300, left 0, payable 600. Equal
			// amounts take the else branch and end with payable 0.
			if( mWalletMainAmount > mPayableAmount){
				mWalletUsedAmount=mPayableAmount;
				mWalletMainAmount=mWalletMainAmount - mPayableAmount;
				mPayableAmount = 0;
			}else{
				mWalletUsedAmount=mWalletMainAmount;
				mPayableAmount=mPayableAmount -  mWalletMainAmount;
				mWalletMainAmount = 0;
			}
			// If the box was unchecked, this runs its listener, which on a check only sets
			// isCheckBoxChecked; the deduction made above stays in place.
			mCheckBox.setChecked(true);
			mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
			mTextViewWalletHead.setVisibility(View.VISIBLE);
			mLinearLayoutWalletAmount.setVisibility(View.VISIBLE);
			mTextViewWalletAmt.setText(String.valueOf(mWalletUsedAmount));
			mTextViewWalletMainAmount.setText(""+mWalletMainAmount);
			
		}
		mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
		mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
		
		mTextViewChange.setOnClickListener(this);
		mButtonPayment.setOnClickListener(this);
		// This dialog must exist before loadJsonArray, CheckCheckOutStatus or loadGetCart call
		// show(); ApplyCoupone later replaces it with a new one.
		mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading...");
		// The coupon entry block is shown only if the checkcoupon reply has cno above 0.
		checkCoupone(APIs.checkcoupon);
		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000);
		// Flurry session, paired with onEndSession in onStop.
		FlurryAgent.onStartSession( getActivity(),"FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( getActivity());
	}
	/**
	 * Binds every view field and fills the address block from mJsonObject. Later code writes to
	 * these fields, so it must run before any amount is shown, and it ends with setListView, which
	 * needs mListViewProduct bound.
	 */
	@SuppressLint("SetTextI18n")
	public void setLayout(View viewRoot){
		mTextViewHeading=(TextView) viewRoot.findViewById(R.id.id_delivery_heading);
		mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewName=(TextView) viewRoot.findViewById(R.id.id_delivery_nametxt);
		mTextViewName.setTypeface(null, Typeface.BOLD);
		mTextViewAddress=(TextView) viewRoot.findViewById(R.id.id_delivery_address);
		mTextViewCity=(TextView) viewRoot.findViewById(R.id.id_delivery_citytxt);
		mTextViewState=(TextView) viewRoot.findViewById(R.id.id_delivery_statetxt);
		mTextViewMob=(TextView) viewRoot.findViewById(R.id.id_delivery_mobtxt);
		mTextViewMob.setTypeface(null,Typeface.BOLD);
		// mAddressId and currentPincode are kept for the credit screen and the status POST.
		mAddressId=Model.getString(mJsonObject, "ShippingId");
		currentPincode=Model.getInt(mJsonObject, "Pincode");
		mTextViewName.setText(Model.getString(mJsonObject, "ShipName"));
		mTextViewAddress.setText(Model.getString(mJsonObject, "ShipAddress"));
		mTextViewCity.setText(Model.getString(mJsonObject, "Shipcity")+" "+Model.getString(mJsonObject, "Pincode"));
		mTextViewState.setText(Model.getString(mJsonObject, "Shipstate"));
		mTextViewMob.setText("Mob: "+Model.getString(mJsonObject, "ContactNo"));	
		mTextViewChange=(TextView) viewRoot.findViewById(R.id.id_delivery_changeaddtxt);
		mTextViewChange.setTypeface(HomeFragment.mTypefaceHeading);
		// Dims the link while it is pressed; returning false leaves the event unconsumed, so the
		// click listener still fires.
		mTextViewChange.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
					mTextViewChange.setAlpha(0.8f);
				}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
					mTextViewChange.setAlpha(1.0f);
				}
				return false;
			}
		});
		TextView mTextViewSummary =(TextView) viewRoot.findViewById(R.id.id_delivery_summarytxt);
		mTextViewSummary.setTypeface(HomeFragment.mTypefaceHeading);
		mListViewProduct=(ListView) viewRoot.findViewById(R.id.id_delivery_listview);
		mLinearLayoutCouponMainLout=(LinearLayout) viewRoot.findViewById(R.id.id_delivery_couponmainlout);
		TextView mTextViewApplyCoupone=(TextView) viewRoot.findViewById(R.id.id_delivery_applycoupon);
		mTextViewApplyCoupone.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextCoupone=(EditText) viewRoot.findViewById(R.id.DeliveryAddressEditTextCoupone);
		// AllCaps turns typed coupon codes to upper case before they are sent.
		mEditTextCoupone.setFilters(new InputFilter[] {new AllCaps()});
		mButtonCoupone=(TextView) viewRoot.findViewById(R.id.id_delvery_couapllbtn);
		mButtonCoupone.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonCoupone.setOnClickListener(this);
		TextView mTextViewWalletAmount=(TextView) viewRoot.findViewById(R.id.id_delivery_walletAmounthead);
		mTextViewWalletAmount.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewWalletMainAmount =(TextView) viewRoot.findViewById(R.id.id_delivery_walletAmount);
		mLinearLayoutWalletLout=(LinearLayout) viewRoot.findViewById(R.id.walletapply_layout);
		mCheckBox = (CheckBox) viewRoot.findViewById(R.id.id_walletCheck);
		mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the wallet resets the payable amount to subtotal plus shipping. It
				// also drops the coupon (field, display, amount and code) and restores the full
				// wallet balance.
				// Checking the box only records the state; the amounts change when Apply is
				// pressed.
				if(!isChecked){
					mPayableAmount=mTotalAmount+mShipCharge;
					mEditTextCoupone.setText("");
					mLinearLayoutCouponeAmount.setVisibility(View.GONE);
					mTextViewCouponHead.setVisibility(View.GONE);
					mCouponAmount=0;
					mCouponeCode="0";
					mWalletUsedAmount=0;
					mWalletMainAmount=mWalletBalance;
					mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
					mTextViewWalletMainAmount.setText(""+mWalletBalance);
					mTextViewWalletHead.setVisibility(View.GONE);
					mLinearLayoutWalletAmount.setVisibility(View.GONE);
					
				}
				isCheckBoxChecked=isChecked;
				
			}
		});
		mTextViewWalletApply=(TextView) viewRoot.findViewById(R.id.id_delivery_walletapplybtn);
		mTextViewWalletApply.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewWalletApply.setOnClickListener(this);
		TextView mTextViewSubTotal =(TextView) viewRoot.findViewById(R.id.id_delivery_subtotaltxt);
		mTextViewSubTotal.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewSubTotalAmt=(TextView) viewRoot.findViewById(R.id.id_delivery_subtotalamttxt);
		mLinearLayoutShippingAmount=(LinearLayout) viewRoot.findViewById(R.id.id_delivery_shiplout);
		mTextViewShippingHead =(TextView) viewRoot.findViewById(R.id.id_delivery_shiptxt);
		mTextViewShippingHead.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewShippingAmt =(TextView) viewRoot.findViewById(R.id.id_delivery_shipamttxt);
		mLinearLayoutWalletAmount =(LinearLayout) viewRoot.findViewById(R.id.id_delivery_walletlout);
		mTextViewWalletHead =(TextView) viewRoot.findViewById(R.id.id_delivery_wallettxt);
		mTextViewWalletHead.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewWalletAmt =(TextView) viewRoot.findViewById(R.id.id_delivery_walletamttxt);
		mLinearLayoutCouponeAmount =(LinearLayout) viewRoot.findViewById(R.id.id_delivery_coponlout);
		mTextViewCouponHead=(TextView) viewRoot.findViewById(R.id.id_delivery_copontxt);
		mTextViewCouponHead.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewCouponAmt =(TextView) viewRoot.findViewById(R.id.id_delivery_coponamttxt);
		TextView mTextViewPay =(TextView) viewRoot.findViewById(R.id.id_delivery_paytxt);
		mTextViewPay.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewPayAmt =(TextView) viewRoot.findViewById(R.id.id_delivery_payamttxt);
		mButtonPayment=(Button) viewRoot.findViewById(R.id.DeliveryAddressPaymentButton);
		mButtonPayment.setTypeface(HomeFragment.mTypefaceHeading);
		setListView();
	}
	/**
	 * Shows the local cart and sizes the ListView to fit all rows by measuring only the first one:
	 * height = (first-row height + SplashActivity.getPHeight(1.75)) × item count. Example: a 120
	 * px row, an extra 20 and 3 items give 420. With an empty cart the adapter and height stay as
	 * they were.
	 */
	public void setListView(){
		List<Product> mListProducts=DBHelpers.getdata();
		System.out.println("alex list count " + mListProducts.size());
		if(mListProducts.size()>0){
			DeliveryAdapter adapter=new DeliveryAdapter(mMainActivity, mListProducts);
			adapter.notifyDataSetChanged();
			mListViewProduct.setAdapter(adapter);
				// size the list to show every row, based on the height of the first one
				View listItem = adapter.getView(0, null, mListViewProduct);
				// UNSPECIFIED specs let the row report its natural height.
				listItem.measure(MeasureSpec.makeMeasureSpec(
						MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED));
				int totalHeight = listItem.getMeasuredHeight();
				LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				param.height = (totalHeight
						+ SplashActivity.getPHeight(1.75))
						* mListProducts.size();
				mListViewProduct.setLayoutParams(param);
		}
	}
	@Override
	public void loadJsonArray(String url) {
		mProgressDialog.show();
		JsonArrayRequest address = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if(response!=null){
					mMainActivity.changeFragment(new UserAddressFragment(mMainActivity, response.toString()));
				}
				mProgressDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
			}
		});
		AppController.getInstance().addToRequestQueue(address);

	}

	/**
	 * Asks for the shipping charge of the current subtotal and shows the shipping row only for a
	 * charge above zero. If the answer is not valid JSON, mShipCharge keeps its previous value.
	 */
	private void loadShipCharge() {
		String shipchrg= Model.getAsyString(new ShippingChargeLoad(mTotalAmount));
		try {
			mShipCharge =Model.getInt(new JSONObject(shipchrg), "shipamt");
		} catch (JSONException e) {
			e.getMessage();
		}
		Log.d("Delivery Address", "shipingchargetry"+mShipCharge);
		if(mShipCharge==0){
			mTextViewShippingHead.setVisibility(View.GONE);
			mLinearLayoutShippingAmount.setVisibility(View.GONE);
			
		}else{
			mTextViewShippingHead.setVisibility(View.VISIBLE);
			mLinearLayoutShippingAmount.setVisibility(View.VISIBLE);
			mTextViewShippingAmt.setText(""+mShipCharge);
		}
	}

	@Override
	public void loadJsonObject(String url) {
					JsonObjectRequest jsonObjReq = new JsonObjectRequest(
							Request.Method.GET, url, null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response != null) {
										mShipCharge = Model.getInt(response, "shipamt");
									}
									if (mShipCharge == 0) {
										mTextViewShippingHead.setVisibility(View.GONE);
										mLinearLayoutShippingAmount.setVisibility(View.GONE);
									} else {
										mTextViewShippingHead.setVisibility(View.VISIBLE);
										mLinearLayoutShippingAmount.setVisibility(View.VISIBLE);
										mTextViewShippingAmt.setText("" + mShipCharge);
										mPayableAmount = mPayableAmount + mShipCharge;
										mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					// Adding request to request queue
					AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
	@Override
	public void loadJsonObjects(String url) {
		
	}
	/**
	 * Shows the coupon block when cno is above 0. It hides the block when cno is 0 or less or the
	 * request fails; a null reply leaves it unchanged.
	 */
	private void checkCoupone(String url){
	JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							int count= Model.getInt(response, "cno");
							if(count >0){
								mLinearLayoutCouponMainLout.setVisibility(View.VISIBLE);	
							}else {
								mLinearLayoutCouponMainLout.setVisibility(View.GONE);	
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLinearLayoutCouponMainLout.setVisibility(View.GONE);					}
				});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void loadJsonArrays(String url) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_delivery_changeaddtxt:
			// The address list is requested by mUserRegId, not mUserId.
			loadJsonArray(APIs.loadAddress+MainActivity.mUserRegId+"/format/json/");
			break;
			
		case R.id.id_delvery_couapllbtn:
			// An empty code only flags the field; otherwise ApplyCoupone posts the typed code.
			if(mEditTextCoupone.getText().toString().length() ==0){
				mEditTextCoupone.setError("enter coupon code");
			}else{
				Model.hideSoftKeyboard(mMainActivity);
				new ApplyCoupone(mPayableAmount).execute();
			}
			break;
			
		case R.id.id_delivery_walletapplybtn:
			// Apply works only with the box checked and only while mWalletUsedAmount is 0, so
			// pressing it again after a deduction does nothing. The balance shown is
			// mWalletMainAmount minus the used part, and mWalletMainAmount itself is not changed.
			// Example: payable 700 and wallet 300 give payable 400, used 300, shown 0; payable 200
			// gives used 200, payable 0, shown 100.
			if(!isCheckBoxChecked){
				Model.ShowToast(mMainActivity, "Please Check Option First..");
			}else{
				if(mWalletUsedAmount == 0){
					if( mPayableAmount > mWalletMainAmount){
						mPayableAmount=mPayableAmount - mWalletMainAmount ;
						mWalletUsedAmount=mWalletMainAmount;
					}else{
						mWalletUsedAmount=mPayableAmount;
						mPayableAmount=0;
					}
					mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
					mTextViewWalletMainAmount.setText(""+(mWalletMainAmount-mWalletUsedAmount));
					mLinearLayoutWalletAmount.setVisibility(View.VISIBLE);
					mTextViewWalletAmt.setText(String.valueOf(mWalletUsedAmount));
					mTextViewWalletHead.setVisibility(View.VISIBLE);
					Model.ShowToast(mMainActivity, "Wallet applied successfully");		
				}
			}
			break;
		case R.id.DeliveryAddressPaymentButton:
			Model.hideSoftKeyboard(mMainActivity);
			// The stock check decides whether checkout continues at all.
			CheckOutOfStockProduct(APIs.outofstockurl);

			break;
			default:
			break;
		}
	}

	/**
	 * Sends the cart's product map ids joined by "~", so 11, 12 and 13 become "11~12~13", and
	 * handles the reply. Each out-of-stock item is removed and the amounts rebuilt. Only when
	 * every item is in stock does checkout go on, to sign-in for a user with no id or to
	 * CheckCheckOutStatus otherwise. A null reply or an error ends the chain with no message.
	 */
	public void CheckOutOfStockProduct(String url) {
		String ID = "";
		final List<Product> mListProduct = DBHelpers.getdata();

			for (int i = 0; i < mListProduct.size(); i++) {
				if (i == mListProduct.size() - 1) {
					ID += mListProduct.get(i).getProductMapId();
				} else {
					ID += mListProduct.get(i).getProductMapId() + "~";
				}
			}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET, url + ID + "/format/json/", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						boolean allInStock = true;
						if (response != null) {
							// EMI is stored before the stock loop, whatever the stock result.
							mEmiAmount = Model.getInt(response, "EMI");

							JSONArray mJsonArray = Model.getArray(response, "pro");
							// Entry i of pro is paired with cart item i, so the reply must list
							// products in the order their ids were sent.
							for (int i = 0; i < mJsonArray.length(); i++) {
								JSONObject mJsonObjectProduct = Model.getObject(mJsonArray, i);
								// A quantity of 0 or below counts as out of stock. The item leaves
								// the local DB and the server cart, and the summary is rebuilt
								// from the new subtotal with the coupon amount dropped; the coupon
								// text field is not cleared here.
								if (Model.getInt(mJsonObjectProduct, "proQnty") <= 0) {
									allInStock = false;
									int productmapid = mListProduct.get(i).getProductMapId();
										DBHelpers.delete(productmapid);
										new ProductCart(mMainActivity).DeleteCart(APIs.cartapiupdatedelete, productmapid);
									Model.ShowToast(MainActivity.mMainActivity, mListProduct.get(i).getProductName() + "is out of Stock");
									setListView();
									mTotalAmount = DBHelpers.getTotal();
									loadShipCharge();
									mPayableAmount = mTotalAmount+mShipCharge;
									mTextViewCouponHead.setVisibility(View.GONE);
									mLinearLayoutCouponeAmount.setVisibility(View.GONE);
									mCouponAmount=0;
									mCouponeCode="0";
									// With the box checked, the wallet is reapplied from the full
									// balance, as in onCreateView; otherwise the wallet rows are
									// hidden and the full balance is shown.
									if(isCheckBoxChecked){
										if(mWalletBalance>mPayableAmount){
											mWalletUsedAmount=mPayableAmount ;
											mWalletMainAmount=mWalletBalance-mPayableAmount;
											mPayableAmount=0;
										}else{
											mWalletUsedAmount =mWalletBalance;
											mPayableAmount=mPayableAmount - mWalletUsedAmount;
											mWalletMainAmount=0;
										}
										
										mTextViewWalletMainAmount.setText("" + mWalletMainAmount);
										mTextViewWalletAmt.setText(String.valueOf(mWalletUsedAmount));
										mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
										mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
										mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
									}else{
										mTextViewWalletMainAmount.setText("" + mWalletBalance);
										mTextViewWalletHead.setVisibility(View.GONE);
										mLinearLayoutWalletAmount.setVisibility(View.GONE);
										mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
										mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
										mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
									}
									
									// A cart emptied by removals leaves checkout for the home
									// screen.
									if (DBHelpers.getAllRecord() == 0) {

										mMainActivity.changeFragment(new HomeFragment());
									}
								}
							}

							if (allInStock) {
								// An empty mUserId means no signed-in user.
								if(MainActivity.mUserId.length()==0){
									mMainActivity.changeFragment(new CheckOutSignInFragment(MainActivity.mMainActivity));
								}else{
									new CheckCheckOutStatus().execute();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
	/**
	 * Removal dialog for a Shipmentcheck list not as long as the cart. Yes deletes the listed
	 * items locally and on the server and drops any coupon. It also removes the product
	 * SplashActivity.mGiftProductMapId names (if above 0) when the new total falls below
	 * SplashActivity.mTotalAmount, then rebuilds shipping, payable and wallet figures. No closes
	 * the dialog and opens SigninAddress with the same address.
	 */
	public void showDialog(final int mapid[]){
		View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_checkout_dialog, null);
		final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
		deleteDialog.setView(deleteDialogView);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialogView.findViewById(R.id.btn_yes).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DBHelpers.deleteAll(mapid);
						new ProductCart(mMainActivity).DeleteAllCart(mapid);
						int count = DBHelpers.getAllRecord();
						Log.d("productcount",""+count);
						// The gift rule is checked after the deletion, on the reduced total.
						// Example: a threshold of 1000 and a total dropping from 1200 to 800
						// remove the gift item too.
						if(DBHelpers.getTotal() < SplashActivity.mTotalAmount){
							if(SplashActivity.mGiftProductMapId>0){
								DBHelpers.delete(SplashActivity.mGiftProductMapId);
							}
						}
						setListView();
						mTotalAmount=DBHelpers.getTotal();
						loadShipCharge();
						mPayableAmount=mTotalAmount+mShipCharge;
						// Same wallet reapplication as after a stock-check removal: full balance
						// against the new payable amount.
						if(isCheckBoxChecked){
							if(mWalletBalance > mPayableAmount){
								mWalletUsedAmount=mPayableAmount;
								mWalletMainAmount=mWalletBalance - mPayableAmount;
								mPayableAmount=0;
							}else{
								mWalletUsedAmount =mWalletBalance;
								mPayableAmount=mPayableAmount - mWalletUsedAmount;
								mWalletMainAmount=0;
							}
							
							mTextViewWalletMainAmount.setText("" + mWalletMainAmount);
							mTextViewWalletAmt.setText(String.valueOf(mWalletUsedAmount));
							mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
							mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
							mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
						}else{
							mTextViewWalletMainAmount.setText("" + mWalletBalance);
							mTextViewWalletHead.setVisibility(View.GONE);
							mLinearLayoutWalletAmount.setVisibility(View.GONE);
							mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
							mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
							mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
						}
						mEditTextCoupone.setText("");
						mTextViewCouponHead.setVisibility(View.GONE);
						mLinearLayoutCouponeAmount.setVisibility(View.GONE);
						mCouponAmount=0;
						mCouponeCode="0";
						Model.hideSoftKeyboard(mMainActivity);
						deleteDialog.dismiss();
					}
				});

		deleteDialogView.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Model.hideSoftKeyboard(mMainActivity);
				deleteDialog.dismiss();
				mMainActivity.changeFragment(new SigninAddress(mMainActivity, mJsonObject, true));
			}
		});
		deleteDialog.show();
	}
	/**
	 * Removal dialog for a Shipmentcheck list as long as the cart. Yes works as in showDialog,
	 * then goes to the home screen if the cart ends up empty; No opens SigninAddress.
	 */
	private void showDialogContinue(final int[] productMapId){
		View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_checkout_continue_dialog, null);
		final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
		deleteDialog.setView(deleteDialogView);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialogView.findViewById(R.id.btn_yes).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DBHelpers.deleteAll(productMapId);
						new ProductCart(mMainActivity).DeleteAllCart(productMapId);
						if(DBHelpers.getTotal() < SplashActivity.mTotalAmount){
							if(SplashActivity.mGiftProductMapId>0){
								DBHelpers.delete(SplashActivity.mGiftProductMapId);
							}
						}
						setListView();
						int count = DBHelpers.getAllRecord();
						Log.d("cart delete dialog",""+count);
						mTotalAmount=DBHelpers.getTotal();
						loadShipCharge();
						mPayableAmount=mTotalAmount+mShipCharge;
						if(isCheckBoxChecked){
							if(mWalletBalance > mPayableAmount){
								mWalletUsedAmount=mPayableAmount;
								mWalletMainAmount=mWalletBalance - mPayableAmount;
								mPayableAmount=0;
							}else{
								mWalletUsedAmount =mWalletBalance;
								mPayableAmount=mPayableAmount - mWalletUsedAmount;
								mWalletMainAmount=0;
							}
							mTextViewWalletMainAmount.setText(""+mWalletMainAmount);
							mTextViewWalletAmt.setText(String.valueOf(mWalletUsedAmount));
							mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
							mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
							mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
						}else{
							mTextViewWalletMainAmount.setText(""+mWalletBalance);
							mTextViewWalletHead.setVisibility(View.GONE);
							mLinearLayoutWalletAmount.setVisibility(View.GONE);
							mTextViewSubTotalAmt.setText(String.valueOf(mTotalAmount));
							mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
							mTextViewShippingAmt.setText(String.valueOf(mShipCharge));
						}
						
						mEditTextCoupone.setText("");
						mTextViewCouponHead.setVisibility(View.GONE);
						mLinearLayoutCouponeAmount.setVisibility(View.GONE);
						mCouponAmount=0;
						mCouponeCode="0";
						Model.hideSoftKeyboard(mMainActivity);

						if (DBHelpers.getAllRecord() == 0) {
							mMainActivity.changeFragment(new HomeFragment());
							deleteDialog.dismiss();
						} else {
							deleteDialog.dismiss();
						}


					}
				});

		deleteDialogView.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Model.hideSoftKeyboard(mMainActivity);
				deleteDialog.dismiss();
				mMainActivity.changeFragment(new SigninAddress(mMainActivity, mJsonObject, true));
			}
		});
		deleteDialog.show();
	}
	/**
	 * Builds and posts the coupon request on the AsyncTask's worker thread: login id, code and one
	 * object per cart row. Unlike getCartProducts, promapid here carries getProductID() and
	 * FinalPrice the unit price. Reply lines are joined without separators, and any exception
	 * returns what was read so far, possibly an empty string.
	 */
	private String POST() {
		StringBuilder builder = new StringBuilder();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(APIs.applycoupon);
			JSONArray array = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("l_id", MainActivity.mUserId);
			jsonObject.put("c_code", mCouponeCode);
			int count = DBHelpers.getAllRecord();
			ArrayList<Product> mList = DBHelpers.getdata();
			// A failure while building cart rows stops adding rows, but the request is still sent;
			// the loop is bounded by getAllRecord(), not mList.size().
			try {
				for (int i = 0; i < count; i++) {
					JSONObject productObject = new JSONObject();
					Product product = mList.get(i);
					productObject.put("promapid", product.getProductID());
					productObject.put("qty", product.getProductQty());
					productObject.put("brandid", product.getProductBrandID());
					productObject.put("catidid", product.getProductCatID());
					productObject.put("FinalPrice", product.getProductPrice());
					productObject.put("vendorid", product.getProductVendorID());
					array.put(productObject);
				}
			} catch (Exception e) {

			}
			jsonObject.put("cart", array);

			System.out.println("yyyyy " + jsonObject);
			StringEntity se = new StringEntity(jsonObject.toString());
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			InputStream inputStream = httpResponse.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));

			String line = "";
			while ((line = reader.readLine()) != null)
				builder.append(line);
		} catch (Exception e) {
		}

		return builder.toString();
	}
	/**
	 * Posts the typed coupon code and applies the reply. onPreExecute copies the code into
	 * mCouponeCode on the UI thread so that POST can read it in the background.
	 */
	private class ApplyCoupone extends AsyncTask<String, String, String> {
		int mPaybleAmnt;
		public ApplyCoupone(int mPayAmnt) {
			mPaybleAmnt = mPayAmnt;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// Must happen before doInBackground, because POST sends mCouponeCode.
			mCouponeCode = mEditTextCoupone.getText().toString();
		}

		@Override
		protected String doInBackground(String... params) {
			return POST();

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			mProgressDialog.dismiss();
			// Applying a coupon first unchecks the wallet. The checkbox listener then resets the
			// payable amount and the wallet figures, so a coupon and the wallet are not both
			// deducted at this point. The listener also drops any coupon, so the code captured in
			// onPreExecute, which is what was sent, is kept across it.
			String code = mCouponeCode;
			if(isCheckBoxChecked){
				mCheckBox.setChecked(false);
			}
			mCouponeCode = code;
			Log.d("couponResponse",""+response);
			// A true result from Model.checkData is treated as an invalid code; otherwise discamt
			// and camount are read from the reply.
			if(!Model.checkData(response)){
			int mDiscountAmount = Model.getInt(Model.getObject(response), "discamt");
				int mCouponMinCartValue = Model.getInt(Model.getObject(response), "camount");
				// A discount of 0 is a rejection; a positive camount means the code applies but
				// the cart is below its minimum, which the toast reports.
				if(mDiscountAmount == 0){
					mTextViewCouponHead.setVisibility(View.GONE);
					mLinearLayoutCouponeAmount.setVisibility(View.GONE);
					if(mCouponMinCartValue>0){
						Model.ShowToast(mMainActivity, "Minimum Cart Value should be "+getResources().getString(R.string.rstr)+" " + mCouponMinCartValue + " on the offered products!");
					}else{
						Model.ShowToast(mMainActivity, "Invalid Coupon Code");
					}
					// A rejected coupon restores the payable amount to subtotal plus shipping,
					// without any wallet deduction, and drops any coupon applied before.
					mCouponAmount = 0;
					mCouponeCode = "0";
					mPayableAmount=mTotalAmount+mShipCharge;
					mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
				}else{
					// Payable = subtotal + shipping − discount, e.g. 1000 + 50 − 100 = 950.
					// Unchecking above left mWalletUsedAmount at 0, so checking the box and
					// pressing Apply afterwards deducts the wallet from 950.
					mCouponAmount = mDiscountAmount;
					mPayableAmount=mTotalAmount+mShipCharge-mCouponAmount;
					mTextViewPayAmt.setText(String.valueOf(mPayableAmount));
					mTextViewCouponHead.setVisibility(View.VISIBLE);
					mLinearLayoutCouponeAmount.setVisibility(View.VISIBLE);
					mTextViewCouponAmt.setText(String.valueOf(mCouponAmount));
					Model.ShowToast(mMainActivity, "Coupon Applied Successfully  "+getResources().getString(R.string.rstr)+" "
							 + mDiscountAmount);
				}
			}else{
				Model.ShowToast(mMainActivity, "Invalid Coupon Code");
			}
			loadJsonObjects(APIs.pincodecheckurl + Model.getString(mJsonObject, "Pincode") + "/format/json/");

		}
	}

	/**
	 * The local cart as the checkout payloads send it. prodPrice is the line total, not the unit
	 * price: for example, a price of 250 with a quantity of 2 sends 500.
	 */
	public static JSONArray getCartProducts() throws JSONException {
		JSONArray mJsonArrayProduct = new JSONArray();
		ArrayList<Product> mList = DBHelpers.getdata();
		for (int i = 0; i <mList.size(); i++) {
			Product product = mList.get(i);
			JSONObject mJsonObjectProduct = new JSONObject();
			mJsonObjectProduct.put("promapid", product.getProductMapId());
			mJsonObjectProduct.put("proid", product.getProductID());
			mJsonObjectProduct.put("qty", product.getProductQty());
			mJsonObjectProduct.put("proname", product.getProductName());
			mJsonObjectProduct.put("vendorId", product.getProductVendorID());
			mJsonObjectProduct.put("prodSize", product.getProductSize());
			mJsonObjectProduct.put("prodPrice", product.getProductPrice()*product.getProductQty());
			mJsonArrayProduct.put(mJsonObjectProduct);
		}
		return mJsonArrayProduct;
	}

	/**
	 * Final server check before payment. The cart, pincode, coupon, shipping and wallet figures go
	 * to newcheckoutcheckUrl. The reply's Shipmentcheck list and pincodecheck fields then choose
	 * between a removal dialog, a refusal toast and CheckOutCreditFragment.
	 */
	private class CheckCheckOutStatus extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows whichever dialog mProgressDialog holds now: the one from onCreateView or the
			// last one ApplyCoupone made.
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			return POST1(APIs.newcheckoutcheckUrl);

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			mProgressDialog.dismiss();
			JSONObject object = Model.getObject(response);
			Log.d("responseddddddddddd", " " + response);
			if (object != null) {
				JSONObject pincodecheck = Model.getJsonObject(object,"pincodecheck");
				shipmentcheck = Model.getArray(object, "Shipmentcheck");
				isCODAvailability = Model.getString(pincodecheck, "iscod");
				isOnlineAvailability = Model.getString(pincodecheck, "isonline");
				CODAvailability = Model.getString(pincodecheck, "coda");
				OnlineAvailability = Model.getString(pincodecheck, "onlinea");
				CODMAXAMT = Model.getInt(pincodecheck, "maxcod");
				ONLINEMAXAMT = Model.getInt(pincodecheck, "maxonline");
				TOTALAMNT = Model.getInt(pincodecheck, "totalamnt");
			
				int count = DBHelpers.getAllRecord();
				// A list as long as the cart goes to showDialogContinue, and a non-empty list of
				// any other length goes to showDialog. With an empty cart, an empty list also
				// matches here.
				if(shipmentcheck!=null && count==shipmentcheck.length()) {
					productMapId = new int[shipmentcheck.length()];
					for (int i = 0; i < shipmentcheck.length(); i++) {
						JSONObject shipmentProduct = Model.getObject(shipmentcheck, i);
						productMapId[i] = Model.getInt(shipmentProduct, "promapid");
					}
					showDialogContinue(productMapId);
				}else{
					if(shipmentcheck!=null && shipmentcheck.length()>0) {
						productMapId = new int[shipmentcheck.length()];
						for (int i = 0; i < shipmentcheck.length(); i++) {
							JSONObject shipmentProduct = Model.getObject(shipmentcheck, i);
							productMapId[i] = Model.getInt(shipmentProduct, "promapid");
						}
						showDialog(productMapId);
					}
					else {
						// Goes on only with a non-empty cart and no Shipmentcheck array at all; a
						// non-null but empty array with items in the cart stops here with no
						// further action.
						if (DBHelpers.getAllRecord() > 0 && shipmentcheck == null) {
						// A totalamnt of 0 opens the credit screen at once with whatever payment
						// flags are already set.
						if (TOTALAMNT == 0) {
							Log.i("Dedfdfdf",mPayableAmount +" " + isCODAvailable + " " + isOnlineAvailable);
							mMainActivity.changeFragment(new CheckOutCreditFragment(mMainActivity, mAddressId, mJsonObject, mTotalAmount, mPayableAmount, mWalletUsedAmount, mCouponeCode, mCouponAmount, mShipCharge, isCODAvailable, isOnlineAvailable));
						}
						else {
							// Both status strings missing means the pincode has no shipment.
							if (isCODAvailability == null && isOnlineAvailability == null) {
								Model.ShowToast(mMainActivity, "Sorry! Shipment is not available at this pincode");
							} else {
								// Both limits exceeded clears both flags, so the credit screen is
								// never opened from this branch; an empty cart goes home instead.
								if (CODAvailability.equals("codexceed") && (OnlineAvailability.equals(("onlineexceed")))) {
									isOnlineAvailable = false;
									isCODAvailable = false;
									Model.ShowToast(mMainActivity, "Sorry! Your order value exceed from COD max amount(" + getResources().getString(R.string.rstr) + CODMAXAMT + ")  and  Online max amount(" + getResources().getString(R.string.rstr) + ONLINEMAXAMT + ")");
								
								if (DBHelpers.getAllRecord() > 0) {
									if (isCODAvailable || isOnlineAvailable) {
										mMainActivity.changeFragment(new CheckOutCreditFragment(mMainActivity, mAddressId, mJsonObject, mTotalAmount, mPayableAmount, mWalletUsedAmount, mCouponeCode, mCouponAmount, mShipCharge, isCODAvailable, isOnlineAvailable));
									}
								} else {
									isCODAvailable = false;
									isOnlineAvailable = false;
									mMainActivity.changeFragment(new HomeFragment());
									}
								} else {

									// Each mode is decided on its own. COD is allowed only for
									// "cod avaiable" with "cod amount in limit" and a payable
									// amount up to CODMAXAMT; for example, payable 6200 against a
									// 5000 maximum disables it with a toast. Strings matching none
									// of the tested values leave the flag as it was.
									if (isCODAvailability.equals("codnot")) {
										isCODAvailable = false;
										Model.ShowToast(mMainActivity, "COD is not available at this pincode!");
									} else if (isCODAvailability.equals("cod avaiable")) {
										if (CODAvailability.equals("codexceed")) {
											isCODAvailable = false;
											Model.ShowToast(mMainActivity, "Your order value exceed from COD max amount(" + getResources().getString(R.string.rstr) + CODMAXAMT + ")");

										} else if (CODAvailability.equals("cod amount in limit")) {
											if (mPayableAmount > CODMAXAMT) {
												isCODAvailable = false;
												Model.ShowToast(mMainActivity, "Your order value exceed from COD max amount(" + getResources().getString(R.string.rstr) + CODMAXAMT + ")");
											} else {
												isCODAvailable = true;
											}
										}
									}

									// Online payment follows the same rule against ONLINEMAXAMT.
									if (isOnlineAvailability.equals("onlinenot")) {
										isOnlineAvailable = false;
										Model.ShowToast(mMainActivity, "Online is not available at this pincode!");
									} else if (isOnlineAvailability.equals("online avaiable")) {
										if (OnlineAvailability.equals("onlineexceed")) {
											isOnlineAvailable = false;
											Model.ShowToast(mMainActivity, "Your order value exceed from Online max amount(" + getResources().getString(R.string.rstr) + ONLINEMAXAMT + ")");

										} else if (OnlineAvailability.equals("online amount in limit")) {
											if (mPayableAmount > ONLINEMAXAMT) {
												isOnlineAvailable = false;
												Model.ShowToast(mMainActivity, "Your order value exceed from Online max amount(" + getResources().getString(R.string.rstr) + ONLINEMAXAMT + ")");
											} else {
												isOnlineAvailable = true;
											}
										}

									}
									// The credit screen opens if at least one mode is allowed;
									// otherwise the user stays here with the toasts already shown.
									if (DBHelpers.getAllRecord() > 0) {
										if (isCODAvailable || isOnlineAvailable) {
											mMainActivity.changeFragment(new CheckOutCreditFragment(mMainActivity, mAddressId, mJsonObject, mTotalAmount, mPayableAmount, mWalletUsedAmount, mCouponeCode, mCouponAmount, mShipCharge, isCODAvailable, isOnlineAvailable));
										}
									} else {
										isCODAvailable = false;
										isOnlineAvailable = false;
										mMainActivity.changeFragment(new HomeFragment());
									}

								}
								}
								Log.d("amounttttt", "total" + mTotalAmount + "wallet" + mWalletUsedAmount + "coupon" + mCouponAmount + "shipcharge" + mShipCharge + " payableamount " + mPayableAmount);
							}
						}
					}
				}
			}
		}

		/**
		 * Builds the status-check body from the pincode, DB subtotal, coupon amount, shipping,
		 * wallet used and getCartProducts(). It runs in doInBackground, and a failure returns
		 * whatever was read, possibly an empty string.
		 */
		private String POST1(String newcheckoutUrl) {
			StringBuilder builder = new StringBuilder();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(newcheckoutUrl);
				JSONArray mJsonArrayProduct = getCartProducts();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pincode", currentPincode);
				jsonObject.put("totalAmount", DBHelpers.getTotal());
				jsonObject.put("couponamt", mCouponAmount);
				jsonObject.put("shipcharge", mShipCharge);
				jsonObject.put("usedwalletamount", mWalletUsedAmount);
				jsonObject.put("proinfo", mJsonArrayProduct);
				Log.d("requestd", "" + jsonObject.toString());
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpPost);

				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));

				String line = "";
				while ((line = reader.readLine()) != null)
					builder.append(line);
			} catch (Exception e) {
			}

			return builder.toString();
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// System.gc() only requests a collection; the runtime may ignore it.
		System.gc();
	}

	/**
	 * Fetches the user's server-side cart and inserts each row into the local DB, updating the
	 * cart badge after each row. A row whose insert throws is skipped with no message.
	 */
	public void loadGetCart(String url){
		
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue(); 
		StringRequest postReq = new StringRequest(Request.Method.POST, url, 
                new Response.Listener<String>() 
                { 
                    @Override
                    public void onResponse(String response) { 
                    	mProgressDialog.dismiss();
                    	
                    	JSONArray mJsonArray=Model.getArray(response);
                    	Log.d("getDeliveryAddressCart", ""+response);
                    	if(mJsonArray!=null)
                    	for(int i=0;i<mJsonArray.length();i++){
                	    	// This local mJsonObject hides the address field of the same name; the
                	    	// address is not touched.
                	    	JSONObject mJsonObject=Model.getObject(mJsonArray, i);
                	    	int mapid=Model.getInt(mJsonObject, "promapid");
                	    	int qty=Model.getInt(mJsonObject, "qty");
                	    	int price=Model.getInt(mJsonObject, "price");
                	    	String name=Model.getString(mJsonObject, "name");
                	    	int vendorid=Model.getInt(mJsonObject, "VendorID");
                	    	String vendorname=Model.getString(mJsonObject, "vendorName");
                	    	String size=Model.getString(mJsonObject, "sizeattr");
                	    	String img=Model.getString(mJsonObject, "img");
                	    	int brandid=Model.getInt(mJsonObject, "brandid");
                	    	int catid=Model.getInt(mJsonObject, "catid");
                	    	int discount=Model.getInt(mJsonObject, "prodiscount");
                	    	int proid=Model.getInt(mJsonObject, "proid");
                	    	 try {
                	    		 	DBHelpers.insert(mapid, qty, price, name, vendorid, vendorname, size, img, brandid, catid, discount, proid);
								} catch (Exception e) {
								}
                	    	 mMainActivity.mTextViewCart.setText(String.valueOf(DBHelpers.getAllRecord()));
                	    	 mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);	 
                	    	
                		}
                    	
            	    }
                    },new Response.ErrorListener()
                    { 
                        public void onErrorResponse(VolleyError error) 
                        {
                        	mProgressDialog.dismiss();
                        }
                    } 
                    ){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError { 
                            Map<String, String> params = new HashMap<String, String>(); 
                            // tag and value are paired by index and must keep the same length;
                            // both hold 16. Only actmode ("select") and loginId carry data, and
                            // the rest are "0".
                            String [] tag=new String []{"actmode","promapid","qty","price","productMRP","name","VendorID"
                            		,"vendorName","addiscount","sizeattr","img","brandid","catid","prodiscount"
                            		,"proid","loginId"};
                            String []value=new String []{"select","0","0","0","0","0","0","0","0"
                            		,"0","0","0","0","0","0",MainActivity.mUserId};
                            for(int i=0;i<tag.length;i++){
                            	params.put(tag[i], value[i]);	
                            }
                            return params; 
                        } 
                    };
                    rq.add(postReq);

	}
}
