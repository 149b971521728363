/*
 * Binds two parallel string lists into two-column rows for a ListView and reports taps back to a
 * HomeFragment, which also supplies the heading typeface used by every row. getCount reads only
 * mListBrand, so mListPro must be at least as long or getView fails with an index error. Each call
 * inflates a new row, refreshes the one shared holder and attaches click handlers that capture the
 * row position and which column was tapped.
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
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

public class SearchAdapterHome extends BaseAdapter {

    /**
     * Shared by all rows and rewritten on each getView call, so after binding it holds only the
     * newest row's views.
     */
    final Holder holder = new Holder();
    private MainActivity mMainActivity;
    private ArrayList<String> mListPro, mListBrand;
    private HomeFragment mFragment;
    private LayoutInflater inflater = null;

    public SearchAdapterHome(MainActivity mMainActivity, HomeFragment mFragment,
                             ArrayList<String> mListPro, ArrayList<String> mListBrand) {
        this.mListBrand = mListBrand;
        this.mListPro = mListPro;
        this.mFragment = mFragment;
        this.mMainActivity = mMainActivity;
        inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty mListBrand yields zero rows even if mListPro has entries.
        return mListBrand.size();
    }

    @Override
    public Object getItem(int position) {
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
        // Inflated with a null parent and without reusing convertView, so each call allocates a
        // new row.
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
                // The tapped view itself is coloured, not the shared holder's last row.
                v.setBackgroundColor(mMainActivity.getResources().getColor(R.color.bg_color));
                // HomeFragment.selectClick receives true for the Pro column and false for the
                // brand column below.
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
