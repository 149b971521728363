package com.taldalix.fragment.checkout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldalix.model.Fragments;
import com.taldalix.royzezapp.MainActivity;

import org.json.JSONObject;

/**
 * Payment step of checkout, opened from the delivery summary. For now it only keeps the order
 * values it is given and shows an empty screen; the payment choices come later.
 */
public class CheckOutCreditFragment extends Fragment {
	private MainActivity mMainActivity;
	private String mAddressId;
	/**
	 * The chosen shipping address (ShipName, ShipAddress, Shipcity, Shipstate, ContactNo, Pincode).
	 */
	private JSONObject mAddress;
	private int mSubTotal;
	private int mPayableAmount;
	private int mWalletUsedAmount;
	/**
	 * "0" when no coupon is applied.
	 */
	private String mCouponCode;
	private int mCouponAmount;
	private int mShipCharge;
	private boolean isCODAvailable;
	private boolean isOnlineAvailable;

	public CheckOutCreditFragment(MainActivity mMainActivity, String mAddressId, JSONObject mAddress,
			int mSubTotal, int mPayableAmount, int mWalletUsedAmount, String mCouponCode,
			int mCouponAmount, int mShipCharge, boolean isCODAvailable, boolean isOnlineAvailable) {
		this.mMainActivity = mMainActivity;
		this.mAddressId = mAddressId;
		this.mAddress = mAddress;
		this.mSubTotal = mSubTotal;
		this.mPayableAmount = mPayableAmount;
		this.mWalletUsedAmount = mWalletUsedAmount;
		this.mCouponCode = mCouponCode;
		this.mCouponAmount = mCouponAmount;
		this.mShipCharge = mShipCharge;
		this.isCODAvailable = isCODAvailable;
		this.isOnlineAvailable = isOnlineAvailable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.FRAGMENT = Fragments.FRAGMENT_CHECKOUT_CREDIT;
		return new LinearLayout(mMainActivity);
	}
}
