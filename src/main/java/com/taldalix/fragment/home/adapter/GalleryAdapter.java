/*
 * Feeds a Gallery with images loaded from the URLs through the activity's shared ImageLoader,
 * building a fresh view on each getView call.
 */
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
 * Gallery adapter with one full-size image per URL in mListImageUrl.
 */
public class GalleryAdapter extends BaseAdapter {
	private MainActivity mMainActivity;
	private List<String> mListImageUrl;

	public GalleryAdapter(MainActivity mMainActivity,
			List<String> mListImageUrl) {
		super();
		this.mMainActivity = mMainActivity;
		this.mListImageUrl = mListImageUrl;
	}

	@Override
	public int getCount() {
		return mListImageUrl.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the URL.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call creates and configures a new view.
		NetworkImageView mImageView = new NetworkImageView(mMainActivity);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(lp);
		mImageView.setAdjustViewBounds(true);
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg" and other characters pass
		// through unchanged.
		mImageView.setImageUrl(
				mListImageUrl.get(position).replace(" ", "%20"),
				mMainActivity.mImageLoader);
		return mImageView;
	}
}
