/*
 * Shows a paged product search result in a RecyclerView that switches between a grid adapter and a
 * single-column adapter, both reading the activity's shared mListProduct list. The constructor
 * starts loading only when that list is empty. With a category id it first fetches related
 * category ids through loadJsonObject, whose callbacks then call loadJsonArray; without one it
 * calls loadJsonArray directly. loadJsonArray posts the filter and sort values held on
 * MainActivity plus the page offset pid, appends the parsed products and advances pid by 12.
 * Scrolling to the end fires the adapters' load-more listeners, guarded by isDataLoad, while
 * choosing a sort replaces this fragment with a fresh one.
 */
package com.taldalix.fragment.searching;

import android.app.Dialog;
import android.app.Fragment;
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
import com.taldalix.fragment.listing.HidingToolbarOnScroll;
import com.taldalix.fragment.listing.OnLoadMoreListener;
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

/**
 * Implements LoadListener so the constructor and the load-more listeners can call the two load
 * methods, and handles clicks for the filter, sort, grid and list buttons itself.
 */
public class SearchingRecycleList extends Fragment implements LoadListener, View.OnClickListener {
    private MainActivity mMainActivity;
    private ImageView mButtonGrid;
    private ImageView mButtonList;
    private LinearLayout product_filter, product_sorting;
    private ProgressBar mProgressBarCenter;
    private boolean isDataLoad = true;
    /**
     * Offset sent as the pid form field. It starts at "0" and grows by 12 after each response
     * handled by loadJsonArray. It is set to the current list size when the view is rebuilt over
     * existing products.
     */
    private String pid = "0";
    private TextView mTextViewSortBy;
    /**
     * When true, a category-expansion response or error is ignored, so no related ids are appended
     * and no extra array load starts.
     */
    private boolean isSimilarCatIDLoad = false;
    /**
     * Endpoint for every product page request. It is also handed to the filter fragment and to the
     * replacement fragment created after sorting.
     */
    private String mListUrl;
    private LinearLayout mLayoutListingButton;
    /**
     * Distance the header row slides up when hidden, read from the action bar height in
     * onCreateView.
     */
    private int mToolbarHeight;


    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView recyclerView;
    /**
     * Both adapters render the same activity list. Which one is attached is tracked only by button
     * visibility: mButtonList visible means the grid adapter is showing, mButtonGrid visible means
     * the single adapter is.
     */
    private RecycleGridAdapter mAdapterGrid;
    private RecyclerSingleAdapter mAdapterSingle;


    /**
     * Hides the search box and shows the home icon. Menu items 0 to 4 are made visible except
     * index 3, so the activity menu must hold at least five items.
     */
    public SearchingRecycleList(MainActivity mainActivity, String id, boolean isDisCount, String listUrl) {
        mMainActivity = mainActivity;
        mMainActivity.mEditTextSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewHome.setVisibility(View.VISIBLE);

        for (int j = 0; j < 5; j++) {
            if (j == 3) {
                mMainActivity.mMenu.getItem(j).setVisible(false);
            } else
                mMainActivity.mMenu.getItem(j).setVisible(true);
        }
        mListUrl = listUrl;

        // A fragment rebuilt over existing products reuses them instead of reloading, and
        // onCreateView then prepares paging from their count.
        if (mMainActivity.mListProduct.size() == 0) {
            // The flag is set false so the expansion callbacks act. It is assigned after the
            // request is queued, which works because Volley delivers the response asynchronously,
            // after this constructor returns.
            if (id != null) {
                loadJsonObject(APIs.categoryurl + mMainActivity.mCatId + "/format/json/");
                isSimilarCatIDLoad = false;
            } else {
                // Setting the flag true here means no expansion callback can start a second load
                // alongside this one.
                isSimilarCatIDLoad = true;
                loadJsonArray(mListUrl);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the activity a fresh LinearLayoutManager; onCreateView attaches whatever manager
        // the activity holds at that moment.
        mMainActivity.mLinearLayoutManager = new LinearLayoutManager(getActivity());
    }


    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance().trackEvent("Listing", "Listing", "Listing Page");

        mMainActivity.MainList();
        mMainActivity.lockToggle();

        mMainActivity.FRAGMENT = Fragments.FRAGMENT_SEARCH;
        View mViewRoot = inflater.inflate(R.layout.layout_recycle_listing, container, false);
        mLayoutListingButton = (LinearLayout) mViewRoot.findViewById(R.id.id_listing_header);
        product_filter = (LinearLayout) mViewRoot.findViewById(R.id.ListingFilterApplyButton);
        TextView filter = (TextView) mViewRoot.findViewById(R.id.filter);
        filter.setTypeface(HomeFragment.mTypefaceHeading);
        TextView sortby = (TextView) mViewRoot.findViewById(R.id.sortby);
        sortby.setTypeface(HomeFragment.mTypefaceHeading);
        product_filter.setOnClickListener(this);
        // Touch feedback only changes the button's alpha. Returning false passes the event on, so
        // the click listener still fires.
        product_filter.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                        product_filter.setAlpha((float) 1.0);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        product_filter.setAlpha((float) 0.8);
                        break;
                }
                return false;
            }
        });
        product_sorting = (LinearLayout) mViewRoot.findViewById(R.id.SortApplyButton);
        mTextViewSortBy = (TextView) mViewRoot.findViewById(R.id.id_listing_sortbyname);
        // setSortBy changes mTextViewSortBy's visibility, so it must run after the view is looked
        // up on the line above.
        mTextViewSortBy.setText(setSortBy());
        product_sorting.setOnClickListener(this);
        // Dims the sort button to 0.8 while pressed and restores full alpha on release, again
        // returning false so the click still goes through.
        product_sorting.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        product_sorting.setAlpha((float) 0.8);
                        break;
                    case MotionEvent.ACTION_UP:
                        product_sorting.setAlpha((float) 1.0);

                        break;
                }
                return false;
            }
        });

        mButtonGrid = (ImageView) mViewRoot.findViewById(R.id.button_griding);
        mButtonGrid.setOnClickListener(this);
        mButtonList = (ImageView) mViewRoot.findViewById(R.id.button_listing);
        mButtonList.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewRoot.findViewById(R.id.listing_swipe_refresh);

        mProgressBarCenter = (ProgressBar) mViewRoot.findViewById(R.id.id_listing_progress);

        recyclerView = (RecyclerView) mViewRoot.findViewById(R.id.listview1);

        // Read once while the view is built. If the action bar has not been laid out yet this is
        // 0, and hiding then moves the header by nothing.
        mToolbarHeight = mMainActivity.getActionBar().getHeight();

        // HidingToolbarOnScroll decides when onHide and onShow are called; here they only slide
        // the header row.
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


        // Any exception from attaching the activity's shared layout manager is swallowed. A
        // LinearLayoutManager can serve only one RecyclerView at a time, which is one way this
        // call can throw.
        try {
            recyclerView.setLayoutManager(mMainActivity.mLinearLayoutManager);
        } catch (Exception ignored) {
        }

        mAdapterGrid = new RecycleGridAdapter(mMainActivity, recyclerView, HomeFragment.mTypefaceHeading);
        mAdapterSingle = new RecyclerSingleAdapter(mMainActivity, recyclerView, HomeFragment.mTypefaceHeading);

        // The grid adapter is the one attached at start.
        recyclerView.setAdapter(mAdapterGrid);

        // Load more listener for grid
        mAdapterGrid.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // isDataLoad keeps duplicate page requests out while one is in flight. It starts
                // true and is only cleared after a response or an error, or in onCreateView when
                // products already exist.
                if (!isDataLoad) {
                    // A null entry is appended as a loading row. The response and error handlers
                    // remove the last entry before adding products or giving up.
                    mMainActivity.mListProduct.add(null);
                    mAdapterGrid.notifyItemInserted(mMainActivity.mListProduct.size() - 1);
                    loadJsonArray(mListUrl);
                    // The flag is set after the request is queued. Since delivery is asynchronous,
                    // the response cannot clear it before this line runs.
                    isDataLoad = true;
                }
            }
        });

        //Load more listener for list
        mAdapterSingle.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (!isDataLoad) {
                    // placeholder row for the loading indicator
                    mMainActivity.mListProduct.add(null);
                    mAdapterSingle.notifyItemInserted(mMainActivity.mListProduct.size() - 1);

                    //more product load
                    loadJsonArray(mListUrl);
                    isDataLoad = true;
                }
            }

        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh does not fetch anything. After 2 seconds it only re-attaches the adapter
                // for the current view mode, with its load-more listener, so the rows are rebound.
                mSwipeRefreshLayout.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Nothing happens on an empty list. The visibility lines restate the
                        // current mode, so only reattaching the matching adapter has an effect.
                        if (mMainActivity.mListProduct.size() > 0) {
                            if (mButtonList.getVisibility() == View.VISIBLE) {
                                mButtonGrid.setVisibility(View.GONE);
                                mButtonList.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(mAdapterGrid);
                            } else if (mButtonGrid.getVisibility() == View.VISIBLE) {
                                mButtonGrid.setVisibility(View.VISIBLE);
                                mButtonList.setVisibility(View.GONE);
                                recyclerView.setAdapter(mAdapterSingle);
                            }
                        }

                    }
                }, 2000);
            }
        });

        // Reached when the fragment is rebuilt over products loaded earlier. The spinner is
        // hidden, category expansion is blocked and paging is enabled. pid continues from the
        // count, e.g. 24 products give pid "24".
        if (mMainActivity.mListProduct.size() > 0) {
            mProgressBarCenter.setVisibility(View.GONE);
            isSimilarCatIDLoad = true;
            isDataLoad = false;
            pid = String.valueOf(mMainActivity.mListProduct.size());
        }
        return mViewRoot;
    }

    /**
     * Slides the header row back to its resting position with a decelerating animation.
     */
    private void showViews() {
        mLayoutListingButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Slides the header row up by the stored action bar height with an accelerating animation.
     */
    private void hideViews() {
        mLayoutListingButton.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Posts one page request to mListUrl; every call in this fragment passes that same value as
     * url. The form fields come from getParams below, which Volley reads when it builds the
     * request body. They therefore use the pid and activity filters current at that time.
     */
    @Override
    public void loadJsonArray(String url) {
        RequestQueue rq = AppController.getInstance().getRequestQueue();

        StringRequest postReq = new StringRequest(Request.Method.POST,
                mListUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Model.checkData returning true is treated as the end of the data.
                        // Otherwise the body is parsed as a JSON array, and a null array skips
                        // straight to the shared tail below.
                        if (!Model.checkData(response)) {
                            JSONArray mJsonArray = Model.getArray(response);
                            if (mJsonArray != null) {
                                // A non-empty list here ends with the null loading row added by a
                                // load-more listener, so that entry is removed first. On the first
                                // page the list is still empty and nothing is removed.
                                if (mMainActivity.mListProduct.size() > 0) {
                                    if (mButtonList.getVisibility() == View.VISIBLE) {
                                        mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                        // notifyItemRemoved gets the size after removal, which is
                                        // the old index of the loading row. With 13 entries the
                                        // row sat at index 12, and 12 is reported.
                                        mAdapterGrid.notifyItemRemoved(mMainActivity.mListProduct.size());
                                        mAdapterGrid.notifyDataSetChanged();

                                    } else {
                                        mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                        mAdapterSingle.notifyItemRemoved(mMainActivity.mListProduct.size());
                                    }
                                }

                                // Each array element becomes one Product. The image value is
                                // prefixed with SplashActivity.imagePath, and the other fields are
                                // read by key through the Model helpers.
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject object = Model.getObject(mJsonArray, i);
                                    Product product = new Product();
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
                                // Only the adapter currently attached is refreshed and has
                                // setLoaded called.
                                if (mButtonList.getVisibility() == View.VISIBLE) {
                                    mAdapterGrid.notifyDataSetChanged();
                                    mAdapterGrid.setLoaded();
                                } else {
                                    mAdapterSingle.notifyDataSetChanged();
                                    mAdapterSingle.setLoaded();
                                }
                            }

                        } else {
                            // The loading row is removed as in the success path. If the list is
                            // empty, the first page found nothing and only the spinner is hidden.
                            Model.ShowToast(mMainActivity, "No more products!");
                            if (mMainActivity.mListProduct.size() > 0) {
                                if (mButtonList.getVisibility() == View.VISIBLE) {
                                    mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                    mAdapterGrid.notifyItemRemoved(mMainActivity.mListProduct.size());
                                    mAdapterGrid.notifyDataSetChanged();

                                } else {
                                    mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                    mAdapterSingle.notifyItemRemoved(mMainActivity.mListProduct.size());
                                }
                            } else
                                mProgressBarCenter.setVisibility(View.GONE);
                        }

                        if (mProgressBarCenter.getVisibility() == View.VISIBLE) {
                            mProgressBarCenter.setVisibility(View.GONE);
                        }
                        // pid moves on by the page size after every response that reaches here,
                        // including the no-more-products case, e.g. "12" becomes "24". Clearing
                        // isDataLoad last re-arms the load-more listeners.
                        int value = Integer.parseInt(pid) + 12;
                        pid = value + "";
                        isDataLoad = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error is reported the same way as the end of the
                        // data. pid is left unchanged and paging is re-armed, so further scrolling
                        // asks for the same page again.
                        Model.ShowToast(mMainActivity, "No more products!");
                        if (mMainActivity.mListProduct.size() > 0) {
                            if (mButtonList.getVisibility() == View.VISIBLE) {
                                mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                mAdapterGrid.notifyItemRemoved(mMainActivity.mListProduct.size());
                                mAdapterGrid.notifyDataSetChanged();
                                // Unlike the no-more-products branch of the success handler, this
                                // path also calls setLoaded on the attached adapter.
                                mAdapterGrid.setLoaded();
                            } else {
                                mMainActivity.mListProduct.remove(mMainActivity.mListProduct.size() - 1);
                                mAdapterSingle.notifyItemRemoved(mMainActivity.mListProduct.size());
                                mAdapterSingle.setLoaded();
                            }
                        } else
                            mProgressBarCenter.setVisibility(View.GONE);
                        isDataLoad = false;
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // tag and value are parallel arrays of twelve entries, and tag i is sent with
                // value i. proName is always "0", and perpage is "12", matching the step added to
                // pid after each response.
                String tag[] = {"proName", "category_id", "barand_id",
                        "size", "color", "minprice",
                        "maxprice", "mindiscount", "pageorder",
                        "pid", "perpage", "feature"};
                String value[] = {"0", mMainActivity.mCatId, mMainActivity.mBrandId,
                        mMainActivity.mSize, mMainActivity.mColor, mMainActivity.mProMinPrice,
                        mMainActivity.mProMaxprice, mMainActivity.mDiscount, mMainActivity.pageorder,
                        pid, "12", mMainActivity.mFeature};
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }

        };
        rq.add(postReq);
    }

    /**
     * Fetches the category record at url with GET. While isSimilarCatIDLoad is false, it appends
     * the returned catId to the activity's category id and then loads the product list.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void loadJsonObject(String url) {
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // This runs only while isSimilarCatIDLoad is false, so the
                                // category expansion and the array load that follows happen once
                                // per fragment instance.
                                if (!isSimilarCatIDLoad) {
                                    String catid = Model.getString(response, "catId");
                                    // The literal text "null" is treated the same as a missing id,
                                    // and the category id is left as it was.
                                    if (catid != null && !catid.equals("null")) {
                                        mMainActivity.mCatId = mMainActivity.mCatId + "," + catid;
                                        // The last character of the joined string is dropped,
                                        // which removes a trailing separator when catId ends in
                                        // one: "5" joined with "7,8," gives "5,7,8," and then
                                        // "5,7,8".
                                        mMainActivity.mCatId = mMainActivity.mCatId.substring(0, mMainActivity.mCatId.length() - 1);
                                    }
                                    /**
                                     * Load Sub Json Array
                                     */
                                    loadJsonArray(mListUrl);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without the related ids the list is still loaded for the category itself.
                        if (!isSimilarCatIDLoad)
                            loadJsonArray(mListUrl);
                    }
                });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * The two remaining LoadListener methods have empty bodies here and do nothing when called.
     */
    @Override
    public void loadJsonObjects(String url) {

    }

    @Override
    public void loadJsonArrays(String url) {

    }

    /**
     * Dispatches on view id for the four views registered in onCreateView. Any other id falls
     * through the switch with no effect.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ListingFilterApplyButton:
                // Without a network only Model.ShowDialog is shown, and the filter screen is not
                // opened.
                if (Model.isNetworkAvailable(mMainActivity)) {
                    mMainActivity.changeFragment(new FilterFragment(mMainActivity, mMainActivity.mCatId, false, false, mListUrl));
                    mMainActivity.lockToggle();
                } else
                    Model.ShowDialog(mMainActivity);
                break;

            case R.id.SortApplyButton:

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.width = SplashActivity.getPWidth(83.33);

                final Dialog sortDialog = new Dialog(mMainActivity);
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sortDialog.setCancelable(true);
                sortDialog.setCanceledOnTouchOutside(true);
                View layout = ((LayoutInflater) mMainActivity.getSystemService(mMainActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sortby_layout, null);

                TextView head = (TextView) layout.findViewById(R.id.id_sort_head);
                head.setTypeface(HomeFragment.mTypefaceHeading);
                RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.id_sort_radiogroup);

                RadioButton radioButton[] = new RadioButton[]{(RadioButton) layout.findViewById(R.id.id_sort_highlow), (RadioButton) layout.findViewById(R.id.id_sort_lowhigh),
                        (RadioButton) layout.findViewById(R.id.id_sort_discount), (RadioButton) layout.findViewById(R.id.id_sort_newpro)};

                // A pageorder of "1" to "4" checks the button at index 0 to 3. "0" leaves none
                // checked.
                if (mMainActivity.pageorder != null) {
                    int porder = Integer.parseInt(mMainActivity.pageorder);
                    if (porder > 0) {
                        radioButton[porder - 1].setChecked(true);
                    }
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Each radio id maps to the pageorder value read by setSortBy and
                        // getParams: 1 price high to low, 2 low to high, 3 discount, 4 new.
                        if (checkedId == R.id.id_sort_highlow)
                            mMainActivity.pageorder = "1";
                        else if (checkedId == R.id.id_sort_lowhigh)
                            mMainActivity.pageorder = "2";
                        else if (checkedId == R.id.id_sort_discount)
                            mMainActivity.pageorder = "3";
                        else if (checkedId == R.id.id_sort_newpro) {
                            mMainActivity.pageorder = "4";
                        }

                        // Setting this blocks a category-expansion response still pending from
                        // appending ids once a sort is chosen.
                        isSimilarCatIDLoad = true;
                        // The category id is cut back to its first entry only when a sort is
                        // chosen, so a cancelled dialog leaves this list's ids whole. The
                        // reloaded fragment then expands it again instead of adding the related
                        // ids a second time.
                        mMainActivity.mCatId = mMainActivity.mCatId.split(",")[0];

                        // The current fragment is popped and the shared list replaced before the
                        // new fragment is built. Its constructor then sees size 0 and starts
                        // loading with the new order.
                        mMainActivity.mFragmentManager.popBackStack();
                        mMainActivity.mListProduct = new ArrayList<>();
                        mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity, mMainActivity.mCatId, false, mListUrl));
                        sortDialog.dismiss();
                    }
                });
                layout.setLayoutParams(param);
                sortDialog.setContentView(layout, param);
                sortDialog.show();
                break;

            case R.id.button_griding:
                // Switching modes does nothing on an empty list. Otherwise the button for the
                // other mode becomes visible and the grid adapter is refreshed and attached.
                if (mMainActivity.mListProduct.size() > 0) {
                    mButtonGrid.setVisibility(View.GONE);
                    mButtonList.setVisibility(View.VISIBLE);

                    mAdapterGrid.notifyDataSetChanged();
                    recyclerView.setAdapter(mAdapterGrid);
                }
                break;

            case R.id.button_listing:
                if (mMainActivity.mListProduct.size() > 0) {
                    mButtonGrid.setVisibility(View.VISIBLE);
                    mButtonList.setVisibility(View.GONE);

                    mAdapterSingle.notifyDataSetChanged();
                    recyclerView.setAdapter(mAdapterSingle);
                }
                break;
        }
    }

    /**
     * Returns the label for the activity's pageorder and makes the label view visible for any
     * value other than "0". Every value besides "0" to "3" is labelled New.
     */
    private String setSortBy() {
        String label;
        if (mMainActivity.pageorder.equalsIgnoreCase("0"))
            label = "";
        else if (mMainActivity.pageorder.equalsIgnoreCase("1")) {
            mTextViewSortBy.setVisibility(View.VISIBLE);
            label = "Price High to Low";
        } else if (mMainActivity.pageorder.equalsIgnoreCase("2")) {
            mTextViewSortBy.setVisibility(View.VISIBLE);
            label = "Price Low to High";
        } else if (mMainActivity.pageorder.equalsIgnoreCase("3")) {
            mTextViewSortBy.setVisibility(View.VISIBLE);
            label = "Discount";
        } else {
            mTextViewSortBy.setVisibility(View.VISIBLE);
            label = "New";
        }
        return label;
    }


}
