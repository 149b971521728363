/*
 * Lists a user's tracked orders as rows, each showing the order id, date, product image, name,
 * price and quantity, and a four-step status strip. getView inflates tracking_row only for a fresh
 * row, caches its sub-views in a Holder stored as the view's tag, then binds the Track at that
 * position. Tapping a step icon calls setIcon to highlight that step and writes that step's status
 * text into the row's detail view. Step icons are looked up by name through getId, so drawables
 * named green1 to green4 and gray1 to gray4 must exist. The detail field is shared by every row
 * and is overwritten on each tap.
 */
package com.taldalix.fragment.tracking.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.model.Model;
import com.taldalix.model.Track;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.List;

public class TrackingAdapter extends BaseAdapter {

    /**
     * Heading font, set on five text views once per inflated row.
     */
    private Typeface mTypeface;
    private MainActivity mMainActivity;
    /**
     * Held by reference, so getCount and getView read whatever the list holds at call time.
     */
    private List<Track> mListTrack;
    /**
     * Scratch text built by the step click listeners; one field serves all rows, so only its
     * latest value matters.
     */
    private String detail;

    public TrackingAdapter(MainActivity mainActivity, Typeface typefaceHeading, List<Track> listTrack) {
        this.mMainActivity = mainActivity;
        this.mTypeface = typefaceHeading;
        this.mListTrack = listTrack;
    }

    @Override
    public int getCount() {
        return this.mListTrack.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the Track; code needing the Track must index
        // mListTrack.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {

        final Holder holders;

        if (convertview == null) {

            LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();

            // Every branch inflates the same tracking_row layout, so the row looks the same at
            // every smallest screen width.
            if (MainActivity.config.smallestScreenWidthDp >= 470 && MainActivity.config.smallestScreenWidthDp <= 600) {
                convertview = layoutInflater.inflate(R.layout.tracking_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720) {
                convertview = layoutInflater.inflate(R.layout.tracking_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {
                convertview = layoutInflater.inflate(R.layout.tracking_row, null);
            } else {
                convertview = layoutInflater.inflate(R.layout.tracking_row, null);
            }

            // Reached only for a new row; a recycled row takes its existing Holder from the tag
            // instead.
            holders = new Holder();

            holders.mTextViewOrderId = (TextView) convertview.findViewById(R.id.id_track_orderid);
            holders.mTextViewDate = (TextView) convertview.findViewById(R.id.id_track_date);


            holders.mImageViewPro = (NetworkImageView) convertview.findViewById(R.id.id_track_proimage);


            holders.mTextViewProName = (TextView) convertview.findViewById(R.id.id_track_proname);
            holders.mTextViewProDetail = (TextView) convertview.findViewById(R.id.id_track_prodetail);
            holders.mTextViewPrice = (TextView) convertview.findViewById(R.id.id_track_proprice);

            // Array index i is step i+1 (approval, processing, shipping, delivery); setIcon and
            // the drawable names green(i+1) and gray(i+1) rely on this order.
            holders.mImageViews[0] = (ImageView) convertview.findViewById(R.id.id_track_approval);
            holders.mImageViews[1] = (ImageView) convertview.findViewById(R.id.id_track_processing);
            holders.mImageViews[2] = (ImageView) convertview.findViewById(R.id.id_track_shiping);
            holders.mImageViews[3] = (ImageView) convertview.findViewById(R.id.id_track_deleivery);


            holders.mImageViewArrow[0] = (ImageView) convertview.findViewById(R.id.id_track_arrow1);
            holders.mImageViewArrow[1] = (ImageView) convertview.findViewById(R.id.id_track_arrow2);
            holders.mImageViewArrow[2] = (ImageView) convertview.findViewById(R.id.id_track_arrow3);
            holders.mImageViewArrow[3] = (ImageView) convertview.findViewById(R.id.id_track_arrow4);

            holders.mTextViewDeliveryDetail = (TextView) convertview.findViewById(R.id.id_track_deliverydetail);

            // Fonts are set only here because a recycled row keeps the typeface it was given.
            holders.mTextViewDate.setTypeface(mTypeface);
            holders.mTextViewOrderId.setTypeface(mTypeface);
            holders.mTextViewProName.setTypeface(mTypeface);
            holders.mTextViewPrice.setTypeface(mTypeface);
            holders.mTextViewProDetail.setTypeface(mTypeface);

            convertview.setTag(holders);

        } else {

            holders = (Holder) convertview.getTag();
        }

        // position must be below getCount, or List.get throws.
        final Track track = this.mListTrack.get(position);

        holders.mTextViewOrderId.setText(track.getOrderID());
        String date = Model.getDate(track.getOrderDate());
        // Model.getDate is taken to return the text "null" when there is no date; the date is
        // then cleared, so a recycled row does not keep another order's date.
        if (!date.equals("null")) {
            holders.mTextViewDate.setText(Model.getDate(track.getOrderDate()));
        } else {
            holders.mTextViewDate.setText("");
        }
        holders.mImageViewPro.setImageUrl(track.getProImage(), mMainActivity.mImageLoader);

        String pname = track.getProName();
        // Long names are cut to 30 characters plus an ellipsis; a 45-character name becomes 33
        // characters.
        if (pname.length() > 30) {
            pname = pname.substring(0, 30) + "...";
        }

        holders.mTextViewProName.setText(pname);

        holders.mTextViewPrice.setText(String.valueOf(track.getProPrice()));
        holders.mTextViewProDetail.setText("Qty: " + track.getProQty());

        // The default detail text is rebound on every getView, which replaces any text a step tap
        // left on a recycled row.
        if (track.getStatus().size() < 1) {
            holders.mTextViewDeliveryDetail.setText(mMainActivity.getResources().getString(R.string.noapproval));
        } else {
            holders.mTextViewDeliveryDetail.setText(mMainActivity.getResources().getString(R.string.approved));
        }

        // Only the step whose index equals the status count turns green; with 0 statuses step 1 is
        // green, with 2 step 3 is green, and with 4 or more all steps stay gray.
        for (int i = 0; i < holders.mImageViews.length; i++) {

            if (i == track.getStatus().size()) {

                holders.mImageViews[i].setImageResource(getId("green" + (i + 1)));

            } else {
                holders.mImageViews[i].setImageResource(getId("gray" + (i + 1)));
            }

        }

        // Listeners are reattached on every bind so they capture this row's track and holders,
        // replacing those left by the row's previous item.
        holders.mImageViews[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setIcon(0, holders);

                // A null on-process status means approval has not happened, so the no-approval
                // string is shown instead.
                if (track.getOnProcessStatus() != null) {

                    detail = mMainActivity.getResources().getString(R.string.approved) + " \n"
                            + track.getOnProcessStatus()
                            + "| Item has been approved";
                } else {
                    detail = mMainActivity.getResources().getString(R.string.noapproval);
                }

                holders.mTextViewDeliveryDetail.setText(detail);
            }
        });

        holders.mImageViews[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setIcon(1, holders);

                if (track.getInTransitStatus() != null) {

                    // One in-transit status value is printed beside all three sub-steps:
                    // confirmed, packed and dispatched.
                    detail = mMainActivity.getResources().getString(R.string.confirmed) + "\n" + track.getInTransitStatus() + " | Item has been confimed by seller \n"
                            + "\n" + mMainActivity.getResources().getString(R.string.packed) + "\n" + track.getInTransitStatus() + " | Item has been packed \n"
                            + "\n" + mMainActivity.getResources().getString(R.string.dispatch) + "\n" + track.getInTransitStatus() + " | Item has been dispatched \n";
                    Log.d("trackkkkkkkkk",  ""+detail);
                } else {
                    detail = "Your order confirmation will show here";
                }

                holders.mTextViewDeliveryDetail.setText(detail);
            }
        });


        holders.mImageViews[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setIcon(2, holders);

                // A non-null delivery status selects the shipped text, which shows the logistic
                // name, AWB number and dispatch status.
                if (track.getDeliveryStatus() != null) {

                    detail = "Item shipped:" + track.getLogisticName() + ":- " + track.getAWBNumber() + " \n" + track.getDispatchStatus() + " Item has been shipped";
                } else {
                    detail = mMainActivity.getResources().getString(R.string.noshipped);
                }

                holders.mTextViewDeliveryDetail.setText(detail);
            }
        });

        holders.mImageViews[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setIcon(3, holders);

                // Gated on the dispatch status; when it is null the no-delivery string is shown.
                if (track.getDispatchStatus() != null) {

                    detail = "Item shipped:" + track.getLogisticName() + ":- " + track.getAWBNumber() + " \n" + track.getDispatchStatus() + "\n" +
                            "\n" + "Your item is received at the hub nearest to you" + track.getDispatchStatus() + " | Item has been shipped";

                } else {
                    detail = mMainActivity.getResources().getString(R.string.nodeliver);
                }

                holders.mTextViewDeliveryDetail.setText(detail);
            }
        });


        return convertview;
    }

    // Highlights the selected step (green icon, visible arrow) and greys out the others.
    private void setIcon(int i, Holder holders) {

        // Both arrays hold four views, so the arrow length bounds indexing of the icons too;
        // setIcon(2, h) shows arrow 3 and green3 and hides the other arrows, with gray1, gray2 and
        // gray4.
        for (int j = 0; j < holders.mImageViewArrow.length; j++) {

            if (j == i) {

                holders.mImageViewArrow[j].setVisibility(View.VISIBLE);
                holders.mImageViews[j].setImageResource(getId("green" + (j + 1)));

            } else {

                holders.mImageViewArrow[j].setVisibility(View.INVISIBLE);
                holders.mImageViews[j].setImageResource(getId("gray" + (j + 1)));
            }
        }

    }

    // Resolves a drawable resource id by its name.
    private int getId(String drawableName) {

        // Resources.getIdentifier returns 0 when no drawable of that name exists in the app
        // package.
        return mMainActivity.getResources().getIdentifier(drawableName, "drawable", mMainActivity.getPackageName());
    }

    /**
     * Per-row cache of looked-up views, so findViewById runs only once per inflated row.
     */
    private class Holder {

        private TextView mTextViewOrderId, mTextViewDate, mTextViewProName, mTextViewPrice,
                mTextViewProDetail, mTextViewDeliveryDetail;
        private ImageView[] mImageViewArrow = new ImageView[4];
        private ImageView[] mImageViews = new ImageView[4];
        private NetworkImageView mImageViewPro;
    }

}
