/*
 * Shows one product variant, identified by its product map id, and lets the user act on it.
 * onCreateView binds views through setLayout, wires listeners and calls loadJsonObject. That
 * response fills fields and views through setData, builds the thumbnails, and then chains the
 * specification request and the similar-products request, whose list goes into the side drawer.
 * Size and colour tiles that setData creates route clicks back to onClick, which reloads the page
 * for another map id. Cart and buy-now write the local cart through DBHelpers, may add a gift item
 * through loadJsonArray, and on buy-now pass through the stock check in loadJsonObjects before
 * checkout.
 */
package com.taldalix.fragment.productdetail;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.productdetail.adapter.DrawerDetailAdpter;
import com.taldalix.fragment.rating.RatingProductFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.LoadAddress;
import com.taldalix.loaddata.PincodeLoad;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.loaddata.WishListAdd;
import com.taldalix.loaddata.WishListDelete;
import com.taldalix.model.APIs;
import com.taldalix.model.DetailItem;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;
import com.taldalix.zoomimage.ProdcutViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener for the static buttons and for the tiles it creates at
 * runtime, and implements the LoadListener callbacks that hold the network steps.
 */
@SuppressLint("InflateParams")
public class ProductDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, LoadListener

{
	/**
	 * UI
	 */
	private View mViewRoot;

	/**
	 * The heart shows the wish state kept in isAddedInWish. The swipe image opens the drawer of
	 * similar products.
	 */
	private ImageView mImageViewWish, mImageViewSwipe;

	private TextView mTextViewProductName, mTextViewRating, mTextViewProductMRP, mTextViewRoyzezPrice, mTextViewOff, mTextViewSKU, mTextViewPinCodeHead, mTextViewSizeLine, mTextViewColorLine, mTextViewSoldBy;
	
	/**
	 * Tapping this text runs Notify once the email passes validation. Notify then replaces the
	 * text with a thank-you message, which onCreateView resets.
	 */
	private TextView mTextViewNotify;

	private LinearLayout mLinearLayoutScroll, mLinearLayoutSelectButton, mLinearLayoutSelectSize, mLinearLayoutSelectColor, mLinearLayoutRating, mLinearLayoutMRP, mSizeLayout, mColorLayout, mLinearLayoutSmallImageView;

	/**
	 * Public holders for the cart/buy buttons and the notify-me block. The detail response and
	 * size clicks show one of them and hide the other, depending on stock.
	 */
	public LinearLayout mLinearLayoutButton, mLayoutNotify;

	private ScrollView mScrollView;

	private TableLayout mLinearLayoutSpecification;

	private NetworkImageView mNetworkImageViewBig;

	private Button mButtonColorSelect, mButtonSizeSelect, mButtonSpecific, mButtonSold, mButtonAddToCart, mButtonBuyNow, mButtonCheckPincode, mButtonChangePincode;

	private TextView mSpecificationProductName;

	private EditText mEditTextPincode,mEdittextEmail;

	private ProgressDialog mProgressDialog;

	private RatingBar mRatingBar;
	/**
	 * Model and Database Controller
	 */
	private MainActivity mMainActivity;

	/**
	 * Data Variable
	 */

	private int mProID;
	/**
	 * Only mProductColor starts as an empty string. It holds the colour code taken from
	 * produtattr, and setData highlights the colour tile whose hex equals it.
	 */
	private String mProSKUNo, mProductName, mProductImage, mCompanyName, mProductColor = "";

	/**
	 * An empty mSelectedSize means no size is chosen. Add-to-cart and buy-now refuse that state
	 * whenever size tiles exist.
	 */
	public String mSelectedSize = "", mSelectedColor = "";

	/**
	 * setData sets mProductQty to 1, so each cart insert adds one unit. mProductMaxQty comes from
	 * quantityLeft and gates every cart action.
	 */
	private int mProductQty = 0, mProductMaxQty = 0,mProductMrp=0, mProductDiscount = 0, mProductVendor = 0, mProductBrandID, mProductCatID;

	/**
	 * Map id of the variant on screen. Wishlist calls, cart inserts, the specification POST and
	 * the notify request all send it.
	 */
	public int mCurrentObjectId;

	/**
	 * These statics are shared by every instance. setData writes both prices from FinalPrice, and
	 * the stock check stores the EMI value from its response.
	 */
	public static int mProductPrice = 0, mEmiAmount = 0,mTotalProductPrice=0;
	
	/**
	 * The rating row opens the ratings page only when this value or mTotalReview is above zero.
	 */
	private float mTotalRating;
	
	private int mTotalReview;

	/**
	 * Parallel lists indexed by tile position. mListSizeId and mListQtyLeft get one entry per size
	 * string that has two colons, and mListColorId gets one per colour string that has a colon.
	 */
	private List<Integer> mListSizeId = new ArrayList<Integer>();
	private List<String> mListColorId = new ArrayList<String>();
	private List<Integer> mListQtyLeft = new ArrayList<Integer>();

	/**
	 * Rebuilt from each similar-products response, and reused by the pull-to-refresh handler to
	 * restore the drawer adapter.
	 */
	ArrayList<DetailItem> mDrawerListItems;
	
	/**
	 * bool
	 */

	public boolean isAddedInWish,isAddToCart;

	/**
	 * The last "product" object received. Pull-to-refresh replays setData with it instead of
	 * requesting it again.
	 */
	private JSONObject product;

	/**
	 * Static array of image names from the "image" field. Thumbnail clicks index it by view id,
	 * and the zoom fragment receives it whole.
	 */
	public static String[] imagePath;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Leaves mProgressDialog null and mCurrentObjectId at 0. loadJsonObject shows the dialog
	 * without a null check, so page loads need the three-argument constructor.
	 */
	public ProductDetailFragment(MainActivity mainActivity) {
		this.mMainActivity = mainActivity;

	}

	/**
	 * ObjectId is parsed with Integer.parseInt. A null id leaves mCurrentObjectId at 0, and a
	 * non-numeric id throws NumberFormatException.
	 */
	public ProductDetailFragment(MainActivity mainActivity, String ObjectId, boolean isAddedInWish) {

		this.mMainActivity = mainActivity;

		// The dialog is built here rather than in onCreateView, so loadJsonObject can show it
		// before the first response arrives.
		mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

		if (ObjectId != null)
			mCurrentObjectId = Integer.parseInt(ObjectId);
		this.isAddedInWish = isAddedInWish;

		// While this screen is active, the side drawer lists similar products instead of the menu.
		// onCreateView sets the same state again.
		mainActivity.mDrawerMenu.setVisibility(View.GONE);
		mainActivity.mDrawerSimilerProduct.setVisibility(View.VISIBLE);

		// mImageViewWish is assigned only in setLayout, so at construction it is still null and
		// these blocks do nothing. onCreateView sets the heart image instead.
		if (mImageViewWish != null) {
			if (isAddedInWish)
				mImageViewWish.setImageResource(R.drawable.heartsselect);
			else
				mImageViewWish.setImageResource(R.drawable.hearts);

		}

		if (mImageViewWish != null) {
			if (isAddedInWish)
				mImageViewWish.setImageResource(R.drawable.heartsselect);
			else
				mImageViewWish.setImageResource(R.drawable.hearts);

		}

	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Records in the activity-wide static field which fragment is currently shown.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_PRODUCTDETAIL;
		

		AppController.getInstance().trackEvent("Product Details", "Product Details", "Product Details Page");

		mMainActivity.lockToggle();

		// Every width branch inflates the same productdetail_fragment layout, so the result does
		// not depend on screen width.
		if (MainActivity.config.smallestScreenWidthDp >= 470 && MainActivity.config.smallestScreenWidthDp <= 600)
		{
			mViewRoot = inflater.inflate(R.layout.productdetail_fragment, container, false);

		} 
		else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720)
		{
			mViewRoot = inflater.inflate(R.layout.productdetail_fragment, container, false);

		} 
		else if (MainActivity.config.smallestScreenWidthDp >= 720)
		{
			mViewRoot = inflater.inflate(R.layout.productdetail_fragment, container, false);

		} 
		else
		{
			mViewRoot = inflater.inflate(R.layout.productdetail_fragment, container, false);

		}

		// The pincode editor must exist before setLayout runs, because setLayout can call
		// PincodeCheck, which writes through mEditorPin.
		mMainActivity.mEditorPin = mMainActivity.mSharedPreferencesPinCode.edit();

		System.out.print("productmapid" + mCurrentObjectId);

		// setLayout assigns the view fields that the listener wiring below dereferences, so it
		// must run first.
		setLayout();

		mMainActivity.mDrawerMenu.setVisibility(View.GONE);
		mMainActivity.mDrawerSimilerProduct.setVisibility(View.VISIBLE);

		mScrollView = (ScrollView) mViewRoot.findViewById(R.id.id_sctollView);
		mLinearLayoutScroll = (LinearLayout) mViewRoot.findViewById(R.id.id_detail_relative);

		// The content stays hidden until the detail response or its error handler makes it
		// visible.
		mLinearLayoutScroll.setVisibility(View.GONE);

		mImageViewSwipe = (ImageView) mViewRoot.findViewById(R.id.detail_swipeimageview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mViewRoot.findViewById(R.id.swipe_refresh_layout);
		mNetworkImageViewBig = (NetworkImageView) mViewRoot.findViewById(R.id.flipper);

		mButtonSold.setOnClickListener(this);
		
		mTextViewNotify.setOnClickListener(this);
		
		
		// Dims the notify text to 0.8 alpha while it is pressed. Returning false lets the click
		// still reach onClick.
		mTextViewNotify.setOnTouchListener(new View.OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					mTextViewNotify.setAlpha(0.8f);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mTextViewNotify.setAlpha(1.0f);
				}
				return false;
			}
		});
		
		
		mNetworkImageViewBig.setOnClickListener(this);

		mButtonAddToCart.setOnClickListener(this);
		mButtonAddToCart.setOnTouchListener(this);

		mButtonBuyNow.setOnTouchListener(this);
		mButtonBuyNow.setOnClickListener(this);

		mButtonCheckPincode.setOnClickListener(this);
		mButtonCheckPincode.setOnTouchListener(this);

		mButtonChangePincode.setOnClickListener(this);
		mButtonChangePincode.setOnTouchListener(this);

		mButtonColorSelect.setOnClickListener(this);
		mButtonColorSelect.setOnTouchListener(this);

		mButtonSizeSelect.setOnClickListener(this);
		mButtonSizeSelect.setOnTouchListener(this);

		mButtonSpecific.setOnClickListener(this);
		mButtonSpecific.setOnTouchListener(this);

		mImageViewWish.setOnClickListener(this);
		mLinearLayoutRating.setOnClickListener(this);
		mImageViewSwipe.setOnClickListener(this);

		if (isAddedInWish)
			mImageViewWish.setImageResource(R.drawable.heartsselect);
		else
			mImageViewWish.setImageResource(R.drawable.hearts);

		// A pull shows the spinner for 2000 ms and then rebuilds the page from the cached product,
		// drawer items and stock, without a new network request.
		mSwipeRefreshLayout.setProgressViewOffset(true, 50, 50);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				mSwipeRefreshLayout.setRefreshing(true);

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{

							mSwipeRefreshLayout.setRefreshing(false);
							// setLayout rebinds the views and, when a pincode is saved, runs
							// PincodeCheck again.
							setLayout();

							// If no response has arrived yet, product is null and setData changes
							// nothing.
							setData(product);
							if (mDrawerListItems != null)
							{

								DrawerDetailAdpter mAdapter = new DrawerDetailAdpter(ProductDetailFragment.this, mMainActivity, mDrawerListItems);
								mMainActivity.mDrawerSimilerProduct.setAdapter(mAdapter);

							}
							// The refresh shows notify-me only when stock is exactly 0, and
							// otherwise shows the buttons. It does not hide the other layout.
							if (mProductMaxQty == 0)
							{

								mLayoutNotify.setVisibility(View.VISIBLE);

							} 
							else
							{
								mLinearLayoutButton.setVisibility(View.VISIBLE);
							}

						}
					}, 2000);

				

			}
		});

		// Shows the toolbar menu items at indexes 0 to 4 except index 3, so the menu must have at
		// least five items.
		for (int i = 0; i < 5; i++) 
		{
			if (i == 3)
			{
				mMainActivity.mMenu.getItem(i).setVisible(false);

			} 
			else
			{
				mMainActivity.mMenu.getItem(i).setVisible(true);

			}

		}

		// Without a network, only the dialog appears and the content stays hidden.
		if (Model.isNetworkAvailable(mMainActivity)) 
		{
			if (mLinearLayoutScroll != null)
			{
				mLinearLayoutScroll.setVisibility(View.GONE);
				mLinearLayoutButton.setVisibility(View.GONE);
				mLayoutNotify.setVisibility(View.GONE);
				// Resets the notify label, because an earlier Notify run may have replaced it with
				// the thank-you text.
				mTextViewNotify.setText(getResources().getString(R.string.notify));
			}

			// The detail URL has the form productdetailurl + "<mapId>/format/json/". The detail
			// response then asks for the specifications.
			loadJsonObject(APIs.productdetailurl + mCurrentObjectId + "/format/json/");

		} 
		else
		{
			Model.ShowDialog(mMainActivity);
		}

		return mViewRoot;

	}

	/**
	 * Looks up every view of the layout into fields and applies the heading font. It then restores
	 * the pincode area from the saved pincode. Called from onCreateView and from the refresh
	 * handler, so it rebinds the fields each time.
	 */
	@SuppressLint("SetTextI18n") @SuppressWarnings({ "deprecation"})
	private void setLayout()
	{

		mTextViewProductName = (TextView) mViewRoot.findViewById(R.id.ProductNameTextView);

		mTextViewProductName.setTypeface(HomeFragment.mTypefaceHeading);

		mLinearLayoutRating = (LinearLayout) mViewRoot.findViewById(R.id.id_detail_ratinglayout);
		
		mImageViewWish = (ImageView) mViewRoot.findViewById(R.id.DetailWishImegeView);
		mLinearLayoutSmallImageView = (LinearLayout) mViewRoot.findViewById(R.id.ProductLayout4);
		mButtonColorSelect = (Button) mViewRoot.findViewById(R.id.ProductSelectColorButton);

		mTextViewSizeLine = (TextView) mViewRoot.findViewById(R.id.SizeLineTextView);
		mButtonSizeSelect = (Button) mViewRoot.findViewById(R.id.ProductSelectSizeButton);
		mTextViewColorLine = (TextView) mViewRoot.findViewById(R.id.ColorLineTextView);
		// The colour underline starts 1 pixel high. Both select buttons later set both underlines
		// to height 0.
		mTextViewColorLine.setHeight(1);
		mLinearLayoutSelectSize = (LinearLayout) mViewRoot.findViewById(R.id.id_detail_select_size);
		mLinearLayoutSelectColor = (LinearLayout) mViewRoot.findViewById(R.id.id_detail_select_color);
		mLinearLayoutSelectButton = (LinearLayout) mViewRoot.findViewById(R.id.id_detail_selectbtn);
		mColorLayout = (LinearLayout) mViewRoot.findViewById(R.id.ProductColorLayout6);
		mSizeLayout = (LinearLayout) mViewRoot.findViewById(R.id.ProductSizeLayout6);

		mTextViewRating = (TextView) mViewRoot.findViewById(R.id.ProductRatingTextView);
		mRatingBar = (RatingBar) mViewRoot.findViewById(R.id.DeatilRatingBar);

		mTextViewProductMRP = (TextView) mViewRoot.findViewById(R.id.ProductMRP);
		mTextViewOff = (TextView) mViewRoot.findViewById(R.id.ProductRoyzezOffTextView);

		mTextViewSKU = (TextView) mViewRoot.findViewById(R.id.SKUAvalableTextView);
		mTextViewSKU.setTypeface(null, Typeface.BOLD);
		
		mTextViewPinCodeHead = (TextView) mViewRoot.findViewById(R.id.PincodeAvalableTextView);
		mTextViewPinCodeHead.setTypeface(HomeFragment.mTypefaceHeading);
		
		mTextViewSoldBy = (TextView) mViewRoot.findViewById(R.id.id_soldby_proname);
		mTextViewSoldBy.setTypeface(HomeFragment.mTypefaceHeading);
		
		mLinearLayoutMRP = (LinearLayout) mViewRoot.findViewById(R.id.ProductLayoutMRP);

		mEditTextPincode = (EditText) mViewRoot.findViewById(R.id.ProductPincodeEditText);
		mButtonCheckPincode = (Button) mViewRoot.findViewById(R.id.ProductPincodeCheckButton);
		mButtonChangePincode = (Button) mViewRoot.findViewById(R.id.ProductPincodeChangeButton);
		mButtonCheckPincode.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonChangePincode.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonSpecific = (Button) mViewRoot.findViewById(R.id.ProductSpecificButton);
		mButtonSold = (Button) mViewRoot.findViewById(R.id.ProductSoldSellerButton);

		mLinearLayoutSpecification = (TableLayout) mViewRoot.findViewById(R.id.productSpecification);

		mSpecificationProductName = (TextView) mViewRoot.findViewById(R.id.productName);
		mSpecificationProductName.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewRoyzezPrice = (TextView) mViewRoot.findViewById(R.id.ProductRoyzezPriceTextView);

		mTextViewRoyzezPrice.setTypeface(HomeFragment.mTypefaceHeading);
		mLinearLayoutButton = (LinearLayout) mViewRoot.findViewById(R.id.ProductLayout20);
		mLayoutNotify = (LinearLayout) mViewRoot.findViewById(R.id.ProductLayout21);
		mEdittextEmail=(EditText) mViewRoot.findViewById(R.id.user_email_id);
		mTextViewNotify=(TextView) mViewRoot.findViewById(R.id.notifyme);
		mButtonBuyNow = (Button) mViewRoot.findViewById(R.id.ProductBuyNowButton);
		mButtonAddToCart = (Button) mViewRoot.findViewById(R.id.ProductAddCartButton);

		mButtonAddToCart.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonBuyNow.setTypeface(HomeFragment.mTypefaceHeading);

		 // The pincode is saved under the key "PIN.txt". The default "" means none is saved, which
		 // leads to the else branch with an empty input.
		 String mPincode = String.valueOf(mMainActivity.mSharedPreferencesPinCode.getString("PIN.txt", ""));
		 if (mPincode.length() > 0 && mPincode != null) 
		 {
		 // A saved pincode is checked at once, and only the change button is left visible.
		 PincodeCheck(mPincode);
		 mEditTextPincode.setVisibility(View.GONE);
		 mButtonCheckPincode.setVisibility(View.GONE);
		 mButtonChangePincode.setVisibility(View.VISIBLE);
		
		 } 
		 else
		 {
		 mEditTextPincode.setText("");
		 mEditTextPincode.setVisibility(View.VISIBLE);
		 mButtonCheckPincode.setVisibility(View.VISIBLE);
		 mButtonChangePincode.setVisibility(View.GONE);
		 }

	}

	@Override
	public void onStart() {
		super.onStart();

		// Flurry continues the same session if the fragment restarts within 2000 ms of stopping.
		FlurryAgent.setContinueSessionMillis(2000); 

		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");


	}

	@Override
	public void onStop() {

		// Call onEndSession of the FlurryAgent object in the onStop method of
		// all
		// activities that should be tracked.
		super.onStop();
		FlurryAgent.onEndSession(getActivity());

	}

	/**
	 * Copies the product JSON into fields and views and rebuilds the size and colour tiles from
	 * scratch. A null object returns with nothing changed. It must run after mProductColor and
	 * mSelectedSize are set, because the tile highlighting compares against them.
	 */
	@SuppressWarnings("null")
	@SuppressLint("SetTextI18n") private void setData(JSONObject mJsonObject)
	{

		if (mJsonObject != null)
		{

			mProductQty = 1;
			mProID=Model.getInt(mJsonObject,"ProId");
			mCompanyName = Model.getString(mJsonObject, "CompanyName");
			mProductName = Model.getString(mJsonObject, "ProName");
			mTextViewProductName.setText(mProductName);

			mProSKUNo = Model.getString(mJsonObject, "SKUNO");
			mTextViewSKU.setText("SKU NO: " + mProSKUNo);

			// Both fields are comma-separated lists. An empty string still splits into one empty
			// element, which the size loop skips.
			String[] color = Model.getString(mJsonObject, "color").split(",");
			String[] size = Model.getString(mJsonObject, "Size").split(",");

			// split always returns at least one element, so imagePath[0] exists. It becomes the
			// image stored with cart entries.
			imagePath = Model.getString(mJsonObject, "image").split(",");
			
			mProductImage = imagePath[0];
			mProductMrp=Model.getInt(mJsonObject,"productMRP");
			mTextViewProductMRP.setText(String.valueOf(mProductMrp));
			// The MRP is struck through to show it as the old price.
			mTextViewProductMRP.setPaintFlags(mTextViewProductMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			mProductPrice =mTotalProductPrice= Model.getInt(mJsonObject, "FinalPrice");
			mTextViewRoyzezPrice.setText(mProductPrice + "");
			mProductVendor = Model.getInt(mJsonObject, "VendorID");
			mProductCatID = Model.getInt(mJsonObject, "CatId");
			mProductBrandID = Model.getInt(mJsonObject, "BrandID");
			
			// When the MRP equals the final price there is no reduction to show, so the MRP row is
			// hidden.
			if(mProductMrp==mProductPrice)
			{
				mLinearLayoutMRP.setVisibility(View.GONE);
				  mLinearLayoutMRP.setPadding(0,SplashActivity.getPHeight(0.625), 0, 0);
			}
			else
			{
				mLinearLayoutMRP.setVisibility(View.VISIBLE);
				  mLinearLayoutMRP.setPadding(0, 0, 0, 0);
			}
			mProductMaxQty = Model.getInt(mJsonObject, "quantityLeft");
			mProductDiscount= Model.getInt(mJsonObject, "ProDiscount");

			// A discount of 25 shows as " 25% off ". A value of zero or less hides the label.
			int proDiscount = Model.getInt(mJsonObject, "ProDiscount");
			
			if (proDiscount > 0)
			{
				mTextViewOff.setText(" " + proDiscount + "% off ");
				mTextViewOff.setVisibility(View.VISIBLE);

			} 
			else
			{
				mTextViewOff.setVisibility(View.GONE);

			}

			// Clearing the tiles and lists first keeps refreshes and variant reloads from adding
			// duplicates.
			mSizeLayout.removeAllViews();
			mColorLayout.removeAllViews();
			mListSizeId = new ArrayList<Integer>();
			mListColorId = new ArrayList<String>();
			mListQtyLeft = new ArrayList<Integer>();

			// each size entry is "name:productMapId:quantityLeft"
			for (int i = 0; i < size.length; i++) 
			{
				TextView mTextView = new TextView(mMainActivity);
				String Text = "";
				// Splits "name:mapId:qty" by hand. For "M:1234:5" the text is "M", 1234 goes to
				// mListSizeId and 5 to mListQtyLeft. An entry with fewer than two colons adds no
				// list entries.
				char[] ch = size[i].toCharArray();
				for (int j = 0; j < size[i].length(); j++)
				{
					if (ch[j] == ':') 
					{
						String id = "";
						for (int k = j + 1; k < size[i].length(); k++)
						{
							if (ch[k] == ':') 
							{
								mListSizeId.add(Integer.parseInt(id));
								mListQtyLeft.add(Integer.parseInt(size[i].substring(k + 1, size[i].length())));

								break;
							}
							id += ch[k];
						}
						break;
					}
					Text += ch[j];
				}
				// Skips empty names and the literal "null", which appears when the Size field is
				// empty or null.
				if (Text.length() > 0 && !Text.equals("null"))
				{
					
					 LinearLayout.LayoutParams ll = new
					 LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT);
					 
					 // Every tile except the first gets a left margin as a gap.
					 if(i>0)
					 ll.setMargins(SplashActivity.getPWidth(2.08), 0, 0, 0);
					 
					 // The width grows with the label: getPHeight(6.625) plus getPHeight(0.625)
					 // per character. "XL" adds two such steps.
					 ll.width =
					 SplashActivity.getPHeight(6.625)+Text.length()*SplashActivity.getPHeight(0.625);
					 ll.height = SplashActivity.getPHeight(6.25);
					 mTextView.setGravity(Gravity.CENTER);
					 mTextView.setPadding(1, 1, 1, 1);
					 mTextView.setLayoutParams(ll);
					 mTextView.setTextColor(Color.BLACK);
					 mTextView.setSingleLine(true);
					 mTextView.setBackgroundResource(R.drawable.image_border);
					 // Highlights the tile that matches the current selection, ignoring case, so
					 // the selection stays visible after a reload.
					 if (mSelectedSize.equalsIgnoreCase(Text))
						{
							mTextView.setBackgroundResource(R.drawable.rect_select);
						}
					 // A product with a single size selects it automatically, so the size check on
					 // cart actions passes.
					 if (size.length == 1) 
					 {
						 mTextView.setBackgroundResource(R.drawable.rect_select);
						 mSelectedSize = Text;
					 }
					 mTextView.setText(Text);
					 // Size tiles get ids 1, 2, 3 and so on. onClick's default branch matches the
					 // clicked id against the children of mSizeLayout.
					 mTextView.setId(i + 1);
					 // A size with zero or less stock is struck through but stays clickable. The
					 // click then shows notify-me.
					 if(mListQtyLeft.get(i)<=0)
					 mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					 mTextView.setOnClickListener(this);
					 mSizeLayout.addView(mTextView);
				}
			}
			
			
			// All colour tiles share this one square params object, getPHeight(6.25) on each side.
			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mParam.setMargins(SplashActivity.getPWidth(2.08), 0, 0, 0);
			mParam.width = SplashActivity.getPHeight(6.25);
			mParam.height = SplashActivity.getPHeight(6.25);

			// each color entry is "hexColor:productMapId"
			for (int i = 0; i < color.length; i++) {

				
				RelativeLayout lout = new RelativeLayout(mMainActivity);
				
				
				ImageView mImageView = new ImageView(mMainActivity);

				ImageView img = new ImageView(mMainActivity);

				String id = "";
				// Splits "hex:mapId". For "FF0000:5678" the swatch colour is "#FF0000" and "5678"
				// goes to mListColorId. With no colon, the whole string is treated as the colour
				// and nothing is listed.
				char[] ch = color[i].toCharArray();
				for (int j = 0; j < color[i].length(); j++) 
				{
					if (ch[j] == ':') 
					{
						String color_id = "";
						for (int k = j + 1; k < color[i].length(); k++)
						{

							color_id += ch[k];
						}
						mListColorId.add(color_id);
						break;
					}

					id += ch[j];
				}

				// Colour tiles get ids i+100, so the first tile is 100; onClick finds them all by
				// the default colour lookup.
				lout.setId(i+100);
				lout.setPadding(0, 0, SplashActivity.getPWidth(1.04), 0);
				img.setLayoutParams(mParam);

				mImageView.setLayoutParams(mParam);
				// Color.parseColor throws on a malformed code. The catch leaves that swatch
				// without a background.
				try 
				{
					mImageView.setBackgroundColor(Color.parseColor("#" + id));
				} catch (Exception e) 
				{

				}
				// The overlay image carries the selection border when this colour equals the
				// variant's own colour.
				if (mProductColor.equals(id))
				{
					
					img.setBackgroundResource(R.drawable.rect_select);
				}

				// The swatch is added first and the overlay second, so the border is drawn on top
				// of the colour.
				lout.addView(mImageView);
				lout.addView(img);
				lout.setOnClickListener(this);
				mColorLayout.addView(lout);

			}

			// With no size tiles and at most one colour there is nothing to choose, so the whole
			// selector is hidden.
			if (mSizeLayout.getChildCount() == 0 && mColorLayout.getChildCount() < 2) 
			{
				mLinearLayoutSelectButton.setVisibility(View.GONE);
				mSizeLayout.setVisibility(View.GONE);
				mColorLayout.setVisibility(View.GONE);

			} 
			else 
			{
				// Hides only the tab with nothing to offer, and left-aligns the remaining tab's
				// button.
				if (mSizeLayout.getChildCount() == 0) 
				{
					mLinearLayoutSelectSize.setVisibility(View.GONE);
					mButtonColorSelect.setGravity(Gravity.CENTER_VERTICAL);
					mButtonColorSelect.setPadding(SplashActivity.getPWidth(2.08), 0, 0, 0);
				}
				if (mColorLayout.getChildCount() < 2)
				{
					mLinearLayoutSelectColor.setVisibility(View.GONE);
					mButtonSizeSelect.setGravity(Gravity.CENTER_VERTICAL);
					mButtonSizeSelect.setPadding(SplashActivity.getPWidth(2.08), 0, 0, 0);
				}
			}
		}

	}

	/**
	 * Dispatches clicks by view id. Without a network, only the dialog is shown. Static controls
	 * have fixed cases, and tiles created at runtime fall through to the default branch.
	 */
	@SuppressLint("SetTextI18n") @Override
	public void onClick(View v) {

		if (!Model.isNetworkAvailable(mMainActivity)) {
			Model.ShowDialog(mMainActivity);
		} else {
			switch (v.getId()) {

			case R.id.flipper:
				
				System.out.print("imagepathmmmm"+imagePath);
				// Opens the zoom view with every image name of the current product.
				mMainActivity.changeFragment(new ProdcutViewFragment(mMainActivity,imagePath));
				mMainActivity.MainList();
				mMainActivity.lockToggle();
				break;

			case R.id.detail_swipeimageview:

				mMainActivity.openDrawer();

				break;

			case R.id.DetailWishImegeView:

				// An empty mUserRegId means no user is logged in, so no wishlist request is sent.
				if (MainActivity.mUserRegId.length() == 0) {

					Model.ShowToast(mMainActivity, "Please Login first... !");

				} else {

					// The request is chosen from the current state, and the flag flips right away
					// without waiting for the server result.
					if (isAddedInWish) {

						new WishListDelete(mCurrentObjectId, mMainActivity, mImageViewWish, null);
					} else {
						new WishListAdd(mCurrentObjectId, mMainActivity, mImageViewWish, null);

					}
					isAddedInWish = !isAddedInWish;
				}
				break;

			case R.id.id_detail_ratinglayout:

				if (Model.isNetworkAvailable(mMainActivity)) 
				{
					// The ratings page opens only when there is a rating or a review to show.
					if(mTotalRating>0 || mTotalReview>0)
					{
						mMainActivity.MainList();
						mMainActivity.changeFragment(new RatingProductFragment(mMainActivity, mCurrentObjectId));
						mMainActivity.lockToggle();
					}
				} 
				else 
				{

					Model.ShowDialog(mMainActivity);
				}

				break;

			// Shows the size tiles, hides the colour tiles and moves the yellow underline to the
			// size tab.
			case R.id.ProductSelectSizeButton:

				if (mSizeLayout.getChildCount() > 0) {

					mColorLayout.setVisibility(View.GONE);
					mSizeLayout.setVisibility(View.VISIBLE);
					mTextViewColorLine.setBackgroundColor(getResources().getColor(R.color.border_color_button));
					mTextViewSizeLine.setBackgroundColor(getResources().getColor(R.color.yellow_color));
					
					mTextViewColorLine.setHeight(0);
					mTextViewSizeLine.setHeight(0);
					
				}

				break;
			case R.id.ProductSelectColorButton:
				if (mColorLayout.getChildCount() > 0) {

					mColorLayout.setVisibility(View.VISIBLE);
					mSizeLayout.setVisibility(View.GONE);
					mTextViewColorLine.setBackgroundColor(getResources().getColor(R.color.yellow_color));
					mTextViewSizeLine.setBackgroundColor(getResources().getColor(R.color.border_color_button));
					mTextViewColorLine.setHeight(0);
					mTextViewSizeLine.setHeight(0);

				}

				break;
			// Rejects an empty input and anything under 6 characters. "56001" gets an error, while
			// "560001" goes to PincodeCheck.
			case R.id.ProductPincodeCheckButton:
				if (!Model.isNetworkAvailable(mMainActivity)) {
					Model.ShowDialog(mMainActivity);

				} else {

					mEditTextPincode.setFocusable(true);
					Model.hideSoftKeyboard(mMainActivity);

					String mPincode = mEditTextPincode.getText().toString();
					if (mPincode.length() == 0) {
						mEditTextPincode.setError("enter pincode");
					} else if (mPincode.length() < 6) {
						mEditTextPincode.setError("enter valid pincode");
					} else {

						PincodeCheck(mPincode);

					}
				}
				break;

			// Returns to the input state. clear() removes every key held in the pincode
			// preferences, so the next setLayout shows an empty field.
			case R.id.ProductPincodeChangeButton:

				mButtonCheckPincode.setVisibility(View.VISIBLE);
				mButtonChangePincode.setVisibility(View.GONE);
				mTextViewPinCodeHead.setText(getResources().getString(R.string.check_availability));
				mTextViewPinCodeHead.setTextColor(Color.BLACK);
				mEditTextPincode.setText("");
				mEditTextPincode.setFocusable(true);
				mEditTextPincode.setVisibility(View.VISIBLE);

				mMainActivity.mEditorPin.clear();
				mMainActivity.mEditorPin.commit();
				break;
			// Shows the specification table. The scroll is posted so it runs after the new content
			// has been laid out.
			case R.id.ProductSpecificButton:

				mLinearLayoutSpecification.setVisibility(View.VISIBLE);
				mTextViewSoldBy.setVisibility(View.GONE);
				mButtonSpecific.setBackgroundColor(getResources().getColor(android.support.v7.appcompat.R.color.primary_dark_material_light));

				mButtonSold.setBackgroundResource(R.drawable.layout_border);
				mScrollView.post(new Runnable() {

					@Override
					public void run() {

						mScrollView.scrollTo(0, mScrollView.getBottom());
					}
				});

				break;

			case R.id.ProductSoldSellerButton:

				mLinearLayoutSpecification.setVisibility(View.GONE);
				mTextViewSoldBy.setVisibility(View.VISIBLE);
				mTextViewSoldBy.setText(getResources().getString(R.string.sold_by)+" : " + mCompanyName);
				mButtonSold.setBackgroundColor(getResources().getColor(android.support.v7.appcompat.R.color.primary_dark_material_light));
				mButtonSpecific.setBackgroundResource(R.drawable.layout_border);
				mScrollView.post(new Runnable() {

					@Override
					public void run() {

						mScrollView.scrollTo(0, mScrollView.getBottom());
					}
				});
				break;

			// Requires a chosen size when size tiles exist, and stock above zero. A false result
			// from DBHelpers.insert is reported as already in cart. The server sync still runs for
			// a logged-in user.
			case R.id.ProductAddCartButton:
				if (mSelectedSize.length() == 0 && mSizeLayout.getChildCount() > 0) {
					Model.ShowToast(mMainActivity, "Please Select Size");
					mScrollView.scrollTo(0, 50);
				} 
				else if (mProductMaxQty>0) 
				{
					
					boolean isInserted = DBHelpers.insert(mCurrentObjectId,mProductQty,mProductPrice,mProductName,mProductVendor,mCompanyName,mSelectedSize,SplashActivity.imagePath+mProductImage,mProductBrandID,
							mProductCatID,mProductDiscount,mProID);
					if(isInserted)
					{
						mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
						// The cart badge shows the number of records in the local cart.
						mMainActivity.mTextViewCart.setText(DBHelpers.getAllRecord()+"");
						Model.ShowToast(mMainActivity, "Product Added");
					}				
					else 
					{
						Model.ShowToast(mMainActivity, "Product is already in cart");

					}
						
					if(MainActivity.mUserId.length()>0)
					{
						AddToCart();
					}
					
					// When the cart total reaches the gift threshold and a gift id is set, the
					// gift is fetched. With a threshold of 1000, a total of 1200 and gift id 42,
					// product 42 is requested. isAddToCart=true makes that response stop after
					// inserting.
					if(DBHelpers.getTotal()>=SplashActivity.mTotalAmount && SplashActivity.mGiftProductMapId>0)
					{
						isAddToCart=true;
						loadJsonArray(APIs.productdetailurl + SplashActivity.mGiftProductMapId + "/format/json/");
					}
					
				} 
				else 
				{
					Model.ShowToast(mMainActivity, "Product out of stock");

				}

				break;

			// Same checks as add-to-cart, but the server sync runs only for a new insert. After
			// that, the gift path continues to the stock check, and otherwise a guest goes to
			// sign-in and a logged-in user to address loading.
			case R.id.ProductBuyNowButton:

				Model.hideSoftKeyboard(mMainActivity);
				
				if (mSelectedSize.length() == 0 && mSizeLayout.getChildCount() > 0) {
					Model.ShowToast(mMainActivity, "Please Select Size");
					mSizeLayout.requestFocus();

				} else if(mProductMaxQty>0)
				{
					mMainActivity.MainList();
					mMainActivity.lockToggle();
				
					boolean isInserted = DBHelpers.insert(mCurrentObjectId,mProductQty,mProductPrice,mProductName,mProductVendor,mCompanyName,mSelectedSize,SplashActivity.imagePath+mProductImage,mProductBrandID,
							mProductCatID,mProductDiscount,mProID);
					if(isInserted)
					{
						mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
						mMainActivity.mTextViewCart.setText(DBHelpers.getAllRecord()+"");
						if(MainActivity.mUserId.length()>0)
						{
							AddToCart();
						}
					}
					
					if (!Model.isNetworkAvailable(mMainActivity)) 
					{
						Model.ShowDialog(mMainActivity);
					} 
					else
					{
						if(DBHelpers.getTotal()>=SplashActivity.mTotalAmount && SplashActivity.mGiftProductMapId>0)
						{
							// false makes the gift response continue to the stock check and on to
							// checkout.
							isAddToCart=false;
							loadJsonArray(APIs.productdetailurl + SplashActivity.mGiftProductMapId + "/format/json/");
						}
						else
						{
							if(MainActivity.mUserId.length()==0)
							mMainActivity.changeFragment(new CheckOutSignInFragment(MainActivity.mMainActivity));
							else 
							new LoadAddress(MainActivity.mMainActivity);
								
						}
					}				
				}
			else 
			{
				Model.ShowToast(mMainActivity, "Product out of stock");

			}
				
				break;
				
			case R.id.notifyme:

				Model.hideSoftKeyboard(mMainActivity);
				
				// Notify starts only after Validator.emailValid accepts the address field.
				if(Validator.emailValid(mEdittextEmail, mMainActivity))
				{
					new Notify().execute(new String[] {});
				}
				
				break;

			// Handles the size and colour tiles. Size tiles are compared only while their layout
			// is visible. For example, the tile at position 2 has id 3 and selects
			// mListSizeId.get(2).
			default:
				String value = "";

				for (int i = 0; i < mSizeLayout.getChildCount(); i++)
				{
					if (mSizeLayout.getVisibility() == View.VISIBLE) 
					{

						if (mSizeLayout.getChildAt(i).getId() == v.getId()) 
						{
							if (Model.isNetworkAvailable(mMainActivity)) 
							{
								try {
									TextView mTextView = (TextView) mSizeLayout.getChildAt(i);
									value = mTextView.getText().toString();

									// A tile labelled "Size Chart" calls Model.ShowDialog instead
									// of selecting a variant.
									if(value.equals("Size Chart"))
									{
										Model.ShowDialog(mMainActivity);

									}
									else
									{
										// Stock for the clicked size decides right away whether
										// the buttons or notify-me appear, before the reload
										// finishes.
										if(mListQtyLeft.get(i)>0)
										{
											mLinearLayoutButton.setVisibility(View.VISIBLE);
											mLayoutNotify.setVisibility(View.GONE);
										}
										else 
										{
											mLayoutNotify.setVisibility(View.VISIBLE);
											mLinearLayoutButton.setVisibility(View.GONE);

										}
										mSelectedSize = value;
										
										mTextView.setBackgroundResource(R.drawable.rect_select);
										// Selecting a size reloads the whole page for that
										// variant's map id. The id lists are emptied and refilled
										// when setData handles the response. The heart and
										// isAddedInWish are reset because the wish state of the
										// new variant is not known here.
										loadJsonObject(APIs.productdetailurl + String.valueOf(mListSizeId.get(i)) + "/format/json/");	
										mImageViewWish.setImageResource(R.drawable.hearts);
										isAddedInWish = false;
										// The id is updated right after the request is queued, and
										// before its response runs. That response issues the
										// specification POST, which reads mCurrentObjectId, so it
										// gets the new variant.
										mCurrentObjectId = mListSizeId.get(i);
										mListSizeId=null;
										mListColorId = null;
										mListColorId = new ArrayList<String>();
										mListSizeId = new ArrayList<Integer>();
										
									}
									
								} catch (Exception e) {

								}

							} else {

								Model.ShowDialog(mMainActivity);

							}
							break;
						}
					}

				}

				// Colour tile ids start at 100 while size tile ids start at 1, so the two loops
				// match different tiles.
				for (int i = 0; i < mColorLayout.getChildCount(); i++) {
					if (mColorLayout.getVisibility() == View.VISIBLE) {

						if (mColorLayout.getChildAt(i).getId() == v.getId()) 
						{
							if (Model.isNetworkAvailable(mMainActivity)) 
							{
								try {

									loadJsonObject(APIs.productdetailurl + mListColorId.get(i) + "/format/json/");
									mImageViewWish.setImageResource(R.drawable.hearts);
									isAddedInWish = false;
									// The colour's map id is stored as text and parsed here. A
									// non-numeric value throws into the empty catch after the
									// request has already been queued.
									mCurrentObjectId = Integer.parseInt(mListColorId.get(i));
									mListSizeId=null;
									mListColorId = null;
									mListColorId = new ArrayList<String>();
									mListSizeId = new ArrayList<Integer>();
									
								} catch (Exception e) 
								{
								}

							} 
							else 
							{
								Model.ShowDialog(mMainActivity);

							}

							
							break;
							
						}
					}
				}

			}
		}
	}

	/**
	 * Saves the pincode before checking it, so even a pincode reported as invalid is restored by
	 * the next setLayout.
	 */
	private void PincodeCheck(String mPincode) {

		mMainActivity.mEditorPin.putString("PIN.txt", mPincode);
		mMainActivity.mEditorPin.apply();
		mMainActivity.mEditorPin.commit();
		 // The response is the string that Model.getAsyString returns for a PincodeLoad of this
		 // pincode.
		 String mResponse=Model.getAsyString(new PincodeLoad(mPincode));

		Log.i("pincode response", "" + mResponse);

		// A response that Model.checkData flags, or the literal "Something Went Wrong", is shown
		// as an invalid pincode.
		if (Model.checkData(mResponse) || mResponse.equalsIgnoreCase("Something Went Wrong")) 
		{
			mTextViewPinCodeHead.setText("Invalid Pin Code " + mPincode);
			mTextViewPinCodeHead.setTextColor(getResources().getColor(R.color.header_color));
			mEditTextPincode.setVisibility(View.GONE);
			mButtonChangePincode.setVisibility(View.VISIBLE);
			mButtonCheckPincode.setVisibility(View.GONE);
		} 
		else 
		{
			

			JSONObject jObject = Model.getObject(mResponse);
			
			// A total of 0 is shown as COD not available.
			if( jObject != null && Model.getInt(jObject, "total") == 0)
			{
				mTextViewPinCodeHead.setText("COD Not Available at " + mPincode);
				mTextViewPinCodeHead.setTextColor(getResources().getColor(R.color.header_color));
				mEditTextPincode.setVisibility(View.GONE);
				mButtonChangePincode.setVisibility(View.VISIBLE);
				mButtonCheckPincode.setVisibility(View.GONE);
			}
			else 
			{
				String mCOD_Capability=Model.getString(jObject, "COD_Capability");
				String mOnline_Capability=Model.getString(jObject, "Online_capability");
				
				// Only three capability combinations change the heading: both YES, both NO, and
				// COD NO. COD YES with online NO leaves the heading as it was.
				if(mCOD_Capability.equalsIgnoreCase("YES")&&mOnline_Capability.equalsIgnoreCase("YES"))
				{
					mTextViewPinCodeHead.setText("COD and Shipment Available at " + Model.getString(jObject, "CityName") + "("+mPincode+")");
					mTextViewPinCodeHead.setTextColor(getResources().getColor(R.color.discount_color));
					mEditTextPincode.setVisibility(View.GONE);
					mButtonChangePincode.setVisibility(View.VISIBLE);
					mButtonCheckPincode.setVisibility(View.GONE);
				}
				else if(mCOD_Capability.equalsIgnoreCase("NO")&&mOnline_Capability.equalsIgnoreCase("NO"))
				{
					mTextViewPinCodeHead.setText("COD and Shipment not Available at " + Model.getString(jObject, "CityName")+ "("+mPincode+")");
					mTextViewPinCodeHead.setTextColor(getResources().getColor(R.color.header_color));
					mButtonChangePincode.setVisibility(View.VISIBLE);
					mButtonCheckPincode.setVisibility(View.GONE);
					mEditTextPincode.setVisibility(View.GONE);		
				}
				else if(mCOD_Capability.equalsIgnoreCase("NO"))
				{
					mTextViewPinCodeHead.setText("COD is Not Available at " + Model.getString(jObject, "CityName")+ "("+mPincode+")"+" But Shipment is Available");
					mTextViewPinCodeHead.setTextColor(getResources().getColor(R.color.header_color));
					mButtonChangePincode.setVisibility(View.VISIBLE);
					mButtonCheckPincode.setVisibility(View.GONE);
					mEditTextPincode.setVisibility(View.GONE);
					
				}
				
			}
		}

	}

	/**
	 * Fetches the gift product by map id and inserts it into the local cart. For buy-now
	 * (isAddToCart false) it continues to the stock check with the whole cart. Errors are ignored.
	 */
	@Override
	public void loadJsonArray(String url) {

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null,
				
				new Response.Listener<JSONObject>() {
                   @Override
					public void onResponse(JSONObject response) {
                	   
                	  JSONObject object= Model.getJsonObject(response, "product");
                	  
                	  int mapid=Model.getInt(object, "prodtmappid");
                	  String image=Model.getString(object, "image");
                	  String name=Model.getString(object, "ProName");
                	  int vendor=Model.getInt(object, "VendorID");
                	  int catid=Model.getInt(object, "CatId");
                	  int brandid=Model.getInt(object, "BrandID");
                	  
                	  // gift product goes into the cart at price 0 with 100% discount
                	  DBHelpers.insert(mapid, 1, 0, name, vendor, "Sample Vendor", "", image, brandid, 
                				catid, 100, SplashActivity.mGiftProductMapId);
                	  mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
                	  mMainActivity.mTextViewCart.setText(DBHelpers.getAllRecord()+"");
                	  
						// The one-argument constructor (cart quantity change) has no dialog.
						if (mProgressDialog != null)
							mProgressDialog.dismiss();

                	  if(!isAddToCart)
                	  {
                		  // The cart, now including the gift, is sent to the stock check. Checkout
                		  // starts only if every item is in stock.
                		  loadJsonObjects(APIs.outofstockurl);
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
	 * Shows the dialog and fetches the detail for the given map id. The response fills the
	 * ratings, colour, fields and images, and then starts the specification and similar-product
	 * requests.
	 */
	@SuppressLint("SetTextI18n") @Override
	public void loadJsonObject(String url) 
	{
		mProgressDialog.show();
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				
				
				new Response.Listener<JSONObject>()
				{
					@SuppressLint("SetTextI18n") @Override
					public void onResponse(JSONObject response) 
					{
						product = Model.getJsonObject(response, "product");
						JSONObject ratings = Model.getJsonObject(response, "ratings");
						JSONObject review = Model.getJsonObject(response, "creviews");
						mTotalRating = Model.getInt(ratings, "rating");
						String value = Model.getString(ratings, "val");
						float totalRating = 0;
						if (!value.equals("null") && !value.endsWith("null")) 
						{
							totalRating = Integer.parseInt(value);
						}

						mTotalReview = Model.getInt(review, "creview");

						// The rating row is made visible only for a positive total rating. A zero
						// value leaves its visibility unchanged.
						if(Model.getFloat(product, "totalrating")>0)
						{
							mRatingBar.setRating(Model.getFloat(product, "totalrating"));
							mLinearLayoutRating.setVisibility(View.VISIBLE);
						}
						mTextViewRating.setText(mTotalReview + " Reviews");

						String color = Model.getString(product, "produtattr");
						try {
							// A value that does not split into exactly two parts, and whose first
							// part is over 5 characters, is cut to its first 6 characters.
							// "FF0000xyz" becomes "FF0000". A two-part value is kept whole.
							String[] colorNode = color.split(",");
							if (colorNode.length != 2 && colorNode[0] != null && colorNode[0].length() > 5) {

								color = colorNode[0].substring(0, 6);
							}
						} catch (Exception e) {

						}

						// Must be set before setData, because setData marks the colour tile equal
						// to mProductColor.
						mProductColor = color;

						// setData also refills the static imagePath array that the thumbnail loops
						// below read.
						setData(product);

						mLinearLayoutSmallImageView.removeAllViews();
						// Thumbnails are square, getPHeight(10) on each side, with layout weight
						// 17.
						LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(SplashActivity.getPHeight(10), SplashActivity.getPHeight(10), 17);

						thumbnailParams.setMargins(5, 0, 0, 0);

						// Each thumbnail's id is its index into imagePath, so the click handler
						// maps v.getId() back to the right image. Spaces in names become %20 in
						// the URL.
						for (int i = 0; i < imagePath.length; i++) {

							NetworkImageView mImageViewSmall = new NetworkImageView(mMainActivity);
							mImageViewSmall.setPadding(2, 2, 2, 2);
							mImageViewSmall.setLayoutParams(thumbnailParams);

							mImageViewSmall.setBackground(getResources().getDrawable(R.drawable.image_border));
							mImageViewSmall.setId(i);
							mImageViewSmall.getDrawingCache(true);
							mLinearLayoutSmallImageView.addView(mImageViewSmall);
							mImageViewSmall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									mNetworkImageViewBig.setImageUrl(SplashActivity.imagePath + imagePath[v.getId()].replace(" ", "%20"), mMainActivity.mImageLoader);

								}
							});

						}

						mNetworkImageViewBig.setImageUrl(SplashActivity.imagePath + imagePath[0].replace(" ", "%20"), mMainActivity.mImageLoader);
						

						// The container was emptied before the thumbnails were added, so child
						// index i is the thumbnail for imagePath[i].
						for (int i = 0; i < imagePath.length; i++) {

							((NetworkImageView) mLinearLayoutSmallImageView.getChildAt(i))
									.setImageUrl(SplashActivity.imagePath + imagePath[i].replace(" ", "%20"), mMainActivity.mImageLoader);

						}
						
						mLinearLayoutScroll.setVisibility(View.VISIBLE);
						// Stock of 0 or less shows notify-me and hides the cart buttons; other
						// stock shows the buttons and hides notify-me. The error handler tests
						// only == 0, so with negative stock from an earlier load the two paths differ.
						if(mProductMaxQty<=0)
						{
							mLayoutNotify.setVisibility(View.VISIBLE);
							mLinearLayoutButton.setVisibility(View.GONE);
						}
						else
						{
							mLinearLayoutButton.setVisibility(View.VISIBLE);
							mLayoutNotify.setVisibility(View.GONE);
						}
						// The specifications follow every load, so a reload for another variant
						// or a similar product replaces the table.
						loadProductSpecification(APIs.profeature);
						
						// Similar products are requested by the category id of this product.
						loadJsonArrays(APIs.similarproducturl + Model.getInt(product, "CatId") + "/format/json/");

						// The dialog closes here. The chained specification and similar-product
						// requests finish without it.
						mProgressDialog.dismiss();

					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						mLinearLayoutScroll.setVisibility(View.VISIBLE);
						if(mProductMaxQty==0)
						{
							mLayoutNotify.setVisibility(View.VISIBLE);
						}
						else
						mLinearLayoutButton.setVisibility(View.VISIBLE);
						
						mProgressDialog.dismiss();
						
					}
				});

		AppController.getInstance().addToRequestQueue(mJsonObjectRequest);

	}

	/**
	 * Checks stock for the whole local cart. Map ids are joined with "~", so ids 12, 34 and 56
	 * give "12~34~56" before "/format/json/". An empty cart sends an empty id segment.
	 */
	@Override
	public void loadJsonObjects(String url) {

		String ID = "";

		List<Product> mListProduct = DBHelpers.getdata();

		for (int i = 0; i < mListProduct.size(); i++) 
		{

			if (i == mListProduct.size() - 1)
				ID += mListProduct.get(i).getProductMapId();

			else
				ID += mListProduct.get(i).getProductMapId() + "~";

		}

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url + ID + "/format/json/", null,

		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				boolean allInStock=true;

				if (response != null) 
				{
					// The EMI value is kept in the static mEmiAmount for other screens to read.
					mEmiAmount = Model.getInt(response, "EMI");
					JSONArray mJsonArray=Model.getArray(response, "pro");
					
					// Entries of "pro" are matched to the local cart by position. The first item
					// with zero or less stock is removed locally and on the server, the cart is
					// reloaded, and checkout does not continue.
					for (int i = 0; i < mJsonArray.length(); i++) 
					{
                      
						JSONObject mJsonObject=Model.getObject(mJsonArray, i);
						int prqty=Model.getInt(mJsonObject, "proQnty");
						if(prqty<=0 )
						{
							allInStock=false;
							Model.ShowToast(MainActivity.mMainActivity, mListProduct.get(i).getProductName()+"is out of Stock");
							
							int productmapid=mListProduct.get(i).getProductMapId();	
							
							DBHelpers.delete(productmapid);
							
							new ProductCart(mMainActivity).DeleteCart(APIs.cartapiupdatedelete, productmapid);
							new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget,DBHelpers.getdata());		
							break;
						}
					}
					
					// Guests are sent to sign-in, logged-in users to address loading.
					if(allInStock)
					{
						if(MainActivity.mUserId.length()==0)
							mMainActivity.changeFragment(new CheckOutSignInFragment(MainActivity.mMainActivity));
						else
							new LoadAddress(MainActivity.mMainActivity);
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
	 * Fills the similar-products drawer from an array. Each item keeps its map id, so choosing one
	 * can load that product. A null response restores the menu drawer, locks the drawer and hides
	 * the swipe icon.
	 */
	@Override
	public void loadJsonArrays(String url) {

		JsonArrayRequest similarProductsRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response) 
			{

				if (response != null) 
				{
					mDrawerListItems = new ArrayList<DetailItem>();
					for (int i = 0; i < response.length(); i++) 
					{
						JSONObject mJsonObject = Model.getObject(response, i);

						String name = Model.getString(mJsonObject, "ProName");
						int MRP = Model.getInt(mJsonObject, "productMRP");
						int sellPrice = Model.getInt(mJsonObject, "FinalPrice");
						int Discount = Model.getInt(mJsonObject, "ProDiscount");
						String proimg = Model.getString(mJsonObject, "proImg");
						// This local imagePath hides the static field, so building the drawer
						// items leaves the current product's images unchanged.
						String imagePath = SplashActivity.imagePath + proimg;
						int mapId=Model.getInt(mJsonObject,"prodtmappid");

						mDrawerListItems.add(new DetailItem("tShirt", R.drawable.ic_launcher, name, MRP, sellPrice, Discount, imagePath,mapId));

					}

					DrawerDetailAdpter mAdapter = new DrawerDetailAdpter(ProductDetailFragment.this, mMainActivity, mDrawerListItems);

					mMainActivity.mDrawerSimilerProduct.setAdapter(mAdapter);

				} 
				else
				{

					mMainActivity.lockDrawer();
					mMainActivity.mDrawerSimilerProduct.setVisibility(View.GONE);
					mMainActivity.mDrawerMenu.setVisibility(View.VISIBLE);
					mImageViewSwipe.setVisibility(View.GONE);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		AppController.getInstance().addToRequestQueue(similarProductsRequest);

	}

	/**
	 * Uses the shared AppController queue. The table is emptied
	 * before the rows are added, so a repeated call replaces it.
	 */
	public void loadProductSpecification(String url)
	{

		// Adds to the same shared queue that addToRequestQueue uses elsewhere.
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@SuppressLint("InflateParams") @Override
			public void onResponse(String response) {

				JSONArray mJsonArray = Model.getArray(response);

				LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mLinearLayoutSpecification.removeAllViews();
				// A null array, meaning the response did not parse as an array, shows the
				// no-specification text instead of rows.
				if (mJsonArray != null)
				{

					for (int i = 0; i < mJsonArray.length(); i++)
					{

						JSONObject mJsonObject = Model.getObject(mJsonArray, i);

						String valueleft = Model.getString(mJsonObject, "LeftValue");
						String valueright = Model.getString(mJsonObject, "RightValue");

						View mView = inflater.inflate(R.layout.specification_row, null);

						TextView mTextViewHead = (TextView) mView.findViewById(R.id.productFeatureTitle);

						mTextViewHead.setText(valueleft);

						TextView mTextViewDetail = (TextView) mView.findViewById(R.id.productFeatureDetail);
						
						mTextViewDetail.setText(valueright);
						mLinearLayoutSpecification.addView(mView);
						

					}
				} else {
					mSpecificationProductName.setVisibility(View.VISIBLE);
					mSpecificationProductName.setText(getResources().getString(R.string.nospecification));

				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley asks for these params when it builds the request body, so
				// mCurrentObjectId is read then, not when the request is created.
				String[] param = { "proId" };
				String[] value = { String.valueOf(mCurrentObjectId) };

				Map<String, String> mLoadHashMap = new HashMap<String, String>();
				for (int i = 0; i < value.length; i++) {
					mLoadHashMap.put(param[i], value[i]);

				}
				return mLoadHashMap;
			}
		};
		rq.add(postReq);
	}

	/**
	 * Dims a pressed button to 0.8 alpha and restores it on release. Most buttons are also
	 * restored on move, but the size button only on release. Returning false lets onClick still
	 * fire.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		case R.id.ProductAddCartButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				mButtonAddToCart.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				mButtonAddToCart.setAlpha(1);
			}
			
			break;
		case R.id.ProductSelectSizeButton:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonSizeSelect.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mButtonSizeSelect.setAlpha(1.0f);
			}

			break;
		case R.id.ProductSelectColorButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonColorSelect.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				mButtonColorSelect.setAlpha(1.0f);
			}
			break;
		case R.id.ProductPincodeCheckButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonCheckPincode.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				mButtonCheckPincode.setAlpha(1.0f);
			}
			break;
		case R.id.ProductSpecificButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonSpecific.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				mButtonSpecific.setAlpha(1.0f);
			}
			break;
		case R.id.ProductSoldSellerButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonSold.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				mButtonSold.setAlpha(1.0f);
			}
			break;

		case R.id.ProductBuyNowButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonBuyNow.setAlpha(0.8f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				mButtonBuyNow.setAlpha(1.0f);
			}
			break;

		default:
			break;

		}

		return false;
	}
	
	/**
	 * Builds a single Product from the current fields, including the MRP that the local insert
	 * does not receive, and posts it to the cart insert API through ProductCart.
	 */
	private void AddToCart()
	{
		ArrayList<Product> mList=new ArrayList<Product>();
		
		Product product=new Product();
		
		product.setProductMapId(mCurrentObjectId);
		product.setProductQty(mProductQty);
		product.setProductPrice(mProductPrice);
		product.setProductName(mProductName);
		product.setProductVendorID(mProductVendor);
		product.setProductVendorName(mCompanyName);
		product.setProductSize(mSelectedSize);
		product.setProductImage(SplashActivity.imagePath+mProductImage);
		product.setProductBrandID(mProductBrandID);
		product.setProductCatID(mProductCatID);
		product.setProductDiscount(mProductDiscount);
		product.setProductID(mProID);
		product.setProductMrp(mProductMrp);
		mList.add(product);
		
		new ProductCart(mMainActivity).loadAddCart(APIs.cartapiinsert, mList);
		
	}
	
	
	/**
	 * Posts a notify-me request for this variant. onPreExecute reads the email on the UI thread
	 * before the background step starts.
	 */
	private class Notify extends AsyncTask<String, String, String>
	{

		/**
		 * This dialog hides the fragment's own mProgressDialog, so the page-load dialog is not
		 * affected.
		 */
		private ProgressDialog mProgressDialog;
		private String email;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			email=mEdittextEmail.getText().toString();
			
			mProgressDialog=new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
			
		}

		@Override
		protected String doInBackground(String... params) 
		{
			
			// The JSON object is built only for the log line. The request itself sends the same
			// tag and value pairs through Model.POST.
			JSONObject jsonObject = new JSONObject();
			String[] tag = { "SKUNO", "promapid", "proid","vendorId","price","emailid" };
			String[] value = { mProSKUNo, String.valueOf(mCurrentObjectId),String.valueOf(mProID), String.valueOf(mProductVendor),
				String.valueOf(mProductPrice), email };
			
			for (int i = 0; i < value.length; i++) 
			{
				try 
				{
					jsonObject.put(tag[i], value[i]);
				
				} 
					catch (JSONException e) 
					{
					e.printStackTrace();
				}
			}

		
			Log.d("notify data response", "" + jsonObject.toString());
			return Model.POST(APIs.notify, tag, value);
		}
		
		@SuppressLint("SetTextI18n") @Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			Log.d("notify data response", "" + result);
			mProgressDialog.dismiss();
			// The thank-you text replaces the label whatever the server returned.
			mTextViewNotify.setText("Thank you, You will be Notified by Email when it becomes available.");
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// System.gc() only asks the runtime for a collection. It does not guarantee one.
		System.gc();
		
	}

}
