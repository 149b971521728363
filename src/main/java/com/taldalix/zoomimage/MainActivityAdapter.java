/*
 * Feeds a ViewPager one ImageView per entry of the path array. Each view is filled by the
 * fragment's mImageLoaders from SplashActivity.imagePath followed by the path. Pages are created
 * in instantiateItem and removed in destroyItem, and the view itself serves as the page key that
 * isViewFromObject compares by identity.
 */
package com.taldalix.zoomimage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.SplashActivity;

/**
 * Pager adapter of the zoom screen: one full-size product image per page, loaded through the
 * fragment's ImageLoaders.
 */
public class MainActivityAdapter extends PagerAdapter
{
	private MainActivity			mMainActivity;
	private String[]				imagepath;
	private ProdcutViewFragment		mFragment;

	public MainActivityAdapter(MainActivity mainActivity, String[] imagepath, ProdcutViewFragment fragment)
	{
		this.mMainActivity = mainActivity;
		this.imagepath = imagepath;
		this.mFragment = fragment;
	}

	@Override
	public int getCount()
	{
		// A null path array gives zero pages.
		return imagepath == null ? 0 : imagepath.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	/**
	 * Spaces in the path become %20, the same way the thumbnails build their URLs.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView mImageView = new ImageView(mMainActivity);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setAdjustViewBounds(true);
		// The loader is read from the fragment for every page, so the fragment must have set it
		// before the pager asks for pages.
		mFragment.mImageLoaders.displayImage(SplashActivity.imagePath + imagepath[position].replace(" ", "%20"), mImageView);
		container.addView(mImageView);
		return mImageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The object is the ImageView returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}
}
