/*
 * Shows the signed-in user's orders as expandable rows, loaded from a JSON endpoint through the
 * Volley request queue. loadJsonObject parses order headers into mListProduct and each order's
 * items into mLists. ItemBind then inflates one row per order into mLinearLayout, matching header
 * i with item list i. The recent tab reuses the cached headers or fetches again when none are
 * held, while the past tab only shows a "No more orders!" row. Each row's order number toggles its
 * detail panel, and its track button opens TrackOrderFragment for that order.
 */
package com.taldalix.fragment.myorder;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.myorder.adapter.OrderAdapter;
import com.taldalix.fragment.tracking.TrackOrderFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFrgament extends Fragment implements OnClickListener,LoadListener{

	private Button mButtonPastOrder,mButtonRecentOrder;
	private LinearLayout mLinearLayout;
	/**
	 * One Product per order header, in response order; an order number already present is not
	 * added again.
	 */
	private List<Product> mListProduct = new ArrayList<Product>();
	public int height;
	private TextView mTextViewPastLine,mTextViewRecLine;
	/**
	 * One item list per order, built from the detail keys "key0", "key1" and onward; ItemBind
	 * reads entry i for header i, so it needs at least as many entries as there are headers.
	 */
	private ArrayList<List<Product>> mLists = new ArrayList<List<Product>>();
	private MainActivity mMainActivity;
	private ProgressBar mProgressBar;
	
	/**
	 * The activity is kept as the Context for inflating rows, checking the network, showing
	 * dialogs and switching fragments.
	 */
	public MyOrderFrgament(MainActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mViewRoot = inflater.inflate(R.layout.myorder_fragment, container,
				false);
		
		AppController.getInstance().trackEvent("MyOrder", "MyOrder", "MyOrder Page");
		// Records in MainActivity's static field which fragment is now on screen.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_MYORDER;
		
		((TextView) mViewRoot.findViewById(R.id.id_myorder_heading))
				.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonPastOrder = (Button) mViewRoot.findViewById(R.id.id_myorder_pastord);
		mButtonRecentOrder = (Button) mViewRoot.findViewById(R.id.id_myorder_recentord);
		mButtonPastOrder.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonRecentOrder.setTypeface(HomeFragment.mTypefaceHeading);
		
		mTextViewRecLine = (TextView) mViewRoot.findViewById(R.id.id_myorder_rectline);
		mTextViewPastLine = (TextView) mViewRoot.findViewById(R.id.id_myorder_pastline);
		mLinearLayout = (LinearLayout) mViewRoot.findViewById(R.id.MyOrderIDLayout);
		mProgressBar = (ProgressBar) mViewRoot.findViewById(R.id.MyOrderProgressBar);
			
		mButtonPastOrder.setOnClickListener(this);
		// Dims the button while pressed and restores it on release; returning false lets the click
		// still reach onClick.
		mButtonPastOrder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					mButtonPastOrder.setAlpha(0.8f);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP) {
					mButtonPastOrder.setAlpha(1f);
				}
				return false;
			}
		});
		
		mButtonRecentOrder.setOnClickListener(this);
		mButtonRecentOrder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					mButtonRecentOrder.setAlpha(0.8f);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP) {
					mButtonRecentOrder.setAlpha(1f);
				}
				return false;
			}
		});
				
		// The first load builds its URL as APIs.prolistorder, then the user id, then
		// "/format/json/"; with no network only a dialog is shown.
		if(Model.isNetworkAvailable(mMainActivity))
			loadJsonObject(APIs.prolistorder + MainActivity.mUserId + "/format/json/");
		else
			Model.ShowDialog(mMainActivity);
		return mViewRoot;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sets 2000 ms as the window in which a restarted session continues the previous Flurry
		// session.
		FlurryAgent.setContinueSessionMillis(2000);			
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_myorder_recentord:
			// Recent tab: it clears the rows and moves the underline, fetches only when no headers
			// are held yet, and otherwise rebuilds the rows from memory.
			mLinearLayout.removeAllViews();
			mTextViewPastLine.setVisibility(View.GONE);
			mTextViewRecLine.setVisibility(View.VISIBLE);
			if(mListProduct.size()==0) {
				mProgressBar.setVisibility(View.VISIBLE);
				if(Model.isNetworkAvailable(mMainActivity))
					loadJsonObject(APIs.prolistorder + MainActivity.mUserId + "/format/json/");
				else
					Model.ShowDialog(mMainActivity);
			} else {
				ItemBind(mListProduct,mLists);
			}
			break;
		case R.id.id_myorder_pastord:
			// Past tab: it never fetches; it replaces the rows with the message and hides the
			// progress bar.
			mLinearLayout.removeAllViews();
			showMsg();
			mProgressBar.setVisibility(View.GONE);
			mTextViewPastLine.setVisibility(View.VISIBLE);
			mTextViewRecLine.setVisibility(View.GONE);
			break;
		}
	}
	
	@SuppressLint("SetTextI18n")
	private void ItemBind(List<Product> mListProduct,final ArrayList<List<Product>> mLists) {
		LayoutInflater li = mMainActivity.getLayoutInflater();
		for(int i=0;i<mListProduct.size();i++) {
			View view = li.inflate(R.layout.order_track_row, null);
			TextView mTextViewOrderID = (TextView) view.findViewById(R.id.id_myorder_ordid),
				mTextViewDate = (TextView) view.findViewById(R.id.id_myorder_orddate);
			Button mButtonTrack = (Button) view.findViewById(R.id.id_myorder_trackbtn);
			final LinearLayout mLinearLayoutDetail = (LinearLayout) view.findViewById(R.id.id_order_rowlout);
			// Only the first order's detail panel starts expanded; the others keep the visibility
			// the row layout gives them.
			if(i==0)
				mLinearLayoutDetail.setVisibility(View.VISIBLE);
			
			final ListView mListView = 	(ListView) view.findViewById(R.id.MyOrderProducts);

			final TextView mTextViewCopAmt = (TextView) view.findViewById(R.id.id_order_copamt);
			final TextView mTextViewSubAmt = (TextView) view.findViewById(R.id.id_order_subamt);
			
			OrderAdapter mOrderAdapter = new OrderAdapter(mMainActivity, HomeFragment.mTypefaceHeading,mLists.get(i));
			mListView.setAdapter(mOrderAdapter);
			
			final Product product = mListProduct.get(i);
			// Payable total is subtotal plus shipping minus coupon and wallet, e.g. 500 + 50 - 30
			// - 20 = 500.
			int totalamt = (product.getSubTotalAmount()+product.getShipCharge()) - product.getCouponAmount() - product.getWalletAmount();
			mTextViewCopAmt.setText("Coupon Amount: \u20b9 "+product.getCouponAmount());
			mTextViewSubAmt.setText("Sub Total: \u20b9 "+totalamt);
			mTextViewOrderID.setText(product.getOrderID());
			mTextViewDate.setText(product.getDate()+" "+product.getPaymentMod());
			
			mTextViewOrderID.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the order number flips the detail panel between shown and gone,
					// switching focusability along with it.
					if(mLinearLayoutDetail.getVisibility() == View.GONE) {
						mLinearLayoutDetail.setFocusable(true);
						mLinearLayoutDetail.setVisibility(View.VISIBLE);
					} else {
						mLinearLayoutDetail.setVisibility(View.GONE);
						mLinearLayoutDetail.setFocusable(false);
					}
				}
			});
			
			mButtonTrack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final product captured here gives the order number passed to the
					// tracking screen.
					if(Model.isNetworkAvailable(mMainActivity))
						mMainActivity.changeFragment(new TrackOrderFragment(mMainActivity,product.getOrderID()));
					else
						Model.ShowDialog(mMainActivity);
				}
			});
			
			// Gives the list an explicit height for this order's items instead of the MATCH_PARENT
			// it would otherwise get.
			setParam(mOrderAdapter, mListView,mLists.get(i));
			mLinearLayout.addView(view);
		}
	}

	@SuppressLint("SetTextI18n")
	private void showMsg() {
		// Appends one message row to whatever mLinearLayout already holds; the past tab clears the
		// layout first.
		View view = mMainActivity.getLayoutInflater().inflate(R.layout.textview_row, null);
		TextView mTextView = (TextView) view.findViewById(R.id.id_category_name);
		mTextView.setTypeface(HomeFragment.mTypefaceHeading);
		mTextView.setText("No more orders!");
		mLinearLayout.addView(view);
	}
	
	/**
	 * The empty LoadListener methods do nothing; loadJsonObject is the only loader this fragment
	 * uses.
	 */
	@Override
	public void loadJsonArray(String url) {

	}

	@Override
	public void loadJsonObject(String url) {
   	   // GET with no request body; Volley delivers both callbacks on the main thread, so they can
   	   // touch views directly.
   	   JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null, 
   			   new Response.Listener<JSONObject>() {
             @Override
             public void onResponse(JSONObject response) {
               // The spinner is hidden before any branching, so every success path ends with it
               // hidden.
               mProgressBar.setVisibility(View.GONE);  	  
	           if(response == null) {
	        	   showMsg();
	           }
	           else {
			       String order = Model.getString(response, "order");
			       
			       // The detail count comes from "orferdetail_count"; an explicit zero shows the
			       // message and returns before any header is parsed.
			       String count = Model.getString(response, "orferdetail_count");
			       int c=0;
			       // When the count is absent, c is taken from the number of orders below.
			       if(count != null) {
			    	   c = Integer.parseInt(count);
			    	   if(c == 0) {
			    		   showMsg();
			    		   return;
			    	   }
			       }
			       
			       // These lists run parallel to the order array by position, duplicates included,
			       // and later supply each item's date and order number.
			       List<String> mListDate = new ArrayList<String>();
    	           List<String> mListOrderID = new ArrayList<String>();
    	           
			       JSONArray array = Model.getArray(order);
			       if(count == null && array != null)
			    	   c = array.length();
			       
				   if(array != null) {
					  for(int j=0; j<array.length(); j++) {
							 Product product = new Product();
							 JSONObject object = Model.getObject(array, j);
							 product.setOrderID(Model.getString(object, "OrderNumber"));
							 
							 mListOrderID.add(Model.getString(object, "OrderNumber"));
							 
							 product.setDate(Model.getDate(Model.getString(object, "OrderDate")));
							 product.setCouponAmount(Model.getInt(object, "CouponAmt"));
							 product.setSubTotalAmount(Model.getInt(object, "TotalAmt"));
							 product.setWalletAmount(Model.getInt(object, "usedwalletamt"));
							 product.setCouponAmount(Model.getInt(object, "CouponAmt"));
							 
							 product.setShipCharge(Model.getInt(object, "ShippingAmt"));
							 mListDate.add(Model.getDate(Model.getString(object, "OrderDate")));
							 
							 product.setPaymentMod(Model.getString(object, "PaymentMode"));
							 
							 // skip orders already in the list
							 if(j!=0) {
								 // A linear search compares order numbers against every header
								 // held so far, including ones kept from an earlier load.
								 boolean isExist = false;
								 for(int k=0;k<mListProduct.size();k++) {
									 if(product.getOrderID().equals(mListProduct.get(k).getOrderID())) {
										 isExist = true;
										 break;
									 }
								 }
								 if(!isExist)
									 mListProduct.add(product);
							 }
							 else {
								 mListProduct.add(product);
							 }
					  }
				   }
				   
				   // The "orferdetail" string is parsed into an object whose keys "key0" to
				   // "key(c-1)" each hold one order's item array.
				   String orderDetail = Model.getString(response, "orferdetail");
			       JSONObject orderDetailObject = Model.getObject(orderDetail);
			       
			       // With c = 3 this reads key0, key1 and key2; a missing key still adds an empty
			       // list, so the indexes stay matched to the headers.
			       for(int i=0;i<c;i++) {
			    	   JSONArray mJSArray = Model.getArray(Model.getString(orderDetailObject, "key"+i));
			    	   List<Product> mList = new ArrayList<Product>();
			    	   if(mJSArray != null) {
						  for(int j=0; j<mJSArray.length(); j++) {
							 Product product = new Product();
							 JSONObject object = Model.getObject(mJSArray, j);
							 
							 // "tt" is a comma-separated status history whose last entry is stored
							 // as the item's current status.
							 String [] tt = Model.getString(object, "tt").split(",");
							 String lastTT = tt[tt.length-1];
							 product.setTT(lastTT);
							 // The first entry mentioning "deliverd" is split on ':'. Fields 2 and
							 // 3 become the dispatch days and the total days, so "a:deliverd:2:5"
							 // gives 2 and 5.
							 for(String aTt : tt) {
								 if(aTt.contains("deliverd") || aTt.contains("DELIVERD")) {
									 String[] parts = aTt.split(":");
									 if(parts.length>2)
										 product.setProDispatchDays(Integer.parseInt(parts[2]));
									 if(parts.length>3)
										 product.setProTotalDays(Integer.parseInt(parts[3]));
									 break;
								 } 
									 
							 }
							 
							 // Each item takes the date and order number at the same position i as
							 // its detail key.
							 product.setDate(mListDate.get(i));
							 product.setOrderID(mListOrderID.get(i));
							 
							 // The image file name is prefixed with the app-wide image path to
							 // form the URL the adapter loads.
							 product.setProductImage(SplashActivity.imagePath+Model.getString(object, "image"));
							 product.setProductName(Model.getString(object, "ProName"));
							 product.setProductMapId(Model.getInt(object, "OrderproId"));
							 product.setProductQty(Model.getInt(object, "OrdQty"));
							 product.setProductSize(Model.getString(object, "OrdSize"));
							 
							 mList.add(product);
						  }
					   }
			    	   mLists.add(mList);
			       }
			       // Rows are built only after every header and item list has been parsed.
			       ItemBind(mListProduct,mLists);
	         } 
	     }
	}, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
            	 // On a network or parse failure the message row is shown and the spinner is
            	 // hidden.
            	 showMsg();
           	     mProgressBar.setVisibility(View.GONE); 
             }
     });
     AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void loadJsonObjects(String url) {

	}

	@Override
	public void loadJsonArrays(String url) {

	}

	/**
	 * Measures the adapter's first row with unspecified constraints and uses that height for every
	 * row. Each row gets an extra SplashActivity.getPHeight(0.5), so a 120-pixel row with 10 extra
	 * and 3 items gives a height of 390.
	 */
	private void setParam(OrderAdapter adapter, ListView listView,List<Product> list) {
		// set listview height from one measured row
		View listItem = adapter.getView(0, null, listView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rowHeight = listItem.getMeasuredHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.height = (rowHeight+SplashActivity.getPHeight(0.5))* list.size();
		listView.setLayoutParams(params);
	}
}
