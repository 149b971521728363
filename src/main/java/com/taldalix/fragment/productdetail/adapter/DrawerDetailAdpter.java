/*
 * Binds a list of DetailItem rows (image, name, price, MRP and discount) into the drawer shown on
 * the product detail screen, reusing row views through a Holder kept in each view's tag. Tapping a
 * row, when the network is up, clears the selection state held in public fields of the
 * ProductDetailFragment, asks that fragment to load the tapped product's JSON detail URL, and
 * closes the activity's drawer. Without a network it shows the Model dialog instead. The list is
 * read on every getCount and getView call, so the rows reflect whatever it holds when the ListView
 * asks.
 */
package com.taldalix.fragment.productdetail.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.model.APIs;
import com.taldalix.model.DetailItem;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DrawerDetailAdpter extends BaseAdapter {

    private MainActivity mMainActivity;
    /**
     * Kept by reference from the caller, so count and row contents follow the caller's list on
     * each call.
     */
    private ArrayList<DetailItem> mDrawerItems;
    /**
     * The fragment whose public fields and loader the row click drives directly.
     */
    private ProductDetailFragment mPFragment;

    public DrawerDetailAdpter(ProductDetailFragment mPFragment, MainActivity mMainActivity, ArrayList<DetailItem> mDrawerItems) {
        this.mMainActivity = mMainActivity;
        this.mDrawerItems = mDrawerItems;
        this.mPFragment = mPFragment;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the DetailItem, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = null;

        // A null view means there is no row to recycle: inflate one, look up its children and set
        // typefaces once, then store the Holder as the tag; a recycled view skips all of that via
        // getTag.
        if (view == null) {
            LayoutInflater li = mMainActivity.getLayoutInflater();
            if (MainActivity.config.smallestScreenWidthDp >= 470 && MainActivity.config.smallestScreenWidthDp <= 600) {
                view = li.inflate(R.layout.drawerdetail_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720) {
                view = li.inflate(R.layout.drawerdetail_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {
                view = li.inflate(R.layout.drawerdetail_row, null);
            } else {
                view = li.inflate(R.layout.drawerdetail_row, null);
            }

            holder = new Holder();

            holder.mLinearLayoutProduct = (LinearLayout) view.findViewById(R.id.drawer_detail_layout);
            holder.mImageView = (NetworkImageView) view.findViewById(R.id.ItemImage);
            holder.mTextViewName = (TextView) view.findViewById(R.id.item_name);
            holder.mLinearLayoutMrp = (LinearLayout) view.findViewById(R.id.id_gridlist_mrplayout);
            holder.mTextViewMrp = (TextView) view.findViewById(R.id.item_prc);
            holder.mTextViewPrice = (TextView) view.findViewById(R.id.item_price_dscnt);
            holder.mTextViewDiscount = (TextView) view.findViewById(R.id.productItemDiscount);

            holder.mTextViewMrp.setTypeface(HomeFragment.mTypefaceHeading);
            holder.mTextViewName.setTypeface(HomeFragment.mTypefaceHeading);
            holder.mTextViewDiscount.setTypeface(HomeFragment.mTypefaceHeading);
            holder.mTextViewPrice.setTypeface(HomeFragment.mTypefaceHeading);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Only a positive discount is shown, in brackets, e.g. 15 shows "(15%)"; otherwise the
        // text is cleared so a recycled row does not keep the previous item's value.
        if (mDrawerItems.get(position).getDiscount() > 0) {
            holder.mTextViewDiscount.setText("(" + mDrawerItems.get(position).getDiscount() + "%)");
        } else {
            holder.mTextViewDiscount.setText("");
        }
        holder.mTextViewDiscount.setTextColor(Color.RED);
        holder.mTextViewName.setText(mDrawerItems.get(position).getName());
        int price = mDrawerItems.get(position).getPrice();
        int mrp = mDrawerItems.get(position).getMrp();
        // Differing prices show both numbers with the MRP block visible, e.g. mrp 999 and price
        // 799; equal prices show only the price and hide the MRP block with GONE. Both branches
        // set every field because the row may be recycled.
        if (price != mrp) {
            holder.mTextViewMrp.setText(String.valueOf(mDrawerItems.get(position).getMrp()));
            holder.mTextViewPrice.setText(String.valueOf(mDrawerItems.get(position).getPrice()));
            holder.mLinearLayoutMrp.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewMrp.setText("");
            holder.mTextViewPrice.setText(String.valueOf(mDrawerItems.get(position).getPrice()));
            holder.mLinearLayoutMrp.setVisibility(View.GONE);
        }

        // Uses the activity's shared Volley ImageLoader; setting the URL on each bind replaces a
        // recycled row's image.
        holder.mImageView.setImageUrl(mDrawerItems.get(position).getUrl(), mMainActivity.mImageLoader);

        // A new listener is set on each bind so a recycled row opens the item at its current
        // position, captured here.
        holder.mLinearLayoutProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Model.isNetworkAvailable(mMainActivity)) {
                    // Wish, size and colour state are reset before the load so choices from the
                    // previous product do not carry over.
                    mPFragment.mCurrentObjectId = mDrawerItems.get(position).getId();
                    mPFragment.isAddedInWish = false;
                    mPFragment.mSelectedSize = "";
                    mPFragment.mSelectedColor = "";
                    mPFragment.mLinearLayoutButton.setVisibility(View.VISIBLE);
                    mPFragment.mLayoutNotify.setVisibility(View.GONE);
                    // URL is the base detail address, the item id, then "/format/json/".
                    mPFragment.loadJsonObject(APIs.productdetailurl + mDrawerItems.get(position).getId() + "/format/json/");
                    mMainActivity.closeDrawer();
                } else {
                    Model.ShowDialog(mMainActivity);
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class Holder {
        private LinearLayout mLinearLayoutProduct;
        private NetworkImageView mImageView;
        private TextView mTextViewName, mTextViewMrp, mTextViewPrice, mTextViewDiscount;
        private LinearLayout mLinearLayoutMrp;
    }

}
