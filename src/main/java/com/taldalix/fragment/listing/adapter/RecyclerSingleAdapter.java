/*
 * Shows the main activity's shared product list in a RecyclerView, where a product entry becomes a
 * product card and a null entry becomes a progress row. The constructor adds a scroll listener
 * that calls the load-more listener near the end of the list and then sets the loading flag, which
 * stays set until setLoaded is called. Binding fills in price, discount, rating, wishlist heart
 * and stock state. Taps on a card open the product detail screen, add or remove the wishlist
 * entry, open login, or show a dialog when there is no network.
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

public class RecyclerSingleAdapter extends RecyclerView.Adapter {

    /**
     * View type constants: getItemViewType returns VIEW_ITEM for a non-null entry and VIEW_PROG
     * for a null one.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Number of rows before the end at which more data is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Stays true from the moment a load-more is triggered until setLoaded is called, which stops
     * repeated triggers while scrolling.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<Product> mProductList;
    private Product product;
    private MainActivity mMainActivity;
    /**
     * Static because the static ProductViewHolder reads it, so every holder uses the typeface of
     * the most recently constructed adapter.
     */
    private static Typeface mTypeface;

    public RecyclerSingleAdapter(MainActivity activity, RecyclerView recyclerView,
                                 Typeface typeface) {
        mMainActivity = activity;
        mTypeface = typeface;
        // The adapter holds the same list object as the activity, so entries the activity adds or
        // removes show up here once it notifies the adapter.
        mProductList = mMainActivity.mListProduct;
        // The scroll listener is only added for a LinearLayoutManager, so with any other layout
        // manager load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds and a
                    // load starts; at position 14 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so later scrolls
                        // trigger nothing until setLoaded is called.
                        loading = true;
                    }
                }
            });


        }
    }

    // The ViewHolder class holds the View which corresponds with the single
    // list item.
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout mLinearLayout;
        protected NetworkImageView mImageView;
        public ImageView mWishlist;
        protected TextView mTextViewName;
        protected LinearLayout mLinearLayoutMrp;
        protected TextView mTextViewMrp;
        protected TextView mTextViewPrice;
        protected TextView mTextViewDiscount;
        protected TextView mrp;
        protected TextView dcntp;
        protected RatingBar mRatingBar;
        protected LinearLayout mLayout;
        protected LinearLayout mLinearLayoutOutofStock;

        /**
         * Looks up each child view once per holder, strikes through the MRP text and applies the
         * shared typeface.
         */
        public ProductViewHolder(View view) {
            super(view);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.id_list_cardview);
            mImageView = (NetworkImageView) view.findViewById(R.id.prodct_img);
            mWishlist = (ImageView) view.findViewById(R.id.wishlist);
            mTextViewName = (TextView) view.findViewById(R.id.item_name);
            mWishlist = (ImageView) view.findViewById(R.id.wishlist);
            mLinearLayoutMrp = (LinearLayout) view.findViewById(R.id.id_single_mrplayout);

            mTextViewMrp = (TextView) view.findViewById(R.id.item_prc);
            mTextViewPrice = (TextView) view.findViewById(R.id.item_price_dscnt);
            mTextViewDiscount = (TextView) view.findViewById(R.id.productItemDiscount);
            // The MRP is drawn struck through so it reads as the old price next to the selling
            // price.
            mTextViewMrp.setPaintFlags(mTextViewMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            mrp = (TextView) view.findViewById(R.id.mrp);
            dcntp = (TextView) view.findViewById(R.id.dscprc);
            mRatingBar = (RatingBar) view.findViewById(R.id.id_listing_ratingbar);
            mLinearLayoutOutofStock = (LinearLayout) view.findViewById(R.id.id_outof_stocks);

            mTextViewMrp.setTypeface(mTypeface);
            mTextViewName.setTypeface(mTypeface);
            mTextViewDiscount.setTypeface(mTypeface);
            mTextViewPrice.setTypeface(mTypeface);
            mrp.setTypeface(mTypeface);
            dcntp.setTypeface(mTypeface);
            mLayout = (LinearLayout) view.findViewById(R.id.product);
        }
    }

    /**
     * Holder for the row shown for null list entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list stands for the loading row at the end.
        return mProductList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v;
            // Every screen-width branch inflates the same layout, so the card looks the same at
            // any width.
            if (MainActivity.config.smallestScreenWidthDp >= 420 && MainActivity.config.smallestScreenWidthDp <= 600) {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_listing_product, parent, false);

            } else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_listing_product, parent, false);
            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_listing_product, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_listing_product, parent, false);
            }

            vh = new ProductViewHolder(v);
        } else {
            // Progress rows use their own layout, bound only through ProgressViewHolder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            // The product field is overwritten on every bind, so it only ever holds the row bound
            // last.
            product = mProductList.get(position);
            // Listeners must refer to the product of this row, not the last bound one
            final Product boundProduct = product;


            // Only the first row gets top padding. Other rows are reset to zero because a recycled
            // first-row holder would otherwise keep its padding.
            if (position == 0) {
                ((ProductViewHolder) holder).mLinearLayout.setPadding(0, SplashActivity.getPHeight(9.0), 0, 0);
            } else {
                ((ProductViewHolder) holder).mLinearLayout.setPadding(0, 0, 0, 0);
            }

            // A rating of exactly 0 hides the bar, so unrated products show no stars.
            if (product.getProductRating() == 0.0f) {
                ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
            } else {
                ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
            }
            ((ProductViewHolder) holder).mRatingBar.setRating(product.getProductRating());

            // Zero wish count shows the empty heart; any other count shows the selected heart.
            if (product.getProductWishCount() == 0) {
                ((ProductViewHolder) holder).mWishlist.setImageResource(R.drawable.hearts);
            } else {
                ((ProductViewHolder) holder).mWishlist.setImageResource(R.drawable.heartsselect);
            }

            // The discount text is only set when the discount is positive, and cleared otherwise
            // so that a recycled row does not keep the previous row's text.
            if (product.getProductDiscount() > 0) {
                ((ProductViewHolder) holder).mTextViewDiscount.setText("("
                        + product.getProductDiscount() + "%)");
            } else {
                ((ProductViewHolder) holder).mTextViewDiscount.setText("");
            }
            ((ProductViewHolder) holder).mTextViewDiscount.setTextColor(Color.RED);
            // A product with a null name would throw here.
            String name = product.getProductName();

            // Names longer than 22 characters are cut to 22 and given "..."; a 30-character name
            // becomes 25 characters.
            if (name.length() > 22) {
                name = name.substring(0, 22) + "...";
            }
            ((ProductViewHolder) holder).mTextViewName.setText(name);
            int price = product.getProductPrice();
            int mrp = product.getProductMrp();
            // When price and MRP differ, for example 450 against 500, both are shown with the MRP
            // struck through; when they are equal only the price is shown and the MRP row is
            // hidden.
            if (price != mrp) {
                ((ProductViewHolder) holder).mTextViewMrp.setText(String.valueOf(product.getProductMrp()));
                ((ProductViewHolder) holder).mTextViewPrice.setText(String.valueOf(product
                        .getProductPrice()));
                ((ProductViewHolder) holder).mLinearLayoutMrp.setVisibility(View.VISIBLE);
            } else {
                ((ProductViewHolder) holder).mTextViewMrp.setText("");
                ((ProductViewHolder) holder).mTextViewPrice.setText(String.valueOf(product
                        .getProductPrice()));
                ((ProductViewHolder) holder).mLinearLayoutMrp.setVisibility(View.GONE);
            }

            ((ProductViewHolder) holder).mRatingBar.setRating(product.getProductRating());

            // A maximum quantity of zero or less marks the product as out of stock.
            if (product.getProductMaxQty() <= 0) {
                ((ProductViewHolder) holder).mLinearLayoutOutofStock.setVisibility(View.VISIBLE);
            } else {
                ((ProductViewHolder) holder).mLinearLayoutOutofStock.setVisibility(View.GONE);
            }

            ((ProductViewHolder) holder).mImageView.setImageUrl(product.getProductImage().replace(" ", "%20"),
                    mMainActivity.mImageLoader);

            ((ProductViewHolder) holder).mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Every bind replaces the view's earlier listeners, so each click uses the
                    // current row's product. The detail screen is opened only with a network
                    // connection; otherwise a dialog is shown.
                    if (Model.isNetworkAvailable(mMainActivity)) {
                        mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity,
                                String.valueOf(boundProduct.getProductMapId()),
                                Model.getBoolean(boundProduct.getProductWishCount()))
                        );

                    } else {
                        Model.ShowDialog(mMainActivity);
                    }
                }

            });
            ((ProductViewHolder) holder).mTextViewName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the name behaves exactly like tapping the image.
                    if (Model.isNetworkAvailable(mMainActivity)) {
                        mMainActivity.changeFragment(new ProductDetailFragment(mMainActivity,
                                String.valueOf(boundProduct.getProductMapId()),
                                Model.getBoolean(boundProduct.getProductWishCount()))
                        );
                    } else {
                        Model.ShowDialog(mMainActivity);
                    }
                }
            });

            ((ProductViewHolder) holder).mWishlist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An empty registration id means no user is logged in, so the login screen
                    // opens instead of changing the wishlist.
                    if (MainActivity.mUserRegId.length() == 0) {
                        mMainActivity.changeFragment(new LoginFragment(mMainActivity, false));
                    } else {

                        // Only a wish count of exactly 1 removes the product; any other value,
                        // including 0, adds it. The heart view and product are passed along with
                        // the id.
                        if (boundProduct.getProductWishCount() == 1) {
                            new WishListDelete(boundProduct.getProductMapId(), mMainActivity,
                                    ((ProductViewHolder) holder).mWishlist, boundProduct);

                        } else {
                            new WishListAdd(boundProduct
                                    .getProductMapId(), mMainActivity, ((ProductViewHolder) holder).mWishlist, boundProduct);
                        }
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(false);
        }
    }

    /**
     * Must be called after more items are added, or the scroll listener never requests another
     * page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes null progress entries, so the loading row takes up a position.
        return mProductList.size();
    }

    /**
     * Can be set after construction because the scroll listener reads the field when it fires; a
     * null listener means no callback is made.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
