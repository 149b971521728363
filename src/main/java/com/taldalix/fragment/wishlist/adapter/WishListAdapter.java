/*
 * Fills a list with the user's wishlist products and handles taps on each row. getView reuses row
 * views through a cached Holder, binds the product at the given position, and attaches three click
 * listeners. Tapping the image or the name opens ProductDetailFragment when the network is
 * available, and tapping the remove label starts a RemoveWish task. RemoveWish shows a progress
 * dialog, calls the removal endpoint off the UI thread, then passes the row position to the
 * fragment's setList. The adapter keeps the list reference it was given and reads it both when
 * binding rows and when the background removal runs.
 */
package com.taldalix.fragment.wishlist.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.fragment.wishlist.WishListFragment;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

/**
 * Silences the lint warning about inflating rows with a null parent, which getView does for every
 * new row.
 */
@SuppressLint("InflateParams")
public class WishListAdapter extends BaseAdapter {

    /**
     * Indexed by row position in getCount, getView and RemoveWish; an empty list gives no rows.
     */
    private List<Product> mListProducts;
    private MainActivity mMainActivity;
    private WishListFragment mFragment;
    private Typeface mTypeface;

    public WishListAdapter(MainActivity mainActivity, WishListFragment fragment,
                           List<Product> listProducts, Typeface typeface) {
        this.mMainActivity = mainActivity;
        this.mListProducts = listProducts;
        this.mFragment = fragment;
        this.mTypeface = typeface;
    }

    @Override
    public int getCount() {
        return mListProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // New rows are inflated and their child views cached in a Holder stored as the view's tag.
        // Recycled rows read that Holder back, so the binding below must reset every text, image
        // and listener, or the row keeps the previous product's values.
        final Holder mHolder;
        if (view == null) {
            LayoutInflater li = mMainActivity.getLayoutInflater();
            // All four width ranges inflate the same wishlist_row layout, so the branch taken does
            // not change the row.
            if (MainActivity.config.smallestScreenWidthDp >= 470
                    && MainActivity.config.smallestScreenWidthDp <= 600) {
                view = li.inflate(R.layout.wishlist_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp > 600
                    && MainActivity.config.smallestScreenWidthDp < 720) {
                view = li.inflate(R.layout.wishlist_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {
                view = li.inflate(R.layout.wishlist_row, null);
            } else {
                view = li.inflate(R.layout.wishlist_row, null);
            }

            mHolder = new Holder();
            mHolder.mTextViewName = (TextView) view
                    .findViewById(R.id.id_wish_name);
            mHolder.mTextViewPrice = (TextView) view.findViewById(R.id.id_wish__rs);
            mHolder.mImageViewPro = (NetworkImageView) view.findViewById(R.id.id_myorder_image);
            mHolder.mTextViewRemove = (TextView) view.findViewById(R.id.id_wish__remove);
            mHolder.mRatingBar = (RatingBar) view.findViewById(R.id.id_wish_ratingBar);
            // The name's typeface is set once per new row; the price typeface is set again on
            // every bind further down.
            mHolder.mTextViewName.setTypeface(mTypeface);
            view.setTag(mHolder);

        } else {
            mHolder = (Holder) view.getTag();

        }
        // Declared final so the click listeners created below keep this row's product.
        final Product product = mListProducts.get(position);

        String name = product.getProductName();
        // Names longer than 25 characters are cut to their first 25 plus an ellipsis, so a
        // 30-character name becomes 28 characters; a 25-character name is shown unchanged.
        if (name.length() > 25) {
            name = name.substring(0, 25) + "...";
        }
        mHolder.mTextViewName.setText(name);
        mHolder.mTextViewPrice.setTypeface(mTypeface);
        mHolder.mTextViewPrice.setText(String.valueOf(product.getProductPrice()));
        mHolder.mRatingBar.setRating(product.getProductRating());
        // The image is fetched from the product's URL through the activity's shared image loader.
        mHolder.mImageViewPro.setImageUrl(product.getProductImage(),
                mMainActivity.mImageLoader);
        // Listeners are replaced on every bind so a recycled row opens its current product, not
        // the one it showed before.
        mHolder.mImageViewPro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Model.isNetworkAvailable(mMainActivity)) {
                    String id = String.valueOf(product.getProductID());
                    mMainActivity.changeFragment(new ProductDetailFragment(
                            mMainActivity, id, true));
                    MainActivity.FRAGMENT = Fragments.FRAGMENT_PRODUCTDETAIL;


                } else {
                    Model.ShowDialog(mMainActivity);
                }

            }
        });
        // Same behaviour as the image tap, so either part of the row opens the product detail.
        mHolder.mTextViewName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Model.isNetworkAvailable(mMainActivity)) {
                    String id = String.valueOf(product.getProductID());
                    mMainActivity.changeFragment(new ProductDetailFragment(
                            mMainActivity, id, true));
                    MainActivity.FRAGMENT = Fragments.FRAGMENT_PRODUCTDETAIL;

                } else {
                    Model.ShowDialog(mMainActivity);
                }
            }
        });
        mHolder.mTextViewRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Model.isNetworkAvailable(mMainActivity)) {
                    // Passes the row index, not the product; RemoveWish looks the product up at
                    // that index when its background step runs.
                    new RemoveWish(position).execute();
                } else {
                    Model.ShowDialog(mMainActivity);
                }

            }
        });
        return view;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class Holder {
        private TextView mTextViewName;
        private TextView mTextViewPrice;
        private NetworkImageView mImageViewPro;
        private TextView mTextViewRemove;
        private RatingBar mRatingBar;
    }

    /**
     * Runs the removal in three steps: onPreExecute shows a progress dialog on the UI thread,
     * doInBackground calls the endpoint, and onPostExecute dismisses the dialog and reports the
     * position to the fragment.
     */
    class RemoveWish extends AsyncTask<String, String, String> {
        ProgressDialog mProgressDialog;
        int position;

        public RemoveWish(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The wish id of the product at the stored position is appended straight to the base
            // URL. The response is discarded and null returned, so onPostExecute runs the same way
            // whatever the server replied.
            Model.getJSONStringData(APIs.wishremoveurl + mListProducts.get(position).getProWishId());
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            mProgressDialog.dismiss();
            // Hands the removed row's index to WishListFragment.setList.
            mFragment.setList(position);

        }
    }


}
