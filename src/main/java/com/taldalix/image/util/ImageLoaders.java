package com.taldalix.image.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.taldalix.controller.AppController;
import com.taldalix.royzezapp.R;

/**
 * Loads full-size images into plain ImageViews through the app's shared Volley image loader.
 * Images are decoded no larger than the screen.
 */
public class ImageLoaders {
	private int mMaxWidth;
	private int mMaxHeight;

	public ImageLoaders(Context mContext) {
		DisplayMetrics mMetrics = mContext.getResources().getDisplayMetrics();
		// The screen size in pixels caps the decoded size. On a 1080x1920 screen, no image is
		// decoded larger than that.
		this.mMaxWidth = mMetrics.widthPixels;
		this.mMaxHeight = mMetrics.heightPixels;
	}

	/**
	 * Shows the placeholder until the image arrives (and on error). A request still running for
	 * the same view (kept as the view's tag) is cancelled first, so a reused view never gets an
	 * older image.
	 */
	public void displayImage(String url, ImageView view) {
		Object previous = view.getTag();
		if (previous instanceof ImageContainer) {
			((ImageContainer) previous).cancelRequest();
		}
		ImageContainer container = AppController.getInstance().getImageLoader().get(url,
				ImageLoader.getImageListener(view, R.drawable.cat, R.drawable.cat), mMaxWidth, mMaxHeight);
		// The view's tag belongs to this class: if other code replaces the tag, the next call
		// cannot cancel this request.
		view.setTag(container);
	}
}
