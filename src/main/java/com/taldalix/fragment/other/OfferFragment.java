/*
 * Shows a discount-offer screen with seven fixed discount rows, a coupon banner fetched once, and
 * a grid of offer images fetched for the current category and discount. onCreateView binds the
 * rows, requests the banner through loadJsonObject, then calls loadProgress. loadProgress shows a
 * modal dialog and calls loadJsonArray with a URL built from the activity's mCurrentCatId and
 * mCurrentOfferID. A successful array response rebuilds the category strip through setCategory and
 * lays out the images two per row; tapping an image configures MainActivity and switches to a
 * listing fragment. Selection state lives on MainActivity, so row taps and category taps only
 * update those fields and call loadProgress again.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferFragment extends Fragment implements OnClickListener, LoadListener {
	/**
	 * Parallel arrays indexed by discount position 0 to 6: the tappable row, its arrow marker and
	 * its label. Position i stands for offer id (7 - i) * 10.
	 */
	private LinearLayout[] mLinearLayout = new LinearLayout[7];
	private ImageView[] mImageViewsArrow = new ImageView[7];
	private TextView[] mTextView = new TextView[7];
	/**
	 * Category ids in the order setCategory added their labels, so entry k matches the k-th label
	 * in mLinearLayoutCategory.
	 */
	private ArrayList<String> mListCatID;
	/**
	 * Replaced by each loadProgress call; the array request's listeners dismiss whichever dialog
	 * the field holds when they run.
	 */
	private ProgressDialog mProgressDialog;
	private LinearLayout mLinearLayoutCategory, mLinearLayoutOfferImg;
	private MainActivity mMainActivity;
	private View mViewRoot;

	public OfferFragment(MainActivity mainActivity) {
		this.mMainActivity = mainActivity;
		// Swaps the activity's drawer icon to the arrows drawable while this fragment is
		// constructed.
		mainActivity.mImageViewDrawer.setImageResource(R.drawable.arrows);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.layout_offer, container, false);
		// Records this screen in the activity's static FRAGMENT field.
		MainActivity.FRAGMENT = Fragments.FRAGMENT_OFFER;
		mLinearLayout[0] = (LinearLayout) mViewRoot.findViewById(R.id.discount1);
		mLinearLayout[1] = (LinearLayout) mViewRoot.findViewById(R.id.discount2);
		mLinearLayout[2] = (LinearLayout) mViewRoot.findViewById(R.id.discount3);
		mLinearLayout[3] = (LinearLayout) mViewRoot.findViewById(R.id.discount4);
		mLinearLayout[4] = (LinearLayout) mViewRoot.findViewById(R.id.discount5);
		mLinearLayout[5] = (LinearLayout) mViewRoot.findViewById(R.id.discount6);
		mLinearLayout[6] = (LinearLayout) mViewRoot.findViewById(R.id.discount7);
		mTextView[0] = (TextView) mViewRoot.findViewById(R.id.id_discount1);
		mTextView[1] = (TextView) mViewRoot.findViewById(R.id.id_discount2);
		mTextView[2] = (TextView) mViewRoot.findViewById(R.id.id_discount3);
		mTextView[3] = (TextView) mViewRoot.findViewById(R.id.id_discount4);
		mTextView[4] = (TextView) mViewRoot.findViewById(R.id.id_discount5);
		mTextView[5] = (TextView) mViewRoot.findViewById(R.id.id_discount6);
		mTextView[6] = (TextView) mViewRoot.findViewById(R.id.id_discount7);
		mImageViewsArrow[0] = (ImageView) mViewRoot.findViewById(R.id.id_toggle1);
		mImageViewsArrow[1] = (ImageView) mViewRoot.findViewById(R.id.id_toggle2);
		mImageViewsArrow[2] = (ImageView) mViewRoot.findViewById(R.id.id_toggle3);
		mImageViewsArrow[3] = (ImageView) mViewRoot.findViewById(R.id.id_toggle4);
		mImageViewsArrow[4] = (ImageView) mViewRoot.findViewById(R.id.id_toggle5);
		mImageViewsArrow[5] = (ImageView) mViewRoot.findViewById(R.id.id_toggle6);
		mImageViewsArrow[6] = (ImageView) mViewRoot.findViewById(R.id.id_toggle7);
		// The banner request runs independently of the offer list, and its result only fills the
		// coupon image.
		loadJsonObject(APIs.CouponBanner);

		// Maps the current offer id back to a row index so its arrow shows; integer division drops
		// the units digit. Example: "50" gives 5 - 7 = -2, so index 2, the row setAlpha(2) would
		// pick; "70" gives 0 and "10" gives 6. Above 79 the else branch uses x / 10 - 7, so "80"
		// shows row 1.
		if (Integer.parseInt(mMainActivity.mCurrentOfferID) / 10 - 7 <= 0) {
			mImageViewsArrow[-(Integer.parseInt(mMainActivity.mCurrentOfferID) / 10 - 7)].setVisibility(View.VISIBLE);
		} else {
			mImageViewsArrow[Integer.parseInt(mMainActivity.mCurrentOfferID) / 10 - 7].setVisibility(View.VISIBLE);
		}

		// Both the label and its row go to onClick, which maps either id to the same index.
		for (TextView textView : mTextView) {
			textView.setOnClickListener(this);
		}
		for (LinearLayout row : mLinearLayout) {
			row.setOnClickListener(this);
		}
		// Shows the dialog and requests the offer list for the stored category and discount.
		loadProgress();
		return mViewRoot;
	}

	/**
	 * Marks row i as selected by dimming it to 0.8 alpha and showing only its arrow, resets every
	 * other row to full alpha with its arrow hidden, then stores the matching offer id and
	 * reloads.
	 */
	private void setAlpha(int i) {
		for (int j = 0; j < mLinearLayout.length; j++) {
			if (j == i) {
				mLinearLayout[j].setAlpha(0.8f);
				mImageViewsArrow[j].setVisibility(View.VISIBLE);
			} else {
				mLinearLayout[j].setAlpha(1f);
				mImageViewsArrow[j].setVisibility(View.INVISIBLE);
			}
		}
		// Inverse of the mapping in onCreateView: i = 0 gives "70" and i = 6 gives "10".
		mMainActivity.mCurrentOfferID = String.valueOf((7 - i) * 10);
		loadProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discount1:
			case R.id.id_discount1:
				setAlpha(0);
				break;
			case R.id.discount2:
			case R.id.id_discount2:
				setAlpha(1);
				break;
			case R.id.discount3:
			case R.id.id_discount3:
				setAlpha(2);
				break;
			case R.id.discount4:
			case R.id.id_discount4:
				setAlpha(3);
				break;
			case R.id.discount5:
			case R.id.id_discount5:
				setAlpha(4);
				break;
			case R.id.discount6:
			case R.id.id_discount6:
				setAlpha(5);
				break;
			case R.id.discount7:
			case R.id.id_discount7:
				setAlpha(6);
				break;
			default:
				break;
		}
	}

	@Override
	public void loadJsonArray(String url) {
		JsonArrayRequest offerRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				try {
					if (response != null) {
						// Looked up here and kept in a field so the null-response and error paths
						// can clear it later.
						mLinearLayoutOfferImg = (LinearLayout) mViewRoot.findViewById(R.id.id_offer_layoutscroll);
						mLinearLayoutOfferImg.removeAllViews();
						// Only the first element's catlist is read, and the category strip is
						// rebuilt on every successful load.
						setCategory(response.getJSONObject(0));
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						param.weight = 1;

						// Each pass fills one offer_row with two images because the loop body
						// advances i once more. With 5 items the passes use items 0-1, 2-3 and 4,
						// and the last row fills only its first image.
						for (int i = 0; i < response.length(); i++) {
							JSONObject jsonObject = Model.getObject(response, i);
							LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View rowView = inflater.inflate(R.layout.offer_row, null);
							NetworkImageView mImageView1 = (NetworkImageView) rowView.findViewById(R.id.id_offer_imageview1);
							mImageView1.setLayoutParams(param);
							String imgpath = Model.getString(jsonObject, "ProImgPath") + Model.getString(jsonObject, "ImgName");
							mImageView1.setImageUrl(imgpath, mMainActivity.mImageLoader);
							// Takes the third '/'-separated segment of the item's url and cuts it
							// at the first '?'. Example: "a/b/15?x=1" gives "15".
							final String catid = getCatid(Model.getString(jsonObject, "url").split("/")[2]);
							mImageView1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mMainActivity.isNewCatSelect = true;
									// initializeList below also gives a new mListProduct, which is what
									// resets it in the second image's handler.
									mMainActivity.mListProduct = new ArrayList<>();
									mMainActivity.mBrandId = "0";
									mMainActivity.initializeList();
									// The listing receives the discount that was current when the
									// image was tapped, along with this image's category id.
									mMainActivity.mDiscount = mMainActivity.mCurrentOfferID;
									mMainActivity.mCatId = catid;
									mMainActivity.changeFragment(new ListingRecyclerFragment(mMainActivity, catid, true, APIs.diwalilisturl));
								}
							});
							i++;
							if (i < response.length()) {
								jsonObject = Model.getObject(response, i);
								final String catids = getCatid(Model.getString(jsonObject, "url").split("/")[2]);
								NetworkImageView mImageView2 = (NetworkImageView) rowView.findViewById(R.id.id_offer_imageview2);
								mImageView2.setLayoutParams(param);
								imgpath = Model.getString(jsonObject, "ProImgPath") + Model.getString(jsonObject, "ImgName");
								mImageView2.setImageUrl(imgpath, mMainActivity.mImageLoader);
								// Made visible only when a second item exists for this row.
								mImageView2.setVisibility(View.VISIBLE);
								mImageView2.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mMainActivity.isNewCatSelect = true;
										mMainActivity.mBrandId = "0";
										mMainActivity.initializeList();
										mMainActivity.mDiscount = mMainActivity.mCurrentOfferID;
										mMainActivity.mCatId = catids;
										mMainActivity.changeFragment(new ListingRecyclerFragment(mMainActivity, catids, true, APIs.diwalilisturl));
									}
								});
							}
							mLinearLayoutOfferImg.addView(rowView);
						}
					} else {
						// Clears the images and recolours the category labels, highlighting the
						// one whose id equals mCurrentCatId.
						Model.ShowToast(mMainActivity, "Offer not available");
						mLinearLayoutOfferImg.removeAllViews();
						int counter = 0;
						// Steps by 2 because setCategory puts a divider between neighbouring
						// labels, so labels sit at even child indexes and counter tracks their
						// mListCatID index. Example: 3 categories give 5 children, and i = 0, 2, 4
						// map to counter 0, 1, 2.
						for (int i = 0; i < mLinearLayoutCategory.getChildCount(); i = i + 2) {
							TextView mTextView = (TextView) mLinearLayoutCategory.getChildAt(i).findViewById(R.id
									.id_category_name);
							if (mListCatID.get(counter).equals(mMainActivity.mCurrentCatId)) {
								mTextView.setTextColor(getResources().getColor(R.color.white));
								mTextView.setBackgroundResource(R.drawable.black_rect);
							} else {
								mTextView.setTextColor(getResources().getColor(R.color.black_light));
								mTextView.setBackgroundResource(R.drawable.white_rect);
							}
							counter++;
						}
					}
				} catch (Exception e) {
				}
				// Reached after success and after any exception in the try block, which is
				// swallowed, so the modal dialog closes either way.
				mProgressDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				Model.ShowToast(mMainActivity, "Offer not available");
				// Nothing has been laid out yet if no offer list was loaded before
				if (mLinearLayoutOfferImg == null || mLinearLayoutCategory == null) {
					return;
				}
				// Same label recolouring as the null-response branch, matched by category id
				// rather than by mCurrentCatIndex.
				mLinearLayoutOfferImg.removeAllViews();
				int counter = 0;
				for (int i = 0; i < mLinearLayoutCategory.getChildCount(); i = i + 2) {
					TextView mTextView = (TextView) mLinearLayoutCategory.getChildAt(i).findViewById(R.id
							.id_category_name);
					if (mListCatID.get(counter).equals(mMainActivity.mCurrentCatId)) {
						mTextView.setTextColor(getResources().getColor(R.color.white));
						mTextView.setBackgroundResource(R.drawable.black_rect);
					} else {
						mTextView.setTextColor(getResources().getColor(R.color.black_light));
						mTextView.setBackgroundResource(R.drawable.white_rect);
					}
					counter++;
				}
			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(offerRequest);
	}

	@Override
	public void loadJsonObject(String url) {
		// Fetches the coupon banner once; a failed request is ignored.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					NetworkImageView imageViewCouponCode = (NetworkImageView) mViewRoot.findViewById(R.id
							.layout_offerCoupon);
					// Joins the two fields with a '/' between them, whereas the offer image paths
					// in loadJsonArray are joined without one.
					String imagepath = Model.getString(response, "imagepath") + "/" + Model.getString(response,
							"imagename");
					imageViewCouponCode.setImageUrl(imagepath, mMainActivity.mImageLoader);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void loadJsonObjects(String url) {

	}

	@Override
	public void loadJsonArrays(String url) {

	}

	/**
	 * Rebuilds the category strip from a '#'-separated catlist whose entries are "id,name". Ids go
	 * into a new mListCatID and names become capitalised labels. Example: "3,shoes#8,bags" gives
	 * ids [3, 8] and two labels with one divider between them. An entry without a comma makes
	 * index 1 throw, and the caller's catch then stops the load.
	 */
	private void setCategory(JSONObject jsonObject) {
		String[] catlist = Model.getString(jsonObject, "catlist").split("#");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Overrides the MATCH_PARENT width so each divider is 2 pixels wide.
		params.width = 2;
		mListCatID = new ArrayList<String>();
		mLinearLayoutCategory = (LinearLayout) mViewRoot.findViewById(R.id.id_discat_lout);
		mLinearLayoutCategory.removeAllViews();
		for (int i = 0; i < catlist.length; i++) {
			mListCatID.add(catlist[i].split(",")[0]);
			LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.textview_row, null);
			TextView mTextView = (TextView) rowView.findViewById(R.id.id_category_name);
			mTextView.setText(Model.FirstLetterCapital(catlist[i].split(",")[1]));
			// The first highlight is chosen by position, using the activity's mCurrentCatIndex.
			if (i == mMainActivity.mCurrentCatIndex) {
				mTextView.setTextColor(getResources().getColor(R.color.white));
				mTextView.setBackgroundResource(R.drawable.black_rect);
			}
			// Copied to a final local so each label's listener keeps its own index.
			final int catIndex = i;
			mTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores both the index and the id on the activity, then reloads offers for
					// that category with the current discount.
					mMainActivity.mCurrentCatIndex = catIndex;
					mMainActivity.mCurrentCatId = mListCatID.get(catIndex);
					loadProgress();
				}
			});
			mLinearLayoutCategory.addView(rowView);

			// Dividers go only between labels, never after the last one.
			if (i < catlist.length - 1) {
				View view = new View(mMainActivity);
				view.setLayoutParams(params);
				view.setPadding(0, 2, 0, 2);
				view.setBackgroundColor(getResources().getColor(R.color.catdivcolor));
				mLinearLayoutCategory.addView(view);
			}
		}
	}

	/**
	 * Returns the characters before the first '?', or the whole string when there is none; an
	 * empty input gives "".
	 */
	private String getCatid(String catid) {
		char[] ch = catid.toCharArray();
		String id = "";
		for (int j = 0; j < catid.length(); j++) {
			if (ch[j] == ('?')) {
				break;
			} else {
				id = id + ch[j];
			}
		}
		return id;
	}

	/**
	 * Each call creates and shows a new dialog that cannot be cancelled; only the array request's
	 * listeners dismiss it.
	 */
	private void loadProgress() {
		mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// For category "3" and offer "50", the URL ends in 3/discid/50/format/json/ after
		// offerimgurl.
		loadJsonArray(APIs.offerimgurl + mMainActivity.mCurrentCatId + "/discid/" + mMainActivity.mCurrentOfferID + "/format" +
				"/json/");
	}
}
