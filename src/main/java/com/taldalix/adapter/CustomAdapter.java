package com.taldalix.adapter;

import android.content.Context;

import com.taldalix.model.SpinnerModel;

import java.util.ArrayList;

/**
 * Cancel/return reason spinner adapter: the same rows as AdapterValue. The caller's first entry
 * is already the "Select Reason" placeholder passed as the last argument.
 */
public class CustomAdapter extends AdapterValue {

	/**
	 * No behaviour of its own: rows, recycling and the unused last argument are AdapterValue's.
	 */
	public CustomAdapter(Context mContext, int mLayout, ArrayList<SpinnerModel> mList, String mHint) {
		super(mContext, mLayout, mList, mHint);
	}
}
