/*
 * Drives the shopping-cart screen: it lists the products stored in the local database, shows
 * subtotal, shipping and payable amount, checks a saved or typed pincode, and sends the user on to
 * sign-in, address loading or the home screen. onCreateView binds the views through setLayout and
 * then requests the shipping charge for the current cart total. That response stores the charge in
 * shipCharge and calls createList, which redraws the list and prices. Adapter callbacks go through
 * update, which redraws and asks for the charge again. loadJsonObjects checks stock for every cart
 * product, drops any that are sold out, and continues to checkout only when none were.
 */
package com.taldalix.fragment.cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.cart.adapter.AddToCartAdapter;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.LoadAddress;
import com.taldalix.loaddata.PincodeLoad;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also the listener for button clicks, for button touches (press feedback), and for the JSON
 * loads.
 */
public class AddToCartFrgament extends Fragment implements View.OnClickListener,View.OnTouchListener,LoadListener
{

	public MainActivity mMainActivity;
	public View mViewRoot;

	private EditText mEditTextPincode;

	private Button mButtonCheckPincode;
	private Button mButtonChangePincode;
	private Button mButtonPlaceOrder;
	private Button mButtonContShoping;
	private Button mButtonConShopEmpty;

	private TextView mTextViewPincodeHeader;
	private TextView mTextViewHead;
	private TextView mTextViewShipping;
	private TextView mTextViewRs;
	private TextView mTextViewSubTotal;
	private TextView mTextViewPayAmount;
	
	private LinearLayout mLinearLayoutButton;
	private LinearLayout mLinearLayoutPrice;
	private LinearLayout mLinearLayoutEmpty;
	private LinearLayout mLinearLayoutScroll;
	
	private ListView mListView;
	
	/**
	 * Static, so every instance and any other class reading it sees the EMI figure from the last
	 * stock check.
	 */
	public static int mEmiAmount = 0;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	private String pincode;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Shipping charge from the last successful charge request; starts at 0, which the price block
	 * shows as free.
	 */
	private int shipCharge = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		AppController.getInstance().trackEvent("AddToCartFragment", "AddToCartFragment", "AddToCartFragment");
		// setLayout needs this root, and it must run before the listeners below are set, because
		// it is where every button field gets assigned.
		mViewRoot = inflater.inflate(R.layout.addtocart_fragment, container, false);
		
		setLayout(mViewRoot);
		
		MainActivity.FRAGMENT = Fragments.FRAGMENT_ADDTOCART;

		mSwipeRefreshLayout = (SwipeRefreshLayout)mViewRoot.findViewById(R.id.listing_swipe_refresh); 
		
		Model.hideSoftKeyboard(mMainActivity);
		
		mButtonPlaceOrder.setOnClickListener(this);
		mButtonPlaceOrder.setOnTouchListener(this);
		
		mButtonContShoping.setOnClickListener(this);
		mButtonContShoping.setOnTouchListener(this);
		
		mButtonCheckPincode.setOnClickListener(this);
		mButtonCheckPincode.setOnTouchListener(this);
		
		mButtonChangePincode.setOnClickListener(this);
		mButtonChangePincode.setOnTouchListener(this);

		mButtonConShopEmpty.setOnClickListener(this);
		mButtonConShopEmpty.setOnTouchListener(this);
		
		// Built before the charge request below, since loadJsonObject shows this dialog straight
		// away.
		mProgressDialog = new ProgressDialog(mMainActivity,AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		if(Model.isNetworkAvailable(mMainActivity))
		{
			// The URL ends with the cart total, for example a total of 1499 gives shipchargeurl
			// followed by "1499/format/json/". The response fills in shipCharge and draws the
			// list.
			loadJsonObject(APIs.shipchargeurl+DBHelpers.getTotal()+"/format/json/");
		}
		else
		{
			Model.ShowDialog(mMainActivity);
		}
		
		return mViewRoot;
	}

	/**
	 * Takes the hosting activity directly; views, dialogs, preferences and fragment changes all go
	 * through this reference.
	 */
	public AddToCartFrgament(MainActivity mMainActivity)
	{
		this.mMainActivity = mMainActivity;
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// A session that stops and restarts within 2000 ms counts as the same session.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@SuppressWarnings("deprecation")
	private void setLayout(View mViewRoot)
	{
		mLinearLayoutEmpty = (LinearLayout) mViewRoot.findViewById(R.id.CartEmpty);
		TextView mTextViewMessage = (TextView) mViewRoot.findViewById(R.id.CartMessage);
		mTextViewMessage.setTypeface(HomeFragment.mTypefaceHeading);

		mButtonConShopEmpty = (Button) mViewRoot.findViewById(R.id.CartContMainShopingButton);
		mButtonConShopEmpty.setTypeface(HomeFragment.mTypefaceHeading);
		
		mLinearLayoutScroll = (LinearLayout) mViewRoot.findViewById(R.id.CartScrollView);

		mTextViewHead = (TextView) mViewRoot.findViewById(R.id.CartHedaerTextView);
		mTextViewHead.setTypeface(HomeFragment.mTypefaceHeading);
		
		mListView = (ListView)mViewRoot.findViewById(R.id.CartListView);
		
		mLinearLayoutPrice = (LinearLayout) mViewRoot.findViewById(R.id.PriceLayout);
		// Kept hidden until the shipping-charge response arrives and sets it visible.
		mLinearLayoutPrice.setVisibility(View.GONE);
		
		TextView mTextViewSubTotalHead = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressSubTotalHeadTextView);
		mTextViewSubTotalHead.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewSubTotal = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressSubTotalTextView);
		// Subtotal straight from the database, shown before the shipping charge is known.
		int subTotal = DBHelpers.getTotal();
		mTextViewSubTotal.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewSubTotal.setText(String.valueOf(subTotal));
		
		TextView mTextViewShippingHead = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressShipChargeHeadTextView);
		mTextViewShippingHead.setTypeface(HomeFragment.mTypefaceHeading);
		
		mTextViewRs = (TextView) mViewRoot.findViewById(R.id.DeliveryRsTextView);
		
		mTextViewShipping = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressShipChargeTextView);
		mTextViewShipping.setTypeface(HomeFragment.mTypefaceHeading);
		
		// Only the zero case is set up here; the layout's own text stays for any other value until
		// createList writes the amount.
		if(shipCharge==0)
		{
			mTextViewRs.setVisibility(View.GONE);
			mTextViewShipping.setTextColor(getResources().getColor(R.color.discount_color));
			mTextViewShipping.setText(getResources().getString(R.string.free));
		}
		
		TextView mTextViewPayAmountHead = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressPayAmountHeadTextViews);
		mTextViewPayAmountHead.setTypeface(HomeFragment.mTypefaceHeading);
		
		mTextViewPayAmount = (TextView) mViewRoot.findViewById(R.id.DeliveryAddressPayAmountTextView);
		mTextViewPayAmount.setTypeface(HomeFragment.mTypefaceHeading);
		// With shipCharge still 0 on first inflate, the payable amount equals the subtotal.
		mTextViewPayAmount.setText(String.valueOf(shipCharge+subTotal));
		
		mTextViewPincodeHeader = (TextView) mViewRoot.findViewById(R.id.CartPincodeAvalableTextView);
		mTextViewPincodeHeader.setTypeface(HomeFragment.mTypefaceHeading);
		
		mEditTextPincode = (EditText) mViewRoot.findViewById(R.id.CartPincodeEditText);
		mButtonCheckPincode = (Button) mViewRoot.findViewById(R.id.CartPincodeCheckButton);
		mButtonChangePincode = (Button) mViewRoot.findViewById(R.id.CartPincodeChangeButton1);
		
		// An empty string means no pincode was saved, and the manual check controls are shown
		// instead.
		String pincode = MainActivity.mSharedPreferencesPinCode.getString("PIN.txt", "");
		
		if(pincode.length()>0)
		{
			mEditTextPincode.setText(pincode);
			// Checks the saved pincode right away, so the availability message is ready when the
			// screen opens.
			checkPincode(pincode);
		}
		else
		{
			mEditTextPincode.setText("");
			mButtonCheckPincode.setVisibility(View.VISIBLE);
			mButtonChangePincode.setVisibility(View.GONE);
			mTextViewPincodeHeader.setText("Check Pincode");
			mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.royzez_price));
		}

		mLinearLayoutButton = (LinearLayout) mViewRoot.findViewById(R.id.CartButtonLayout);
		mButtonPlaceOrder = (Button) mViewRoot.findViewById(R.id.CarttPlaceOrderButton);
		mButtonContShoping = (Button) mViewRoot.findViewById(R.id.CartContShopingButton);
	}

	@SuppressLint("SetTextI18n")
	public void createList()
	{
		List<Product> mListProduct = DBHelpers.getdata();
		// Skipping an empty cart matters, because the height step below asks the adapter for row
		// 0.
		if(mListProduct.size()>0)
		{
			if(mListProduct.size()==1)
			{
				mTextViewHead.setText("Shopping Products (" + mListProduct.size() + " item)");
			}
			else
			{
				mTextViewHead.setText("Shopping Products (" + mListProduct.size() + " items)");
			}
			AddToCartAdapter mAdapter = new AddToCartAdapter(mMainActivity, this, mListProduct);
			mListView.setAdapter(mAdapter);
			// Measures the first row only and takes that as the height of every row.
			View listItem = mAdapter.getView(0, null, mListView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int totalHeight = listItem.getMeasuredHeight();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The list gets a fixed total height so it can sit inside the scrolling layout. For
			// example, a 200 px row with getPHeight(1.25) returning 20 and three products gives
			// (200 + 20) × 3 = 660 px.
			param.height = (totalHeight+SplashActivity.getPHeight(1.25))*mListProduct.size();
			mListView.setLayoutParams(param);
		}
		

		int subTotal = DBHelpers.getTotal();
		mTextViewSubTotal.setText(String.valueOf(subTotal));
		// A zero charge shows the "free" text and hides the currency label. A non-zero charge
		// replaces it with the amount.
		if(shipCharge==0)
		{
			mTextViewRs.setVisibility(View.GONE);
			mTextViewShipping.setTextColor(getResources().getColor(R.color.discount_color));
			mTextViewShipping.setText(getResources().getString(R.string.free));
		}
		else
		{
			mTextViewRs.setVisibility(View.VISIBLE);
			mTextViewShipping.setText(String.valueOf(shipCharge));
			mTextViewShipping.setTextColor(getResources().getColor(R.color.black_light));
		}
		mTextViewPayAmount.setText(String.valueOf(shipCharge+subTotal));

		// Goes by the database record count, not the list read above, to choose between the empty
		// panel and the cart panel.
		if(DBHelpers.getAllRecord()==0)
		{
			mLinearLayoutEmpty.setVisibility(View.VISIBLE);
			mLinearLayoutScroll.setVisibility(View.GONE);
			mLinearLayoutButton.setVisibility(View.GONE);
			// Also hides the cart label on the activity once nothing is left.
			mMainActivity.mTextViewCart.setVisibility(View.GONE);
		}
		else
		{
			mLinearLayoutEmpty.setVisibility(View.GONE);
			mLinearLayoutScroll.setVisibility(View.VISIBLE);
			mLinearLayoutButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adapter callbacks call this to redraw after a quantity change or a removal. The shipping
	 * charge is asked again for the new total, and its answer redraws the prices.
	 */
	public void update()
	{
		createList();
		loadJsonObject(APIs.shipchargeurl+DBHelpers.getTotal()+"/format/json/");
	}
	
	public void checkPincode(String pincode)
	{
		if(pincode.length()==0)
		{
			mMainActivity.mEditorPin.putString("PIN.txt", mEditTextPincode.getText().toString());
			mMainActivity.mEditorPin.apply();
			mMainActivity.mEditorPin.commit();
		}
		else
		{
			// The response is a string; it comes back as an error when Model.checkData accepts it
			// or when it equals the literal failure text.
			String response = Model.getAsyString(new PincodeLoad(pincode));
			if (Model.checkData(response) || response.equalsIgnoreCase("Something Went Wrong"))
			{
				mTextViewPincodeHeader.setText("Invalid Pin Code " + pincode);
				mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.header_color));
				mEditTextPincode.setVisibility(View.GONE);
				mButtonChangePincode.setVisibility(View.VISIBLE);
				mButtonCheckPincode.setVisibility(View.GONE);
			} 
			else
			{
				JSONObject jObject = Model.getObject(response);
				// A total of 0 means no record for this pincode and is shown as COD not available.
				if (jObject != null && Model.getInt(jObject, "total") == 0)
				{
					mTextViewPincodeHeader.setText("COD Not Available at " + pincode);
					mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.header_color));
					mEditTextPincode.setVisibility(View.GONE);
					mButtonChangePincode.setVisibility(View.VISIBLE);
					mButtonCheckPincode.setVisibility(View.GONE);
					
				}
				else
				{
					String COD_Capability = Model.getString(jObject,"COD_Capability");
					String Online_Capability = Model.getString(jObject,"Online_capability");

					// Both flags are compared ignoring case. When COD is YES and online is not,
					// none of the branches applies and the header keeps its previous text.
					if (COD_Capability.equalsIgnoreCase("YES")&& Online_Capability.equalsIgnoreCase("YES"))
					{
						mTextViewPincodeHeader.setText("COD and Shipment Available at "+ Model.getString(jObject,"CityName")+ "(" + pincode+ ")");
						mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.discount_color));
						mEditTextPincode.setVisibility(View.GONE);
						mButtonChangePincode.setVisibility(View.VISIBLE);
						mButtonCheckPincode.setVisibility(View.GONE);
					}
					else if (COD_Capability.equalsIgnoreCase("NO")&& Online_Capability.equalsIgnoreCase("NO"))
					{
						mTextViewPincodeHeader.setText("COD and Shipment not Available at "+ Model.getString(jObject,"CityName")+ "(" + pincode+ ")");
						mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.header_color));
						mButtonChangePincode.setVisibility(View.VISIBLE);
						mButtonCheckPincode.setVisibility(View.GONE);
						mEditTextPincode.setVisibility(View.GONE);
					}
					else
					{
						if (COD_Capability.equalsIgnoreCase("NO"))
						{
							mTextViewPincodeHeader.setText("COD is Not Available at "+ Model.getString(jObject,"CityName")+ "(" + pincode+ ")"+ " But Shipment is Available");
							mTextViewPincodeHeader.setTextColor(getResources().getColor(R.color.header_color));
							mButtonChangePincode.setVisibility(View.VISIBLE);
							mButtonCheckPincode.setVisibility(View.GONE);
							mEditTextPincode.setVisibility(View.GONE);
						}
					}

				}
			}
		}
		
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.CartContShopingButton:
			
			Model.hideSoftKeyboard(mMainActivity);
			
			mMainActivity.mImageViewDrawer.setImageResource(R.drawable.drawer);
			// Clears the whole back stack, including the bottom entry, before home is shown, so
			// Back does not return to the cart.
			mMainActivity.mFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mMainActivity.changeFragment(new HomeFragment());
			break;
		case R.id.CarttPlaceOrderButton:
			
			Model.hideSoftKeyboard(mMainActivity);
			
			// An empty user id means nobody is signed in, so the sign-in screen comes first.
			if (MainActivity.mUserId.length() == 0)
			{
				mMainActivity.changeFragment(new CheckOutSignInFragment(MainActivity.mMainActivity));
			}
			else
			{
				// The object is built and not kept, so any effect comes from its constructor.
				@SuppressWarnings("unused")
				LoadAddress mLoadAddress = new LoadAddress(MainActivity.mMainActivity);
			}
			break;
		case R.id.CartContMainShopingButton:
			
			Model.hideSoftKeyboard(mMainActivity);
			
			mMainActivity.mFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mMainActivity.changeFragment(new HomeFragment());
			break;
		case R.id.CartPincodeCheckButton:
			
			if (!Model.isNetworkAvailable(mMainActivity))
			{
				Model.ShowDialog(mMainActivity);
			} 
			else
			{
				mEditTextPincode.setFocusable(true);
				Model.hideSoftKeyboard(mMainActivity);
				String pincode = mEditTextPincode.getText().toString();
				
				if (pincode.length() == 0)
				{
					mEditTextPincode.setError("enter pincode");
				} 
				else
				{
					// Only a minimum length is enforced: "12345" is rejected, while six or more
					// characters go on to the server check.
					if (pincode.length() < 6)
					{
						mEditTextPincode.setError("enter valid pincode");
					} 
					else
					{
						checkPincode(pincode);
					}
				}
			}
			break;
		// Resets the pincode controls to the check state, and clears the pincode preferences so
		// the next visit does not check the old pincode again.
		case R.id.CartPincodeChangeButton1:
			mEditTextPincode.setText("");
			mTextViewPincodeHeader.setText(getResources().getString(R.string.check_availability));
			mTextViewPincodeHeader.setTextColor(Color.BLACK);
			mEditTextPincode.setVisibility(View.VISIBLE);
			mButtonCheckPincode.setVisibility(View.VISIBLE);
			mButtonChangePincode.setVisibility(View.GONE);

			// clear drops every entry written through this editor, not just the pincode key.
			mMainActivity.mEditorPin.clear();
			mMainActivity.mEditorPin.commit();
			
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.CartContShopingButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mButtonContShoping.setAlpha(0.8f);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mButtonContShoping.setAlpha(1f);
			}
			break;
		case R.id.CarttPlaceOrderButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mButtonPlaceOrder.setAlpha(0.8f);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mButtonPlaceOrder.setAlpha(1f);
			}
			break;
		case R.id.CartContMainShopingButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mButtonConShopEmpty.setAlpha(0.8f);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mButtonConShopEmpty.setAlpha(1f);
			}
			break;
		case R.id.CartPincodeCheckButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mButtonCheckPincode.setAlpha(0.8f);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				mButtonCheckPincode.setAlpha(1f);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void loadJsonArray(String url) 
	{
		
	}

	/**
	 * Shows the dialog for the whole request and dismisses it on both success and error.
	 * setCancelable(false) means that, until then, the user cannot dismiss it. On error the list
	 * is still drawn, and the price block stays as it was, since the charge is not known.
	 */
	@Override
	public void loadJsonObject(String url) 
	{
		mProgressDialog.show();
		// A null response leaves shipCharge at its previous value, but the price block is still
		// shown and redrawn.
		final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,url, null, new Response.Listener<JSONObject>() 
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				if(response!=null)
				{
					shipCharge = Model.getInt(response, "shipamt");
				}
				mLinearLayoutPrice.setVisibility(View.VISIBLE);
				createList();
				mProgressDialog.dismiss();
			}
		}, new Response.ErrorListener() 
		{
	        @Override
	        public void onErrorResponse(VolleyError error) 
	        {
	        	mProgressDialog.dismiss();
	        	createList();
	        	Model.ShowToast(mMainActivity, "Something Went Wrong, Please Try Again!");
	        }
	    });
		 
		
		// The request runs on the app's shared queue; both callbacks run later, after this method
		// returns.
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void loadJsonArrays(String url) {
		
	}
	
	@Override
	public void loadJsonObjects(String url)
	{
		String ID = "";
		final List<Product> mListProduct = DBHelpers.getdata();
		for(int i = 0;i<mListProduct.size();i++)
		{
			if(i==mListProduct.size()-1)
			{
				ID = ID + mListProduct.get(i).getProductMapId();
			}
			else
			{
				ID = ID + mListProduct.get(i).getProductMapId() + "~";
			}
		}

		// For example, with the IDs above the request goes to url followed by
		// "12~34~56/format/json/".
		url = url + ID + "/format/json/";
		final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,url, null, new Response.Listener<JSONObject>() 
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				// stays true only while every cart product is still in stock
				boolean allInStock = true;
				if(response!=null)
				{
					mEmiAmount = Model.getInt(response, "EMI");
					JSONArray mJsonArray = Model.getArray(response, "pro");
					for(int i = 0;i<mJsonArray.length();i++)
					{
						// Entry i is matched to cart product i, so the response must list products
						// in the same order as DBHelpers.getdata returned them.
						JSONObject mJsonObject = Model.getObject(mJsonArray, i);
						int proQnty = Model.getInt(mJsonObject, "proQnty");
						if(proQnty<=0)
						{
							allInStock = false;
							// Uses the snapshot taken before the loop, so indices still line up
							// after rows are deleted from the database.
							int productmapid = mListProduct.get(i).getProductMapId();
							DBHelpers.delete(productmapid);
							
							// After the local delete the server cart is told to remove the item,
							// and the cart is fetched again with the remaining rows.
							new ProductCart(mMainActivity).DeleteCart(APIs.cartapiupdatedelete, productmapid);
							new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget, DBHelpers.getdata());
							
							createList();
							
							if(DBHelpers.getAllRecord()==0)
							{
								// Once the last product has been removed the user is sent home.
								mMainActivity.changeFragment(new HomeFragment());
							}
						}
					}
					// Checkout goes on only when no product was removed, so the user sees the
					// updated cart first.
					if(allInStock)
					{
						if (MainActivity.mUserId.length() == 0)
						{
							mMainActivity.changeFragment(new CheckOutSignInFragment(MainActivity.mMainActivity));
						}
						else
						{
							@SuppressWarnings("unused")
							LoadAddress mLoadAddress = new LoadAddress(MainActivity.mMainActivity);
						}
					}
				}
			}
		}, new Response.ErrorListener() 
		{
	        @Override
	        public void onErrorResponse(VolleyError error)
	        {
	        }
	    });
		 
		
		AppController.getInstance().addToRequestQueue(jsonObjReq);
		
	}	
}
