package com.taldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldalix.model.SpinnerModel;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

/**
 * Cancel/return reason spinner adapter: one row (the given layout, text view spinner_text) per
 * model, showing the model's name.
 */
public class CustomAdapter extends ArrayAdapter<SpinnerModel> {
	private LayoutInflater mInflater;
	private int mLayout;
	/**
	 * Text of the placeholder entry (e.g. "Select Reason", list index 0); it is shown faded so it
	 * does not look like a real reason.
	 */
	private String mHint;

	public CustomAdapter(Context mContext, int mLayout, ArrayList<SpinnerModel> mList, String mHint) {
		super(mContext, mLayout, mList);
		this.mLayout = mLayout;
		this.mHint = mHint;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);
		}
		TextView mTextView = (TextView) view.findViewById(R.id.spinner_text);
		String name = getItem(position).getName();
		mTextView.setText(name);
		// Set on every bind, because a recycled row may have shown the placeholder before.
		mTextView.setAlpha(name != null && name.equals(mHint) ? 0.5f : 1.0f);
		return view;
	}
}
