/*
 * Shows each cart product as a list row with its name, image, size, price, discount, a delete
 * button and a quantity spinner offering 1 to 5. Tapping delete removes the item from the local DB
 * through DBHelpers and sends a delete request through ProductCart. It then drops the gift item if
 * the new local total falls below SplashActivity.mTotalAmount, and refreshes the fragment. Picking
 * a new quantity calls checkUpdateQty, which asks the server for stock before it writes the
 * quantity to the local DB and checks the gift rule again. Shared static state comes from
 * SplashActivity, MainActivity and HomeFragment.
 */
package com.taldalix.fragment.cart.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.taldalix.adapter.AdapterValue;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.cart.AddToCartFrgament;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.model.SpinnerModel;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class AddToCartAdapter extends BaseAdapter {

	private MainActivity mMainActivity;
	/**
	 * The caller's list is kept as given, and getCount reads its size on every call.
	 */
	List<Product> mListProduct;
	private AddToCartFrgament mFragment;

	public AddToCartAdapter(MainActivity mMainActivity,
			AddToCartFrgament mFragment, List<Product> mListProduct) {
		super();
		this.mMainActivity = mMainActivity;
		this.mListProduct = mListProduct;
		this.mFragment = mFragment;
	}

	@Override
	public int getCount() {
		return mListProduct.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Product, so callers must index mListProduct
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			LayoutInflater li = mMainActivity.getLayoutInflater();
			// Every width branch inflates the same addtocart_row layout.
			if (MainActivity.config.smallestScreenWidthDp >= 470
					&& MainActivity.config.smallestScreenWidthDp <= 600) {
				convertView = li.inflate(R.layout.addtocart_row, null);
			} else if (MainActivity.config.smallestScreenWidthDp > 600
					&& MainActivity.config.smallestScreenWidthDp < 720) {
				convertView = li.inflate(R.layout.addtocart_row, null);
			} else if (MainActivity.config.smallestScreenWidthDp >= 720) {
				convertView = li.inflate(R.layout.addtocart_row, null);
			} else {
				convertView = li.inflate(R.layout.addtocart_row, null);
			}

			holder = new Holder();
			holder.mTextViewName = (TextView) convertView
					.findViewById(R.id.CartProName);
			holder.mImageViewDelete = (ImageView) convertView
					.findViewById(R.id.CartDeleteImageView);
			holder.mImageViewPro = (NetworkImageView) convertView
					.findViewById(R.id.CartProdcuImageView);
			holder.mTextViewSizeHead = (TextView) convertView
					.findViewById(R.id.CartProSizeHead);
			holder.mTextViewSize = (TextView) convertView
					.findViewById(R.id.CartProSize);
			holder.mSpinnerQty = (Spinner) convertView
					.findViewById(R.id.CartSpinner);
			holder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.id_cart_mrplayout);
			holder.mTextViewMrp = (TextView) convertView
					.findViewById(R.id.CartProMrp);
			holder.mTextViewPrice = (TextView) convertView
					.findViewById(R.id.CartProPrice);
			holder.mTextViewDiscount = (TextView) convertView
					.findViewById(R.id.CartProDiscount);

			// Typefaces are set only when a row is first inflated, and recycled rows keep them.
			holder.mTextViewName.setTypeface(HomeFragment.mTypefaceHeading);
			holder.mTextViewPrice.setTypeface(HomeFragment.mTypefaceHeading);

			// The holder is stored in the view's tag so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		final Product product = mListProduct.get(position);
		String name = product.getProductName();
		// Names over 40 characters keep their first 39 characters plus "...", so a 50-character
		// name becomes 42 characters.
		if (name.length() > 40) {
			name = name.substring(0, 39) + "...";
		}
		holder.mTextViewName.setText(name);
		holder.mImageViewPro.setImageUrl(product.getProductImage(),
				mMainActivity.mImageLoader);

		// An empty size hides both the size text and its header. The else branch sets VISIBLE
		// explicitly because a recycled row may have been hidden.
		if (product.getProductSize().length() == 0) {
			holder.mTextViewSize.setVisibility(View.GONE);
			holder.mTextViewSizeHead.setVisibility(View.GONE);
		} else {
			holder.mTextViewSizeHead.setVisibility(View.VISIBLE);
			holder.mTextViewSize.setText(product.getProductSize());
			holder.mTextViewSize.setVisibility(View.VISIBLE);
		}
		// The MRP is always hidden, so only the price is shown.
		holder.mTextViewMrp.setVisibility(View.GONE);
		holder.mTextViewPrice.setText(String.valueOf(product.getProductPrice()));
		holder.mTextViewDiscount.setTextColor(Color.RED);
		// The discount text is set only for a positive percentage; 15 shows as "(15% off)". It is
		// cleared otherwise because the row view may be recycled.
		if (product.getProductDiscount() > 0) {
			holder.mTextViewDiscount.setText("("
					+ product.getProductDiscount() + "% off)");
		} else {
			holder.mTextViewDiscount.setText("");
		}

		holder.mImageViewDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local row is deleted first, so getTotal below reflects only the remaining
				// items.
				DBHelpers.delete(product.getProductMapId());
				new ProductCart(mMainActivity).DeleteCart(
						APIs.cartapiupdatedelete, product.getProductMapId());
				// The gift row is removed only when the remaining total is under the threshold and
				// a positive gift map id is set. For example, a total of 400 against a threshold
				// of 500 removes the gift.
				if (DBHelpers.getTotal() < SplashActivity.mTotalAmount) {
					if (SplashActivity.mGiftProductMapId > 0) {
						DBHelpers.delete(SplashActivity.mGiftProductMapId);
					}
				}
				System.out.print("productmapid" + product.getProductMapId());
				mFragment.update();
			}
		});

		// Five entries named "1" to "5" are created, so spinner position i stands for quantity i +
		// 1.
		final ArrayList<SpinnerModel> CustomListViewValuesArr = new ArrayList<SpinnerModel>();
		int qty = 5;

		for (int i = 0; i < qty; i++) {

			SpinnerModel spinnerModel = new SpinnerModel();

			spinnerModel.setName("" + (i + 1));
			CustomListViewValuesArr.add(spinnerModel);
		}

		AdapterValue adapter = new AdapterValue(mMainActivity,
				R.layout.spinner_row, CustomListViewValuesArr, "1");
		holder.mSpinnerQty.setAdapter(adapter);
		// A stored quantity of 3 selects position 2.
		holder.mSpinnerQty.setSelection(product.getProductQty() - 1);

		// A new listener is created for each getView call. Only odd-numbered callbacks (the 2nd,
		// 4th and so on) call checkUpdateQty, so the first one, such as the one the Spinner
		// delivers for its initial selection, is skipped.
		holder.mSpinnerQty.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Counts callbacks for this listener instance, starting at 0.
			int count = 0;

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				if (count % 2 != 0) {
					checkUpdateQty(product, pos, APIs.cartapiupdatedelete,
							holder);
				}
				count++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return convertView;
	}

	/**
	 * Caches the child views that are looked up once per inflated row.
	 */
	class Holder {
		private ImageView mImageViewDelete;
		private NetworkImageView mImageViewPro;
		private TextView mTextViewSize;
		private LinearLayout mLinearLayout;
		private Spinner mSpinnerQty;
		private TextView mTextViewMrp;
		private TextView mTextViewPrice;
		private TextView mTextViewDiscount;
		private TextView mTextViewName;
		private TextView mTextViewSizeHead;
	}

	/**
	 * Posts the quantity pos + 1 to the server, which replies with up_pqty, the quantity
	 * available. If that is enough, the new quantity is stored locally and the gift rule is
	 * checked again. Otherwise, or when the request fails, the spinner goes back to the stored
	 * quantity.
	 */
	private void checkUpdateQty(final Product product, final int pos,
			String url, final Holder holder) {
		// A modal dialog that can't be cancelled. It is dismissed in both the response listener
		// and the error listener.
		final ProgressDialog mProgressDialog = new ProgressDialog(
				mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();
						// Only a response for which Model.checkData returns false is acted on.
						// Otherwise the dialog just closes.
						if (!Model.checkData(response)) {

							int maxqty = Model.getInt(Model.getObject(response), "up_pqty");
							// If pos is 2, the request asks for 3. When up_pqty is 5 the quantity
							// is stored, and when it is 2 the spinner is reset.
							if (maxqty >= pos + 1) {
								Model.ShowToast(mMainActivity,
										"Successfully Updated");
								// Stores the new quantity with the product's unchanged unit price.
								DBHelpers.update(product.getProductMapId(),
										pos + 1, product.getProductPrice());
								// If the new total is above the threshold and a gift id is set,
								// the gift's detail JSON is loaded with isAddToCart set. In every
								// other case the gift id is passed to delete as it stands.
								if (DBHelpers.getTotal() > SplashActivity.mTotalAmount
										&& SplashActivity.mGiftProductMapId > 0) {

									ProductDetailFragment mFragment = new ProductDetailFragment(
											mMainActivity);
									mFragment.isAddToCart = true;
									mFragment.loadJsonArray(APIs.productdetailurl
											+ SplashActivity.mGiftProductMapId
											+ "/format/json/");
								} else {
									DBHelpers
											.delete(SplashActivity.mGiftProductMapId);
								}

								// This refers to the adapter's AddToCartFrgament field. The
								// ProductDetailFragment local with the same name exists only
								// inside the if block.
								mFragment.update();

							} else {
								Model.ShowToast(mMainActivity,
										"No more quantity available");
								// Resetting the selection can deliver another onItemSelected,
								// which advances the listener's count.
								holder.mSpinnerQty.setSelection(product
										.getProductQty() - 1);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mProgressDialog.dismiss();
						Model.ShowToast(mMainActivity,
								"Something Went Wrong, Please Try Again!");
						holder.mSpinnerQty.setSelection(product
								.getProductQty() - 1);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Tags and values are paired by index, so both arrays must keep the same length
				// and order. The qty value is pos + 1.
				String[] tag = { "promapid", "qty", "loginId" };
				String[] value = { String.valueOf(product.getProductMapId()),
						String.valueOf(pos + 1), MainActivity.mUserId };
				for (int i = 0; i < tag.length; i++) {
					params.put(tag[i], value[i]);

				}
				return params;
			}
		};

		// Every call goes through the app's one RequestQueue.
		rq.add(postReq);
	}

}
