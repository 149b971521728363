/*
 * Shows a two-panel product filter screen: category labels on the left and, for the highlighted
 * one, checkbox options or a price range seek bar on the right. Filter data for a category is
 * fetched by a Volley POST and kept in static JSON slots, so later visits without a new category
 * rebuild both panels without a request. Tapping a left label calls createRightList, which builds
 * Filter entries and hands them to RightList for drawing. Checkbox and seek bar changes write the
 * chosen values into MainActivity fields and its shared preferences. Apply or Clear pops two back
 * stack entries and opens a listing or search list with the same URL.
 */
package com.taldalix.fragment.other;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.flurry.android.FlurryAgent;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.fragment.searching.SearchingRecycleList;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Filter;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.RangeSeekBar;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for label and button clicks and for checkbox changes, so onClick and
 * onCheckedChanged tell their sources apart by view id.
 */
@SuppressLint("ClickableViewAccessibility")
public class FilterFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoadListener {
	private MainActivity mMainActivity;
	private LinearLayout mLinearLayoutLeft;
	/**
	 * Holds the option rows of the highlighted category, each row followed by a divider;
	 * onCheckedChanged relies on that alternation when stepping by two.
	 */
	public LinearLayout mLinearLayoutRight;

	private Button mButtonClearFilter, mButtonApplyFilter;
	/**
	 * Category labels in display order; an index here is also the id of the matching left TextView
	 * and the value kept in mLeftSelectPositions.
	 */
	public List<String> mListLeft;
	/**
	 * Options of the highlighted category; each option's CheckBox id is its index in this list.
	 */
	public List<Filter> mListRight;
	/**
	 * Index in mListLeft of the highlighted category. Positions up to the index of Price are the
	 * fixed categories and use id keys, and later positions are feature categories keyed by name.
	 */
	public int mLeftSelectPositions = 0;
	/**
	 * Decides whether Apply and Clear open a listing list or a search list.
	 */
	public boolean isComeFromList;

	private String mCatID, mListUrl;
	private View mViewRoot;
	/**
	 * When true, the Discount category is left out of the left panel (see value).
	 */
	private boolean isDiscount;
	/**
	 * Static, so it outlives this fragment: slot 0 holds brands, 1 colors, 2 sizes, 3 discounts
	 * and 4 the feature map, filled by loadJsonArray and reused while no new category is selected.
	 */
	private static JSONArray[] jsonArray = new JSONArray[5];
	private JSONObject mJsonObject;
	private ProgressDialog mProgressDialog;
	/**
	 * Static like jsonArray; holds the minprice and maxprice that bound the Price range.
	 */
	private static JSONObject mJsonObjectPrice;

	/**
	 * Only stores the arguments; views and data are set up in onCreateView.
	 */
	public FilterFragment(MainActivity pMainActivity, String pCatID, boolean pIsComefromListing, boolean pIsDiscount,
			String pListUrl) {
		mMainActivity = pMainActivity;
		mCatID = pCatID;
		mListUrl = pListUrl;
		isComeFromList = pIsComefromListing;
		isDiscount = pIsDiscount;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
		mViewRoot = pInflater.inflate(R.layout.filter_fragment, pContainer, false);
		// Records on the activity that the filter screen is the one showing.
		mMainActivity.FRAGMENT = Fragments.FRAGMENT_FILTER;
		// Must run before the listeners below, because it is what assigns the two buttons.
		setLayout();

		mButtonClearFilter.setOnClickListener(this);
		mButtonApplyFilter.setOnClickListener(this);

		// One editor is opened here and shared by the checkbox and seek bar handlers, which commit
		// through it, so it has to exist before any option is drawn.
		mMainActivity.mEditor = mMainActivity.sharedPreferences.edit();

		// Both branches act alike: a newly selected category blocks the screen with a
		// non-cancelable dialog and fetches fresh data; otherwise the panels are rebuilt from the
		// static arrays of the last fetch.
		if (jsonArray[3] == null) {
			if (mMainActivity.isNewCatSelect) {
				mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
				loadJsonArray(APIs.filterurl);
			} else {
				createLeft();
			}
		} else {

			if (mMainActivity.isNewCatSelect) {
				mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
				loadJsonArray(APIs.filterurl);
			} else {
				createLeft();
			}

		}
		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A Flurry session opens here and closes in onStop, so it spans only the time the fragment
		// is started.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());

	}

	private void setLayout() {

		mLinearLayoutLeft = (LinearLayout) mViewRoot.findViewById(R.id.id_left_filter);
		mLinearLayoutRight = (LinearLayout) mViewRoot.findViewById(R.id.id_right_filter);

		mButtonClearFilter = (Button) mViewRoot.findViewById(R.id.FilterClearButton);
		mButtonApplyFilter = (Button) mViewRoot.findViewById(R.id.FilterApplyButton);

		mButtonApplyFilter.setTypeface(HomeFragment.mTypefaceHeading);
		mButtonClearFilter.setTypeface(HomeFragment.mTypefaceHeading);

	}

	@Override
	public void onClick(View pView) {
		// Every click, left-label taps included, first needs a network connection; without one
		// only the dialog is shown.
		if (!Model.isNetworkAvailable(mMainActivity)) {
			Model.ShowDialog(mMainActivity);

		} else {
			switch (pView.getId()) {
			// Clearing rebuilds the left panel and empties the right one before handing over to a
			// fresh listing or search screen. As with Apply, the filter screen and the list under
			// it are popped first, so they are replaced rather than stacked.
			case R.id.FilterClearButton:
				createLeft();
				mLinearLayoutRight.removeAllViews();
				mMainActivity.initializeList();
				mMainActivity.mFragmentManager.popBackStack();
				mMainActivity.mFragmentManager.popBackStack();
				if (isComeFromList) {
					mMainActivity.changeFragment(new ListingRecyclerFragment(mMainActivity, null, false, mListUrl));
				} else {
					mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity, null, false, mListUrl));
				}
				break;

			case R.id.FilterApplyButton:

				// Pops two back stack entries and resets mListProduct before opening the new list
				// with the same URL.
				mMainActivity.mFragmentManager.popBackStack();
				mMainActivity.mFragmentManager.popBackStack();

				mMainActivity.mListProduct = new ArrayList<>();
				if (isComeFromList) {
					mMainActivity.changeFragment(new ListingRecyclerFragment(mMainActivity, null, false, mListUrl));
				} else {
					mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity, null, false, mListUrl));
				}

				break;

			default:
				TextView mTextView;

				// Left-panel children alternate label and divider, so only even children are
				// labels and i / 2 is the category index. For example, tapping the third label
				// (child 4) selects position 2, highlights it, resets the others to white on
				// light_color and redraws the right panel.
				for (int i = 0; i < mLinearLayoutLeft.getChildCount(); i += 2) {
					mTextView = (TextView) mLinearLayoutLeft.getChildAt(i);
					if (pView.getId() == mTextView.getId()) {

						mLeftSelectPositions = i / 2;
						mTextView.setTextColor(Color.BLACK);
						mTextView.setBackgroundColor(getResources().getColor(R.color.bg_color));

						createRightList(i / 2);

					} else {
						mTextView.setTextColor(Color.WHITE);
						mTextView.setBackgroundColor(getResources().getColor(R.color.light_color));
					}

				}
				break;
			}
		}

	}

	/**
	 * Fills mListRight with the options of category pPosition, chosen by the label text, then
	 * draws them through RightList. Entries whose name is missing are skipped, so the list can be
	 * shorter than its JSON array.
	 */
	public void createRightList(int pPosition) {
		mListRight = new ArrayList<Filter>();
		if (mListLeft.get(pPosition).equals("Brand")) {

			for (int i = 0; i < jsonArray[0].length(); i++) {

				String name = Model.getString(Model.getObject(jsonArray[0], i), "BrandName");
				String id = Model.getString(Model.getObject(jsonArray[0], i), "BrandID");

				if (name != null) {
					Filter filter = new Filter(name.trim(), false, false, id);
					mListRight.add(filter);
				}
			}

		} else if (mListLeft.get(pPosition).equals("Color")) {
			// Color and size options use the same value as name and id, with the id wrapped in
			// single quotes; a value red gets the id 'red', and that quoted form is what setFilter
			// adds to mColor.
			for (int i = 0; i < jsonArray[1].length(); i++) {

				String name = Model.getString(Model.getObject(jsonArray[1], i), "value");
				String id = Model.getString(Model.getObject(jsonArray[1], i), "value");
				id = "'" + id + "'";
				if (name != null) {
					Filter filter = new Filter(name.trim(), true, false, id);
					mListRight.add(filter);
				}
			}

		} else if (mListLeft.get(pPosition).equals("Size")) {
			for (int i = 0; i < jsonArray[2].length(); i++) {
				String name = Model.getString(Model.getObject(jsonArray[2], i), "value");
				String id = Model.getString(Model.getObject(jsonArray[2], i), "value");
				id = "'" + id + "'";
				if (name != null) {
					Filter filter = new Filter(name.trim(), false, false, id);
					mListRight.add(filter);
				}
			}
		} else if (mListLeft.get(pPosition).equals("Discount")) {
			for (int i = 0; i < jsonArray[3].length(); i++) {
				String name = Model.getString(Model.getObject(jsonArray[3], i), "Displayval");
				String id = Model.getString(Model.getObject(jsonArray[3], i), "Fid");
				if (name != null) {
					Filter filter = new Filter(name.trim(), false, false, id);
					mListRight.add(filter);
				}
			}
		} else if (mListLeft.get(pPosition).equals("Price")) {

			// The single Price entry packs both bounds into its id: minprice 100 and maxprice 900
			// give 100#900, which RightList splits again.
			String id = Model.getString(mJsonObjectPrice, "minprice") + "#"
					+ Model.getString(mJsonObjectPrice, "maxprice");
			Filter filter = new Filter("Price", false, true, id);
			mListRight.add(filter);
		} else {
			// Any other label is a feature category. Rows of the feature map whose trimmed
			// LeftValue matches it, ignoring case, add their RightValue as both name and id.
			String leftValue, name, category;
			category = mListLeft.get(pPosition);

			for (int i = 0; i < jsonArray[jsonArray.length - 1].length(); i++) {

				leftValue = Model.getString(Model.getObject(jsonArray[jsonArray.length - 1], i), "LeftValue");
				if (leftValue != null) {
					leftValue = leftValue.trim();
				}
				if (category.equalsIgnoreCase(leftValue)) {

					name = Model.getString(Model.getObject(jsonArray[jsonArray.length - 1], i), "RightValue");
					if (name != null) {
						Filter filter = new Filter(name.trim(), false, false, name);
						mListRight.add(filter);
					}
				}
			}
		}
		RightList(pPosition);
	}

	@Override
	public void loadJsonObject(String pUrl) {

	}

	@Override
	public void loadJsonArray(String pUrl) {

		RequestQueue rq = AppController.getInstance().getRequestQueue();
		// Sends catid as a POST form field; on success the listener replaces the static slots and
		// rebuilds both panels.
		StringRequest postReq = new StringRequest(Request.Method.POST, pUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed on success and on error alike, since it was shown as
				// non-cancelable.
				mProgressDialog.dismiss();
				mListLeft = new ArrayList<String>();
				// Only a response for which Model.checkData returns false is parsed; otherwise the
				// panels are not rebuilt.
				if (!Model.checkData(response)) {
					mJsonObject = Model.getObject(response);

					// Reset each slot to an empty JSONArray
					for (int i = 0; i < jsonArray.length; i++) {
						// Empty rather than null slots let setLeftValue and createRightList call
						// length() even for keys the reply lacks.
						jsonArray[i] = new JSONArray();
					}
					// Keys are read in order, so if one is missing the exception stops the reads:
					// that slot and the later ones stay empty, and mJsonObjectPrice keeps its
					// earlier value.
					try {
						if (mJsonObject != null) {
							jsonArray[0] = mJsonObject.getJSONArray("brandlist");
							jsonArray[1] = mJsonObject.getJSONArray("filcolor");
							jsonArray[2] = mJsonObject.getJSONArray("filsize");
							jsonArray[3] = mJsonObject.getJSONArray("fildiscount");
							jsonArray[4] = mJsonObject.getJSONArray("featuremap");
							mJsonObjectPrice = mJsonObject.getJSONObject("price");
						}
					} catch (Exception e) {
					}
					// The flag is cleared once the data has arrived, so returning to this screen
					// for the same category reuses the cached arrays without another fetch.
					mMainActivity.isNewCatSelect = false;
					createLeft();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure nothing is rebuilt and isNewCatSelect stays set, so the next visit
				// fetches again.
				mProgressDialog.dismiss();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				String tag[] = { "catid" };
				String value[] = { mCatID };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);
				}
				return params;
			}
		};
		rq.add(postReq);

	}

	@Override
	public void loadJsonObjects(String pUrl) {

	}

	@Override
	public void loadJsonArrays(String pUrl) {

	}

	/**
	 * Builds mListLeft and the left panel, then shows the first category's options. Feature labels
	 * come from each feature map row's LeftValue: null, the text null and one-character values are
	 * skipped, the first letter is capitalised, and Brand, Color and Size are dropped since they
	 * have their own slots.
	 */
	private void createLeft() {

		mListLeft = new ArrayList<String>();

		if (jsonArray[jsonArray.length - 1] != null) {
			for (int i = 0; i < jsonArray[jsonArray.length - 1].length(); i++) {
				mJsonObject = Model.getObject(jsonArray[jsonArray.length - 1], i);
				String str = Model.getString(mJsonObject, "LeftValue");
				if (str != null && !str.equals("null")) {
					if (str.length() > 1) {
						str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
						str = str.trim();
						if (!str.equalsIgnoreCase("Brand") && !str.equalsIgnoreCase("Color")
								&& !str.equalsIgnoreCase("Size")) {
							mListLeft.add(str.trim());
						}

					}
				}
			}
		}

		// The HashSet removes duplicate labels but loses their order. Sorting then starts at index
		// 1, and the exception subList(1, 0) throws on an empty list is caught.
		mListLeft = new ArrayList<String>(new HashSet<String>(mListLeft));
		try {
			Collections.sort(mListLeft.subList(1, mListLeft.size()));
		} catch (Exception e) {
		}
		// setLeftValue puts the fixed categories and Price ahead of the features, for example
		// Brand, Color, Size, Discount, Price and then the features; the indexOf("Price") checks
		// depend on this order.
		setLeftValue();
		TextView mTextView;
		LinearLayout.LayoutParams param;

		for (int i = 0; i < mListLeft.size(); i++) {
			mTextView = new TextView(mMainActivity);
			// The id is the label's index, which onClick compares to find the tapped category.
			mTextView.setId(i);
			mTextView.setTextAppearance(mMainActivity, R.style.textsize16);
			mTextView.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(0.625),
					SplashActivity.getPWidth(1.04), SplashActivity.getPHeight(0.625));
			mTextView.setTypeface(HomeFragment.mTypefaceHeading);
			// The first label starts highlighted, matching the createRightList(0) call at the end.
			if (i == 0) {
				mTextView.setTextColor(Color.BLACK);
				mTextView.setBackgroundColor(getResources().getColor(R.color.bg_color));
			} else {
				mTextView.setTextColor(Color.WHITE);
				mTextView.setBackgroundColor(getResources().getColor(R.color.light_color));
			}

			mTextView.setText(mListLeft.get(i));
			mTextView.setOnClickListener(this);

			mLinearLayoutLeft.addView(mTextView);

			// for Line divider
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.height = SplashActivity.getPHeight(0.125);
			ImageView mImageView = new ImageView(mMainActivity);
			mImageView.setLayoutParams(param);
			mImageView.setBackgroundColor(Color.parseColor("#383535"));
			mLinearLayoutLeft.addView(mImageView);
		}
		createRightList(0);

	}

	/**
	 * Redraws the right panel from mListRight as color swatches with checkboxes, a price seek bar,
	 * or text rows with checkboxes. Each option row is a RelativeLayout whose second child is the
	 * CheckBox, followed by a divider, and onCheckedChanged depends on that layout.
	 */
	private void RightList(int pPosition) {
		mLinearLayoutRight.removeAllViews();

		if (mListLeft.get(pPosition).equals("Color")) {

			for (int i = 0; i < mListRight.size(); i++) {

				Filter filter = mListRight.get(i);

				RelativeLayout mRelativeLayout = new RelativeLayout(mMainActivity);
				mRelativeLayout.setGravity(14);
				mRelativeLayout.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(0.625),
						SplashActivity.getPWidth(4.16), SplashActivity.getPHeight(0.625));

				RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				prm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				LinearLayout mLinearLayout = new LinearLayout(mMainActivity);
				mLinearLayout.setBackgroundResource(R.drawable.image_border);
				mLinearLayout.setLayoutParams(prm);

				ImageView mImageView = new ImageView(mMainActivity);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				param.width = SplashActivity.getPWidth(4.16);
				param.height = SplashActivity.getPHeight(2.5);

				mImageView.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(0.625),
						SplashActivity.getPWidth(1.04), SplashActivity.getPHeight(0.625));

				// A name that is not a hex color makes parseColor throw, and the swatch is left
				// without a color; a name FF0000 becomes #FF0000.
				if (filter.getName().equalsIgnoreCase("Multicolored")) {
					mImageView.setBackgroundResource(R.drawable.multi);
				} else {
					try {
						mImageView.setBackgroundColor(Color.parseColor("#" + filter.getName()));
					} catch (Exception e) {
					}

				}
				mImageView.setLayoutParams(param);

				mLinearLayout.addView(mImageView);

				RelativeLayout.LayoutParams prmchk = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				prmchk.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				CheckBox mCheckBox = new CheckBox(mMainActivity);
				// Positions up to Price read the checked state keyed by filter id. Later
				// positions, the feature categories, are keyed by name. This must match the keys
				// written in onCheckedChanged.
				if (mLeftSelectPositions <= mListLeft.indexOf("Price")) {
					boolean isChecked = mMainActivity.sharedPreferences.getBoolean(filter.getId(), false);
					mCheckBox.setChecked(isChecked);
				} else {
					boolean isChecked = mMainActivity.sharedPreferences.getBoolean(filter.getName(), false);
					mCheckBox.setChecked(isChecked);
				}
				// The id is the option's index in mListRight. The listener is attached after the
				// saved state is set, so restoring a checked box does not fire onCheckedChanged
				// and add its id a second time.
				mCheckBox.setId(i);
				mCheckBox.setOnCheckedChangeListener(this);
				mCheckBox.setButtonDrawable(R.drawable.custom_checkbox_selector);
				mCheckBox.setLayoutParams(prmchk);

				mRelativeLayout.addView(mLinearLayout);
				mRelativeLayout.addView(mCheckBox);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.height = SplashActivity.getPHeight(0.125);
				ImageView mImageViewLine = new ImageView(mMainActivity);
				mImageViewLine.setLayoutParams(params);
				mImageViewLine.setBackgroundColor(Color.parseColor("#383535"));

				mLinearLayoutRight.addView(mRelativeLayout);
				mLinearLayoutRight.addView(mImageViewLine);
			}

		} else if (mListLeft.get(pPosition).equals("Price")) {

			LinearLayout mLinearLayout = new LinearLayout(mMainActivity);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);

			TextView mTextView = new TextView(mMainActivity);
			mTextView.setTextAppearance(mMainActivity, R.style.textsize16);
			mTextView.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(1.25),
					SplashActivity.getPWidth(1.04), SplashActivity.getPHeight(0.625));
			mTextView.setTypeface(HomeFragment.mTypefaceHeading);
			mTextView.setText(getResources().getString(R.string.price));

			RangeSeekBar<Integer> mRangeSeekBar = new RangeSeekBar<Integer>(mMainActivity);
			// The bounds come from the "min#max" id built in createRightList. Saved "min" and "max"
			// preferences, when present, override the selected thumbs.
			String[] price = mListRight.get(0).getId().split("#");

			// Both halves must parse as integers. The min and max preference keys are not tied to
			// a category, so a range saved for one category preselects the range shown for the
			// next.
			int min = Integer.parseInt(price[0]);
			int max = Integer.parseInt(price[1]);
			mRangeSeekBar.setRangeValues(min, max);

			int mins = mMainActivity.sharedPreferences.getInt("min", min);
			int maxs = mMainActivity.sharedPreferences.getInt("max", max);
			mRangeSeekBar.setSelectedMinValue(mins);
			mRangeSeekBar.setSelectedMaxValue(maxs);
			// A moved range becomes the listing's price filter and is kept for the next visit.
			mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
					mMainActivity.mProMinPrice = String.valueOf(minValue);
					mMainActivity.mProMaxprice = String.valueOf(maxValue);
					mMainActivity.mEditor.putInt("min", minValue).putInt("max", maxValue).commit();
				}
			});
			mLinearLayoutRight.addView(mTextView);
			mLinearLayoutRight.addView(mRangeSeekBar);
		} else {
			for (int i = 0; i < mListRight.size(); i++) {

				Filter filter = mListRight.get(i);

				RelativeLayout mRelativeLayout = new RelativeLayout(mMainActivity);
				mRelativeLayout.setGravity(13);
				mRelativeLayout.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(0.625),
						SplashActivity.getPWidth(4.16), SplashActivity.getPHeight(0.625));

				RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				prm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				TextView mTextView = new TextView(mMainActivity);
				mTextView.setTextAppearance(mMainActivity, R.style.textsize16);
				mTextView.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPHeight(0.625),
						SplashActivity.getPWidth(1.04), SplashActivity.getPHeight(0.625));
				mTextView.setTypeface(HomeFragment.mTypefaceHeading);
				mTextView.setTextColor(Color.BLACK);
				mTextView.setBackgroundColor(getResources().getColor(R.color.bg_color));
				mTextView.setLayoutParams(prm);

				mTextView.setText(filter.getName());

				RelativeLayout.LayoutParams prmchk = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				prmchk.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				CheckBox mCheckBox = new CheckBox(mMainActivity);
				mCheckBox.setPadding(SplashActivity.getPWidth(2.08), SplashActivity.getPWidth(2.08), 0, 0);
				// Same key choice as in the color rows above; it must match onCheckedChanged.
				if (mLeftSelectPositions <= mListLeft.indexOf("Price")) {
					boolean isChecked = mMainActivity.sharedPreferences.getBoolean(filter.getId(), false);
					mCheckBox.setChecked(isChecked);
				} else {
					boolean isChecked = mMainActivity.sharedPreferences.getBoolean(filter.getName(), false);
					mCheckBox.setChecked(isChecked);
				}

				mCheckBox.setId(i);
				mCheckBox.setButtonDrawable(R.drawable.custom_checkbox_selector);
				mCheckBox.setLayoutParams(prmchk);
				mCheckBox.setOnCheckedChangeListener(this);

				mRelativeLayout.addView(mTextView);
				mRelativeLayout.addView(mCheckBox);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				param.height = SplashActivity.getPHeight(0.125);
				ImageView mImageViewLine = new ImageView(mMainActivity);
				mImageViewLine.setLayoutParams(param);
				mImageViewLine.setBackgroundColor(Color.parseColor("#383535"));

				mLinearLayoutRight.addView(mRelativeLayout);
				mLinearLayoutRight.addView(mImageViewLine);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		CheckBox mCheckBox;
		// Rows and dividers alternate, so even children are rows and i / 2 is the option's index
		// in mListRight. The changed box is found by matching its id against the second child of
		// each row.
		for (int i = 0; i < mLinearLayoutRight.getChildCount(); i += 2) {

			RelativeLayout mRelativeLayout = (RelativeLayout) mLinearLayoutRight.getChildAt(i);
			mCheckBox = (CheckBox) mRelativeLayout.getChildAt(1);

			if (mCheckBox.getId() == buttonView.getId()) {
				// Fixed categories update their MainActivity string and store a preference keyed
				// by id; feature categories use the name as the key instead.
				if (mLeftSelectPositions <= mListLeft.indexOf("Price")) {
					setFilter(mLeftSelectPositions, mListRight.get(i / 2), isChecked);
					mMainActivity.mEditor.putBoolean(mListRight.get(i / 2).getId(), isChecked);
				} else {
					mMainActivity.mEditor.putBoolean(mListRight.get(i / 2).getName(), isChecked);
					if (isChecked) {
						// The feature string uses "0" for none and otherwise a comma list. For
						// example, "0" becomes "A", then "A,B". Unchecking A leaves "B", and
						// unchecking the only entry B turns it back into "0".
						if (mMainActivity.mFeature.equals("0")) {
							mMainActivity.mFeature = mListRight.get(i / 2).getName();
						} else {
							mMainActivity.mFeature = mMainActivity.mFeature + "," + mListRight.get(i / 2).getName();
						}
					} else {
						mMainActivity.mFeature = removeId(mMainActivity.mFeature, mListRight.get(i / 2).getName());
					}
				}
				// Each change is committed at once, so a later RightList reads it back when the
				// category is shown again.
				mMainActivity.mEditor.commit();
			}
		}

	}

	/**
	 * This keeps the comma list string in MainActivity for the chosen category. "0" means nothing
	 * is selected. The first checked id replaces "0", and later ids are appended after a comma.
	 * Unchecking removes that id from the list (see removeId).
	 */
	private void setFilter(int pLeftposition, Filter pRightValue, boolean isChecked) {

		// Only Brand, Color, Size and Discount are handled; any other label changes nothing. For
		// example, checking Color ids 'red' and then 'blue' turns mColor from 0 into 'red' and
		// then into 'red','blue'.
		if (mListLeft.get(pLeftposition).equals("Brand")) {

			if (isChecked) {
				if (mMainActivity.mBrandId.equals("0")) {
					mMainActivity.mBrandId = pRightValue.getId();
				} else {
					mMainActivity.mBrandId = mMainActivity.mBrandId + "," + pRightValue.getId();
				}

			} else {
				mMainActivity.mBrandId = removeId(mMainActivity.mBrandId, pRightValue.getId());

			}
		} else if (mListLeft.get(pLeftposition).equals("Color")) {

			if (isChecked) {
				if (mMainActivity.mColor.equals("0")) {
					mMainActivity.mColor = pRightValue.getId();
				} else {
					mMainActivity.mColor = mMainActivity.mColor + "," + pRightValue.getId();
				}

			} else {
				mMainActivity.mColor = removeId(mMainActivity.mColor, pRightValue.getId());

			}
		} else if (mListLeft.get(pLeftposition).equals("Size")) {

			if (isChecked) {
				if (mMainActivity.mSize.equals("0")) {
					mMainActivity.mSize = pRightValue.getId();
				} else {
					mMainActivity.mSize = mMainActivity.mSize + "," + pRightValue.getId();
				}

			} else {
				mMainActivity.mSize = removeId(mMainActivity.mSize, pRightValue.getId());

			}
		} else if (mListLeft.get(pLeftposition).equals("Discount")) {

			if (isChecked) {
				if (mMainActivity.mDiscount.equals("0")) {
					mMainActivity.mDiscount = pRightValue.getId();
				} else {
					mMainActivity.mDiscount = mMainActivity.mDiscount + "," + pRightValue.getId();
				}

			} else {
				mMainActivity.mDiscount = removeId(mMainActivity.mDiscount, pRightValue.getId());

			}
		}

	}

	/**
	 * Removes the entry equal to pId from a comma list such as "5,15" and gives the rest, or "0"
	 * when nothing is left.
	 */
	private static String removeId(String pList, String pId) {
		// The list is copied because Arrays.asList is fixed size and remove would throw. remove
		// takes out only the first exact match, so removing 5 from 5,15 gives 15, and an id that
		// is not there leaves the list as it was.
		List<String> ids = new ArrayList<String>(Arrays.asList(pList.split(",")));
		ids.remove(pId);
		return ids.isEmpty() ? "0" : TextUtils.join(",", ids);
	}

	/**
	 * Inserts the labels of non-empty slots 0 to 3 at the front of mListLeft, then Price right
	 * after them; Price is added even without price data. For example, with no brands and
	 * isDiscount true the list starts Color, Size, Price, and feature labels follow from index 3.
	 */
	private void setLeftValue() {

		int j = 0;

		for (int i = 0; i < jsonArray.length - 1; i++) {

			if (jsonArray[i].length() > 0) {
				if (value(i) != null) {
					mListLeft.add(j, value(i));
					j++;
				}
			}
		}
		mListLeft.add(j, "Price");
	}

	/**
	 * Maps slots 0 to 2 to their labels and slot 3 to Discount unless isDiscount is set; null
	 * tells setLeftValue to skip the slot.
	 */
	private String value(int pIndex) {
		if (pIndex == 0) {
			return "Brand";
		} else if (pIndex == 1) {
			return "Color";
		} else if (pIndex == 2) {
			return "Size";
		} else if (!isDiscount) {
			return "Discount";
		}

		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// This only asks the runtime to collect; a collection is not guaranteed.
		System.gc();
	}
}
