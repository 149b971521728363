/*
 * Shows the user's wallet history as a two-column table of amount and date, switched between
 * credit and debit by two tab buttons. onCreateView inflates the layout and wires the buttons.
 * When the network is available it sends one GET request, and the response fills mJsonArrayCredit
 * and mJsonArrayDebit and draws the credit table first. Button clicks rebuild the table from those
 * stored arrays without refetching: each click clears the table, puts a header row at index 0,
 * then one row per entry at index i+1. A null array shows mTextViewMsg in place of the table.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: Wallet History Fragment display credit and debit history in layout...
 *
 */
public class WalletHistoryFragment extends Fragment implements
		View.OnClickListener, LoadListener {
	private MainActivity mMainActivity;
	private TextView mTextViewCredit, mTextViewDebit,mTextViewMsg;
	/**
	 * Filled only by the response callback and read by onClick; null means no entries to draw, so
	 * the message view is shown instead.
	 */
	private JSONArray mJsonArrayCredit, mJsonArrayDebit;
	private TableLayout mTableLayout;
	private Button mButtonDebit, mButtonCredit;
	private ProgressBar mProgressBar;
	public static int counter = 0;
	/**
	 * Top and bottom padding in pixels for every header and data cell, taken from
	 * SplashActivity.getPHeight(1.0).
	 */
	private int height;

	/**
	 * @param mMainActivity
	 *            instance of MainActivity
	 */
	public WalletHistoryFragment(MainActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mViewRoot = inflater.inflate(R.layout.wallethistory_layout, container, false);
		// Must be set before any row is built, because all four row builders read it as padding.
		height = SplashActivity.getPHeight(1.0);
		// Track page event
		AppController.getInstance().trackEvent("WalletHistory",
				"WalletHistory", "WalletHistory Page");

		/** Change fragment name in MainActivity **/
		MainActivity.FRAGMENT = Fragments.FRAGMENT_WALLET_HISTORY;

		TextView mTextViewHead = (TextView) mViewRoot
				.findViewById(R.id.id_wallet_heading);
		mTextViewHead.setTypeface(HomeFragment.mTypefaceHeading);

		mTableLayout = (TableLayout) mViewRoot.findViewById(R.id.id_wallet_table);
		// Hidden until data has been drawn into it; the progress bar is shown meanwhile.
		mTableLayout.setVisibility(View.GONE);
		mButtonCredit = (Button) mViewRoot.findViewById(R.id.id_credit_detail_btn);
		mButtonDebit = (Button) mViewRoot.findViewById(R.id.id_debit_detail_btn);
		mButtonCredit.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonDebit.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewCredit = (TextView) mViewRoot.findViewById(R.id.id_credit_rectline);
		mTextViewDebit = (TextView) mViewRoot.findViewById(R.id.id_debit_detailline);
		mProgressBar = (ProgressBar) mViewRoot.findViewById(R.id.id_wallet_progressbar);
		mButtonCredit.setOnClickListener(this);
		// Dims the button to 0.8 alpha while pressed and restores it on release, as press
		// feedback.
		mButtonCredit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mButtonCredit.setAlpha(0.8F);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mButtonCredit.setAlpha(1.0F);
				}
				// Returning false leaves the event unconsumed, so the button's OnClickListener
				// (this fragment) still gets the click.
				return false;
			}
		});
		mButtonDebit.setOnClickListener(this);
		mButtonDebit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mButtonDebit.setAlpha(0.8F);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mButtonDebit.setAlpha(1.0F);
				}
				return false;
			}
		});
		mTextViewMsg = (TextView)mViewRoot.findViewById(R.id.id_wallet_msg);
		// Shown only when there is nothing to list or the request fails.
		mTextViewMsg.setVisibility(View.GONE);
		// The request starts once the views exist: the response callbacks touch mProgressBar,
		// mTableLayout and mTextViewMsg.
		if (Model.isNetworkAvailable(mMainActivity)) {
			// The URL is the wallet history base plus the user id plus "/format/json/"; the
			// response is handled asynchronously in loadJsonObject.
			loadJsonObject(APIs.wallethistory + MainActivity.mUserId + "/format/json/");
		} else {
			Model.ShowDialog(mMainActivity);
		}
		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(2000);
		// Each onStart opens an analytics session that onStop closes; with a 2000 ms continue
		// window, a restart within two seconds counts as the same session.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onClick(View v) {
		counter = 0;
		switch (v.getId()) {
		case R.id.id_credit_detail_btn:
			// Clearing first is required: the header goes in at index 0 and rows at 1..n, so rows
			// left from the other tab would stay below the new ones.
			mTableLayout.removeAllViews();
			setHeaderCredit();
			// When the array is null, the header is still added but the table is hidden and the
			// message is shown.
			if (mJsonArrayCredit == null) {
				mTableLayout.setVisibility(View.GONE);
				mTextViewMsg.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < mJsonArrayCredit.length(); i++) {
						// The row index is i+1 because the header occupies 0; for 3 entries the
						// rows go to indexes 1, 2 and 3.
						setTableCredit(Model.getObject(mJsonArrayCredit, i), (i + 1));
				
				}
					mTableLayout.setVisibility(View.VISIBLE);
					mTextViewMsg.setVisibility(View.GONE);
			}
			// These two line views mark which tab is active; only the one under the chosen button
			// is visible.
			mTextViewDebit.setVisibility(View.GONE);
			mTextViewCredit.setVisibility(View.VISIBLE);
			break;
		case R.id.id_debit_detail_btn:
			mTableLayout.removeAllViews();
			setHeaderDebit();
			
			if (mJsonArrayDebit == null) {
				mTableLayout.setVisibility(View.GONE);
				mTextViewMsg.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < mJsonArrayDebit.length(); i++) {
						setTableDebit(Model.getObject(mJsonArrayDebit, i), (i + 1));
			
				}
					mTableLayout.setVisibility(View.VISIBLE);
					mTextViewMsg.setVisibility(View.GONE);
			}
			mTextViewDebit.setVisibility(View.VISIBLE);
			mTextViewCredit.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * It set header of credit table
	 */
	private void setHeaderCredit() {
		// Builds the credit header: a credited-amount cell and a used-date cell with different
		// header backgrounds. The row is always inserted at index 0, so it stays above any data
		// rows.
		TableRow mTableRow = new TableRow(mMainActivity);
		TableRow.LayoutParams mParamsRow = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		TextView mTextViewAmt = new TextView(mMainActivity);
		mTextViewAmt.setPadding(0, height, 0, height);
		mTextViewAmt.setBackgroundResource(R.drawable.table_header);
		mTextViewAmt.setText(getResources().getString(R.string.creditedamount));
		mTextViewAmt.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewAmt.setTextSize(14F);
		mTextViewAmt.setGravity(Gravity.CENTER);
		mTextViewAmt.setLayoutParams(mParamsRow);

		// A fresh params object for the second cell, so the two cells do not share one
		// LayoutParams instance.
		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);

		TextView mTextViewDate = new TextView(mMainActivity);
		mTextViewDate.setPadding(0, height, 0, height);
		mTextViewDate.setText(getResources().getString(R.string.useddate));
		mTextViewDate.setTextSize(14F);
		mTextViewDate.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewDate.setBackgroundResource(R.drawable.table_header_full);
		mTextViewDate.setGravity(Gravity.CENTER);
		mTextViewDate.setLayoutParams(mParamsRow);

		mTableRow.addView(mTextViewAmt);
		mTableRow.addView(mTextViewDate);
		mTableLayout.addView(mTableRow, 0);
	}

	/**
	 * It set credit detail table , and setting values in table
	 * 
	 * @param object
	 *            JSONObject
	 * @param id
	 *            id to set row rank wise 1,2,3,4,5......
	 */
	private void setTableCredit(JSONObject object, int id) {
		// Builds one credit row: the amount comes from Model.getInt on "CreadetAmt", and the date
		// from Model.getDate on the "CreatedOn" string.
		TableRow mTableRow = new TableRow(mMainActivity);
		TableRow.LayoutParams mParamsRow = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

		TextView mTextViewAmt = new TextView(mMainActivity);
		mTextViewAmt.setPadding(0, height, 0, height);
		mTextViewAmt.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewAmt.setBackgroundResource(R.drawable.table_item);
		mTextViewAmt.setText(String.valueOf(Model.getInt(object, "CreadetAmt")));
		mTextViewAmt.setTextSize(14F);
		mTextViewAmt.setGravity(Gravity.CENTER);
		mTextViewAmt.setLayoutParams(mParamsRow);

		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		TextView mTextViewDate = new TextView(mMainActivity);
		mTextViewDate.setPadding(0, height, 0, height);
		mTextViewDate
				.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewDate.setText(String.valueOf(Model.getDate(Model.getString(object, "CreatedOn"))));
		mTextViewDate.setTextSize(14F);
		mTextViewDate.setBackgroundResource(R.drawable.table_item);
		mTextViewDate.setGravity(Gravity.CENTER);
		mTextViewDate.setLayoutParams(mParamsRow);

		mTableRow.addView(mTextViewAmt);
		mTableRow.addView(mTextViewDate);
		// ViewGroup.addView throws if id exceeds the current child count, so rows must be added in
		// order 1, 2, 3... right after the header.
		mTableLayout.addView(mTableRow, id);
	}

	/**
	 * It set debit header row
	 */
	private void setHeaderDebit() {
		// Same shape as setHeaderCredit, but the first cell shows the debited-amount label.
		TableRow mTableRow = new TableRow(mMainActivity);
		TableRow.LayoutParams mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);

		TextView mTextViewAmt = new TextView(mMainActivity);
		mTextViewAmt.setPadding(0, height, 0, height);
			mTextViewAmt.setBackgroundResource(R.drawable.table_header);
		mTextViewAmt.setText(getResources().getString(R.string.debitedamount));
		mTextViewAmt.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewAmt.setTextSize(14F);
		mTextViewAmt.setGravity(Gravity.CENTER);
		mTextViewAmt.setLayoutParams(mParamsRow);

		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);

		TextView mTextViewDate = new TextView(mMainActivity);
		mTextViewDate.setPadding(0, height, 0, height);
		mTextViewDate.setText(getResources().getString(R.string.useddate));
		mTextViewDate.setTextSize(14F);
		mTextViewDate.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewDate.setBackgroundResource(R.drawable.table_header_full);
		mTextViewDate.setGravity(Gravity.CENTER);
		mTextViewDate.setLayoutParams(mParamsRow);

		mTableRow.addView(mTextViewAmt);
		mTableRow.addView(mTextViewDate);
		mTableLayout.addView(mTableRow, 0);
	}

	/**
	 * It set debit detail table , and setting values in table
	 * 
	 * @param object
	 *            JSONObject
	 * @param id
	 *            id to set row rank wise 1,2,3,4,5......
	 */
	private void setTableDebit(JSONObject object, int id) {
		// Same shape as setTableCredit, but the amount is read from "DebitedAmt".
		TableRow mTableRow = new TableRow(mMainActivity);
		TableRow.LayoutParams mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);

		TextView mTextViewAmt = new TextView(mMainActivity);
		mTextViewAmt.setPadding(0, height, 0, height);
			mTextViewAmt.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewAmt.setBackgroundResource(R.drawable.table_item);
		mTextViewAmt.setText(String.valueOf(Model.getInt(object, "DebitedAmt")));
		mTextViewAmt.setTextSize(14F);
		mTextViewAmt.setGravity(Gravity.CENTER);
		mTextViewAmt.setLayoutParams(mParamsRow);

		mParamsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		TextView mTextViewDate = new TextView(mMainActivity);
		mTextViewDate.setPadding(0, height, 0, height);
			mTextViewDate
				.setTextColor(getResources().getColor(R.color.black_light));
		mTextViewDate.setText(String.valueOf(Model.getDate(Model.getString(object, "CreatedOn"))));
		mTextViewDate.setTextSize(14F);
		mTextViewDate.setBackgroundResource(R.drawable.table_item);
		mTextViewDate.setGravity(Gravity.CENTER);
		mTextViewDate.setLayoutParams(mParamsRow);

		mTableRow.addView(mTextViewAmt);
		mTableRow.addView(mTextViewDate);
		mTableLayout.addView(mTableRow, id);

	}

	@Override
	public void loadJsonObject(String url) {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mProgressBar.setVisibility(View.GONE);
						if (response == null) {
							mTextViewMsg.setVisibility(View.VISIBLE);
							mTableLayout.setVisibility(View.GONE);
						} else {
							// The debit list is read from the key "dedit" and only stored; it is
							// drawn when the debit button is clicked.
							mJsonArrayDebit = Model.getArray(response, "dedit");
							mJsonArrayCredit = Model.getArray(response, "credit");
							
							// The first screen shows credits. The header is added only when the
							// credit list exists, and the message shows otherwise.
							if (mJsonArrayCredit != null) {
								setHeaderCredit();
			
								for (int i = 0; i < mJsonArrayCredit.length(); i++) {
									setTableCredit(Model.getObject(
											mJsonArrayCredit, i), (i + 1));
									
								}
								mTableLayout.setVisibility(View.VISIBLE);
							} else {
								mTextViewMsg.setVisibility(View.VISIBLE);
								mTableLayout.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error, the message is shown and no table is drawn;
						// neither array is set.
						mTextViewMsg.setVisibility(View.VISIBLE);
						mTableLayout.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.GONE);
					}
				});
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * The remaining LoadListener methods are not used by this fragment and do nothing.
	 */
	@Override
	public void loadJsonArray(String url) {
	}

	@Override
	public void loadJsonObjects(String url) {
	}

	@Override
	public void loadJsonArrays(String url) {
	}

}
