/*
 * Shows the order confirmation after checkout. It reads the order number, address and amounts from
 * the launching Intent; missing amounts default to 0. It lists the products returned by
 * DBHelpers.getdata() and shows the totals. Zero shipping is shown as free, and a zero coupon or
 * wallet amount hides that row. The details label toggles the address block. The continue button
 * and Back both clear the database table, set MainActivity.FRAGMENT to home, and restart
 * MainActivity in a new, cleared task. Flurry sessions follow onStart and onStop.
 */
package com.taldalix.royzezapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldalix.adapter.ThankYouAdapter;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.Fragments;
import com.taldalix.model.Product;

import java.util.List;

public class ThankYouActivity extends Activity implements View.OnClickListener {
    public Configuration configuration;
    /**
     * The address block toggled by onClick; it is kept as a field because the click handler needs
     * it after onCreate.
     */
    private LinearLayout mLinearLayoutAddress;
    private ListView mListView;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyou_activity);
        ColorDrawable dr = new ColorDrawable();
        dr.setColor(getResources().getColor(R.color.header_color));
        getActionBar().setBackgroundDrawable(dr);

        AppController.getInstance().trackEvent("Thank you", "Thank you",
                "Thank you Page");

        configuration = getResources().getConfiguration();
        Intent intent = getIntent();
        // name,address,city,state,mob,pin
        String mOrderId = intent.getStringExtra("ordernumber");
        String mName = intent.getStringExtra("name");
        String mAddress = intent.getStringExtra("address");
        String mCity = intent.getStringExtra("city");
        String mState = intent.getStringExtra("state");
        String mMob = intent.getStringExtra("mob");
        String mPin = intent.getStringExtra("pin");

        int mPayAmount = intent.getIntExtra("payamount", 0);
        int mSubTotal = intent.getIntExtra("subtotal", 0);
        int mShipCharge = intent.getIntExtra("shipcharge", 0);
        int mCouponAmount = intent.getIntExtra("couponamt", 0);
        int mWalletAmount = intent.getIntExtra("walletamt", 0);

        final TextView mTextViewOrderNo = (TextView) findViewById(R.id.ThankOrderTextView);
        // Prefixes the number with "ORD"; a missing extra prints as "ORDnull" through Java string
        // concatenation.
        mTextViewOrderNo.setText("Your Order No. ORD" + mOrderId);

        mListView = (ListView) findViewById(R.id.ThankListView);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Fetches the products shown in the list before the table is cleared when the user leaves
        // this screen.
        List<Product> mListProduct = DBHelpers.getdata();
        ThankYouAdapter adapter = new ThankYouAdapter(this, mListProduct,
                HomeFragment.mTypefaceHeading);
        mListView.setAdapter(adapter);
        // Sizes the list to show every row at once. It measures the first row and adds 2.5% of
        // screen height per row, then multiplies by the row count: a 100 px row on a 1920 px
        // screen gives (100 + 48) * 3 = 444 px for three products. If building or measuring the
        // first row throws, the list keeps its layout height.
        try {
            View view = adapter.getView(0, null, mListView);
            view.measure(0, 0);
            param.height = (view.getMeasuredHeight() + SplashActivity
                    .getPHeight(2.5)) * mListProduct.size();
            mListView.setLayoutParams(param);
        } catch (Exception e) {

        }
        TextView mTextViewSubTotalHead = (TextView) findViewById(R.id.id_thank_subtotalhead);
        mTextViewSubTotalHead.setTypeface(HomeFragment.mTypefaceHeading);
        // SubTotal
        TextView mTextViewSubTotal = (TextView) findViewById(R.id.id_thank_subtotal);
        mTextViewSubTotal.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewSubTotal.setText(String.valueOf(mSubTotal));
        // ShippingCharge
        TextView mTextViewShipChargeHead = (TextView) findViewById(R.id.id_thank_shipchargehead);
        mTextViewShipChargeHead.setTypeface(HomeFragment.mTypefaceHeading);
        TextView mTextViewRs = (TextView) findViewById(R.id.id_thank_rs);

        // ShippingCharge
        TextView mTextViewShipping = (TextView) findViewById(R.id.id_thank_shipcharge);
        mTextViewShipping.setTypeface(HomeFragment.mTypefaceHeading);

        // Zero shipping hides the currency label and shows the "free" string in the discount
        // colour. Any other value shows the number in the normal colour, and both branches set the
        // colour because views can be reused.
        if (mShipCharge == 0) {
            mTextViewRs.setVisibility(View.GONE);
            mTextViewShipping
                    .setTextColor(getResources().getColor(R.color.discount_color));
            mTextViewShipping.setText(getResources().getString(R.string.free));

        } else {
            mTextViewRs.setVisibility(View.VISIBLE);
            mTextViewShipping.setText(String.valueOf(mShipCharge));
            mTextViewShipping
                    .setTextColor(getResources().getColor(R.color.black_light));

        }
        TextView mTextViewPayAmountHead = (TextView) findViewById(R.id.id_thank_payamthead);
        mTextViewPayAmountHead.setTypeface(HomeFragment.mTypefaceHeading);

        TextView mTextViewCouponRedeem = (TextView) findViewById(R.id.id_thank_coupon);
        mTextViewCouponRedeem.setTypeface(HomeFragment.mTypefaceHeading);
        // Coupon
        LinearLayout mLinearLayoutCoupon = (LinearLayout) findViewById(R.id.id_thank_lout);
        TextView mTextViewCoupon = (TextView) findViewById(R.id.id_thank_couponcharge);

        // A zero coupon hides the whole coupon row rather than showing 0.
        if (mCouponAmount == 0) {
            mLinearLayoutCoupon.setVisibility(LinearLayout.GONE);

        } else {
            mTextViewCoupon.setText(String.valueOf(mCouponAmount));

        }
        // PayAmount
        TextView mTextViewPayAmount = (TextView) findViewById(R.id.id_thank_payamount);
        mTextViewPayAmount.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewPayAmount.setText(String.valueOf(mPayAmount));

        TextView mTextViewDetails = (TextView) findViewById(R.id.id_thank_details);
        mLinearLayoutAddress = (LinearLayout) findViewById(R.id.id_thank_orderlayout);

        // Details
        TextView mTextViewName = (TextView) findViewById(R.id.id_thank_namefrmt);
        TextView mTextViewAddress = (TextView) findViewById(R.id.id_thank_address);
        TextView mTextViewCity = (TextView) findViewById(R.id.id_thank_city);
        TextView mTextViewState = (TextView) findViewById(R.id.id_thank_state);
        TextView mTextViewMob = (TextView) findViewById(R.id.id_thank_mob);

        mTextViewName.setText(mName);
        mTextViewAddress.setText(mAddress);
        // City and PIN share one line, separated by a space.
        mTextViewCity.setText(mCity + " " + mPin);
        mTextViewState.setText(mState);
        mTextViewMob.setText(mMob);

        // WalletAmount

        LinearLayout mLinearLayoutWallet = (LinearLayout) findViewById(R.id.id_thank_walletlout);
        // As with the coupon, a zero wallet amount hides its row, and the wallet view is only
        // looked up when it is needed.
        if (mWalletAmount == 0) {
            mLinearLayoutWallet.setVisibility(LinearLayout.GONE);
        } else {

            TextView mTextViewWallet = (TextView) findViewById(R.id.id_thank_walletcharge);
            mTextViewWallet.setText(String.valueOf(mWalletAmount));

        }

        Button mButtonCont = (Button) findViewById(R.id.id_thank_btncont);

        /****************************
         * onClick
         **************************/

        mButtonCont.setOnClickListener(this);
        mTextViewDetails.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.setContinueSessionMillis(2000);
        // Flurry pairs this session start with onEndSession in onStop; the 2000 ms setting lets a
        // quick stop and restart continue the same session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the continue button: it clears the table and sets the home
        // fragment before relaunching. The clearing task flags remove the checkout screens so Back
        // cannot return to them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DBHelpers.deleteTable();
            MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
            Intent intent = new Intent(ThankYouActivity.this,
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_thank_details:

                // Shows or hides the address block; it is visible or hidden according to the
                // layout until the first tap.
                if (mLinearLayoutAddress.getVisibility() == LinearLayout.GONE) {
                    mLinearLayoutAddress.setVisibility(LinearLayout.VISIBLE);
                } else {
                    mLinearLayoutAddress.setVisibility(LinearLayout.GONE);
                }
                break;

            case R.id.id_thank_btncont:
                // The table is cleared and FRAGMENT set before MainActivity starts, so the new
                // task opens on home with an empty table.
                DBHelpers.deleteTable();
                MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                Intent intent = new Intent(ThankYouActivity.this,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references held in fields once the activity is destroyed.
        mListView = null;
        mLinearLayoutAddress = null;
        System.gc();
    }
}
