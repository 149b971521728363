/*
 * Builds the payment-mode screen and carries a checkout from mode choice to the next activity.
 * Choosing a radio mode shows the bank and card panels and loads that mode's bank list once,
 * keeping it in mBankLists by radio id. Picking a bank shows its image and, for EMI, fetches that
 * bank's plans, and late answers are dropped if the mode or bank has changed. Place Order checks
 * the inputs, then either reuses the unpaid mOrder or runs InsertOrder, which posts the order on a
 * background thread. route then picks the next activity and fills its extras from the order,
 * falling back to the constructor's amounts.
 */
package com.taldalix.fragment.checkout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.address.DeliveryAddressFragment;
import com.taldalix.fragment.checkout.adapter.CreditCardTypeRow;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.Payment;
import com.taldalix.royzezapp.Paytm;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;
import com.taldalix.royzezapp.ThankYouActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment step of checkout, opened from the delivery summary. Offers the payment modes the
 * pincode check allowed, loads the banks (and EMI plans) from the server, creates the order
 * with insertApi from the local cart and then opens the thank-you page (COD, or an order the
 * wallet and coupon pay in full), the gateway page (card, net banking, EMI) or Paytm.
 */
@SuppressLint("SetTextI18n")
public class CheckOutCreditFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	private MainActivity mMainActivity;
	private String mAddressId;
	/**
	 * The chosen shipping address (ShipName, ShipAddress, Shipcity, Shipstate, ContactNo, Pincode).
	 */
	private JSONObject mAddress;
	/**
	 * Whole-number amounts as the delivery step passes them. A payable amount of 0 means the
	 * wallet and coupon cover the order, which hides every mode and makes Place Order send WALLET.
	 */
	private int mSubTotal;
	private int mPayableAmount;
	private int mWalletUsedAmount;
	/**
	 * "0" when no coupon is applied.
	 */
	private String mCouponCode;
	private int mCouponAmount;
	private int mShipCharge;
	/**
	 * These decide which radio buttons setLayout shows; with both false and an amount to pay,
	 * ordering is blocked.
	 */
	private boolean isCODAvailable;
	private boolean isOnlineAvailable;

	private ProgressDialog mProgressDialog;
	private RadioGroup mRadioGroupModes;
	private LinearLayout mLinearLayoutBank, mLinearLayoutCard;
	private TextView mTextViewMessage;
	private Spinner mSpinnerBank, mSpinnerEmiPlan;
	private ListView mListViewBankImage;
	private EditText mEditTextCardName, mEditTextCardNo, mEditTextCvv, mEditTextMonth, mEditTextYear;
	private Button mButtonPlaceOrder;
	/** The checked radio id, 0 before a choice. */
	private int mMode = 0;
	/** Bank lists already loaded, by mode. */
	private Map<Integer, JSONArray> mBankLists = new HashMap<Integer, JSONArray>();
	/**
	 * The lists behind the bank and EMI-plan spinners, so a spinner position is also an index into
	 * them; both are null while nothing is loaded.
	 */
	private JSONArray mBanks, mEmiPlans;
	/**
	 * -1 means no plans have been asked for. showBank reloads plans only when the bank id differs
	 * from this, and loadEmiPlans drops an answer for any other bank.
	 */
	private int mEmiBankId = -1;
	/** An order created for an online mode whose payment was left: reused when it is tried again. */
	private JSONObject mOrder;
	/**
	 * The payment mode mOrder was created for; onClick reuses mOrder only when the new mode is the
	 * same.
	 */
	private String mOrderMode;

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
		View mViewRoot = inflater.inflate(R.layout.checkout_credit_fragment, container, false);
		AppController.getInstance().trackEvent("CheckOut Credit", "CheckOut Credit", "Payment Mode Page");
		mMainActivity.lockToggle();
		Model.hideSoftKeyboard(mMainActivity);
		// Not cancelable, so the screen cannot be used while a bank list or the order post is
		// running.
		mProgressDialog = new ProgressDialog(mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("Loading...");
		setLayout(mViewRoot);
		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000L);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	private void setLayout(View mViewRoot) {
		((TextView) mViewRoot.findViewById(R.id.id_credit_heading)).setTypeface(HomeFragment.mTypefaceHeading);
		((TextView) mViewRoot.findViewById(R.id.id_credit_payamount)).setText("Amount payable: "
				+ getResources().getString(R.string.rstr) + " " + mPayableAmount);
		mTextViewMessage = (TextView) mViewRoot.findViewById(R.id.id_credit_message);
		mRadioGroupModes = (RadioGroup) mViewRoot.findViewById(R.id.id_credit_modes);
		mLinearLayoutBank = (LinearLayout) mViewRoot.findViewById(R.id.id_credit_banklout);
		mLinearLayoutCard = (LinearLayout) mViewRoot.findViewById(R.id.id_credit_cardlout);
		mSpinnerBank = (Spinner) mViewRoot.findViewById(R.id.id_credit_bank);
		mSpinnerEmiPlan = (Spinner) mViewRoot.findViewById(R.id.id_credit_emiplan);
		mListViewBankImage = (ListView) mViewRoot.findViewById(R.id.id_credit_bankimage);
		mEditTextCardName = (EditText) mViewRoot.findViewById(R.id.id_credit_cardname);
		mEditTextCardNo = (EditText) mViewRoot.findViewById(R.id.id_credit_cardno);
		mEditTextCvv = (EditText) mViewRoot.findViewById(R.id.id_credit_cvv);
		mEditTextMonth = (EditText) mViewRoot.findViewById(R.id.id_credit_month);
		mEditTextYear = (EditText) mViewRoot.findViewById(R.id.id_credit_year);
		mButtonPlaceOrder = (Button) mViewRoot.findViewById(R.id.id_credit_placeorder);
		mButtonPlaceOrder.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonPlaceOrder.setOnClickListener(this);

		// Example: with mEmiAmount 3000, a payable 2500 shows card, net banking and Paytm but not
		// EMI, and 3000 shows EMI too. A payable 0 hides every mode.
		boolean pay = mPayableAmount > 0;
		boolean online = pay && isOnlineAvailable;
		// EMI needs the threshold the stock check stored, and a payable amount that reaches it.
		boolean emi = online && DeliveryAddressFragment.mEmiAmount > 0
				&& mPayableAmount >= DeliveryAddressFragment.mEmiAmount;
		showIf(R.id.id_credit_cod, pay && isCODAvailable);
		showIf(R.id.id_credit_cc, online);
		showIf(R.id.id_credit_dc, online);
		showIf(R.id.id_credit_nb, online);
		showIf(R.id.id_credit_emi, emi);
		showIf(R.id.id_credit_paytm, online);
		if (!pay) {
			mRadioGroupModes.setVisibility(View.GONE);
			showMessage("Your wallet and coupon cover this order. No payment is needed.");
		} else if (!isCODAvailable && !isOnlineAvailable) {
			mRadioGroupModes.setVisibility(View.GONE);
			mButtonPlaceOrder.setEnabled(false);
			showMessage("Sorry! No payment mode is available for this order.");
		}
		// Listeners are attached only after the radio buttons' visibility is set.
		mRadioGroupModes.setOnCheckedChangeListener(this);
		mSpinnerBank.setOnItemSelectedListener(this);
	}

	private void showIf(int id, boolean show) {
		// Looks the id up inside the radio group, so it must be one of the group's buttons.
		mRadioGroupModes.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showMessage(String message) {
		mTextViewMessage.setText(message);
		// An empty text hides the message; onCheckedChanged passes "" to clear any earlier
		// message.
		mTextViewMessage.setVisibility(message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private boolean isCardMode() {
		// EMI counts as a card mode because it also takes card details.
		return mMode == R.id.id_credit_cc || mMode == R.id.id_credit_dc || mMode == R.id.id_credit_emi;
	}

	private boolean isBankMode() {
		// Net banking needs a bank but no card; COD and Paytm need neither.
		return isCardMode() || mMode == R.id.id_credit_nb;
	}

	/************************** payment mode **************************/

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mMode = checkedId;
		showMessage("");
		mLinearLayoutBank.setVisibility(isBankMode() ? View.VISIBLE : View.GONE);
		mLinearLayoutCard.setVisibility(isCardMode() ? View.VISIBLE : View.GONE);
		mSpinnerEmiPlan.setVisibility(mMode == R.id.id_credit_emi ? View.VISIBLE : View.GONE);
		// Clears the spinner, image and EMI plans first, so a bank from the previous mode can
		// never be sent with the new one.
		setBanks(null);
		if (!isBankMode()) {
			return;
		}
		// Only a successful answer is cached, so after a failed load picking the mode again
		// fetches the list again.
		if (mBankLists.containsKey(mMode)) {
			setBanks(mBankLists.get(mMode));
		} else {
			// Any bank mode other than credit card, debit card or net banking is EMI, so it falls
			// through to the EMI bank list.
			String url = mMode == R.id.id_credit_cc ? APIs.creditbank
					: mMode == R.id.id_credit_dc ? APIs.debitbank
					: mMode == R.id.id_credit_nb ? APIs.netbank : APIs.getemibankurl;
			loadBanks(url, mMode);
		}
	}

	private void loadBanks(String url, final int mode) {
		mProgressDialog.show();
		JsonArrayRequest banks = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Dismissed before the null check, so the dialog closes on every answer.
				mProgressDialog.dismiss();
				if (response == null) {
					return;
				}
				mBankLists.put(mode, response);
				// If the user switched modes while loading, the list is still cached but not
				// shown; returning to that mode shows it from the cache.
				if (mode == mMode) {
					setBanks(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				Model.ShowToast(mMainActivity, "Could not load the bank list, please try again");
			}
		});
		AppController.getInstance().addToRequestQueue(banks);
	}

	private void setBanks(JSONArray banks) {
		mBanks = banks;
		// Reset so the first bank of the new list always triggers a fresh EMI plan load.
		mEmiBankId = -1;
		setEmiPlans(null);
		mListViewBankImage.setAdapter(null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; banks != null && i < banks.length(); i++) {
			names.add(Model.getString(Model.getObject(banks, i), "bankname"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBank.setAdapter(adapter);
		// null means clearing, while an empty array is a real answer with no banks, which earns
		// the message.
		if (banks != null && banks.length() == 0) {
			showMessage("No bank is available for this mode.");
		}
		if (names.size() > 0) {
			// Shows the first bank straight away; if the spinner's own selection event also fires,
			// the mEmiBankId check keeps it from loading the plans twice.
			showBank(0);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showBank(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** Shows the chosen bank's image and, for EMI, loads its plans. */
	private void showBank(int position) {
		// A null result is treated as no bank at that position, e.g. after the list was cleared.
		JSONObject bank = Model.getObject(mBanks, position);
		if (bank == null) {
			return;
		}
		mListViewBankImage.setAdapter(new CreditCardTypeRow(mMainActivity,
				Collections.singletonList(Model.getString(bank, "bankname")),
				Collections.singletonList(SplashActivity.imagePath + Model.getString(bank, "image"))));
		int bankId = Model.getInt(bank, "bankid");
		// Plans load only in EMI mode and only when the bank actually changed.
		if (mMode == R.id.id_credit_emi && bankId != mEmiBankId) {
			mEmiBankId = bankId;
			loadEmiPlans(bankId);
		}
	}

	private void loadEmiPlans(final int bankId) {
		// Clears the old plans first, so none of the previous bank's plans can be picked while the
		// new ones load.
		setEmiPlans(null);
		// Example: bank id 12 and a payable 5000 give getemirateurl +
		// "12/format/json/?amount=5000".
		String url = APIs.getemirateurl + bankId + "/format/json/?amount=" + mPayableAmount;
		JsonArrayRequest rates = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// An answer is shown only if EMI is still the mode and the same bank is still
				// chosen; otherwise it is dropped.
				if (response != null && mMode == R.id.id_credit_emi && bankId == mEmiBankId) {
					setEmiPlans(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// No progress dialog runs for plans, so only a toast reports the failure.
				Model.ShowToast(mMainActivity, "Could not load the EMI plans, please try again");
			}
		});
		AppController.getInstance().addToRequestQueue(rates);
	}

	private void setEmiPlans(JSONArray plans) {
		mEmiPlans = plans;
		String rs = getResources().getString(R.string.rstr);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; plans != null && i < plans.length(); i++) {
			JSONObject plan = Model.getObject(plans, i);
			// Example: months 6, rate "13", emi 875 and total 5250 give "6 months @ 13% : " + rstr
			// + " 875/month (total " + rstr + " 5250)".
			labels.add(Model.getInt(plan, "months") + " months @ " + Model.getString(plan, "rate") + "% : "
					+ rs + " " + Model.getInt(plan, "emi") + "/month (total " + rs + " "
					+ Model.getInt(plan, "total") + ")");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerEmiPlan.setAdapter(adapter);
	}

	/************************** place order **************************/

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.id_credit_placeorder) {
			return;
		}
		Model.hideSoftKeyboard(mMainActivity);
		String paymentMode;
		// A zero amount wins over any radio choice, as the modes are hidden then.
		if (mPayableAmount == 0) {
			paymentMode = "WALLET";
		} else if (mMode == R.id.id_credit_cod) {
			paymentMode = "COD";
		} else if (mMode == R.id.id_credit_cc || mMode == R.id.id_credit_dc) {
			paymentMode = "CARD";
		} else if (mMode == R.id.id_credit_nb) {
			paymentMode = "NETBANKING";
		} else if (mMode == R.id.id_credit_emi) {
			paymentMode = "EMI";
		} else if (mMode == R.id.id_credit_paytm) {
			paymentMode = "PAYTM";
		} else {
			Model.ShowToast(mMainActivity, "Please select a payment mode");
			return;
		}
		// The spinner's position indexes mBanks; a null object means no bank is selected or the
		// list is empty.
		if (isBankMode() && Model.getObject(mBanks, mSpinnerBank.getSelectedItemPosition()) == null) {
			Model.ShowToast(mMainActivity, "Please select your bank");
			return;
		}
		// EMI also needs a plan at the plan spinner's position.
		if (mMode == R.id.id_credit_emi && Model.getObject(mEmiPlans, mSpinnerEmiPlan.getSelectedItemPosition()) == null) {
			Model.ShowToast(mMainActivity, "Please select an EMI plan");
			return;
		}
		// checkCard reports its own error, so a failed check just stops here.
		if (isCardMode() && !checkCard()) {
			return;
		}
		// Back from the gateway keeps this screen: the unpaid order is used again for the same mode.
		if (mOrder != null && paymentMode.equals(mOrderMode)) {
			route(mOrder, paymentMode);
		} else {
			new InsertOrder(paymentMode).execute();
		}
	}

	private boolean checkCard() {
		// Fields are checked in screen order and only the first failing one gets an error.
		String month = mEditTextMonth.getText().toString().trim();
		String year = mEditTextYear.getText().toString().trim();
		if (mEditTextCardName.getText().toString().trim().length() == 0) {
			Model.setError("Enter the name on the card", mEditTextCardName);
		} else if (!mEditTextCardNo.getText().toString().trim().matches("\\d{12,19}")) {
			Model.setError("Enter a valid card number", mEditTextCardNo);
		} else if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
			Model.setError("Enter the expiry month (1-12)", mEditTextMonth);
		} else if (!year.matches("\\d{2}|\\d{4}")) {
			Model.setError("Enter the expiry year", mEditTextYear);
		} else if (!mEditTextCvv.getText().toString().trim().matches("\\d{3,4}")) {
			Model.setError("Enter a valid CVV", mEditTextCvv);
		} else {
			return true;
		}
		return false;
	}

	private class InsertOrder extends AsyncTask<String, String, String> {
		private final String mPaymentMode;

		InsertOrder(String paymentMode) {
			mPaymentMode = paymentMode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled until the answer arrives, so a second tap cannot post a second order.
			mButtonPlaceOrder.setEnabled(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the fields it reads are fixed before execute.
			return POST(APIs.insertApi, mPaymentMode);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			mProgressDialog.dismiss();
			// Re-enabled on every outcome, so a failed order can be tried again.
			mButtonPlaceOrder.setEnabled(true);
			JSONObject order = Model.getObject(response);
			String orderNumber = Model.getString(order, "ordernumber");
			// Failure when Model.checkData flags the response or no ordernumber is present; the
			// server's error text is shown when given.
			if (Model.checkData(response) || orderNumber == null) {
				String error = Model.getString(order, "error");
				Model.ShowToast(mMainActivity, error == null ? "Order could not be placed, please try again"
						: "Order could not be placed: " + error);
				return;
			}
			// Only online orders are kept for retry; COD and WALLET go to the thank-you page,
			// which clears the task.
			if (!mPaymentMode.equals("COD") && !mPaymentMode.equals("WALLET")) {
				mOrder = order;
				mOrderMode = mPaymentMode;
			}
			route(order, mPaymentMode);
		}
	}

	/** insertApi: the order from the local cart, user, address, coupon, wallet and shipping. */
	private String POST(String url, String paymentMode) {
		// The answer is read line by line into this builder; on any exception the text read so far
		// is returned, often "".
		StringBuilder builder = new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginId", MainActivity.mUserId);
			jsonObject.put("addressId", mAddressId);
			jsonObject.put("paymentmode", paymentMode);
			// A null or empty coupon is sent as "0", the same value that marks no coupon.
			jsonObject.put("couponcode", mCouponCode == null || mCouponCode.length() == 0 ? "0" : mCouponCode);
			jsonObject.put("couponamt", mCouponAmount);
			jsonObject.put("usedwalletamount", mWalletUsedAmount);
			jsonObject.put("shipcharge", mShipCharge);
			jsonObject.put("payableamount", mPayableAmount);
			// proinfo is the product list from the local cart.
			jsonObject.put("proinfo", DeliveryAddressFragment.getCartProducts());
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new StringEntity(jsonObject.toString()));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
		}
		return builder.toString();
	}

	private static int amount(JSONObject order, String key, int fallback) {
		// Uses the server's figure when the order has the key, else the local one; e.g. an order
		// without "payable" sends mPayableAmount.
		return order.has(key) ? Model.getInt(order, key) : fallback;
	}

	/** Opens the page that follows the created order; the local cart stays for the thank-you page. */
	private void route(JSONObject order, String paymentMode) {
		// PAYTM goes to Paytm, COD and WALLET to ThankYouActivity, and card, net banking and EMI
		// to Payment.
		Class<?> next = paymentMode.equals("PAYTM") ? Paytm.class
				: paymentMode.equals("COD") || paymentMode.equals("WALLET") ? ThankYouActivity.class : Payment.class;
		Intent intent = new Intent(mMainActivity, next);
		intent.putExtra("ordernumber", Model.getString(order, "ordernumber"));
		intent.putExtra("name", Model.getString(mAddress, "ShipName"));
		intent.putExtra("address", Model.getString(mAddress, "ShipAddress"));
		intent.putExtra("city", Model.getString(mAddress, "Shipcity"));
		intent.putExtra("state", Model.getString(mAddress, "Shipstate"));
		intent.putExtra("mob", Model.getString(mAddress, "ContactNo"));
		intent.putExtra("pin", Model.getString(mAddress, "Pincode"));
		intent.putExtra("payamount", amount(order, "payable", mPayableAmount));
		intent.putExtra("subtotal", amount(order, "subtotal", mSubTotal));
		intent.putExtra("shipcharge", amount(order, "shipcharge", mShipCharge));
		intent.putExtra("couponamt", amount(order, "couponamt", mCouponAmount));
		intent.putExtra("walletamt", amount(order, "usedwalletamount", mWalletUsedAmount));
		if (next == ThankYouActivity.class) {
			// Nothing to go back to: the order is placed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else if (next == Paytm.class) {
			intent.putExtra("PmodeType", "PAYTM");
		} else {
			// Read from the current spinner position, which still holds the chosen bank when a
			// kept order is reused.
			JSONObject bank = Model.getObject(mBanks, mSpinnerBank.getSelectedItemPosition());
			String bankCode = Model.getString(bank, "bankcode");
			// Gateway code by mode: CC, DC, NB, and EMI for the remaining bank mode.
			String pg = mMode == R.id.id_credit_cc ? "CC" : mMode == R.id.id_credit_dc ? "DC"
					: mMode == R.id.id_credit_nb ? "NB" : "EMI";
			if (mMode == R.id.id_credit_emi) {
				// The EMI plan travels in the bank code: bank code followed by its months, e.g. SHYB6.
				JSONObject plan = Model.getObject(mEmiPlans, mSpinnerEmiPlan.getSelectedItemPosition());
				bankCode = bankCode + Model.getInt(plan, "months");
			}
			// Net banking sends empty strings for every card field.
			boolean card = isCardMode();
			intent.putExtra("pg", pg);
			intent.putExtra("bankcode", bankCode);
			intent.putExtra("cardname", card ? mEditTextCardName.getText().toString().trim() : "");
			intent.putExtra("cardno", card ? mEditTextCardNo.getText().toString().trim() : "");
			intent.putExtra("cvv", card ? mEditTextCvv.getText().toString().trim() : "");
			intent.putExtra("month", card ? mEditTextMonth.getText().toString().trim() : "");
			intent.putExtra("year", card ? mEditTextYear.getText().toString().trim() : "");
		}
		// The fragment stays on screen behind the gateway, which is what lets a retry reuse
		// mOrder.
		mMainActivity.startActivity(intent);
	}
}
