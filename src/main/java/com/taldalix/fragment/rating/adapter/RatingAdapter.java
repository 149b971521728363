/*
 * Binds a list of Rating objects to rows of the rating_row layout for a list view, showing each
 * rating's title, star value, formatted date, description and user name. A row's child views are
 * looked up once, when the row is inflated, and kept in a Holder stored as the row's tag, so
 * recycled rows skip the lookups. The list is held by reference, so the adapter reports and reads
 * whatever it currently contains.
 */
package com.taldalix.fragment.rating.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldalix.model.Model;
import com.taldalix.model.Rating;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

public class RatingAdapter extends BaseAdapter {
    private MainActivity mMainActivity;
    /**
     * Not copied: the count and each row come from this same list object on every call.
     */
    private List<Rating> mListRatings;

    public RatingAdapter(MainActivity mMainActivity, List<Rating> mListRatings) {
        this.mMainActivity = mMainActivity;
        this.mListRatings = mListRatings;
    }

    @Override
    public int getCount() {
        return mListRatings.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the Rating at that position; getItemId
        // likewise uses the position as the id.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means no recycled row is available, so a new one is inflated and its
        // children are looked up; otherwise the cached Holder is reused.
        if (view == null) {
            // Inflating with a null parent is what the InflateParams suppression above covers.
            view = mMainActivity.getLayoutInflater().inflate(R.layout.rating_row, null);
            holder = new Holder();
            holder.mTextViewTitle = (TextView) view.findViewById(R.id.id_rating_title);
            holder.mRatingBarPro = (RatingBar) view.findViewById(R.id.id_rating_bar);
            holder.mTextViewDate = (TextView) view.findViewById(R.id.id_rating_date);
            holder.mTextViewDescription = (TextView) view.findViewById(R.id.id_rating_description);
            holder.mTextViewExpand = (TextView) view.findViewById(R.id.id_rating_expand);
            holder.mTextViewName = (TextView) view.findViewById(R.id.id_rating_name);
            // The tag carries the Holder so the else branch can get it back when this row is
            // recycled.
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Position must be below getCount(), which is the list size, so the get cannot go out of
        // range for positions the list view asks for.
        Rating rating = mListRatings.get(position);
        holder.mTextViewTitle.setText(rating.getRatingTitle());
        holder.mRatingBarPro.setRating(rating.getRatingCount());
        // The raw rating date goes through Model.getDate before display, rather than being shown
        // as stored.
        holder.mTextViewDate.setText(Model.getDate(rating.getRatingDate()));
        holder.mTextViewDescription.setText(rating.getRatingDescription());
        holder.mTextViewName.setText(rating.getRatingUserName());
        holder.mTextViewExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    /**
     * Caches the six child views of one row; one instance lives in each inflated row's tag.
     */
    private class Holder {
        private RatingBar mRatingBarPro;
        private TextView mTextViewTitle, mTextViewDate, mTextViewDescription, mTextViewName;
        private TextView mTextViewExpand;

    }
}
