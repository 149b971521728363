/*
 * Renders each Product in the list as a thankyou_row layout showing an image, name, price and a
 * size/quantity line. All three text fields use the typeface passed in. Rows follow the
 * view-holder pattern: a row is inflated and its child views looked up only when no recycled view
 * is offered, and the Holder stored as the view's tag is reused after that. Images load from each
 * product's image URL through the image loader of the static MainActivity instance, which must
 * therefore be set before any row is drawn.
 */
package com.taldalix.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.ThankYouActivity;

import java.util.List;

public class ThankYouAdapter extends BaseAdapter {
	private ThankYouActivity mThankYouActivity;
	private List<Product> mListProduct;
	private Typeface mTypeface ;

	public ThankYouAdapter(ThankYouActivity mActivity,
			List<Product> mListCart, Typeface mTypeface) {
		this.mThankYouActivity = mActivity;
		this.mListProduct = mListCart;
		this.mTypeface = mTypeface;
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
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "SetTextI18n" }) @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product mProduct = mListProduct.get(position);
		Holder mHolder = null;
		if (convertView == null) {
			final LayoutInflater li = mThankYouActivity.getLayoutInflater();
			// Every branch on smallestScreenWidthDp inflates the same thankyou_row layout, so the
			// result does not depend on screen width.
			if (mThankYouActivity.configuration.smallestScreenWidthDp >= 470 && mThankYouActivity.configuration.smallestScreenWidthDp <= 600) {
				convertView = li.inflate(R.layout.thankyou_row, null);
			} else if (mThankYouActivity.configuration.smallestScreenWidthDp > 600	&& mThankYouActivity.configuration.smallestScreenWidthDp < 720) {
				convertView = li.inflate(R.layout.thankyou_row, null);
			} else if (mThankYouActivity.configuration.smallestScreenWidthDp >= 720) {
				convertView = li.inflate(R.layout.thankyou_row, null);
			} else {
				convertView = li.inflate(R.layout.thankyou_row, null);
			}
			mHolder = new Holder();
			mHolder.mImageViewPro = (NetworkImageView) convertView.findViewById(R.id.id_thank_image);
			mHolder.mTextViewName = (TextView) convertView.findViewById(R.id.id_thank_name);
			mHolder.mTextViewPrice = (TextView) convertView.findViewById(R.id.id_thank_price);
			mHolder.mTextViewSize = (TextView) convertView.findViewById(R.id.id_thank_size);
			mHolder.mTextViewName.setTypeface(mTypeface);
			mHolder.mTextViewSize.setTypeface(mTypeface);
			mHolder.mTextViewPrice.setTypeface(mTypeface);
			convertView.setTag(mHolder);
		} else {
			// A recycled row already carries its Holder and typefaces, so only the data fields
			// below need rebinding.
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.mTextViewName.setText(mProduct.getProductName());
		mHolder.mTextViewPrice.setText(String.valueOf(mProduct.getProductPrice()));
		// A null or empty size shows only the quantity, e.g. "Qty:2"; otherwise both appear, e.g.
		// size "M" and quantity 2 give "Size:M | Qty:2".
		if (mProduct.getProductSize()==null || mProduct.getProductSize().length() == 0) {
			mHolder.mTextViewSize.setText("Qty:" + mProduct.getProductQty());
		} else {
			mHolder.mTextViewSize.setText("Size:"+ mProduct.getProductSize() + " | Qty:" + mProduct.getProductQty());
		}
		// setImageUrl is called on every bind, so a recycled row switches to the current product's
		// image.
		mHolder.mImageViewPro.setImageUrl(mProduct.getProductImage(), MainActivity.mMainActivity.mImageLoader);
		return convertView;
	}

	/**
	 * Caches a row's four child views so that rebinding a recycled row skips the findViewById
	 * lookups.
	 */
	private class Holder {
		private NetworkImageView mImageViewPro;
		private TextView mTextViewName, mTextViewPrice, mTextViewSize;
	}

}
