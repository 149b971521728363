/*
 * Supplies a Gallery with one new ImageView per drawable in the list passed in. Each drawable is
 * set as the view's background rather than its image content. The list reference is stored as
 * given, so the item count follows later changes to the caller's list.
 */
package com.taldalix.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.taldalix.royzezapp.MainActivity;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	private MainActivity mMainActivity ;
	private List<Drawable> mListDrawable ;

	public GalleryImageAdapter(MainActivity mActivity,List<Drawable> mListDrawable) {
		this.mMainActivity = mActivity ;	
		this.mListDrawable = mListDrawable ;	
	}

	@Override
	public int getCount() {
		return mListDrawable.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mImageView = new ImageView(mMainActivity);
		mImageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImageView.setAdjustViewBounds(true);
		mImageView.setPadding(2, 2, 2, 2);
		// The size check leaves the view blank instead of throwing when the position is past the
		// end of the list.
		if(mListDrawable.size()>position){
			mImageView.setBackground(mListDrawable.get(position));
		}
		return mImageView;
	}

}
