/*
 * Feeds a list view with one row per saved shipping address, each address held as a JSONObject in
 * the list the caller passes in. getView fills the row's text from the object's fields and wires
 * three actions: tapping the row pops two back-stack entries and opens DeliveryAdapter's sibling
 * DeliveryAddressFragment with that address, Edit pops one entry and opens SigninAddress with the
 * address and true, and Delete hands the row index to the owning fragment when the network check
 * passes. Rows are recycled through a Holder kept in each view's tag.
 */
package com.taldalix.fragment.address.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalix.fragment.address.DeliveryAddressFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.fragment.other.UserAddressFragment;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    private MainActivity mMainActivity;
    private ArrayList<JSONObject>mAddressList;
    private UserAddressFragment mFragment;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; exactly one
     * Holder is stored in each row view's tag.
     */
    private class Holder{
        private TextView mTextViewName;
        private TextView mTextViewAddress;
        private TextView mTextViewCity;
        private TextView mTextViewState;
        private TextView mTextViewMobile;
        private Button mButtonEdit;
        private Button mButtonDelete;
        private LinearLayout mLinearLayout;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView read its current
     * contents; the fragment is the one whose deleteRow receives delete taps.
     */
    public AddressAdapter(MainActivity activity, ArrayList<JSONObject> addressList,UserAddressFragment fragment ){
        this.mMainActivity = activity;
        this.mAddressList = addressList;
        this.mFragment  = fragment;
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the JSONObject; getView reads the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        final Holder holder;
        // A null convertview means no row is available for reuse, so a new one is inflated and its
        // views looked up once; otherwise the holder saved by setTag is taken back.
        if (convertview == null){
            convertview = mMainActivity.getLayoutInflater().inflate(R.layout.address_row, null);
            holder = new Holder();
            holder.mTextViewName = (TextView) convertview.findViewById(R.id.id_address_name);
            holder.mTextViewAddress = (TextView) convertview.findViewById(R.id.id_address_address);
            holder.mTextViewCity = (TextView) convertview.findViewById(R.id.id_address_city);
            holder.mTextViewState = (TextView) convertview.findViewById(R.id.id_address_state);
            holder.mTextViewMobile = (TextView) convertview.findViewById(R.id.id_address_mob);
            holder.mButtonEdit = (Button) convertview.findViewById(R.id.id_address_edit);
            holder.mButtonDelete = (Button) convertview.findViewById(R.id.id_address_delete);
            holder.mLinearLayout = (LinearLayout)convertview.findViewById(R.id.id_address_mainlayout);

            convertview.setTag(holder);
        }else {
            holder = (Holder) convertview.getTag();
        }



        final JSONObject jsonObject = mAddressList.get(position);

        String name    = Model.getString(jsonObject, "ShipName");
        String address = Model.getString(jsonObject, "ShipAddress");
        String city    = Model.getString(jsonObject, "Shipcity");
        String pincode = Model.getString(jsonObject, "Pincode");
        String state   = Model.getString(jsonObject, "Shipstate");
        String mobile  = Model.getString(jsonObject, "ContactNo");

        holder.mTextViewName.setText(name);
        holder.mTextViewAddress.setText(address);
        // City and pincode share one line joined by a space, e.g. "Springfield" and "12345" give
        // "Springfield 12345".
        holder.mTextViewCity.setText(city + " "+ pincode);
        holder.mTextViewMobile.setText("Mob: " +mobile);
        holder.mTextViewState.setText(state);


        // Every listener is set again on each call, even on a recycled row, so the handlers
        // capture this call's position, jsonObject and holder rather than those of the address the
        // view showed before.
        holder.mButtonEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dims the edit button while pressed and restores it on release or when the
                // gesture is cancelled.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.mButtonEdit.setAlpha(0.8f);

                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    holder.mButtonEdit.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the button still handles it and
                // its click listener runs.
                return false;
            }
        });

        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two back-stack entries are popped before the delivery screen is shown with the
                // tapped address.
                mMainActivity.mFragmentManager.popBackStack();
                mMainActivity.mFragmentManager.popBackStack();
                mMainActivity.changeFragment(new DeliveryAddressFragment(mMainActivity, jsonObject));
            }
        });

        holder.mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.mFragmentManager.popBackStack();
                mMainActivity.changeFragment(new SigninAddress(mMainActivity, jsonObject, true));
            }
        });

        holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete reaches the fragment only when Model reports the network available;
                // otherwise Model.ShowDialog runs and the list is left unchanged.
                if (Model.isNetworkAvailable(mMainActivity))
                {
                    mFragment.deleteRow(position);
                }
                else {
                    Model.ShowDialog(mMainActivity);
                }

            }
        });

        return convertview;
    }
}
