/*
 * Shows a paged product list for the activity's current category and filters, in a grid or
 * single-column RecyclerView, with sort, filter, view-switch and pull-to-refresh controls.
 * Products live in the activity's shared mListProduct, which both adapters read, so switching
 * views never copies data. A first load may fetch category data through loadJsonObject, which then
 * calls loadJsonArray. Later pages come from the adapters' load-more callbacks, which append a
 * null placeholder that the next response or error removes. The flag isDataLoad keeps load-more to
 * one page request at a time, and pid holds the offset sent with the next request.
 */
package com.taldalix.fragment.listing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.adapter.RecycleGridAdapter;
import com.taldalix.fragment.listing.adapter.RecyclerSingleAdapter;
import com.taldalix.fragment.other.FilterFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListingRecyclerFragment extends Fragment implements LoadListener, View.OnClickListener {

	private MainActivity mMainActivity;

	private ProgressBar mProgressBarCenter;
	private SwipeRefreshLayout mSwipeRefreshLayout;   
	private ImageView mButtonGrid,mButtonList;
	private RecyclerView recyclerView;
	private RecycleGridAdapter mAdapterGrid;
	private RecyclerSingleAdapter mAdapterSingle;

	/**
	 * Offset of the next page, kept as a string because it goes straight into the POST parameters;
	 * it starts at "0" and grows by 12 per response.
	 */
	private String pid="0";  
	/**
	 * True while a page request is pending; it starts true so no load-more fires before the first
	 * response, and both the response and error handlers set it back to false.
	 */
	private boolean isDataLoad = true;  
	/**
	 * When true, category responses from loadJsonObject are dropped instead of starting a list
	 * load.
	 */
	private boolean isSimilarCatIDLoad = false;

	private LinearLayout product_sorting, product_filter;
	private LinearLayout mLayoutListingButton;
	private String mListUrl;

	private TextView mTextViewSortBy; 

	/**
	 * Passed on to FilterFragment and used to hide the discount sort option.
	 */
	private boolean isDisCount;

	/**
	 * Distance the header slides up when hidden, taken from the action bar height.
	 */
	private int mToolbarHeight;

	/**
	 * Starts loading only when the shared list is empty; otherwise onCreateView reuses the
	 * products already there. Only whether id is null matters: non-null fetches the category
	 * record first so child ids can be added to mCatId, null loads the list straight away.
	 */
	public ListingRecyclerFragment(MainActivity mMainActivity, String id, boolean isDisCount , String listUrl) {
		this.mMainActivity = mMainActivity;
		this.isDisCount = isDisCount;
		this.mListUrl =  listUrl;

		if(mMainActivity.mListProduct.size() == 0){		
			if(id != null){
				loadJsonObject(APIs.categoryurl + mMainActivity.mCatId + "/format/json/");
				isSimilarCatIDLoad = false;
			}else{
				isSimilarCatIDLoad = true;
				loadJsonArray(listUrl);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMainActivity.mLinearLayoutManager = new LinearLayoutManager(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppController.getInstance().trackEvent("Listing","Listing","Listing Page");
		mMainActivity.MainList(); 

		mMainActivity.lockToggle();

		MainActivity.FRAGMENT = Fragments.FRAGMENT_LISTING;

		View mViewRoot=inflater.inflate(R.layout.layout_recycle_listing,container,false);

		mLayoutListingButton = (LinearLayout) mViewRoot.findViewById(R.id.id_listing_header); 
		product_filter = (LinearLayout) mViewRoot.findViewById(R.id.ListingFilterApplyButton);
		TextView filter = (TextView) mViewRoot.findViewById(R.id.filter);
		filter.setTypeface(HomeFragment.mTypefaceHeading);
		TextView sortby = (TextView) mViewRoot.findViewById(R.id.sortby);
		sortby.setTypeface(HomeFragment.mTypefaceHeading);

		product_filter.setOnClickListener(this);
		// Both touch listeners only change the button's alpha and return false, so the click still
		// reaches onClick.
		product_filter.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					product_filter.setAlpha(1f);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					product_filter.setAlpha(0.8f);
					break;
				}
				return false;
			}
		});

		product_sorting = (LinearLayout) mViewRoot.findViewById(R.id.SortApplyButton);
		mTextViewSortBy = (TextView) mViewRoot.findViewById(R.id.id_listing_sortbyname);
		// mTextViewSortBy must be assigned before this call, since setSortBy changes its
		// visibility.
		mTextViewSortBy.setText(setSortBy());

		product_sorting.setOnClickListener(this);
		product_sorting.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					product_sorting.setAlpha(0.8f);
					break;
				case MotionEvent.ACTION_UP:
					product_sorting.setAlpha(1f);
					break;
				}
				return false;
			}
		});

		mButtonGrid=(ImageView) mViewRoot.findViewById(R.id.button_griding);
		mButtonGrid.setOnClickListener(this);

		mButtonList=(ImageView) mViewRoot.findViewById(R.id.button_listing);
		mButtonList.setOnClickListener(this);

		mSwipeRefreshLayout=(SwipeRefreshLayout) mViewRoot.findViewById(R.id.listing_swipe_refresh);
		mSwipeRefreshLayout.setProgressViewOffset(false,35,50);
		mProgressBarCenter=(ProgressBar) mViewRoot.findViewById(R.id.id_listing_progress);

		recyclerView=(RecyclerView) mViewRoot.findViewById(R.id.listview1);
		recyclerView.setHasFixedSize(true);

		// Read once here; hideViews slides the header up by this amount.
		mToolbarHeight = mMainActivity.getActionBar().getHeight();
		// Scroll callbacks slide the header out of view and back.
		recyclerView.setOnScrollListener(new HidingToolbarOnScroll() {
			@Override
			public void onHide() {
				hideViews();
			}

			@Override
			public void onShow() {
				showViews();
			}
		});
		try{
			recyclerView.setLayoutManager(mMainActivity.mLinearLayoutManager);
		}
		catch(Exception ex){}

		mAdapterGrid= new RecycleGridAdapter(mMainActivity, recyclerView, HomeFragment.mTypefaceHeading);
		mAdapterSingle= new RecyclerSingleAdapter(mMainActivity, recyclerView, HomeFragment.mTypefaceHeading);

		// Grid is the starting mode; the rest of the fragment tells which adapter is shown by
		// whether mButtonList is visible.
		recyclerView.setAdapter(mAdapterGrid);

		// a null entry is the loading placeholder at the end of the list
		mAdapterGrid.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// isDataLoad is set true after the request is queued, so further scroll callbacks
				// are ignored until the response or error clears it.
				if(!isDataLoad){
					mMainActivity.mListProduct.add(null);
					loadJsonArray(mListUrl);
					mAdapterGrid.notifyItemInserted(mMainActivity.mListProduct.size() - 1);
					isDataLoad = true;
				}
			}
		});

		mAdapterSingle.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(!isDataLoad){
					mMainActivity.mListProduct.add(null);
					loadJsonArray(mListUrl);
					mAdapterSingle.notifyItemInserted(mMainActivity.mListProduct.size() - 1);
					isDataLoad = true;
				}
			}
		});


		// The refresh does not reload from the server. After 2 s it sets the shown adapter again
		// over the same list, so the view only redraws and paging goes on through that adapter.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				mSwipeRefreshLayout.setRefreshing(true);

				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
						if(mMainActivity.mListProduct.size() > 0){
							// mButtonList being visible means grid mode is active, since each
							// button offers a switch to the other mode.
							if(mButtonList.getVisibility() == View.VISIBLE){								
								mButtonGrid.setVisibility(View.GONE);
								mButtonList.setVisibility(View.VISIBLE);

								recyclerView.setAdapter(mAdapterGrid);

							}else if(mButtonGrid.getVisibility() == View.VISIBLE){

								mButtonGrid.setVisibility(View.VISIBLE);
								mButtonList.setVisibility(View.GONE);

								recyclerView.setAdapter(mAdapterSingle);
							}
						}
					}
				}, 2000);
			}
		});
		// Returning to a list that already holds products: hide the spinner, block category
		// responses, allow load-more and resume paging from the current count, so 24 products give
		// pid "24".
		if(mMainActivity.mListProduct.size() > 0){
			mProgressBarCenter.setVisibility(View.GONE);
			isSimilarCatIDLoad =true;
			isDataLoad =false;
			pid = String.valueOf(mMainActivity.mListProduct.size());
		}
		// Shows the first action-bar menu item, if the menu exists yet.
		if (mMainActivity.mMenu != null) {
			mMainActivity.mMenu.getItem(0).setVisible(true);
		}
		return mViewRoot;
	}


	private void showViews() {
		mLayoutListingButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
	}

	private void hideViews() {
		mLayoutListingButton.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2));
	}


	/**
	 * load data from server
	 */
	@Override
	public void loadJsonArray(final String listUrl) {
		// Posts the filter form to mListUrl and appends the returned page to the shared list. When
		// Model.checkData returns true the reply is treated as the end of results and a toast says
		// so; in both branches a non-empty list loses its last entry first.
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Request.Method.POST, mListUrl,

				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(!Model.checkData(response)){
					JSONArray mJsonArray=Model.getArray(response);
					if(mJsonArray !=null){
						// This drops the null placeholder added by onLoadMore; on the first page
						// the list is empty, so nothing is removed.
						if(mMainActivity.mListProduct.size() > 0){
							if(mButtonList.getVisibility() == View.VISIBLE){
								mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
								// After removal the size equals the placeholder's old index: a
								// size of 13 removes index 12 and reports 12.
								mAdapterGrid.notifyItemRemoved(mMainActivity.mListProduct.size());
								mAdapterGrid.notifyDataSetChanged();
							}else{
								mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
								mAdapterSingle.notifyItemRemoved(mMainActivity.mListProduct.size());
								mAdapterSingle.notifyDataSetChanged();
							}

						}

						// Each JSON entry becomes one Product; the image field is prefixed with
						// SplashActivity.imagePath to form the full path.
						for(int i=0 ; i < mJsonArray.length() ;i++){
							JSONObject object=Model.getObject(mJsonArray, i);
							Product product=new Product();
							product.setProductImage(SplashActivity.imagePath + Model.getString(object, "image"));
							product.setProductName(Model.getString(object, "ProName"));
							product.setProductPrice(Model.getInt(object, "FinalPrice"));
							product.setProductMrp(Model.getInt(object, "productMRP"));
							product.setProductDiscount(Model.getInt(object, "ProDiscount"));
							product.setProductMapId(Model.getInt(object, "prodtmappid"));
							product.setProductMaxQty(Model.getInt(object, "proQnty"));
							product.setProductRating(Model.getFloat(object, "totalrating"));
							mMainActivity.mListProduct.add(product);
						}

						// setLoaded lets the shown adapter fire onLoadMore again.
						if(mButtonList.getVisibility() == View.VISIBLE){							
							mAdapterGrid.notifyDataSetChanged();
							mAdapterGrid.setLoaded();
						}else{
							mAdapterSingle.notifyDataSetChanged();
							mAdapterSingle.setLoaded();
						}
					}
				}else{
					if(mMainActivity.mListProduct.size() > 0){
						if(mButtonList.getVisibility() == View.VISIBLE){
							mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
							mAdapterGrid.notifyItemRemoved(mMainActivity.mListProduct.size());
							mAdapterGrid.notifyDataSetChanged();
						}else{
							mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
							mAdapterSingle.notifyItemRemoved(mMainActivity.mListProduct.size());
							mAdapterSingle.notifyDataSetChanged();
						}
					}else{
						// With no products at all, an end-of-results reply only hides the spinner.
						mProgressBarCenter.setVisibility(View.GONE);
					}
					Model.ShowToast(mMainActivity, "No more products!");
				}
				if(mProgressBarCenter.getVisibility()==View.VISIBLE){
					mProgressBarCenter.setVisibility(View.GONE);
				}
				// The offset advances by 12 on every response, including an end-of-results reply,
				// so "12" becomes "24".
				int value = Integer.parseInt(pid) + 12;
				pid = "" + value;
				// A response re-enables load-more. The error listener does the same for a failed
				// page, so the next scroll asks for that page again.
				isDataLoad = false;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressBarCenter.setVisibility(View.GONE);
				// A failed page drops its placeholder, as an ended result does.
				if(mMainActivity.mListProduct.size() > 0){
					mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
				}
				// Only the adapter currently shown is notified and re-armed.
				if(mButtonList.getVisibility() == View.VISIBLE){
					mAdapterGrid.notifyDataSetChanged();
					mAdapterGrid.setLoaded();
				}else{
					mAdapterSingle.notifyDataSetChanged();
					mAdapterSingle.setLoaded();
				}
				isDataLoad = false;
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Tags and values are paired by index, so both arrays must keep the same length
				// and order. perpage "12" matches the step added to pid, and proName is always
				// sent as "0".
				Map<String, String> params = new HashMap<String, String>();
				String[] tag = {"proName", "category_id","barand_id", "size", "color", "minprice",
						"maxprice", "mindiscount", "pageorder", "pid" , "perpage" , "feature"};
				String[] value = {"0" , mMainActivity.mCatId , mMainActivity.mBrandId , mMainActivity.mSize,mMainActivity.mColor, mMainActivity.mProMinPrice,
						mMainActivity.mProMaxprice, mMainActivity.mDiscount, mMainActivity.pageorder, pid ,"12",mMainActivity.mFeature};
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	public void loadJsonObject(String CategoryUrl) {
		// Fetches the category record by GET; both its success and error handlers end in
		// loadJsonArray unless isSimilarCatIDLoad is set.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, CategoryUrl, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The response is ignored once sorting or an existing list has set
				// isSimilarCatIDLoad.
				if(!isSimilarCatIDLoad){
					String catId = Model.getString(response,"catId");
					// A literal "null" string counts as a missing value.
					if(catId != null && !catId.equals("null"))
					{
						// Appends the returned ids after a comma, then drops the last character of
						// the result: mCatId "5" with catId "7," gives "5,7," and then "5,7".
						mMainActivity.mCatId = mMainActivity.mCatId + "," + catId;
						mMainActivity.mCatId = mMainActivity.mCatId.substring(0,mMainActivity.mCatId.length() - 1);
					}
					loadJsonArray(mListUrl);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Without the child ids the list loads for mCatId as it is, as for a missing catId.
				if(!isSimilarCatIDLoad){
					loadJsonArray(mListUrl);
				}
			}
		});
		AppController.getInstance().addToRequestQueue(mJsonObjectRequest);
	}

	@Override
	public void loadJsonObjects(String Url) {
	}

	@Override
	public void loadJsonArrays(String Url) {
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ListingFilterApplyButton:
			// The filter screen opens only with network available and receives the current
			// category, isDisCount and list URL.
			if(Model.isNetworkAvailable(mMainActivity)){	
				mMainActivity.changeFragment(new FilterFragment(mMainActivity, mMainActivity.mCatId,true, isDisCount,mListUrl));
				mMainActivity.lockToggle();
			}else{
				Model.ShowDialog(mMainActivity);
			}		
			break;

		case R.id.SortApplyButton:

			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The sort dialog's content spans the full screen width.
			param.width = SplashActivity.mScreenWidth;

			final Dialog sortDialog=new Dialog(mMainActivity);
			sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sortDialog.setCancelable(true);
			sortDialog.setCanceledOnTouchOutside(true);


			LayoutInflater layoutInflater=(LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams") 
			View layout=layoutInflater.inflate(R.layout.sortby_layout, null);

			((TextView)layout.findViewById(R.id.id_sort_head)).setTypeface(HomeFragment.mTypefaceHeading);

			RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.id_sort_radiogroup);

			RadioButton[] radioButtons = new RadioButton[4];

			radioButtons[0] = ((RadioButton) layout.findViewById(R.id.id_sort_highlow));
			radioButtons[1] = ((RadioButton) layout.findViewById(R.id.id_sort_lowhigh));
			radioButtons[2] = ((RadioButton) layout.findViewById(R.id.id_sort_discount));
			// The discount sort option is hidden when isDisCount is set.
			if(isDisCount){
				radioButtons[2].setVisibility(View.GONE);
			}
			radioButtons[3] = ((RadioButton) layout.findViewById(R.id.id_sort_newpro));

			// pageorder "1" to "4" checks the button at index 0 to 3, so "4" checks the
			// newest-products option; "0" checks none.
			if(mMainActivity.pageorder != null){
				int porder = Integer.parseInt(mMainActivity.pageorder);
				if(porder > 0)
				{
					radioButtons[porder - 1].setChecked(true);
				}
			}

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					if(checkedId == R.id.id_sort_highlow){
						// These codes are what getParams sends as pageorder and what setSortBy
						// turns into a label.
						mMainActivity.pageorder ="1";
					}else if(checkedId == R.id.id_sort_lowhigh){
						mMainActivity.pageorder ="2";
					}else if(checkedId == R.id.id_sort_discount){
						mMainActivity.pageorder ="3";
					}else if(checkedId == R.id.id_sort_newpro){
						mMainActivity.pageorder ="4";
					}		

					// Once a sort is picked, a category response still in flight no longer loads
					// this list, and mCatId is reduced to its first entry, dropping ids appended
					// by loadJsonObject.
					isSimilarCatIDLoad =true;
					mMainActivity.mCatId = mMainActivity.mCatId.split(",")[0];
					// The current listing is popped and replaced by a new one over an emptied
					// list, so paging restarts at offset 0 with the new order.
					mMainActivity.mFragmentManager.popBackStack();
					mMainActivity.mListProduct = new ArrayList<>();
					// A non-null id makes the new fragment fetch category data again. It starts
					// from the first id kept by the split above.
					mMainActivity.changeFragment(new ListingRecyclerFragment(mMainActivity, mMainActivity.mCatId, false, mListUrl));
					sortDialog.dismiss();
				}
			});

			layout.setLayoutParams(param);
			sortDialog.setContentView(layout,param);
			sortDialog.show();

			break;

		case R.id.button_griding:
			// Switching does nothing until products exist; showViews brings the header back in
			// case scrolling had hidden it.
			if(mMainActivity.mListProduct.size() > 0){
				showViews();
				mButtonGrid.setVisibility(View.GONE);
				mButtonList.setVisibility(View.VISIBLE);
				mAdapterGrid.notifyDataSetChanged();
				recyclerView.setAdapter(mAdapterGrid);
			}
			break;

		case R.id.button_listing:
			if(mMainActivity.mListProduct.size() > 0){
				showViews();
				mButtonGrid.setVisibility(View.VISIBLE);
				mButtonList.setVisibility(View.GONE);
				mAdapterSingle.notifyDataSetChanged();
				recyclerView.setAdapter(mAdapterSingle);
			}
			break;
		}
	}

	private String setSortBy()
	{
		// Maps pageorder to the header label. "0" gives an empty label and leaves visibility as
		// the layout set it, while any value other than "0" to "3" shows "New".
		String label= "";
		if(mMainActivity.pageorder.equalsIgnoreCase("0"))
		{
			label= "";
		}
		else if(mMainActivity.pageorder.equalsIgnoreCase("1"))
		{
			mTextViewSortBy.setVisibility(View.VISIBLE);
			label = "Price High to Low";
		}
		else if(mMainActivity.pageorder.equalsIgnoreCase("2"))
		{
			mTextViewSortBy.setVisibility(View.VISIBLE);
			label = "Price Low to High";
		}
		else if(mMainActivity.pageorder.equalsIgnoreCase("3"))
		{
			mTextViewSortBy.setVisibility(View.VISIBLE);
			label = "Discount";
		}
		else
		{
			mTextViewSortBy.setVisibility(View.VISIBLE);
			label = "New";
		}

		return label;
	}

}
