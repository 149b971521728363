/*
 * Shows one bank image per URL in mListCreditBankImage, each in a NetworkImageView inflated from
 * creditcard_row. Rows are reused through a Holder kept in the view's tag, and images load through
 * the activity's shared ImageLoader.
 */
package com.taldalix.fragment.checkout.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

public class CreditCardTypeRow extends BaseAdapter {

	private List<String> mListCreditBankImage;
	private MainActivity mMainActivity;
	private List<String> mListBank;

	public CreditCardTypeRow(MainActivity mMainActivity,
			List<String> mListBank, List<String> mListCreditBankImage) {
		super();
		this.mMainActivity = mMainActivity;
		this.mListBank = mListBank;
		this.mListCreditBankImage = mListCreditBankImage;
	}

	@Override
	public int getCount() {
		// One row per bank image.
		return mListCreditBankImage.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the URL string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when there is no view to recycle, and its image view is cached in
		// the tag.
		if (view == null) {
			view = mMainActivity.getLayoutInflater().inflate(
					R.layout.creditcard_row, null);
			holder = new Holder();
			holder.mImageView = (NetworkImageView) view
					.findViewById(R.id.id_creditImage);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// A recycled row gets the URL for its new position, which replaces the image it showed
		// before.
		holder.mImageView.setImageUrl(mListCreditBankImage.get(position), mMainActivity.mImageLoader);
		return view;
	}

	private class Holder {
		private NetworkImageView mImageView;
	}
}
