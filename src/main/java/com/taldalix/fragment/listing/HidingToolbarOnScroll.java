package com.taldalix.fragment.listing;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that asks to hide the listing header once the list has moved down past a small
 * distance, and to show it again once it has moved up by the same distance.
 */
public abstract class HidingToolbarOnScroll extends RecyclerView.OnScrollListener {
	/**
	 * Pixels of vertical scroll, summed across calls.
	 */
	private static final int HIDE_THRESHOLD = 20;
	private int mScrolledDistance = 0;
	private boolean mControlsVisible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// The check runs before this call's dy is added, so the change comes one event after the
		// threshold is passed. e.g. dy 15 then 10 sums to 25, and the header hides on the third
		// call.
		if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
			onHide();
			mControlsVisible = false;
			mScrolledDistance = 0;
		} else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
			onShow();
			mControlsVisible = true;
			mScrolledDistance = 0;
		}
		// Only movement against the current state counts, so the distance starts from zero
		// after each change.
		if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
			mScrolledDistance += dy;
		}
	}

	public abstract void onHide();

	public abstract void onShow();
}
