/*
 * Feeds a list exactly one row: a single red text label inside a padded LinearLayout, styled with
 * the textsize14 appearance and the typeface held statically by HomeFragment. The label shows the
 * text passed to the constructor, or the nomore string resource when that text is null.
 */
package com.taldalix.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

public class TextAdapter extends BaseAdapter {
	private MainActivity mMainActivity ;
	private String text ;

	public TextAdapter(MainActivity mActivity,String text) {
		this.mMainActivity = mActivity ;
		this.text = text;	
	}

	@Override
	public int getCount() {
		// The count is fixed at one whatever the text, so the list always shows this single
		// message row.
		return 1 ;
	}

	@Override
	public Object getItem(int position) {
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mLinearLayout = new LinearLayout(mMainActivity);
		// Left and top padding come from SplashActivity's size helpers applied to the given
		// numbers; right and bottom padding are zero.
		mLinearLayout.setPadding(SplashActivity.getPWidth(4.16), SplashActivity.getPHeight(1.25), 0, 0);
		TextView mTextView = new TextView(mMainActivity);
		mTextView.setTextColor(Color.RED);
		mTextView.setTextAppearance(mMainActivity, R.style.textsize14);	
		mTextView.setTypeface(HomeFragment.mTypefaceHeading);
		// Only null selects the fallback resource; an empty string is shown as is, giving a blank
		// label.
		if(text==null){
			mTextView.setText(mMainActivity.getResources().getString(R.string.nomore));	
		}else{
			mTextView.setText(text);	
		}
		mLinearLayout.addView(mTextView);
		return mLinearLayout ;
	}

}
