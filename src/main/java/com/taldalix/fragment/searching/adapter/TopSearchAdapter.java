/*
 * Lists category names from mListCatName in single-column rows and forwards a tap on a row to
 * SearchingFragment.selectTopClick with that row's position. The position passed on indexes
 * mListCatName in its stored order. Rows reuse the two-text layout of the other search adapters
 * with the second text hidden.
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

public class TopSearchAdapter extends BaseAdapter {

    /**
     * A single holder is reused for every row, and each getView call replaces its references.
     */
    final Holder holder = new Holder();
    private MainActivity mMainActivity;
    private ArrayList<String> mListCatId, mListCatName;
    private SearchingFragment mFragment;
    private LayoutInflater inflater = null;

    public TopSearchAdapter(MainActivity mMainActivity, SearchingFragment mFragment,
                            ArrayList<String> mListCatId, ArrayList<String> mListCatName) {
        this.mListCatId = mListCatId;
        this.mListCatName = mListCatName;
        this.mFragment = mFragment;
        this.mMainActivity = mMainActivity;
        inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count and getView indexing both use mListCatName, so the two stay in step.
        return mListCatName.size();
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
        // A new row is inflated on every call; convertView is not reused.
        rowView = inflater.inflate(R.layout.search_list, null);
        holder.mTextViewPro = (TextView) rowView.findViewById(R.id.id_search_pro);
        holder.mTextViewPro.setTypeface(HomeFragment.mTypefaceHeading);
        holder.mTextViewPro.setText(mListCatName.get(position));
        holder.mTextViewBrand = (TextView) rowView.findViewById(R.id.id_search_brand);
        holder.mTextViewBrand.setTypeface(HomeFragment.mTypefaceHeading);
        // GONE rather than INVISIBLE, so the hidden second text takes no space and the name text
        // fills the row.
        holder.mTextViewBrand.setVisibility(View.GONE);

        holder.mTextViewPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view itself is coloured, not the shared holder's most recently built
                // row.
                v.setBackgroundColor(mMainActivity.getResources().getColor(R.color.bg_color));
                System.out.println("DDDDDDDDDDDDDDDDDDD" + position);
                // Only the position is reported; the caller works out which category it means.
                mFragment.selectTopClick(position);
            }
        });

        return rowView;
    }

    public class Holder {
        TextView mTextViewPro, mTextViewBrand;
    }
}
