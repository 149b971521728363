/*
 * Feeds a grid with one row per string in the list it is given, keeping the caller's list
 * reference rather than a copy. Rows are inflated once and their child views cached in a holder
 * stored in the view's tag, so recycled rows skip the lookups and only get their name text
 * replaced.
 */
package com.taldalix.fragment.notification.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter{
	private MainActivity mMainActivity;
	private List<String> mListNoti;
	public NotificationAdapter(MainActivity mMainActivity, List<String> mListNoti) {
		this.mMainActivity = mMainActivity;
		this.mListNoti = mListNoti;
	}

	@Override
	public int getCount() {
		return mListNoti.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at it, so callers receive a boxed int.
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
		// A null view means no row is available for recycling; a non-null one already carries its
		// holder in its tag.
		if(view == null)
		{
			view = mMainActivity.getLayoutInflater().inflate(R.layout.notification_row, null);
			holder = new Holder();
			holder.mImageView = (ImageView)view.findViewById(R.id.id_notifiaction_image);
			holder.mTextViewName = (TextView)view.findViewById(R.id.id_notifiaction_name);
			holder.mTextViewName.setTypeface(HomeFragment.mTypefaceHeading);
			holder.mTextViewRate = (TextView)view.findViewById(R.id.id_notifiaction_rate);
			holder.mTextViewDate = (TextView)view.findViewById(R.id.id_notifiaction_date);
			
			
			
			
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
				
			
		}
		// Runs for both new and recycled rows, so each row shows the string at its own position
		// instead of stale text.
		holder.mTextViewName.setText(mListNoti.get(position));
		return view;
			
	}
	private class Holder
	{
		private ImageView mImageView;
		private TextView mTextViewName;
		private TextView mTextViewRate;
		private TextView mTextViewDate;
	}

}
