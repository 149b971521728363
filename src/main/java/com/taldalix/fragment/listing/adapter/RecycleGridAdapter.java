/*
 * Binds a shared product list to a RecyclerView as two-column rows: row n shows products 2n and
 * 2n+1 side by side, and a row whose left slot holds a null placeholder becomes a progress row.
 * The constructor points the adapter at the activity's own product list. For a LinearLayoutManager
 * it also adds a scroll listener that calls the OnLoadMoreListener once the last visible row is
 * within five rows of the end. The loading flag then blocks further calls until setLoaded is
 * called. Each bound half shows rating, wishlist heart, price, MRP, stock state and image, and
 * taps open product detail, login or a wishlist request.
 */
package com.taldalix.fragment.listing.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.listing.OnLoadMoreListener;
import com.taldalix.fragment.other.LoginFragment;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.loaddata.WishListAdd;
import com.taldalix.loaddata.WishListDelete;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;

/**
 * Rows are counted in pairs of products, so every list index used here is a row position times
 * two, plus one for the right column.
 */
public class RecycleGridAdapter extends RecyclerView.Adapter {
    /**
     * View type for a normal two-product row; onCreateViewHolder compares against these values.
     */
    private final int VIEW_ITEM = 0;
    private final int VIEW_PROG = 1;
    /**
     * Static, so it is shared by every adapter instance and readable from the static
     * ProductViewHolder constructor; a new adapter replaces the value for all of them.
     */
    private static Typeface mTypeface;
    /**
     * Static like mTypeface: the last constructed adapter's activity is the one every click
     * handler and image loader uses.
     */
    private static MainActivity mMainActivity;
    /**
     * The same list object as the activity's mListProduct, not a copy, so items the activity
     * appends show up here once the adapter is notified.
     */
    private ArrayList<Product> mProductList;
    /**
     * Load-more fires when the last visible row is this many rows or fewer from the end.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set after onLoadMore has been called and cleared only by setLoaded, so scrolling triggers at
     * most one load per batch.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? VIEW_PROG : VIEW_ITEM;
    }

    /**
     * Row 3 checks index 6; a null there means the list ends in the load-more placeholder at that
     * slot.
     */
    private boolean isPositionFooter(int position) {
        // The row whose left slot holds the null placeholder added by load-more is the loading row.
        return mProductList.get(position * 2) == null;
    }

    public RecycleGridAdapter(MainActivity mainActivity, RecyclerView recyclerView, Typeface typeface) {
        this.mTypeface = typeface;
        this.mMainActivity = mainActivity;
        // Reference assignment, so this adapter and the activity read and change one shared list.
        this.mProductList = mainActivity.mListProduct;
        // GridLayoutManager also extends LinearLayoutManager and passes this check; with any other
        // layout manager no listener is added and load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The layout manager's item count is the adapter's row count, not the product
                    // count.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 20 rows and last visible row 15 gives 20 <= 20, so it triggers;
                    // with last visible row 14 it gives 20 <= 19 and nothing happens.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set after onLoadMore returns, so a setLoaded call made inside onLoadMore
                        // is overwritten; call setLoaded once the new data has arrived instead.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Holds the views for both columns of one row: fields without a suffix belong to the left
     * product and those ending in 1 to the right one.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout mLinearLayoutColumn2, mLinearLayoutColumn, mLinearLayoutColumn1, mLinearLayoutMrp, mLinearLayoutMrp1, mLinearLayoutOutofStock, mLinearLayoutOutofStock1;
        protected NetworkImageView mImageView, mImageView1;
        protected ImageView mWishlist, mWishlist1;
        protected TextView mTextViewMrp, mTextViewMrp1, mTextViewName, mTextViewName1, mTextViewDiscount, mTextViewDiscount1;
        protected TextView mrp;
        protected TextView mrp1;
        protected TextView mTextViewPrice;
        protected TextView mTextViewPrice1;
        protected RatingBar mRatingBar, mRatingBar1;

        public ProductViewHolder(View itemView) {
            super(itemView);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.ItemImage);
            mWishlist = (ImageView) itemView.findViewById(R.id.wishlist);

            mTextViewName = (TextView) itemView.findViewById(R.id.item_name);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ListingRatingBar);

            mTextViewMrp = (TextView) itemView.findViewById(R.id.item_prc);
            mLinearLayoutMrp = (LinearLayout) itemView.findViewById(R.id.id_gridlist_mrplayout);
            mTextViewPrice = (TextView) itemView.findViewById(R.id.item_price_dscnt);
            mTextViewDiscount = (TextView) itemView.findViewById(R.id.productItemDiscount);
            // The MRP is drawn struck through so it reads as the original price next to the
            // selling price.
            mTextViewMrp.setPaintFlags(mTextViewMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrp = (TextView) itemView.findViewById(R.id.mrp);
            mLinearLayoutOutofStock = (LinearLayout) itemView.findViewById(R.id.id_out_of_stock);
            mLinearLayoutColumn = (LinearLayout) itemView.findViewById(R.id.column1);
            // Reads the static typeface, so the adapter must have been constructed before any
            // holder is created.
            mTextViewMrp.setTypeface(mTypeface);
            mTextViewName.setTypeface(mTypeface);
            mTextViewDiscount.setTypeface(mTypeface);
            mTextViewDiscount.setTextColor(Color.RED);
            mTextViewPrice.setTypeface(mTypeface);
            mrp.setTypeface(mTypeface);

            mImageView1 = (NetworkImageView) itemView.findViewById(R.id.ItemImage1);
            mWishlist1 = (ImageView) itemView.findViewById(R.id.wishlist1);

            mTextViewName1 = (TextView) itemView.findViewById(R.id.item_name1);
            mRatingBar1 = (RatingBar) itemView.findViewById(R.id.ListingRatingBar1);

            mTextViewMrp1 = (TextView) itemView.findViewById(R.id.item_prc1);
            mLinearLayoutMrp1 = (LinearLayout) itemView.findViewById(R.id.id_gridlist_mrplayout1);
            mTextViewPrice1 = (TextView) itemView.findViewById(R.id.item_price_dscnt1);
            mTextViewDiscount1 = (TextView) itemView.findViewById(R.id.productItemDiscount1);
            mTextViewMrp1.setPaintFlags(mTextViewMrp1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrp1 = (TextView) itemView.findViewById(R.id.mrp1);
            mLinearLayoutOutofStock1 = (LinearLayout) itemView.findViewById(R.id.id_out_of_stock1);
            mLinearLayoutColumn1 = (LinearLayout) itemView.findViewById(R.id.column2);
            mTextViewMrp1.setTypeface(mTypeface);
            mTextViewName1.setTypeface(mTypeface);
            mTextViewDiscount1.setTypeface(mTypeface);
            mTextViewDiscount1.setTextColor(Color.RED);
            mTextViewPrice1.setTypeface(mTypeface);
            mrp1.setTypeface(mTypeface);

        }
    }

    /**
     * Row shown while more products are loading.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Row holding the no-more-products text.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {
        protected TextView textViewFooter;

        public TextViewHolder(View itemView) {
            super(itemView);
            textViewFooter = (TextView) itemView.findViewById(R.id.id_nomore_textview);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Product rows inflate listing_row in each smallest-width range: 420 to 600, 601 to 719,
        // 720 and up, and below 420.
        if (viewType == VIEW_ITEM) {
            View v;
            if (MainActivity.config.smallestScreenWidthDp >= 420 && MainActivity.config.smallestScreenWidthDp <= 600) {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listing_row, parent, false);

            } else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720) {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listing_row, parent, false);

            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listing_row, parent, false);
            } else {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listing_row, parent, false);
            }
            vh = new ProductViewHolder(v);

        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_more_item, parent, false);

            vh = new TextViewHolder(v);
        }

        return vh;
    }

    // Each row shows two products: position * 2 and position * 2 + 1.
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){

        // The left-slot null check repeats the view-type test, so a product holder is only filled
        // when its left product exists.
        if (holder instanceof ProductViewHolder) {

            if (mProductList.get(position * 2) != null) {

                // Only the first row gets the larger top padding, sized from
                // SplashActivity.getPHeight(9.0).
                if (position == 0) {
                    ((ProductViewHolder) holder).mLinearLayoutColumn.setPadding(10, SplashActivity.getPHeight(9.0), 10, 5);

                }

                final Product product1 = mProductList.get(position * 2);

                // A rating of exactly zero hides the bar; any other value shows it with that
                // rating.
                if (product1.getProductRating() == 0.0f) {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                } else {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                }
                ((ProductViewHolder) holder).mRatingBar.setRating(product1.getProductRating());
                // A wish count of 0 shows the empty heart; any other count shows the selected
                // heart.
                if (product1.getProductWishCount() == 0) {
                    ((ProductViewHolder) holder).mWishlist.setImageResource(R.drawable.hearts);
                } else {
                    ((ProductViewHolder) holder).mWishlist.setImageResource(R.drawable.heartsselect);
                }

                int price = product1.getProductPrice();
                int mrp = product1.getProductMrp();

                // When price and MRP differ, the struck MRP and the discount label are shown, e.g.
                // price 800 and MRP 1000; when they are equal, the MRP row collapses and the
                // discount label keeps its space but is hidden.
                if (price != mrp) {
                    ((ProductViewHolder) holder).mTextViewMrp.setText(String
                            .valueOf(product1.getProductMrp()));
                    ((ProductViewHolder) holder).mTextViewPrice.setText(String.valueOf(product1.getProductPrice()));
                    ((ProductViewHolder) holder).mLinearLayoutMrp.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mTextViewDiscount.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) holder).mTextViewMrp.setText("");
                    ((ProductViewHolder) holder).mTextViewPrice.setText(String.valueOf(product1.getProductPrice()));
                    ((ProductViewHolder) holder).mLinearLayoutMrp.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mTextViewDiscount.setVisibility(View.INVISIBLE);
                }

                // A maximum quantity of zero or less shows the out-of-stock overlay.
                if (product1.getProductMaxQty() <= 0) {
                    ((ProductViewHolder) holder).mLinearLayoutOutofStock.setVisibility(View.VISIBLE);

                } else {
                    ((ProductViewHolder) holder).mLinearLayoutOutofStock.setVisibility(View.GONE);
                }
                ((ProductViewHolder) holder).mTextViewName.setText(product1
                        .getProductName());

                ((ProductViewHolder) holder).mImageView.setImageUrl(product1.getProductImage()
                        .replace(" ", "%20"), mMainActivity.mImageLoader);

                // The label text is written only for discounts of 1 or more; a discount of 15
                // gives "(15%)".
                if (product1.getProductDiscount() >= 1) {
                    ((ProductViewHolder) holder).mTextViewDiscount.setText("("+product1.getProductDiscount() + "%)");
                }

                ((ProductViewHolder) holder).mImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Detail opens only with a network connection; otherwise Model.ShowDialog
                        // is shown instead.
                        if (Model.isNetworkAvailable(mMainActivity)) {

                            // The detail fragment receives the product's map id as a string and a
                            // flag derived from its wish count by Model.getBoolean.
                            mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity, String
                                    .valueOf(product1.getProductMapId()), Model.getBoolean(product1.getProductWishCount())));
                        } else {
                            Model.ShowDialog(mMainActivity);
                        }

                    }
                });
                ((ProductViewHolder) holder).mTextViewName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same detail navigation as the image tap, so the name and the image lead
                        // to the same product.
                        if (Model.isNetworkAvailable(mMainActivity)) {
                            mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity, String
                                    .valueOf(product1.getProductMapId()), Model.getBoolean(product1.getProductWishCount())));
                        } else {
                            Model.ShowDialog(mMainActivity);
                        }

                    }
                });

                ((ProductViewHolder) holder).mWishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty registration id means no user is logged in, so the tap opens
                        // the login fragment instead of touching the wishlist.
                        if (MainActivity.mUserRegId.length() == 0) {
                            mMainActivity.changeFragment( new LoginFragment(mMainActivity,false));


                        } else {
                            // Only a count of exactly 1 takes the delete path; any other value,
                            // including 0, takes the add path.
                            if (product1.getProductWishCount() == 1) {
                                // The request object receives the heart view and the product along
                                // with the map id.
                                new WishListDelete(product1.getProductMapId(), mMainActivity, ((ProductViewHolder) holder).mWishlist, product1);

                            } else {
                                new WishListAdd(product1.getProductMapId(), mMainActivity, ((ProductViewHolder) holder).mWishlist, product1);

                            }
                        }
                    }
                });

                // The right column is bound only when a second product exists. With an odd count,
                // the last row has only a left product, and the column stays hidden.
                ((ProductViewHolder) holder).mLinearLayoutColumn1.setVisibility(View.INVISIBLE);
                // Guards the read of index position * 2 + 1: with 5 products, row 2 has left index
                // 4 and no index 5, so the right column stays hidden.
                if (mProductList.size() > (position * 2 + 1)) {
                    // A null right slot is the load-more placeholder, so the column stays hidden
                    // rather than binding a product.
                    if (mProductList.get(position * 2 + 1) != null) {

                        // Matches the left column's first-row padding so both columns of row 0
                        // line up.
                        if (position == 0) {
                            ((ProductViewHolder) holder).mLinearLayoutColumn1.setPadding(10, SplashActivity.getPHeight(9.0), 10, 5);

                        }
                        ((ProductViewHolder) holder).mLinearLayoutColumn1.setVisibility(View.VISIBLE);
                        final Product product2 = mProductList.get(position * 2 + 1);

                        // Right-column binding follows the same rules as the left one, applied to
                        // product2 and the views ending in 1.
                        if (product2.getProductRating() == 0.0f) {
                            ((ProductViewHolder) holder).mRatingBar1.setVisibility(View.GONE);
                        } else {
                            ((ProductViewHolder) holder).mRatingBar1.setVisibility(View.VISIBLE);
                        }
                        ((ProductViewHolder) holder).mRatingBar1.setRating(product2.getProductRating());

                        if (product2.getProductWishCount() == 0) {
                            ((ProductViewHolder) holder).mWishlist1.setImageResource(R.drawable.hearts);
                        } else {
                            ((ProductViewHolder) holder).mWishlist1.setImageResource(R.drawable.heartsselect);
                        }

                        int price1 = product2.getProductPrice();
                        int mrp1 = product2.getProductMrp();

                        // Example: price 500 and MRP 500 collapse the MRP row and hide the
                        // discount label.
                        if (price1 != mrp1) {
                            ((ProductViewHolder) holder).mTextViewMrp1.setText(String
                                    .valueOf(product2.getProductMrp()));
                            ((ProductViewHolder) holder).mTextViewPrice1.setText(String.valueOf(product2.getProductPrice()));
                            ((ProductViewHolder) holder).mLinearLayoutMrp1.setVisibility(View.VISIBLE);
                            ((ProductViewHolder) holder).mTextViewDiscount1.setVisibility(View.VISIBLE);
                        } else {
                            ((ProductViewHolder) holder).mTextViewMrp1.setText("");
                            ((ProductViewHolder) holder).mTextViewPrice1.setText(String.valueOf(product2.getProductPrice()));
                            ((ProductViewHolder) holder).mLinearLayoutMrp1.setVisibility(View.GONE);
                            ((ProductViewHolder) holder).mTextViewDiscount1.setVisibility(View.INVISIBLE);
                        }

                        if (product2.getProductMaxQty() <= 0) {
                            ((ProductViewHolder) holder).mLinearLayoutOutofStock1.setVisibility(View.VISIBLE);
                        } else {
                            ((ProductViewHolder) holder).mLinearLayoutOutofStock1.setVisibility(View.GONE);
                        }
                        ((ProductViewHolder) holder).mTextViewName1.setText(product2.getProductName());
                        ((ProductViewHolder) holder).mImageView1.setImageUrl(product2.getProductImage()
                                .replace(" ", "%20"), mMainActivity.mImageLoader);

                        // As on the left, a discount below 1 leaves the label text unchanged.
                        if (product2.getProductDiscount() >= 1) {
                            ((ProductViewHolder) holder).mTextViewDiscount1.setText("("+product2.getProductDiscount() + "%)");
                        }

                        ((ProductViewHolder) holder).mImageView1.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // Needs a network connection before navigating; otherwise the
                                // dialog is shown.
                                if (Model.isNetworkAvailable(mMainActivity)) {

                                    mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity, String
                                            .valueOf(product2.getProductMapId()), Model.getBoolean(product2.getProductWishCount())));

                                } else {
                                    Model.ShowDialog(mMainActivity);
                                }

                            }
                        });
                        ((ProductViewHolder) holder).mTextViewName1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Model.isNetworkAvailable(mMainActivity)) {
                                    mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity, String
                                            .valueOf(product2.getProductMapId()), Model.getBoolean(product2.getProductWishCount())));

                                } else {
                                    Model.ShowDialog(mMainActivity);
                                }

                            }
                        });

                        ((ProductViewHolder) holder).mWishlist1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Login is required for wishlist changes on the right column as
                                // well.
                                if (MainActivity.mUserRegId.length() == 0) {

                                    mMainActivity.changeFragment(new LoginFragment(mMainActivity, false));
                                } else {
                                    // A count of exactly 1 removes the right product from the
                                    // wishlist; any other count adds it.
                                    if (product2.getProductWishCount() == 1) {

                                        new WishListDelete(product2.getProductMapId(), mMainActivity, ((ProductViewHolder) holder).mWishlist1, product2);
                                    } else {

                                        new WishListAdd(product2.getProductMapId(), mMainActivity, ((ProductViewHolder) holder).mWishlist1, product2);

                                    }
                                }
                            }
                        });

                    }
                }
            }
        } else if (holder instanceof ProgressViewHolder) {

            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            // Binding does nothing beyond this setting, so the placeholder's own row carries no
            // data.
            loadingViewHolder.progressBar.setIndeterminate(false);

        } else if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // The toast is shown each time this row is bound, which includes rebinding after
            // scrolling back to it.
            Model.ShowToast(mMainActivity, "Sorry, No more product available!");

        }

    }

    /**
     * Re-arms the scroll listener; without this call no further onLoadMore calls happen.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount(){
        // Rows are the product count halved and rounded up: 5 products give 3 rows, 4 give 2, 1
        // gives 1 and 0 gives 0. A trailing null placeholder counts as a product, so it can add a
        // row.
        return mProductList.size() == 1 ? 1 : (mProductList.size()%2 == 1 ? (mProductList.size()/2)+1 : mProductList.size()/2);
    }

    /**
     * Stored as the single listener; a later call replaces it, and with null set, scrolling still
     * sets the loading flag but calls nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
