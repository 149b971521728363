/*
 * Builds a shop home screen from one JSON response: a swipeable banner gallery with dot
 * indicators, six category tiles, rows of category images and a best-seller strip, plus a search
 * box whose results replace the home content. onCreateView wires the views, then either renders
 * the response cached in the static mJsonObject or fetches it with Volley through loadJsonArray,
 * which stores it and calls setData. Typing more than two characters starts a LoadData task that
 * posts the query and fills parallel lists, which selectClick later reads by position. Every
 * navigation path writes MainActivity's listing state (mCatId, mBrandId, pageorder,
 * isNewCatSelect) before calling changeFragment.
 */
package com.taldalix.fragment.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.home.adapter.GalleryAdapter;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.fragment.other.Googles;
import com.taldalix.fragment.other.OfferFragment;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.fragment.searching.SearchingRecycleList;
import com.taldalix.fragment.searching.adapter.SearchAdapterHome;
import com.taldalix.listener.LoadListener;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the four LoadListener methods, only loadJsonArray does any work; the touch and click
 * callbacks serve the six category tiles.
 */
public class HomeFragment extends Fragment implements OnTouchListener,
		OnClickListener, LoadListener {

	private ScrollView mScrollView;
	public View mViewRoot;

	private MainActivity mMainActivity;
	private EditText mEditTextSearch;
	/**
	 * Static, so it refers to the list view of the most recently created view; LoadData and
	 * selectClick show, hide and resize it.
	 */
	public static ListView mListViewSearch;

	private Gallery mGallery;
	/**
	 * Static and reassigned on every onCreateView; setLayout, setData and the update dialog all
	 * read it.
	 */
	public static Typeface mTypefaceHeading;
	private ArrayList<String> mListProName = new ArrayList<String>();
	private ArrayList<String> mListBrandName = new ArrayList<String>();
	/**
	 * mLinearLayout is the home content block, shown whenever the search list is hidden and hidden
	 * whenever it is shown.
	 */
	public static LinearLayout mLinearLayout, mLinearLayoutSellerRow;
	private LinearLayout mLinearLayoutDot;
	/**
	 * Parallel to the banner URLs built in setData: entry n holds the third slash-separated
	 * segment of banner n's url, which the gallery click parses as an int. It is appended to on
	 * every setData call and never cleared.
	 */
	private ArrayList<String> mListBannerid = new ArrayList<String>();
	private ProgressBar mProgressBar;
	/**
	 * Holds ids from the "cat" entries of the banner array, in response order, so setClickCat(pos)
	 * maps tile pos to the id at the same index.
	 */
	private ArrayList<String> mListCat = new ArrayList<String>();
	/**
	 * mListCatId and mListBrandId run parallel to mListProName and mListBrandName; LoadData
	 * rebuilds all four together, and selectClick reads them by the same position.
	 */
	private ArrayList<String> mListCatId = new ArrayList<String>();
	private ArrayList<String> mListBrandId = new ArrayList<String>();
	/**
	 * Static cache of the home response, so it survives fragment recreation: once set,
	 * onCreateView renders from it and makes no request and no version check.
	 */
	private static JSONObject mJsonObject;
	/**
	 * Slots 0 to 5 match views cat1 to cat6 and the positions used by onTouch and setClickCat;
	 * setData fills them in the order the "cat" entries arrive, so the response must hold at most
	 * six such entries.
	 */
	private NetworkImageView mImageViewCat[] = new NetworkImageView[6];

	/**
	 * Takes the activity from MainActivity's static field, clears Googles.isDone and starts a cart
	 * load with the stored DBHelpers data; the other constructor skips the cart load.
	 */
	public HomeFragment() {
		mMainActivity = MainActivity.mMainActivity;
		Googles.isDone = false;
		ProductCart mProductCart = new ProductCart(mMainActivity);
		mProductCart.loadGetCart(APIs.cartapiget, DBHelpers.getdata());
	}

	public HomeFragment(MainActivity activity) {
		Googles.isDone = false;
		this.mMainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Marks home as the current fragment in MainActivity's static state before any view work.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;

		// All four width ranges inflate the same layout, so the screen's smallest width has no
		// effect on the result.
		if (MainActivity.config.smallestScreenWidthDp >= 420
				&& MainActivity.config.smallestScreenWidthDp <= 600) {

			mViewRoot = inflater.inflate(R.layout.newhome, container, false);

		} else if (MainActivity.config.smallestScreenWidthDp > 600
				&& MainActivity.config.smallestScreenWidthDp < 720) {

			mViewRoot = inflater.inflate(R.layout.newhome, container, false);
		} else if (MainActivity.config.smallestScreenWidthDp >= 720) {

			mViewRoot = inflater.inflate(R.layout.newhome, container, false);
		} else {
			mViewRoot = inflater.inflate(R.layout.newhome, container, false);
		}

		// A failure to hide the keyboard is ignored so the view still gets built.
		try {
			Model.hideSoftKeyboard(mMainActivity);
		} catch (Exception e) {
		}

		if (mMainActivity != null)
			mMainActivity.MainList();

		mTypefaceHeading = Model.getTypefaces("PTN57F.ttf",
				MainActivity.activity);

		mEditTextSearch = ((EditText) mViewRoot
				.findViewById(R.id.id_home_searchBox));

		mEditTextSearch.setOnClickListener(this);

		mListViewSearch = (ListView) mViewRoot
				.findViewById(R.id.id_home_listview);
		mProgressBar = ((ProgressBar) mViewRoot
				.findViewById(R.id.id_home_progress));

		mScrollView = (ScrollView) mViewRoot.findViewById(R.id.id_home_scroll);

		mLinearLayout = (LinearLayout) mViewRoot
				.findViewById(R.id.id_home_layout);
		mGallery = (Gallery) mViewRoot.findViewById(R.id.id_home_fliperban);

		mImageViewCat[0] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat1);
		mImageViewCat[1] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat2);
		mImageViewCat[2] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat3);
		mImageViewCat[3] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat4);
		mImageViewCat[4] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat5);
		mImageViewCat[5] = (NetworkImageView) mViewRoot
				.findViewById(R.id.id_home_cat6);

		// Must run after inflation and after mTypefaceHeading is loaded, because it looks views up
		// in mViewRoot and applies that typeface.
		setLayout();

		// Hides the keyboard on any editor action; returning false leaves the action to its
		// default handling.
		mEditTextSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Model.hideSoftKeyboard(mMainActivity);
				return false;
			}
		});
		mEditTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs on every edit: for example, typing "shoe" starts one search at "sho" and
			// another at "shoe", each as a separate LoadData. Dropping to two characters or fewer
			// hides the results and restores the home content.
			@Override
			public void afterTextChanged(Editable s) {
				String value = mEditTextSearch.getText().toString();
				if (value.length() > 2) {
					if (Model.isNetworkAvailable(mMainActivity)) {
						new LoadData().execute();
					} else {
						Model.ShowDialog(mMainActivity);
					}
				} else {
					mListViewSearch.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Each tile gets this fragment as both its click and touch listener; clicks navigate and
		// touches dim the tile.
		for (ImageView mImageView : mImageViewCat) {
			mImageView.setOnClickListener(this);
			mImageView.setOnTouchListener(this);
		}

		// Highlights the dot whose index equals the selected gallery position; this relies on
		// setData adding one dot per banner, in banner order.
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				for (int i = 0; i < mLinearLayoutDot.getChildCount(); i++) {

					ImageView mImageView = (ImageView) mLinearLayoutDot
							.getChildAt(i);
					if (position == i) {
						mImageView.setImageResource(R.drawable.selected);
					} else {
						mImageView.setImageResource(R.drawable.unselected);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Hides the first menu item while home is showing; category and product clicks make it
		// visible again.
		if (mMainActivity.mMenu != null)
			mMainActivity.mMenu.getItem(0).setVisible(false);

		if (mMainActivity.mImageViewDrawer != null)
			mMainActivity.mImageViewDrawer.setImageResource(R.drawable.drawer);

		// With a cached response the screen is rendered at once; otherwise it is fetched, and only
		// on this path is the installed version compared with SplashActivity.version.
		if (mJsonObject != null) {
			setData();
		} else {
			if (Model.isNetworkAvailable(mMainActivity)) {
				loadJsonArray(APIs.newhomepageurl);
			} else {
				Model.ShowDialog(mMainActivity);
			}
			try {
				PackageInfo pInfo = mMainActivity.getPackageManager()
						.getPackageInfo(mMainActivity.getPackageName(), 0);
				// versionName is parsed as a double, so a non-numeric name throws into the empty
				// catch, and then no dialog is shown; any difference in value, higher or lower,
				// shows the dialog.
				double version = Double.parseDouble(pInfo.versionName);
				if (version != SplashActivity.version) {
					showUpdateDialog();
				}
			} catch (Exception e) {
			}
		}

		return mViewRoot;
	}

	/**
	 * Finds the dot container that setData fills and sets the two section headings in bold with
	 * the heading typeface.
	 */
	private void setLayout() {

		mLinearLayoutDot = (LinearLayout) mViewRoot
				.findViewById(R.id.id_home_dotlayout);

		((TextView) mViewRoot.findViewById(R.id.id_home_procate))
				.setTypeface(mTypefaceHeading, Typeface.BOLD);
		((TextView) mViewRoot.findViewById(R.id.id_home_seller))
				.setTypeface(mTypefaceHeading, Typeface.BOLD);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each onStart opens an analytics session and onStop ends it; a restart within 2000 ms
		// continues the same session.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Sends a GET with no body; the response is stored in the static cache before setData runs, so
	 * later instances reuse it. Errors are dropped, which leaves the home sections empty until a
	 * later onCreateView fetches again.
	 */
	@Override
	public void loadJsonArray(String url) {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mJsonObject = response;
						setData();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Reads four parts of the cached response: "banner" (gallery images and tiles), "catname" (how
	 * many category rows to build), "banerlist" (images for each row) and "bestseller".
	 */
	@SuppressLint("InflateParams")
	private void setData() {

		int mCatImageCounter = 0;
		JSONArray mJsonArrayBanner = Model.getArray(mJsonObject, "banner"), mJsonArraySeller = Model
				.getArray(mJsonObject, "bestseller");
		JSONArray mJsonArrayCatName = Model.getArray(mJsonObject, "catname");

		JSONObject mJsonObjectCatList = Model.getJsonObject(mJsonObject,
				"banerlist");

		List<String> mListBannerUrl = new ArrayList<String>();

		// Clearing the dots first means a second setData call does not double the indicators.
		mLinearLayoutDot.removeAllViews();

		// Only entries whose ImgType is "banner" or "cat", in any letter case, are used; entries
		// of any other type are skipped.
		for (int i = 0; i < mJsonArrayBanner.length(); i++) {
			JSONObject object = Model.getObject(mJsonArrayBanner, i);
			// The "/" joins ProImgPath and ImgName, so "img/ban" and "a.jpg" become
			// "img/ban/a.jpg".
			String type = Model.getString(object, "ImgType"), imagebase = Model
					.getString(object, "ProImgPath") + "/";
			String image = Model.getString(object, "ImgName");
			if (type.equalsIgnoreCase("banner")) {
				mListBannerUrl.add(imagebase + image);
				// For a url such as "c/shoes/12", split("/") gives ["c", "shoes", "12"], so "12"
				// is stored.
				mListBannerid.add(Model.getString(object, "url").split("/")[2]);
				ImageView dotImageView = new ImageView(mMainActivity);
				dotImageView.setPadding(5, 0, 0, 0);
				// Only the first banner's dot starts as selected, matching the gallery's initial
				// position 0.
				if (mListBannerUrl.size() == 1) {
					dotImageView.setImageResource(R.drawable.selected);
				} else {
					dotImageView.setImageResource(R.drawable.unselected);
				}
				mLinearLayoutDot.addView(dotImageView);

			} else if (type.equalsIgnoreCase("cat")) {

				// Spaces become %20 so that image names containing spaces form a valid URL; the
				// counter moves to the next tile each time.
				mImageViewCat[mCatImageCounter++].setImageUrl(
						(imagebase + image).replace(" ", "%20"),
						mMainActivity.mImageLoader);
				String url = Model.getString(object, "url");
				String[] urlParts = url.split("/");
				// Capitalises segment 1 of the url, so "shoes" becomes "Shoes".
				String catName = urlParts[1].substring(0, 1).toUpperCase() + urlParts[1].substring(1);
				// Appends to the mListCat field, so the id at index n belongs to tile n.
				mListCat.add(urlParts[2]);
			}
		}

		mGallery.setAdapter(new GalleryAdapter(mMainActivity, mListBannerUrl));

		// Reads the gallery's selected position, not the clicked one, and parses that banner's
		// stored id. A positive id resets the listing state and opens a product listing for it;
		// zero or less opens OfferFragment with a fixed category, offer id and index.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				int catid = Integer.parseInt(mListBannerid.get(mGallery
						.getSelectedItemPosition()));
				if (Model.isNetworkAvailable(mMainActivity)) {
					if (catid > 0) {
						// The listing state is reset and initializeList runs before mCatId is set
						// and the fragment is changed, so the new listing starts from page order
						// "0" with no brand filter.
						mMainActivity.isNewCatSelect = true;
						mMainActivity.mListProduct = new ArrayList<>();
						mMainActivity.mBrandId = "0";
						mMainActivity.pageorder = "0";
						mMainActivity.initializeList();

						mMainActivity.mCatId = mListBannerid.get(mGallery
								 .getSelectedItemPosition());
						mMainActivity.changeFragment(new ListingRecyclerFragment(
								mMainActivity, mMainActivity.mCatId, false,
								APIs.productlisturl));
					} else {
						mMainActivity.isComeFromOffer = true;

						mMainActivity.mCurrentCatId = "1";
						mMainActivity.mCurrentOfferID = "70";
						mMainActivity.mCurrentCatIndex = 0;

						mMainActivity
								.changeFragment(new OfferFragment(mMainActivity));
					}
				} else {
					Model.ShowDialog(mMainActivity);
				}
			}
		});

		LinearLayout categoryLayout = (LinearLayout) mViewRoot
				.findViewById(R.id.id_home_category);
		LayoutInflater categoryInflater = (LayoutInflater) mMainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// These locals shadow the fields of the same name; the click listeners below capture this
		// local mListCat, so the category rows and the six tiles index separate lists.
		List<String> mListCat = new ArrayList<String>();
		List<String> mListCatName = new ArrayList<String>();
		// One row is inflated for each "catname" entry; row i takes its images from the
		// "banerlist" key "key" + i, so row 0 reads "key0".
		View[] view = new View[mJsonArrayCatName.length()];
		for (int k = 0; k < view.length; k++) {
			view[k] = categoryInflater.inflate(R.layout.category_row, null);
		}
		int counter = 0;
		for (int i = 0; i < mJsonArrayCatName.length(); i++) {
			JSONArray mJsonArray = Model.getArray(mJsonObjectCatList, "key" + i);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			LinearLayout mLinearLayout = (LinearLayout) view[i]
					.findViewById(R.id.id_cat_lout);
			ImageView imageView = (ImageView) view[i]
					.findViewById(R.id.id_cat_name);
			// Row i gets the drawable named "cat" + (i + 1), so row 0 uses cat1.
			imageView.setBackground(getResources().getDrawable(
					getIDFromString(i + 1)));
			for (int j = 0; j < mJsonArray.length(); j++) {
				JSONObject object = Model.getObject(mJsonArray, j);

				String imagepath = Model.getString(object, "ProImgPath") + "/"
						+ Model.getString(object, "ImgName");

				imagepath = imagepath.replace(" ", "%20");

				View imageLayout = categoryInflater.inflate(R.layout.image, null);

				NetworkImageView mImageView = (NetworkImageView) imageLayout
						.findViewById(R.id.ttttt);
				// A single LayoutParams instance is shared by every image in the row.
				mImageView.setLayoutParams(params);
				mImageView.setImageUrl(imagepath, mMainActivity.mImageLoader);

				// The view id doubles as the index into mListCat
				mImageView.setId(counter++);

				// Both lists grow in the same order as counter, which is not reset between rows:
				// if row 0 has three images they take ids 0 to 2, and the first image of row 1
				// takes id 3 and list entry 3.
				mListCat.add(Model.getString(object, "url").split("/")[2]);
				mListCatName.add(Model.getString(object, "url").split("/")[1]);

				mImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The view id set above is the index into the captured local mListCat.
						int id = v.getId();
						if (Model.isNetworkAvailable(mMainActivity)) {
							mMainActivity.mMenu.getItem(0).setVisible(true);
							mMainActivity.isNewCatSelect = true;
							mMainActivity.mBrandId = "0";
							mMainActivity.pageorder = "0";
							mMainActivity.mCatId = mListCat.get(id);
							mMainActivity.initializeList();
							mMainActivity
									.changeFragment(new ListingRecyclerFragment(
											mMainActivity, 
											mMainActivity.mCatId, false,
											APIs.productlisturl));
						} else {
							Model.ShowDialog(mMainActivity);
						}
					}
				});
				mLinearLayout.addView(mImageView);
			}
			categoryLayout.addView(view[i]);
		}

		mLinearLayoutSellerRow = (LinearLayout) mViewRoot
				.findViewById(R.id.bestsellerrow);

		LayoutInflater sellerInflater = (LayoutInflater) mMainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The best-seller strip is built only when the response has a "bestseller" array.
		if (mJsonArraySeller != null) {

			for (int i = 0; i < mJsonArraySeller.length(); i++) {
				JSONObject obj = Model.getObject(mJsonArraySeller, i);
				View sellerView = sellerInflater.inflate(R.layout.sellerpro_row,
						null);
				// Final so the click listener can capture it; it is passed as a string id to
				// ProductDetailFragment.
				final int promapId = Model.getInt(obj, "prodtmappid");
				NetworkImageView mImageView = (NetworkImageView) sellerView
						.findViewById(R.id.id_home_seller_proimg);

				// The image URL is SplashActivity.imagePath followed directly by proimg, with no
				// separator added here.
				mImageView.setImageUrl(
						SplashActivity.imagePath + Model.getString(obj, "proimg"),
						mMainActivity.mImageLoader);

				TextView mTextViewName = (TextView) sellerView
						.findViewById(R.id.id_home_selleritem_name);
				mTextViewName.setText(Model.getString(obj, "productname"));

				LinearLayout mLinearLayoutMrp = (LinearLayout) sellerView
						.findViewById(R.id.id_home_seller_mrplayout);

				TextView mTextViewMrp = (TextView) sellerView
						.findViewById(R.id.id_home_selleritem_mrp);
				int mrp = Model.getInt(obj, "productMRP");
				// Zero or negative MRP and price values leave the texts from the row layout
				// unchanged.
				if (mrp > 0)
					mTextViewMrp.setText(String.valueOf(mrp));

				TextView mTextViewPrice = (TextView) sellerView
						.findViewById(R.id.id_home_selleritem_price);
				int productprice = Model.getInt(obj, "FinalPrice");
				if (productprice > 0)
					mTextViewPrice.setText(String.valueOf(productprice));

				TextView mTextViewDiscount = (TextView) sellerView
						.findViewById(R.id.id_home_seller_discountt);
				int discount = Model.getInt(obj, "ProDiscount");
				// A positive discount shows it in brackets, for example "(15%)", together with the
				// MRP block; otherwise the whole MRP block is hidden.
				if (discount > 0) {
					mTextViewDiscount.setText("(" + discount + "%)");
					mLinearLayoutMrp.setVisibility(View.VISIBLE);
				} else {
					mLinearLayoutMrp.setVisibility(View.GONE);
				}

				mTextViewName.setTypeface(mTypefaceHeading);
				mTextViewDiscount.setTypeface(mTypefaceHeading);
				mTextViewMrp.setTypeface(mTypefaceHeading);
				mTextViewPrice.setTypeface(mTypefaceHeading);

				mTextViewDiscount.setTextColor(Color.RED);
				// OR-ing in the strike-through flag keeps the flags the view already has.
				mTextViewMrp.setPaintFlags(mTextViewMrp.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);

				mLinearLayoutSellerRow.addView(sellerView);

				sellerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mMainActivity.mMenu.getItem(0).setVisible(true);
						String id = String.valueOf(promapId);
						mMainActivity.changeFragment(new ProductDetailFragment(
								mMainActivity, id, false));
					}
				});
			}
		}

	}

	/**
	 * position must be valid for mListCatId, and for mListBrandId when isPro is false; these are
	 * the lists LoadData built the current adapter from. When isPro is true the activity's
	 * existing brand id stays as it is, and initializeList runs before the ids are written.
	 */
	public void selectClick(int position, boolean isPro) {
		mMainActivity.initializeList();
		if (!isPro)
			mMainActivity.mBrandId = mListBrandId.get(position);
		mMainActivity.mCatId = mListCatId.get(position);

		Model.hideSoftKeyboard(mMainActivity);
		mListViewSearch.setVisibility(View.GONE);
		mMainActivity.isNewCatSelect = true;

		mMainActivity.pageorder = "0";
		mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity,
				mMainActivity.mCatId, false, APIs.searchListingurl));
	}

	/**
	 * These three LoadListener callbacks are empty.
	 */
	@Override
	public void loadJsonArrays(String url) {

	}

	@Override
	public void loadJsonObjects(String url) {

	}

	@Override
	public void loadJsonObject(String url) {

	}

	/**
	 * value is captured when the task is constructed on the UI thread, so doInBackground sends
	 * that query and does not read the box from the worker thread.
	 */
	private class LoadData extends AsyncTask<String, String, String> {

		String value = mEditTextSearch.getText().toString();

		@Override
		protected String doInBackground(String... params) {

			// Posts getval = query and act_mode = "product" as paired parameters.
			String tag[] = { "getval", "act_mode" };

			String values[] = { value, "product" };

			return Model.POST(APIs.search, tag, values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A result that Model.checkData flags, or one shorter than 22 characters, counts as no
			// results: the list is hidden and the home content restored.
			if (Model.checkData(result) || result.length() < 22) {
				mListViewSearch.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
			} else {
				JSONObject object = Model.getObject(result);
				try {
					// Fresh lists are created before parsing so that selectClick indexes the same
					// lists the adapter was built from; an entry that fails to parse or lacks one
					// of the four fields is skipped, so the lists stay the same length.
					mListCatId = new ArrayList<String>();
					mListProName = new ArrayList<String>();
					mListBrandId = new ArrayList<String>();
					mListBrandName = new ArrayList<String>();
					// Each top-level key's value is parsed as its own JSON object, in the order
					// JSONObject's iterator yields the keys. An exception stops parsing but keeps
					// the entries read so far, so the adapter is still built from a shorter list.
					Iterator<String> iter = object.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						JSONObject entry = Model
								.getObject(object.getString(key));
						if (entry == null || !entry.has("id") || !entry.has("name")
								|| !entry.has("brandid") || !entry.has("brandname"))
							continue;
						mListCatId.add(entry.getString("id"));
						mListProName.add(entry.getString("name"));
						mListBrandId.add(entry.getString("brandid"));
						mListBrandName.add(entry.getString("brandname")
								.replace(" ", ""));
					}
				} catch (Exception e) {
				}
				SearchAdapterHome mArrayAdapter = new SearchAdapterHome(
						mMainActivity, HomeFragment.this, mListProName,
						mListBrandName);
				mListViewSearch.setAdapter(mArrayAdapter);

				// The list is shown only if the box still holds more than two characters, not
				// the captured query, which the user may have cleared since.
				if (mEditTextSearch.getText().length() > 2) {
					mListViewSearch.setVisibility(View.VISIBLE);
					mLinearLayout.setVisibility(View.GONE);
				}
				setParam(mArrayAdapter, mListCatId);
			}

		}
	}

	// Sizes the search list so that every row is shown without scrolling
	private void setParam(SearchAdapterHome listAdapter, List<String> product) {
		// Measures row 0 with unspecified bounds and multiplies its height by the row count, which
		// assumes every row has that height: for example, 48 px rows and 5 results give 240 px.
		int totalHeight = 0;
		View listItem = listAdapter.getView(0, null, mListViewSearch);
		listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		totalHeight = listItem.getMeasuredHeight();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.height = product.size() * totalHeight;
		mListViewSearch.setLayoutParams(param);
	}

	/**
	 * Builds a cancelable dialog whose width comes from SplashActivity.getPWidth(75); the update
	 * button opens the store page with ACTION_VIEW but does not dismiss the dialog, while cancel,
	 * back or a tap outside closes it.
	 */
	private void showUpdateDialog() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.width = SplashActivity.getPWidth(75);

		final Dialog updateDialog = new Dialog(mMainActivity);
		updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// requestWindowFeature has to be called before setContentView, which happens further down.
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setCancelable(true);
		updateDialog.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) mMainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.update_dialog, null);

		((TextView) layout.findViewById(R.id.id_update_head))
				.setTypeface(mTypefaceHeading);

		TextView mTextViewUpdate = (TextView) layout
				.findViewById(R.id.id_update_ok);
		TextView mTextViewCancel = (TextView) layout
				.findViewById(R.id.id_update_cancel);

		mTextViewUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.taldalix.royzezapp"));
				startActivity(i);
			}
		});
		mTextViewCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
			}
		});

		layout.setLayoutParams(param);

		updateDialog.setContentView(layout, param);
		updateDialog.show();
	}

	/**
	 * Looks up a drawable named "cat" + i by name at run time through the static activity;
	 * getIdentifier returns 0 when no resource has that name.
	 */
	private static int getIDFromString(int i) {
		return MainActivity.mMainActivity.getResources().getIdentifier(
				"cat" + i, "drawable",
				MainActivity.mMainActivity.getPackageName());
	}

	/**
	 * Returns false so the touch is not consumed and the tile's click still fires after the alpha
	 * change.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id_home_cat1:
			getTouch(event, 0);
			break;
		case R.id.id_home_cat2:
			getTouch(event, 1);
			break;
		case R.id.id_home_cat3:
			getTouch(event, 2);
			break;
		case R.id.id_home_cat4:
			getTouch(event, 3);
			break;
		case R.id.id_home_cat5:
			getTouch(event, 4);
			break;
		case R.id.id_home_cat6:
			getTouch(event, 5);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Dims the tile to 0.8 alpha on press and restores it on release or on movement.
	 */
	private void getTouch(MotionEvent event, int index) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mImageViewCat[index].setAlpha(0.8f);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			mImageViewCat[index].setAlpha(1.0f);
		}
	}

	/**
	 * The check for a network comes before the switch; the search box also uses this listener, but
	 * its id matches no case, so taps on it do nothing here.
	 */
	@Override
	public void onClick(View v) {
		if (Model.isNetworkAvailable(mMainActivity)) {
			switch (v.getId()) {
			case R.id.id_home_cat1:
				setClickCat(0);
				break;
			case R.id.id_home_cat2:
				setClickCat(1);
				break;
			case R.id.id_home_cat3:
				setClickCat(2);
				break;
			case R.id.id_home_cat4:
				setClickCat(3);
				break;
			case R.id.id_home_cat5:
				setClickCat(4);
				break;
			case R.id.id_home_cat6:
				setClickCat(5);
				break;

			default:
				break;
			}
		} else {
			Model.ShowDialog(mMainActivity);
		}
	}

	/**
	 * pos indexes the mListCat field filled from the "cat" entries; a tap before setData has
	 * filled it throws inside the try and is ignored, and any state set before the throw stays
	 * changed.
	 */
	private void setClickCat(int pos) {
		try {
			mMainActivity.mMenu.getItem(0).setVisible(true);
			mMainActivity.isNewCatSelect = true;
			mMainActivity.mBrandId = "0";
			mMainActivity.pageorder = "0";
			mMainActivity.initializeList();
			mMainActivity.mCatId = mListCat.get(pos);
			mMainActivity.changeFragment(new ListingRecyclerFragment(
					mMainActivity, mMainActivity.mCatId, false,
					APIs.productlisturl));
		} catch (Exception e) {
		}
	}
}
