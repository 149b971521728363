/*
 * Feeds a ListView with two-column rows, one text from each of two parallel string lists, and
 * sends taps on either column to the owning SearchingFragment. The row count comes from mListBrand
 * alone, so mListPro must hold at least as many entries or getView throws for the extra positions.
 * Each getView call inflates a fresh row and rebinds the single shared holder. A tap reports the
 * row position plus a flag telling which column was hit.
 */
package com.taldalix.fragment.searching.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.searching.SearchingFragment;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    /**
     * One Holder serves the whole adapter, and getView overwrites both fields on each call, so it
     * only refers to the row built last.
     */
    final Holder holder = new Holder();
    private MainActivity mMainActivity;
    private ArrayList<String> mListPro, mListBrand;
    private SearchingFragment mFragment;
    private LayoutInflater inflater = null;

    public SearchAdapter(MainActivity mMainActivity, SearchingFragment mFragment,
                         ArrayList<String> mListPro, ArrayList<String> mListBrand) {
        this.mListBrand = mListBrand;
        this.mListPro = mListPro;
        this.mFragment = mFragment;
        this.mMainActivity = mMainActivity;
        inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListBrand.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than a list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        // convertView is ignored, so every call builds a new row instead of recycling one.
        rowView = inflater.inflate(R.layout.search_list, null);
        holder.mTextViewPro = (TextView) rowView.findViewById(R.id.id_search_pro);
        holder.mTextViewPro.setTypeface(HomeFragment.mTypefaceHeading);
        holder.mTextViewPro.setText(mListPro.get(position));
        holder.mTextViewBrand = (TextView) rowView.findViewById(R.id.id_search_brand);
        holder.mTextViewBrand.setTypeface(HomeFragment.mTypefaceHeading);
        holder.mTextViewBrand.setText(mListBrand.get(position));

        holder.mTextViewPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view itself is coloured; the shared holder may point at another row by
                // now.
                v.setBackgroundColor(mMainActivity.getResources().getColor(R.color.bg_color));
                // true marks the Pro column; the brand listener passes false for the same captured
                // position.
                mFragment.selectClick(position, true);
            }
        });
        holder.mTextViewBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(mMainActivity.getResources().getColor(R.color.bg_color));
                mFragment.selectClick(position, false);
            }
        });
        return rowView;
    }

    public class Holder {
        TextView mTextViewPro, mTextViewBrand;
    }
}
