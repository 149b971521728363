/*
 * Shows offer banners grouped under category tabs, and opens a filtered product listing when a
 * banner is tapped. onCreateView prepares a non-cancelable progress dialog and fetches one JSON
 * object. Its "catname" array becomes a row of tab TextViews, and its "banerlist" string is parsed
 * into an object whose "key<index>" arrays hold each tab's banners. Tab 0 starts selected with its
 * banners loaded; tapping a tab restyles all tabs and reloads the banners for that index. Tapping
 * a banner runs its url through getCatid, which fills MainActivity filter fields and shared
 * preferences, then switches to a ListingRecyclerFragment for that category.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: This banner Fragment show the banners of offers ...
 *
 */
public class WinterFragment extends Fragment implements View.OnClickListener, LoadListener {
    private MainActivity mMainActivity;
    private LinearLayout mLinearLayoutCategory, mLinearLayoutBanner;
    /**
     * Shown when the request starts and dismissed in both the success and error callbacks.
     */
    private ProgressDialog mProgressDialog;

    /**
     * @param mMainActivity
     *            instance of MainActivity
     */
    public WinterFragment(MainActivity mMainActivity) {
        this.mMainActivity = mMainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mViewRoot = inflater.inflate(R.layout.layout_winter, container, false);
        MainActivity.FRAGMENT = Fragments.FRAGMENT_OFFER;
        mLinearLayoutCategory = (LinearLayout) mViewRoot.findViewById(R.id.id_discat_lout);
        mLinearLayoutBanner = (LinearLayout) mViewRoot.findViewById(R.id.id_winter_lout);

        mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        // Not cancelable by back or an outside touch, so the screen stays blocked until the
        // response or error arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Called after the dialog is built because loadJsonObject shows it before sending the
        // request.
        loadJsonObject(APIs.winterimgurl);

        return mViewRoot;
    }

    @Override
    public void loadJsonObject(String url) {
        mProgressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    JSONArray mJsonArrayCat = Model.getArray(response, "catname");
                    // "banerlist" holds a JSON string, not a nested object, so it is parsed here;
                    // the click listeners capture the result to look up "key<index>" later.
                    final JSONObject object = Model.getObject(Model.getString(response, "banerlist"));
                    for (int i = 0; i < mJsonArrayCat.length(); i++) {
                        final JSONObject mJsonObject = Model.getObject(mJsonArrayCat, i);
                        LayoutInflater layoutInflater = (LayoutInflater) mMainActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView = layoutInflater.inflate(R.layout.textview_row, null);
                        TextView mTextView = (TextView) rowView.findViewById(R.id.id_category_name);
                        mTextView.setText(Model.FirstLetterCapital(Model.getString(
                                mJsonObject, "Catnme")));
                        // Category tabs use their position as view id
                        mTextView.setId(i);
                        // The first tab starts highlighted, to match the "key0" banners loaded
                        // after the loop.
                        if (i == 0) {
                            mTextView.setTextColor(getResources().getColor(R.color.white));
                            mTextView.setBackgroundResource(R.drawable.black_rect);
                            
                        }
                        // A final copy of i lets each click listener remember its own tab index.
                        final int catIndex = i;
                        mTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mLinearLayoutBanner.removeAllViews();
                                // Relies on tab ids equalling positions 0..n-1 and finds each tab
                                // through the activity. For example, tapping id 2 of four tabs
                                // makes tab 2 white on black and tabs 0, 1 and 3 dark on white.
                                for (int i = 0; i < mLinearLayoutCategory.getChildCount(); i++) {
                                    TextView mTextView = (TextView) mMainActivity
                                            .findViewById(i);
                                    if (i == v.getId()) {
                                        mTextView.setTextColor(getResources()
                                                .getColor(R.color.white));
                                        mTextView.setBackgroundResource(R.drawable.black_rect);
                                    } else {
                                        mTextView.setTextColor(getResources()
                                                .getColor(R.color.black_light));
                                        mTextView.setBackgroundResource(R.drawable.white_rect);
                                        
                                    }
                                }
                                // Tab index 2, for example, loads the array under "key2" of the
                                // parsed banner object.
                                loadImages(Model.getArrays(object, "key"+catIndex));
                            }
                        });
                        mLinearLayoutCategory.addView(rowView);
                    }
                    loadImages(Model.getArrays(object, "key0"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Lays banners out two per row: j steps by two, and the second image is filled and made
     * visible only when a partner exists. For 5 banners this gives rows (0,1), (2,3) and (4).
     */
    private void loadImages(JSONArray mJsonArray) {
        // Each row shows two banners side by side
        for (int j = 0; j < mJsonArray.length(); j++) {
            LayoutInflater layoutInflater = (LayoutInflater) mMainActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.offer_row, null);
            final JSONObject object1 = Model.getObject(mJsonArray, j);
            NetworkImageView mImageView1 = (NetworkImageView) view
                    .findViewById(R.id.id_offer_imageview1);
            // The image URL is ProImgPath + "/" + ImgName, with spaces replaced by %20.
            mImageView1.setImageUrl((Model.getString(object1,
                    "ProImgPath") + "/" + Model.getString(object1,
                    "ImgName")).replace(" ", "%20"), mMainActivity.mImageLoader);
            mImageView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = Model.getString(object1, "url");
                    // initializeList runs before parsing, even when the url yields no category and
                    // no navigation follows.
                    mMainActivity.initializeList();
                    String cat = getCatid(url);
                    // Navigation happens only when getCatid returns a category; a parse failure
                    // makes the tap do nothing further.
                    if (cat != null) {
                        mMainActivity.isNewCatSelect = true;
                        mMainActivity.mCatId = cat;
                        mMainActivity.changeFragment(new ListingRecyclerFragment(
                                mMainActivity,cat, false, APIs.productlisturl));
                    }
                }
            });
            // Together with the loop's own j++, this advances two banners per row.
            j++;
            if (j < mJsonArray.length()) {
                final JSONObject object2 = Model.getObject(mJsonArray, j);
                String imgpath = Model.getString(object2, "ProImgPath") + "/"
                        + Model.getString(object2, "ImgName");
                NetworkImageView mImageView2 = (NetworkImageView) view
                        .findViewById(R.id.id_offer_imageview2);
                mImageView2.setVisibility(View.VISIBLE);
                mImageView2.setImageUrl(imgpath.replace(" ", "%20"),
                        mMainActivity.mImageLoader);
                mImageView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = Model.getString(object2, "url");
                        mMainActivity.initializeList();
                        String cat = getCatid(url);
                        if (cat != null) {
                            mMainActivity.isNewCatSelect = true;
                            mMainActivity.mCatId = cat;
                            mMainActivity.changeFragment(new ListingRecyclerFragment(
                                    mMainActivity,cat, false, APIs.productlisturl));
                        }
                    }
                });
            }
            // A row is added even when it holds only one banner.
            mLinearLayoutBanner.addView(view);
        }
    }

    /**
     * Reads the category id from the banner url and stores its filter values
     * in MainActivity and the shared preferences.
     */
    private String getCatid(String url) {
        // The category is the third "/"-separated part of the URL; an URL with fewer parts throws
        // in the try below, like any other missing part.
        String cat = null;
        // The url is split on "&", and parts 1-7 are read as name=value pairs. For
        // "p/q/5/x&b=3,4&r=100-900&d=0&c=0&s=0&o=1&f=0", cat is "5", mBrandId "3,4", the price
        // range "100" and "900", and pageorder "1".
        try {
            cat = url.split("/")[2];
            String[] params = url.split("&");
            mMainActivity.mBrandId = params[1].split("=")[1];
            mMainActivity.mProMinPrice = params[2].split("=")[1].split("-")[0];
            mMainActivity.mProMaxprice = params[2].split("=")[1].split("-")[1];
            mMainActivity.mDiscount = params[3].split("=")[1];
            mMainActivity.mColor = params[4].split("=")[1];
            mMainActivity.mSize = params[5].split("=")[1];
            mMainActivity.pageorder = params[6].split("=")[1];
            mMainActivity.mFeature = params[7].split("=")[1];
            
            
            
            // For each filter whose value is not "0", every comma-separated value is stored as a
            // true boolean keyed by the value itself; "0" means no filter. pageorder is not
            // stored.
            SharedPreferences.Editor mEditor = MainActivity.sharedPreferences
                    .edit();
            if (!mMainActivity.mBrandId.equals("0")) {
                String[] brand = mMainActivity.mBrandId
                        .split(",");
                for (String aBrand : brand) {
                    mEditor.putBoolean(aBrand, true);
                }
            }

            if (!mMainActivity.mProMinPrice.equals("0")) {
                mEditor.putBoolean(mMainActivity.mProMinPrice,
                        true);
            }
            if (!mMainActivity.mProMaxprice.equals("0")) {
                mEditor.putBoolean(mMainActivity.mProMaxprice,
                        true);
            }
            if (!mMainActivity.mDiscount.equals("0")) {
                String[] discount = mMainActivity.mDiscount
                        .split(",");
                for (String aDiscount : discount) {
                    mEditor.putBoolean(aDiscount, true);
                }
            }
            if (!mMainActivity.mColor.equals("0")) {
                String[] color = mMainActivity.mColor.split(",");
                for (String acolor : color) {
                    mEditor.putBoolean(acolor, true);
                }
            }
            if (!mMainActivity.mSize.equals("0")) {
                String[] size = mMainActivity.mSize.split(",");
                for (String asize : size) {
                    mEditor.putBoolean(asize, true);
                }
            }
            if (!mMainActivity.mFeature.equals("0")) {
                String[] feature = mMainActivity.mFeature
                        .split(",");
                for (String afeature : feature) {
                    mEditor.putBoolean(afeature, true);
                }
            }
            // apply() commits to memory at once and writes to disk in the background.
            mEditor.apply();
        } catch (Exception e) {
            // Any missing part makes the method return null. Fields assigned before the failure
            // keep their new values.
            cat = null;
        }
        return cat;
    }

    /**
     * The remaining LoadListener methods and onClick are not used by this fragment and do nothing.
     */
    @Override
    public void loadJsonArray(String url) {
    }

    @Override
    public void loadJsonObjects(String url) {
    }

    @Override
    public void loadJsonArrays(String url) {
    }

    @Override
    public void onClick(View v) {
    }
}
