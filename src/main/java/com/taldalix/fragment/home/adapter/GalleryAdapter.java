package com.taldalix.fragment.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.royzezapp.MainActivity;

import java.util.List;

/**
 * Gallery adapter with one full-size image per URL in mListImageView.
 */
public class GalleryAdapter extends BaseAdapter {
	private MainActivity mMainActivity;
	private List<String> mListImageView;

	public GalleryAdapter(MainActivity mMainActivity,
			List<String> mListImageView) {
		super();
		this.mMainActivity = mMainActivity;
		this.mListImageView = mListImageView;
	}

	@Override
	public int getCount() {
		return mListImageView.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a new image view.
		NetworkImageView mImageView = new NetworkImageView(mMainActivity);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(lp);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only spaces are encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
		mImageView.setImageUrl(
				mListImageView.get(position).replace(" ", "%20"),
				mMainActivity.mImageLoadered);
		return mImageView;
	}
}
