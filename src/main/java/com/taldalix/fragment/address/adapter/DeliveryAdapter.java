/*
 * Shows one row per Product in a list view, with name, size and quantity, price, MRP, discount and
 * an image loaded from the product's URL through the activity's image loader. Rows are recycled
 * through a Holder kept in the view's tag, and the fixed styling (red discount text,
 * struck-through MRP, heading typeface, hidden MRP container) is applied only when a row is first
 * inflated. Values that differ per product are written on every getView call, so a reused row
 * never keeps text from its previous product except where a branch skips a field.
 */
package com.taldalix.fragment.address.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

@SuppressLint("InflateParams")
public class DeliveryAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is kept as is, not copied, so getCount and getView follow its current
	 * contents.
	 */
	private List<Product> mListProduct;
	private MainActivity mMainActivity;
	
	/**
	 * Caches a row's child views; one Holder is stored in each row view's tag.
	 */
	private class Holder{
		private TextView mTextViewName;
		private TextView mTextViewMrp;
		private TextView mTextViewPrice;
		private TextView mTextViewDiscount;
		private TextView mTextViewDetail;
		private LinearLayout mLinearLayout;
		private NetworkImageView mImageViewPro;
	}

	public DeliveryAdapter(MainActivity activity, List<Product> listProduct){
		this.mMainActivity = activity;
		this.mListProduct  = listProduct;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListProduct.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Product product = mListProduct.get(position);
		Holder holder;

		if (convertView == null) {

			LayoutInflater li = mMainActivity.getLayoutInflater();
			if(MainActivity.config.smallestScreenWidthDp >= 470 && MainActivity.config.smallestScreenWidthDp <= 600){

				convertView = li.inflate(R.layout.delivery_row, null);

			}else if(MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720){
				convertView = li.inflate(R.layout.delivery_row, null);

			}else if (MainActivity.config.smallestScreenWidthDp >= 720) {
				convertView = li.inflate(R.layout.delivery_row, null);
			}else {
				convertView = li.inflate(R.layout.delivery_row, null);
			}

			holder = new Holder();
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.DeleveryProName);
			holder.mImageViewPro = (NetworkImageView) convertView.findViewById(R.id.DeliveryProdcuImageView);
			holder.mTextViewDetail = (TextView)convertView.findViewById(R.id.DeleveryProDetail);
			holder.mLinearLayout = (LinearLayout)convertView.findViewById(R.id.id_delivery_mrplout);
			// The MRP container is hidden as soon as a row is built and nothing in getView shows
			// it again.
			holder.mLinearLayout.setVisibility(View.GONE);
			holder.mTextViewMrp = (TextView) convertView.findViewById(R.id.DeleveryProMrp);
			holder.mTextViewPrice = (TextView) convertView.findViewById(R.id.DeleveryProPrice);
			holder.mTextViewDiscount = (TextView) convertView.findViewById(R.id.DeleveryProDiscount);
			holder.mTextViewDiscount.setTextColor(Color.RED);
			// OR-ing keeps the view's existing paint flags and only adds the strike-through.
			holder.mTextViewMrp.setPaintFlags(holder.mTextViewMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			holder.mTextViewName.setTypeface(HomeFragment.mTypefaceHeading);
			holder.mTextViewPrice.setTypeface(HomeFragment.mTypefaceHeading);
			holder.mTextViewDetail.setTypeface(HomeFragment.mTypefaceHeading);

			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		String name = product.getProductName();
		holder.mTextViewName.setText(name);

		// A null size drops the size part, e.g. quantity 2 gives "Qty: 2"; size "M" gives "Size: M
		// | Qty: 2".
		if (product.getProductSize() == null){
			holder.mTextViewDetail.setText("Qty: " + product.getProductQty());
		}else{
			holder.mTextViewDetail.setText("Size: " + product.getProductSize() + " | Qty: " + product.getProductQty());
		}

		//Price check condition for discount
		int price = product.getProductPrice();
		int mrp   = product.getProductMrp();
		// The MRP text is written only when it differs from the price, e.g. MRP 500 and price 400
		// set both fields, while 400 and 400 set only the price.
		if (mrp != price){
			holder.mTextViewMrp.setText(String.valueOf(product.getProductMrp()));
			holder.mTextViewPrice.setText(String.valueOf(product.getProductPrice()));
		}else {
			holder.mTextViewPrice.setText(String.valueOf(product.getProductPrice()));
		}

		//Discount check condition for discount
		if (product.getProductDiscount() ==0)
		{
			// A discount of 0 hides the label; otherwise e.g. 20 gives "(20% off)", and VISIBLE is
			// set explicitly because a recycled row may have been hidden for a product with no
			// discount.
			holder.mTextViewDiscount.setVisibility(View.GONE);
		}else {
			holder.mTextViewDiscount.setVisibility(View.VISIBLE);
			holder.mTextViewDiscount.setText("(" + product.getProductDiscount() + "% off" + ")");
		}

		// Setting the URL on every call makes a recycled NetworkImageView load this product's
		// image instead of keeping the previous product's request.
		holder.mImageViewPro.setImageUrl(product.getProductImage(),mMainActivity.mImageLoader);
		return convertView;
	}

}
