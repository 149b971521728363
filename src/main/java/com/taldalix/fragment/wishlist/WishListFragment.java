/*
 * Shows the signed-in user's wish list in a grid. onCreateView wires the views, then, when the
 * network is up, queues a Volley request for the wish list URL plus the user's registration id;
 * otherwise it shows a dialog. A successful response builds a fresh Product list in setData,
 * updates the item count in the heading and sets a new WishListAdapter, which is given this
 * fragment; a failed request shows the empty panel. setList removes one product by position and
 * rebuilds the adapter. The constructor locks the activity toggle, and the continue-shopping
 * button unlocks it and switches to HomeFragment.
 */
package com.taldalix.fragment.wishlist;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.wishlist.adapter.WishListAdapter;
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

public class WishListFragment extends Fragment implements LoadListener {

    /**
     * Null until the first response arrives; created anew on each response.
     */
    private List<Product> mListProducts;

    private TextView mTextViewHeading;

    private Button mButtonContShop;

    private ProgressBar mProgressBar;

    private LinearLayout mLinearLayoutEmpty;

    private WishListAdapter mWishListAdapter;

    private GridView mGridView;

    private MainActivity mMainActivity;

    public WishListFragment(MainActivity mMainActivity) {

        this.mMainActivity = mMainActivity;
        // Locked while this fragment is in use; the continue-shopping click calls unlockToggle.
        this.mMainActivity.lockToggle();
    }

    @SuppressLint("SetTextI18n")
    public void setList(int position) {
        // Removes by index, so position must be valid and a response must already have filled the
        // list.
        this.mListProducts.remove(position);

        // Set before the empty check, so removing the last item ends with the no-items heading
        // from below.
        mTextViewHeading.setText("Wish List (" + mListProducts.size() + " items)");


        // A new adapter is created and set rather than refreshing the existing one.
        mWishListAdapter = new WishListAdapter(mMainActivity, WishListFragment.this, mListProducts, HomeFragment.mTypefaceHeading);
        mGridView.setAdapter(mWishListAdapter);

        if (mListProducts.size() == 0) {
            mLinearLayoutEmpty.setVisibility(View.VISIBLE);
            mTextViewHeading.setText("Wish List (no items)");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mViewRoot = inflater.inflate(R.layout.wishlist_fragment, container, false);

        AppController.getInstance().trackEvent("WishList", "WishList", "WishList Page");

        // Records this screen in the activity's static current-fragment field.
        MainActivity.FRAGMENT = Fragments.FRAGMENT_WISHLIST;

        mTextViewHeading = (TextView) mViewRoot.findViewById(R.id.WishHeadingTextView);
        mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);

        mLinearLayoutEmpty = (LinearLayout) mViewRoot.findViewById(R.id.WishEmpty);

        TextView mTextViewMessage = (TextView) mViewRoot.findViewById(R.id.WishMessage);
        mTextViewMessage.setTypeface(HomeFragment.mTypefaceHeading);

        mButtonContShop = (Button) mViewRoot.findViewById(R.id.WIshContShopingButton);
        mButtonContShop.setTypeface(HomeFragment.mTypefaceHeading);

        mButtonContShop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dims the button while pressed and restores it on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mButtonContShop.setAlpha(0.8f);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    mButtonContShop.setAlpha(1f);

                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        // Looked up before the request is queued, so the response callbacks find them set.
        mGridView = (GridView) mViewRoot.findViewById(R.id.wishListLayout);
        mProgressBar = (ProgressBar) mViewRoot.findViewById(R.id.WishProgressBar);

        mButtonContShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // POP_BACK_STACK_INCLUSIVE clears the whole back stack before Home is shown.
                mMainActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                mMainActivity.changeFragment(new HomeFragment());
                mMainActivity.unlockToggle();
            }
        });

        if (Model.isNetworkAvailable(mMainActivity)) {
            loadJsonArray(APIs.wishlisturl + MainActivity.mUserRegId);
        } else {
            Model.ShowDialog(mMainActivity);
        }
        return mViewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flurry resumes the same session if a new start comes within 2000 ms of the previous
        // session ending.
        FlurryAgent.setContinueSessionMillis(2000L);
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void loadJsonArray(String pUrl) {

        JsonArrayRequest wishListRequest = new JsonArrayRequest(pUrl, new Response.Listener<JSONArray>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray pJsonArray) {

                // The list must exist before setData adds to it; a fresh list keeps repeat
                // responses from stacking up products.
                mListProducts = new ArrayList<>();

                setData(pJsonArray);
            }
        }, new Response.ErrorListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onErrorResponse(VolleyError pVolleyError) {

                mProgressBar.setVisibility(View.GONE);
                mLinearLayoutEmpty.setVisibility(View.VISIBLE);

                mTextViewHeading.setText("Wish List (no item)");
            }
        });

        AppController.getInstance().addToRequestQueue(wishListRequest);
    }

    @SuppressLint("SetTextI18n")
    private void setData(JSONArray pJsonArray) {
        // For a null array the empty state is set here, and the try block below then shows the
        // same empty state.
        if (pJsonArray != null) {

            for (int i = 0; i < pJsonArray.length(); i++) {

                Product product = new Product();

                product.setProductName(Model.getString(Model.getObject(pJsonArray, i), "ProName"));
                product.setProductPrice(Model.getInt(Model.getObject(pJsonArray, i), "FinalPrice"));
                product.setProductImage(SplashActivity.imagePath + Model.getString(Model.getObject(pJsonArray, i), "ProImgPath"));

                product.setProWishId(Model.getInt(Model.getObject(pJsonArray, i), "WishlistID"));
                product.setProductID(Model.getInt(Model.getObject(pJsonArray, i), "prodtmappid"));

                // A rating above zero sets the average as val divided by votes in floating point;
                // val 9 and votes 2 give 4.5.
                JSONObject obj = Model.getJsonObject(Model.getObject(pJsonArray, i), "rating");

                int rating = Model.getInt(obj, "rating");
                float value = Model.getInt(obj, "val");
                float votes = Model.getInt(obj, "votes");

                if (rating > 0) {
                    product.setProductRating(value / votes);
                } else {
                    product.setProductRating(0F);
                }

                mListProducts.add(product);
            }
        } else {

            mProgressBar.setVisibility(View.GONE);
            mLinearLayoutEmpty.setVisibility(View.VISIBLE);
            mTextViewHeading.setText("Wish List (no item)");
        }
        // Any exception thrown while updating the views is caught and ignored.
        try {
            mGridView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            if (mListProducts.size() == 0) {
                mLinearLayoutEmpty.setVisibility(View.VISIBLE);
                mTextViewHeading.setText("Wish List (no item)");

            } else {
                // One product gives "Wish List (1 item)" and three give "Wish List (3 items)".
                if (mListProducts.size() == 1) {
                    mTextViewHeading.setText("Wish List (" + mListProducts.size() + " item)");
                } else {
                    mTextViewHeading.setText("Wish List (" + mListProducts.size() + " items)");
                }
                mWishListAdapter = new WishListAdapter(mMainActivity, WishListFragment.this, mListProducts, HomeFragment.mTypefaceHeading);
                mGridView.setAdapter(mWishListAdapter);
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Left empty; this fragment loads data only through loadJsonArray.
     */
    @Override
    public void loadJsonObject(String url) {

    }

    @Override
    public void loadJsonObjects(String url) {

    }

    @Override
    public void loadJsonArrays(String pUrl) {

    }
}
