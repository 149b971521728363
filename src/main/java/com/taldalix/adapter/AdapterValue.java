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
 * Spinner adapter (cart quantities): one row (the given layout, text view spinner_text) per model,
 * showing the model's name.
 */
public class AdapterValue extends ArrayAdapter<SpinnerModel> {
	private LayoutInflater mInflater;
	private int mLayout;

	/**
	 * The callers pass the first entry's text ("1", "Select Reason") as the last argument; it is
	 * already in the list, so nothing here needs it.
	 */
	public AdapterValue(Context mContext, int mLayout, ArrayList<SpinnerModel> mList, String mDefault) {
		super(mContext, mLayout, mList);
		this.mLayout = mLayout;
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

	/**
	 * Both the closed spinner and its drop-down use this row, so they look the same. A recycled
	 * convertView is kept as it is and only its text is set again.
	 */
	private View getRow(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);
		}
		// The layout must contain a TextView with id spinner_text, or setText fails on the first
		// row drawn.
		TextView mTextView = (TextView) view.findViewById(R.id.spinner_text);
		mTextView.setText(getItem(position).getName());
		return view;
	}
}
