/*
 * Shows the user's wallet total and saved bank accounts, and sends bank-transfer and add-bank
 * forms for that user. onCreateView binds the views in createLayout, builds the progress dialog,
 * adds the table header in setHeader and then calls loadJsonObject, in that order, because the
 * later steps use the dialog and table those steps set up. The wallet response fills all three
 * total labels and rebuilds the bank rows below the header through setTable. onClick checks the
 * form fields and hands them to postWallet, whose success path shows the server message and calls
 * loadJsonObject again. The static MainActivity.mUserId chooses whose wallet is loaded and posted,
 * and the static HomeFragment.mTypefaceHeading styles the labels.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the LoadListener methods, only loadJsonObject has a body; the other three do nothing. onTouch
 * serves both the buttons and the bank rows built at runtime.
 */
public class WalletFragment extends Fragment implements OnClickListener,OnTouchListener,LoadListener {

	/**
	 * Inflated once in onCreateView; createLayout finds every view through it, so it must be set
	 * before createLayout runs.
	 */
	private View mViewRoot;

	/**
	 * Passed in through the constructor and used as the Context for the dialog, the table rows and
	 * the toasts, and to switch fragments.
	 */
	private MainActivity mMainActivity;

	private TextView mTextViewPrice1; //All Price

	private TextView mTextViewWalletTrans, mTextViewWalletHistory; // Transfer and history buttons

	/**
	 * The three total labels always get the same value, taken from the wallet response.
	 */
	private TextView mTextViewPrice2; //All Price
	private TextView mTextViewAddBank; // Button

	/**
	 * Starts GONE in createLayout; the transfer button shows it, and nothing in this class hides
	 * it again.
	 */
	private LinearLayout mLinearLayoutBank; // Layout Bank Transfer

	private EditText mEditTextTransAmount; //Edittext Amount For Transfer

	private TextView mTextViewAmountTrans; //Button for bank transfer

	private TableLayout mTableLayout; // Add Table for particular List

	/**
	 * Also starts GONE and is shown by the add-bank button; like the transfer layout, it stays
	 * open once shown.
	 */
	private LinearLayout mLinearLayoutAdd; //Layout add bank

	private TextView mTextViewPrice3; // All Price

	private EditText mEditTextUserName,mEditTextBankName,mEditTextAccountNo,mEditTextIFSCCode; // Edittext

	private Button mButtonAdd; //Add Button

	/**
	 * Shared by the load and post requests; each one shows it and dismisses it on both success and
	 * error, and it cannot be cancelled, so the screen stays blocked until the response comes
	 * back.
	 */
	private ProgressDialog mProgressDialog; //Progressbar

	/**
	 * Keeps the activity for later use; it is not taken from getActivity().
	 */
	public WalletFragment(MainActivity mainActivity) {

		this.mMainActivity = mainActivity;

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mViewRoot=inflater.inflate(R.layout.wallet_fragment, container,false);

		AppController.getInstance().trackEvent("WalletFragment","WalletFragment","WalletFragment Page");

		// Records the wallet screen as the current one in the activity's static FRAGMENT field.
		MainActivity.FRAGMENT=Fragments.FRAGMENT_WALLET;

		// Must come before setHeader, which adds its row to mTableLayout, and before the dialog is
		// used by loadJsonObject.
		createLayout();
		mProgressDialog=new ProgressDialog(mMainActivity,ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		// With both cancel paths turned off, only the request callbacks can close the dialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Puts the header at index 0 before any data rows exist. loadJsonObject and onTouch both
		// count on index 0 being the header.
		setHeader();

		// The request URL is the wallet endpoint followed by the current user id and the JSON
		// format suffix. Its answer also fills the table with the user's bank accounts.
		loadJsonObject(APIs.walleturl+MainActivity.mUserId+"/format/json/");

		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Flurry continues the earlier session if the fragment restarts within 2000 ms instead of
		// opening a new one.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Binds each field to its view and sets the heading typeface on every label, input and button.
	 * Every interactive view gets this fragment as both click and touch listener, so onClick and
	 * onTouch must each handle the same set of ids. Both form layouts start hidden.
	 */
	private void createLayout() {

		((TextView)mViewRoot.findViewById(R.id.id_wallet_head)).setTypeface(HomeFragment.mTypefaceHeading);
		((TextView)mViewRoot.findViewById(R.id.id_wallet_total)).setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewPrice1=(TextView)mViewRoot.findViewById(R.id.id_wallet_price);
		mTextViewPrice1.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewWalletTrans=(TextView)mViewRoot.findViewById(R.id.id_wallet_transfer);
		mTextViewWalletTrans.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewWalletTrans.setOnClickListener(this);
		mTextViewWalletTrans.setOnTouchListener(this);

		mTextViewWalletHistory=(TextView)mViewRoot.findViewById(R.id.id_wallet_history);
		mTextViewWalletHistory.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewWalletHistory.setOnTouchListener(this);
		mTextViewWalletHistory.setOnClickListener(this);

		((TextView)mViewRoot.findViewById(R.id.id_wallet_total1)).setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewPrice2=(TextView)mViewRoot.findViewById(R.id.id_wallet_price1);
		mTextViewPrice2.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewAddBank=(TextView)mViewRoot.findViewById(R.id.id_wallet_addbank);
		mTextViewAddBank.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewAddBank.setOnTouchListener(this);
		mTextViewAddBank.setOnClickListener(this);

		mLinearLayoutBank=(LinearLayout)mViewRoot.findViewById(R.id.id_wallet_banklayout);
		mLinearLayoutBank.setVisibility(View.GONE);

		mEditTextTransAmount=(EditText)mViewRoot.findViewById(R.id.id_wallet_amount);
		mEditTextTransAmount.setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewAmountTrans=(TextView)mViewRoot.findViewById(R.id.id_wallet_banktransfer);
		mTextViewAmountTrans.setTypeface(HomeFragment.mTypefaceHeading);
		mTextViewAmountTrans.setOnClickListener(this);
		mTextViewAmountTrans.setOnTouchListener(this);

		((TextView)mViewRoot.findViewById(R.id.id_wallet_detail)).setTypeface(HomeFragment.mTypefaceHeading);

		mTableLayout=(TableLayout)mViewRoot.findViewById(R.id.id_wallet_table);

		mLinearLayoutAdd=(LinearLayout)mViewRoot.findViewById(R.id.id_wallet_addlayout);
		mLinearLayoutAdd.setVisibility(View.GONE);

		((TextView)mViewRoot.findViewById(R.id.id_wallet_total2)).setTypeface(HomeFragment.mTypefaceHeading);

		mTextViewPrice3=(TextView)mViewRoot.findViewById(R.id.id_wallet_price2);
		mTextViewPrice3.setTypeface(HomeFragment.mTypefaceHeading);

		mEditTextUserName=(EditText)mViewRoot.findViewById(R.id.id_wallet_usrname);
		mEditTextBankName=(EditText)mViewRoot.findViewById(R.id.id_wallet_bankname);
		mEditTextAccountNo=(EditText)mViewRoot.findViewById(R.id.id_wallet_acno);
		mEditTextIFSCCode=(EditText)mViewRoot.findViewById(R.id.id_wallet_ifsccode);

		mEditTextUserName.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextBankName.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextAccountNo.setTypeface(HomeFragment.mTypefaceHeading);
		mEditTextIFSCCode.setTypeface(HomeFragment.mTypefaceHeading);

		mButtonAdd=(Button)mViewRoot.findViewById(R.id.id_wallet_addbutton);
		mButtonAdd.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonAdd.setOnClickListener(this);
		mButtonAdd.setOnTouchListener(this);

	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Rows in the bank table have ids 101 and up, which match no
		// case here, so tapping a row does nothing in this method.
		switch (view.getId()) {
			case R.id.id_wallet_transfer:
				mLinearLayoutBank.setVisibility(View.VISIBLE);
				break;
			case R.id.id_wallet_addbank:
				mLinearLayoutAdd.setVisibility(View.VISIBLE);
				break;
			case R.id.id_wallet_history:
				// lockToggle is called on the activity before the history fragment is swapped in;
				// the new fragment gets the same activity.
				mMainActivity.lockToggle();
				mMainActivity.changeFragment(new WalletHistoryFragment(mMainActivity));
				break;
			case R.id.id_wallet_banktransfer:
				// The amount is checked as raw text. Example: "49" passes the digit pattern but
				// fails the 50 minimum, and "1000000000" has ten digits and fails the pattern
				// before parseInt is reached.
				String mTransAmount=mEditTextTransAmount.getText().toString();
				// An empty amount is reported first; an amount that is not a whole number of at most
				// 9 digits (so it fits an int) or is below 50 is rejected, so 50 is the smallest
				// accepted value.
				if(mTransAmount.length()==0){
					mEditTextTransAmount.setError("Enter amount");
				}else if(!mTransAmount.matches("\\d{1,9}") || Integer.parseInt(mTransAmount) < 50){
					mEditTextTransAmount.setError("Enter valid amount");
				}else{
					// Clears any error left from an earlier rejected attempt.
					mEditTextTransAmount.setError(null);
					// The string is posted exactly as typed, so "0050" passes the check as 50 but
					// is sent as "0050".
					postWallet(APIs.wallettransfer, new String[]{"userid", "amount"},
							new String[]{MainActivity.mUserId, mTransAmount});
				}
				break;

			case R.id.id_wallet_addbutton:
				// && short-circuits, so only the first invalid field, taken in the order name,
				// bank, account, IFSC, gets an error. A 2-letter name stops the chain before the
				// bank name is checked.
				if(userName() && bankName() && accountno() && ifscName()){
					postWallet(APIs.walletaddbank, new String[]{"userid", "username", "bankname", "accountno", "ifsccode"},
							new String[]{MainActivity.mUserId, mEditTextUserName.getText().toString(), mEditTextBankName.getText().toString(),
									mEditTextAccountNo.getText().toString(), mEditTextIFSCCode.getText().toString()});
				}
				break;
		}
	}

	/**
	 * Builds the one header row. It is inserted at index 0 and has no touch listener, so row
	 * highlighting in onTouch never applies to it.
	 */
	@SuppressLint("SetTextI18n")
	private void setHeader(){
		// One filter array is shared by all four columns
		InputFilter[] fArray = new InputFilter[1];
		TableRow mTableRow=new TableRow(mMainActivity);
		TableRow.LayoutParams mParam=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		mTableRow.setLayoutParams(mParam);

		TableRow.LayoutParams mParamtext=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewUserName=new TextView(mMainActivity);
		mTextViewUserName.setBackgroundResource(R.drawable.table_header);
		mTextViewUserName.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewUserName.setText("User Name");
		mTextViewUserName.setPadding(5,2,0,2);
		mTextViewUserName.setGravity(Gravity.CENTER_VERTICAL);
		// Each column gets a length filter with its own cap: 5, 14, 14 and 12 characters. setTable
		// uses the same caps, so header and data cells match.
		fArray[0] = new InputFilter.LengthFilter(5);
		mTextViewUserName.setFilters(fArray);
		mTextViewUserName.setLayoutParams(mParamtext);

		TableRow.LayoutParams mParamtextb=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewBankName=new TextView(mMainActivity);
		mTextViewBankName.setBackgroundResource(R.drawable.table_header);
		mTextViewBankName.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewBankName.setText("Bank Name");
		mTextViewBankName.setPadding(5,2,0,2);
		mTextViewBankName.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(14);
		mTextViewBankName.setFilters(fArray);
		mTextViewBankName.setLayoutParams(mParamtextb);

		TableRow.LayoutParams mParamtextc=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewAcNo=new TextView(mMainActivity);
		mTextViewAcNo.setBackgroundResource(R.drawable.table_header);
		mTextViewAcNo.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewAcNo.setText("Account No.");
		mTextViewAcNo.setPadding(5,2,0,2);
		mTextViewAcNo.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(14);
		mTextViewAcNo.setFilters(fArray);
		mTextViewAcNo.setLayoutParams(mParamtextc);

		TableRow.LayoutParams mParamtextd=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewIFSC=new TextView(mMainActivity);
		// Only the last header cell uses the table_header_full background; the first three use
		// table_header.
		mTextViewIFSC.setBackgroundResource(R.drawable.table_header_full);
		mTextViewIFSC.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewIFSC.setText("IFSC Code");
		mTextViewIFSC.setPadding(5,2,0,2);
		mTextViewIFSC.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(12);
		mTextViewIFSC.setFilters(fArray);
		mTextViewIFSC.setLayoutParams(mParamtextd);

		mTableRow.addView(mTextViewUserName);
		mTableRow.addView(mTextViewBankName);
		mTableRow.addView(mTextViewAcNo);
		mTableRow.addView(mTextViewIFSC);

		// Index 0 keeps the header above every data row, even if rows were added first.
		mTableLayout.addView(mTableRow,0);
	}

	/**
	 * Adds one bank row. mAdd must not be more than the current child count. The response loop
	 * clears the rows and adds them in order 1, 2, 3, so each index equals the child count and
	 * every row lands at the end.
	 */
	private void setTable(String mUserName,String mBankName,String mAccountNo,String mIFSCCode,int mAdd){
		// One filter array is shared by all four columns
		InputFilter[] fArray = new InputFilter[1];
		TableRow mTableRow=new TableRow(mMainActivity);
		// The id is 100 plus the row position, so the first bank row is 101. onTouch compares this
		// id to find the touched row.
		mTableRow.setId(100+mAdd);
		// Rows get only a touch listener, which drives the red and green highlight in the default
		// branch of onTouch.
		mTableRow.setOnTouchListener(this);
		TableRow.LayoutParams mParam=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		mTableRow.setLayoutParams(mParam);

		TableRow.LayoutParams mParamtext=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewUserName=new TextView(mMainActivity);
		mTextViewUserName.setBackgroundResource(R.drawable.table_item);
		mTextViewUserName.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewUserName.setText(mUserName);
		mTextViewUserName.setPadding(5,2,0,2);
		mTextViewUserName.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(5);
		mTextViewUserName.setFilters(fArray);
		mTextViewUserName.setLayoutParams(mParamtext);

		TableRow.LayoutParams mParamtextb=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewBankName=new TextView(mMainActivity);
		mTextViewBankName.setBackgroundResource(R.drawable.table_item);
		mTextViewBankName.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewBankName.setText(mBankName);
		mTextViewBankName.setPadding(5,2,0,2);
		mTextViewBankName.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(14);
		mTextViewBankName.setFilters(fArray);
		mTextViewBankName.setLayoutParams(mParamtextb);

		TableRow.LayoutParams mParamtextc=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewAcNo=new TextView(mMainActivity);
		mTextViewAcNo.setBackgroundResource(R.drawable.table_item);
		mTextViewAcNo.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewAcNo.setText(mAccountNo);
		mTextViewAcNo.setPadding(5,2,0,2);
		mTextViewAcNo.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(14);
		mTextViewAcNo.setFilters(fArray);
		mTextViewAcNo.setLayoutParams(mParamtextc);

		TableRow.LayoutParams mParamtextd=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		TextView mTextViewIFSC=new TextView(mMainActivity);
		mTextViewIFSC.setBackgroundResource(R.drawable.table_item);
		mTextViewIFSC.setTextAppearance(mMainActivity, R.style.textsize10);
		mTextViewIFSC.setText(mIFSCCode);
		mTextViewIFSC.setPadding(5,2,0,2);
		mTextViewIFSC.setGravity(Gravity.CENTER_VERTICAL);
		fArray[0] = new InputFilter.LengthFilter(12);
		mTextViewIFSC.setFilters(fArray);
		mTextViewIFSC.setLayoutParams(mParamtextd);

		mTableRow.addView(mTextViewUserName);
		mTableRow.addView(mTextViewBankName);
		mTableRow.addView(mTextViewAcNo);
		mTableRow.addView(mTextViewIFSC);

		mTableLayout.addView(mTableRow,mAdd);
	}

	/**
	 * Dims a button to 0.8 alpha on ACTION_DOWN and restores it to 1 on ACTION_UP. Returning false
	 * leaves the event unconsumed, so the view still gets its click and onClick runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (view.getId()) {
			case R.id.id_wallet_history:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					mTextViewWalletHistory.setAlpha(0.8f);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					mTextViewWalletHistory.setAlpha(1f);
				}
				break;

			case R.id.id_wallet_transfer:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					mTextViewWalletTrans.setAlpha(0.8f);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					mTextViewWalletTrans.setAlpha(1f);
				}
				break;

			case R.id.id_wallet_addbank:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					mTextViewAddBank.setAlpha(0.8f);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					mTextViewAddBank.setAlpha(1f);
				}
				break;

			case R.id.id_wallet_banktransfer:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					mTextViewAmountTrans.setAlpha(0.8f);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					mTextViewAmountTrans.setAlpha(1f);
				}
				break;

			case R.id.id_wallet_addbutton:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					mButtonAdd.setAlpha(0.8f);
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					mButtonAdd.setAlpha(1f);
				}
				break;
			default:
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					// Starts at 1 to skip the header. On each press the touched row turns red and
					// every other data row turns green, so only one row is red at a time.
					for(int i=1;i<mTableLayout.getChildCount();i++){
						TableRow mTableRow=(TableRow)mTableLayout.getChildAt(i);
						if(view.getId() == mTableRow.getId()){
							mTableRow.setBackgroundColor(Color.RED);
						}else{
							mTableRow.setBackgroundColor(Color.GREEN);
						}
					}
				}
				break;
		}
		return false;
	}

	/**
	 * Left empty; only loadJsonObject is used by this fragment.
	 */
	@Override
	public void loadJsonArray(String mURL) {

	}

	@Override
	public void loadJsonObject(String mURL) {
		// Shown before the request is queued. Both listeners dismiss it, so it closes whether the
		// request succeeds or fails.
		mProgressDialog.show();
		JsonObjectRequest mJsonObjectRequest=new JsonObjectRequest(Request.Method.GET, mURL, null,
				new Response.Listener<JSONObject>() {
					@SuppressLint("SetTextI18n")
					@Override
					public void onResponse(JSONObject mJsonObject) {
						mProgressDialog.dismiss();
						int mWalletAmount=Model.getInt(mJsonObject,"TotalAmt");
						// Concatenating with "" turns the int into text. A TotalAmt of 250 shows
						// as "250" on all three labels.
						mTextViewPrice1.setText(""+mWalletAmount);
						mTextViewPrice2.setText(""+mWalletAmount);
						mTextViewPrice3.setText(""+mWalletAmount);
						// The bank rows are redrawn below the header. The last argument of
						// setTable is both the row's table index and the offset for its view id,
						// so 1 gives id 101 at position 1.
						mTableLayout.removeViews(1, mTableLayout.getChildCount()-1);
						JSONArray mJsonArray=Model.getArray(mJsonObject,"bank");
						// The null check makes a missing bank array produce no rows; the header
						// still stays.
						for(int i=0;mJsonArray!=null && i<mJsonArray.length();i++){
							JSONObject mJsonObjectBank=Model.getObject(mJsonArray,i);
							setTable(Model.getString(mJsonObjectBank,"UserName"),Model.getString(mJsonObjectBank,"BankName"),
									Model.getString(mJsonObjectBank,"AccountNo"),Model.getString(mJsonObjectBank,"IFSCCode"),i+1);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// An error only closes the dialog. The totals and rows keep whatever they showed
				// before, and no message appears.
				mProgressDialog.dismiss();
			}
		});
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(mJsonObjectRequest);
	}

	/**
	 * Posts a wallet form (add bank or transfer), shows the server's message and reloads the
	 * balance and the bank table.
	 */
	private void postWallet(String mURL, final String[] mParams, final String[] mValues) {
		// Used for both forms; the two arrays supply the field names and their values.
		mProgressDialog.show();
		StringRequest mStringRequest=new StringRequest(Request.Method.POST, mURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String mResponse) {
						mProgressDialog.dismiss();
						// The message comes from the msg field of the response parsed as a JSON
						// object and is shown as a toast.
						Model.ShowToast(mMainActivity, Model.getString(Model.getObject(mResponse), "msg"));
						// Fetches the same URL as onCreateView, so the totals and bank table show
						// the change. This reload shows the dialog again right after it was
						// dismissed.
						loadJsonObject(APIs.walleturl+MainActivity.mUserId+"/format/json/");
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure no toast is shown and nothing is reloaded, so the form keeps its
				// typed values.
				mProgressDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mMap = new HashMap<String, String>();
				for (int i = 0; i < mParams.length; i++) {
					mMap.put(mParams[i], mValues[i]);
				}
				return mMap;
			}
		};
		AppController.getInstance().addToRequestQueue(mStringRequest);
	}

	/**
	 * Left empty, like loadJsonArrays below.
	 */
	@Override
	public void loadJsonObjects(String mURL) {

	}

	@Override
	public void loadJsonArrays(String mURL) {

	}

	/**
	 * Rejects an empty name and any name shorter than 3 characters. "Al" gets the "enter valid
	 * user name" error; "Ali" passes and clears the error.
	 */
	private boolean userName(){
		boolean mValid=false;
			String mUserName=mEditTextUserName.getText().toString();
			if(mUserName.length() == 0){
				mEditTextUserName.setError("enter user name");
			}else if(mUserName.length() < 3){
				mEditTextUserName.setError("enter valid user name");
			}else{
				mEditTextUserName.setError(null);
				mValid=true;
			}
		return mValid;
	}

	/**
	 * Same rule as userName: a bank name needs at least 3 characters.
	 */
	private boolean bankName(){
		boolean mValid=false;
		String mBankName=mEditTextBankName.getText().toString();
		if(mBankName.length() == 0){
			mEditTextBankName.setError("enter bank name");
		}else if(mBankName.length() < 3){
			mEditTextBankName.setError("enter valid bank name");
		}else{
			mEditTextBankName.setError(null);
			mValid=true;
		}
		return mValid;
	}

	/**
	 * An IFSC code needs at least 11 characters, the length of an IFSC code; the IFSC column's
	 * length cap in the table is 12.
	 */
	private boolean ifscName(){
		boolean mValid=false;
		String mIFSCCode=mEditTextIFSCCode.getText().toString();
		if(mIFSCCode.length() == 0){
			mEditTextIFSCCode.setError("enter IFSC code");
		}else if(mIFSCCode.length() < 11){
			mEditTextIFSCCode.setError("enter valid IFSC code");
		}else{
			mEditTextIFSCCode.setError(null);
			mValid=true;
		}
		return mValid;
	}

	/**
	 * The account number must be exactly 14 characters. Only the length is checked, so 13 or 15
	 * characters fail while any 14 characters pass. 14 also matches the account column's length
	 * cap in the table.
	 */
	private boolean accountno(){
		boolean mValid=false;
		String mAccountNo=mEditTextAccountNo.getText().toString();
		if(mAccountNo.length() == 0){
			mEditTextAccountNo.setError("enter account no.");
		}else if(mAccountNo.length() != 14){
			mEditTextAccountNo.setError("enter valid account no.");
		}else{
			mEditTextAccountNo.setError(null);
			mValid=true;
		}
		return mValid;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}


}
