/*
 * Shows the notification screen. It inflates the layout, applies the shared heading typeface and
 * binds a grid to an adapter built over a newly created list, so the grid has no rows and the
 * empty-state panel is made visible. The continue button dims while pressed, then clears the whole
 * back stack and opens the home screen. Each view creation records this screen in
 * MainActivity.FRAGMENT, and onStart and onStop open and close an analytics session for the
 * hosting activity.
 */
package com.taldalix.fragment.notification;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.notification.adapter.NotificationAdapter;
import com.taldalix.model.Fragments;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment{
	private MainActivity mMainActivity;
	private Button mButtonCont;
	public NotificationFragment(MainActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View mViewRoot = inflater.inflate(R.layout.notification_fragment, container, false);
		// Marks this screen as the current one in the shared static field each time the view is
		// built.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_NOTIFICATION;
		TextView mTextView = (TextView)mViewRoot.findViewById(R.id.NotifiactionHedaing);
		mTextView.setTypeface(HomeFragment.mTypefaceHeading);
		
		LinearLayout mLinearLayoutEmpty = (LinearLayout) mViewRoot.findViewById(R.id.id_notification_layout);
		// The panel is shown unconditionally because the list handed to the adapter below starts
		// empty.
		mLinearLayoutEmpty.setVisibility(View.VISIBLE);
		
		TextView mTextViewMsg = (TextView)mViewRoot.findViewById(R.id.id_notification_msg);
		mTextViewMsg.setTypeface(HomeFragment.mTypefaceHeading);
		
		mButtonCont = (Button)mViewRoot.findViewById(R.id.id_notification_cont);
		mButtonCont.setTypeface(HomeFragment.mTypefaceHeading);
		
		
		GridView mGridView = (GridView)mViewRoot.findViewById(R.id.NotificationListView);
		List<String> mListNoti = new ArrayList<String>();
		NotificationAdapter mNotificationAdapter = new NotificationAdapter(mMainActivity, mListNoti);
		List<NotificationAdapter> mAdapter = new ArrayList<NotificationAdapter>();
		mAdapter.add(mNotificationAdapter);
		mGridView.setAdapter(mNotificationAdapter);
		
		// Dims the button to 80% opacity on press and restores full opacity on release; returning
		// false leaves the event unconsumed, so the click listener below still fires.
		mButtonCont.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mButtonCont.setAlpha(0.80f);
					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mButtonCont.setAlpha(1.0f);
					
				}
				return false;
			}
		});
		
		mButtonCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.mImageViewDrawer.setImageResource(R.drawable.drawer);
				// Popping with a null name and the inclusive flag empties the whole back stack
				// before the home fragment replaces this one, so Back does not return here.
				mMainActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				
				mMainActivity.changeFragment(new HomeFragment());
				
			}
		});
		
		
		// The menu may not exist yet, so its first item is only made visible when it does.
		if(mMainActivity.mMenu != null)
		{
			mMainActivity.mMenu.getItem(0).setVisible(true);
		}
		return mViewRoot;
	}
	@Override
	  public void onStart() {
	    super.onStart();
	    // Pairs with onEndSession in onStop; a restart within 2000 ms continues the previous
	    // session instead of opening a new one.
	    FlurryAgent.setContinueSessionMillis(2000);
	    FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(getActivity());
	  }
}
