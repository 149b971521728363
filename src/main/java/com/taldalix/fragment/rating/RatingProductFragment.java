/*
 * Shows the rating summary and review list for one product whose id is passed to the constructor.
 * onCreateView inflates the layout, logs a tracking event, records this screen in the static
 * MainActivity.FRAGMENT, binds views in setLayout, and then issues a GET for the product's JSON
 * detail through the app-wide Volley queue. The response handler writes the product name, average
 * rating, rating count and review count, and turns the "reviews" array into Rating objects for a
 * RatingAdapter. A Flurry session is opened in onStart and ended in onStop. Of the four
 * LoadListener methods, only loadJsonObject issues a request.
 */
package com.taldalix.fragment.rating;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.rating.adapter.RatingAdapter;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Rating;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingProductFragment extends Fragment implements LoadListener {

    private MainActivity mMainActivity;
    private LinearLayout mLinearLayout;
    private TextView mTextViewRating, mTextViewTotalReview, mTextViewProName, mTextViewBasedRating;

    private ListView mListView;

    /**
     * Product id from the constructor, used only to build the detail URL.
     */
    private int mProId;

    public RatingProductFragment(MainActivity mMainActivity, int proid) {
        this.mMainActivity = mMainActivity;
        this.mProId = proid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewRoot = inflater.inflate(R.layout.product_rating_fragment, container, false);
        AppController.getInstance().trackEvent("Product Rating", "Product Rating", "Product Rating Page");
        MainActivity.FRAGMENT = Fragments.FRAGMENT_RATING_PRODUCT;
        setLayout(mViewRoot);
        // The fetch starts once the views exist, because the handler writes to them.
        if (Model.isNetworkAvailable(mMainActivity)) {
            loadJsonObject(APIs.productdetailurl + mProId + "/format/json/");
        } else {
            Model.ShowDialog(mMainActivity);
        }
        return mViewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flurry treats a return within 2000 ms as the same session; start and end are paired with
        // onStart and onStop.
        FlurryAgent.setContinueSessionMillis(2000l);
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Only the review heading is styled without being kept; the based-on and total-review texts
     * keep the layout's typeface.
     */
    private void setLayout(View mViewRoot) {

        // Progress layout, hidden once the request finishes, whether it succeeds or fails.
        mLinearLayout = (LinearLayout) mViewRoot.findViewById(R.id.id_rating_progressbarlayout);
        ((TextView) mViewRoot.findViewById(R.id.id_ratingfrg_review)).setTypeface(HomeFragment.mTypefaceHeading);

        mTextViewProName = (TextView) mViewRoot.findViewById(R.id.id_ratingfrg_product_name);
        mTextViewProName.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewRating = (TextView) mViewRoot.findViewById(R.id.id_ratingfrg_rating);
        mTextViewRating.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewBasedRating = (TextView) mViewRoot.findViewById(R.id.id_ratingfrg_basedon);
        mTextViewTotalReview = (TextView) mViewRoot.findViewById(R.id.id_ratingfrg_totalreview);

        mListView = (ListView) mViewRoot.findViewById(R.id.id_ratingfrg_listview);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void loadJsonArray(String url) {

    }

    @Override
    public void loadJsonObject(String url) {
        // GET with no body; Volley delivers both listeners on the main thread, so they can touch
        // views directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(JSONObject response) {
                // Hidden before parsing so it disappears even if a key is missing.
                mLinearLayout.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        // "product", "ratings" and "creviews" are all required: a missing one
                        // throws, and the rest of the parsing is skipped, leaving fields set so
                        // far as they are.
                        JSONObject product = response.getJSONObject("product");
                        JSONObject ratings = response.getJSONObject("ratings");
                        JSONObject review = response.getJSONObject("creviews");
                        mTextViewProName.setText(Model.getString(product, "ProName"));

                        // "rating" is read as the number of ratings and "val" as the sum of their
                        // values, so the average is val / rating. For example, 18 over 4 ratings
                        // shows "4.5/5". Zero ratings show "0.0/5".
                        float mTotalRating = Model.getInt(ratings, "rating");
                        float ratingSum =  Model.getInt(ratings, "val");
                        int mTotalReview = Model.getInt(review, "creview");
                        mTextViewTotalReview.setText(mTotalReview + " Reviews");
                        // Float division is not rounded, so 10 over 3 ratings shows "3.3333333/5".
                        mTextViewRating.setText((mTotalRating == 0 ? 0f : ratingSum / mTotalRating) + "/5");
                        // The cast drops the float's fraction for display, e.g. 4.0 shows "based
                        // on 4 ratings".
                        mTextViewBasedRating.setText("based on " + ((int) mTotalRating) + " ratings");

                        List<Rating> mListRatings = new ArrayList<>();
                        JSONArray mJsonArray = response.getJSONArray("reviews");
                        if (mJsonArray != null) {
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject object = Model.getObject(mJsonArray, i);
                                Rating rating = new Rating();
                                rating.setRatingTitle(Model.getString(object, "headline"));
                                rating.setRatingCount(Model.getInt(object, "TotalValues"));
                                rating.setRatingDate(Model.getString(object, "CreatedOn"));
                                rating.setRatingDescription(Model.getString(object, "review_des"));
                                // The user name is built as "(by First Last)" from the two name
                                // fields.
                                String name = Model.getString(object, "FirstName") + " " + Model.getString(object, "LastName");
                                rating.setRatingUserName("(by " + name + ")");
                                mListRatings.add(rating);
                            }

                            // The adapter is set only after the whole array is converted; an empty
                            // array yields an adapter with no rows.
                            RatingAdapter adapter = new RatingAdapter(mMainActivity, mListRatings);
                            mListView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                    }
                }
                mLinearLayout.setVisibility(View.GONE);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress is hidden; the text fields keep their layout
                // defaults.
                mLinearLayout.setVisibility(View.GONE);
            }

        });
        // Queued on the shared app-wide queue; the response arrives later, on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    public void loadJsonObjects(String url) {

    }

    @Override
    public void loadJsonArrays(String url) {

    }

}
