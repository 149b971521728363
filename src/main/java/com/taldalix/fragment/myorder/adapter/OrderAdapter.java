/*
 * Binds a list of ordered products to rows that show an image, a name, an optional size and a
 * status-and-date line, with Cancel and Return buttons whose visibility follows each product's
 * status text and dispatch days. Pressing either button fetches a reason list with Volley, fills
 * the shared spinner model list, and opens a dialog where the user picks a reason and writes a
 * comment. Submitting starts LoadData, which posts the request through post off the UI thread and
 * then updates that row's buttons and status line. The spinner position in reasonid and the reason
 * list field carry state between these steps, so the fetch must finish before the dialog is built.
 */
package com.taldalix.fragment.myorder.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.adapter.CustomAdapter;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.model.SpinnerModel;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

    private MainActivity mMainActivity;
    private Typeface mTypeface;
    /**
     * Backing data read directly by getCount and getView, so the row count always equals this
     * list's size.
     */
    private List<Product> mListProduct;
    /**
     * Last spinner position picked in the reason dialog; 0 is the "Select Reason" placeholder,
     * which the submit check rejects, and post sends this position as the reason value.
     */
    private int reasonid = 0;
    /**
     * Reason entries rebuilt by each loadJsonArray response and handed to the spinner adapter in
     * ShowDialog.
     */
    ArrayList<SpinnerModel> CustomListViewValuesArr = new ArrayList<SpinnerModel>();

    public OrderAdapter(MainActivity mMainActivity, Typeface mTypeface, List<Product> mListProduct) {
        this.mMainActivity = mMainActivity;
        this.mTypeface = mTypeface;
        this.mListProduct = mListProduct;
    }

    @Override
    public int getCount() {
        return mListProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder holder;
        final Product product;
        if (view == null) {

            LayoutInflater li = mMainActivity.getLayoutInflater();
            // Every width range currently inflates the same row layout, so the breakpoints change
            // nothing until one branch points at a different layout.
            if (MainActivity.config.smallestScreenWidthDp >= 470 && MainActivity.config.smallestScreenWidthDp <= 600) {
                view = li.inflate(R.layout.myorders_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp > 600 && MainActivity.config.smallestScreenWidthDp < 720) {
                view = li.inflate(R.layout.myorders_row, null);
            } else if (MainActivity.config.smallestScreenWidthDp >= 720) {
                view = li.inflate(R.layout.myorders_row, null);
            } else {
                view = li.inflate(R.layout.myorders_row, null);
            }


            // Views are looked up once per new row and cached in the tag; recycled rows reuse them
            // through getTag below.
            holder = new Holder();
            holder.mTextViewDelvDate = view.findViewById(R.id.id_myorder_delvdate);
            holder.mTextViewName = view.findViewById(R.id.id_myorder_name);
            holder.mTextViewSize = view.findViewById(R.id.id_myorder_size);
            holder.mImageViewPro = view.findViewById(R.id.id_myorder_image);
            holder.mButtonReturn = view.findViewById(R.id.id_myorder_returnbtn);
            holder.mButtonCancel = view.findViewById(R.id.id_myorder_cancelbtn);

            holder.mTextViewName.setTypeface(mTypeface);
            holder.mTextViewSize.setTypeface(mTypeface);
            holder.mTextViewDelvDate.setTypeface(mTypeface);
            holder.mButtonReturn.setTypeface(mTypeface);
            // Return starts hidden on a newly inflated row; getView decides its visibility on
            // every bind anyway.
            holder.mButtonReturn.setVisibility(View.GONE);
            holder.mButtonCancel.setTypeface(mTypeface);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        product = mListProduct.get(position);

        // Size is hidden for the literal text "null", for "0" and for an empty string; the checks
        // call methods on the size, so it must not be a null reference.
        if (product.getProductSize().equals("null") || product.getProductSize().equals("0") || product.getProductSize().length() == 0) {
            holder.mTextViewSize.setVisibility(View.GONE);
        } else {
            holder.mTextViewSize.setVisibility(View.VISIBLE);
            holder.mTextViewSize.setText("Size: " + product.getProductSize());
        }
        holder.mTextViewDelvDate.setTextColor(mMainActivity.getResources().getColor(R.color.discount_color));
        // Only the part of the status before the first colon is shown, so a status like
        // "pending:xyz" gives "pending" run through Model.FirstLetterCapital, followed by the
        // date.
        holder.mTextViewDelvDate.setText(Model.FirstLetterCapital(product.getTT().split(":")[0]) + " " + product.getDate());
        holder.mTextViewName.setText(product.getProductName());
        holder.mImageViewPro.setImageUrl(product.getProductImage(), mMainActivity.mImageLoader);


        // These matches are case-sensitive substring checks, so "cancel" also catches "cancelled",
        // while the upper-case form needs its own check.
        if (product.getTT().contains("cancel") || product.getTT().contains("CANCELLED")) {
            holder.mButtonCancel.setVisibility(View.GONE);
            holder.mButtonReturn.setVisibility(View.GONE);
        } else if (product.getTT().contains("pending") || product.getTT().contains("onprocess") || product.getTT().contains("prnding")) {
            holder.mButtonReturn.setVisibility(View.GONE);
            holder.mButtonCancel.setVisibility(View.VISIBLE);
        } else {
            // Return starts hidden here too, so a recycled row does not keep it; the dispatch-day
            // check below shows it again.
            holder.mButtonCancel.setVisibility(View.VISIBLE);
            holder.mButtonReturn.setVisibility(View.GONE);

        }

        // This check runs after the status branches; a cancelled item never shows Return.
        if (!product.getTT().contains("cancel") && !product.getTT().contains("CANCELLED") && product.getProDispatchDays() < product.getProTotalDays()) {
            holder.mButtonReturn.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind, so a recycled row acts on the product it shows
        // now, not the one it was first created for.
        holder.mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons fetch their reasons from the same cancel URL; only the status
                // string, later sent as act_mode, tells cancel and return apart.
                loadJsonArray(APIs.cancelurl, product, holder, "cancel");
            }
        });

        holder.mButtonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadJsonArray(APIs.cancelurl, product, holder, "return");
            }
        });


        holder.mButtonCancel.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than ACTION_DOWN, including moves, restores full opacity;
                // returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.mButtonCancel.setAlpha(0.8f);
                } else {
                    holder.mButtonCancel.setAlpha(1.0f);
                }
                return false;
            }
        });

        holder.mButtonReturn.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.mButtonReturn.setAlpha(0.8f);
                } else {
                    holder.mButtonReturn.setAlpha(1.0f);
                }
                return false;
            }
        });

        return view;
    }

    public void loadJsonArray(String url, final Product product, final Holder holder, final String status) {

        // The dialog cannot be dismissed by the user, so every path of the response and error
        // listeners must dismiss it.
        final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        final JsonArrayRequest reason = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    List<String> mList = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {

                        // The placeholder goes first, so with three response objects the list is
                        // "Select Reason" plus three values, and spinner position 1 maps to the
                        // first server value; an empty array adds no placeholder and leaves the
                        // list empty.
                        if (i == 0) {
                            mList.add("Select Reason");
                        }
                        mList.add(Model.getString(Model.getObject(response, i), "value"));
                    }


                    // Clearing first stops reasons from an earlier fetch from piling up in the
                    // shared list.
                    CustomListViewValuesArr.clear();
                    for (int i = 0; i < mList.size(); i++) {
                        SpinnerModel spinnerModel = new SpinnerModel();
                        spinnerModel.setName(mList.get(i));
                        CustomListViewValuesArr.add(spinnerModel);
                    }
                    mProgressDialog.dismiss();
                    // The reason dialog opens only after the list is filled, because ShowDialog
                    // builds its spinner adapter from that list.
                    ShowDialog(mMainActivity, product, holder, status);
                } else {
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error the progress dialog closes and no reason dialog or
                // message appears.
                mProgressDialog.dismiss();

            }
        });
        AppController.getInstance().addToRequestQueue(reason);
    }

    private void ShowDialog(final Activity mMainActivity, final Product product, final Holder holder, final String status) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog width comes from SplashActivity.getPWidth(83.33), applied both to the layout
        // and to the content view below.
        param.width = SplashActivity.getPWidth(83.33);
        final Dialog reasonDialog = new Dialog(mMainActivity);
        reasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reasonDialog.setCancelable(true);
        reasonDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.layout_cancel, null);
        Spinner mSpinner = layout.findViewById(R.id.id_cancel_spinner);
        TextView mTextViewSpin = layout.findViewById(R.id.id_cancel_textview);
        TextView mTextViewEdt = layout.findViewById(R.id.id_cancel_comment);
        mTextViewSpin.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewEdt.setTypeface(HomeFragment.mTypefaceHeading);
        TextView mTextViewSubmit = layout.findViewById(R.id.id_comment_button);
        final EditText mEditText = layout.findViewById(R.id.id_cancel_edt);
        mTextViewSubmit.setTypeface(HomeFragment.mTypefaceHeading);
        mTextViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no reason picked, then an empty comment; whitespace-only
                // text has nonzero length and passes.
                if (reasonid == 0) {
                    Model.ShowToast(mMainActivity, "Please select reason");
                } else if (mEditText.getText().length() == 0) {
                    Model.ShowToast(mMainActivity, "Please write comment");
                } else {
                    // The reason dialog closes before the post starts, and the comment text is
                    // copied now because the EditText goes away with the dialog.
                    reasonDialog.dismiss();
                    new LoadData(product, holder, status, mEditText.getText().toString()).execute();
                }
            }
        });
        CustomAdapter adapter = new CustomAdapter(MainActivity.mMainActivity, R.layout.spinner_row, CustomListViewValuesArr, "Select Reason");
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so selecting it again puts reasonid back into the
                // rejected state.
                reasonid = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ImageView mImageViewCross = layout.findViewById(R.id.id_cancel_close);
        mImageViewCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reasonDialog.dismiss();
            }
        });
        layout.setLayoutParams(param);
        reasonDialog.setContentView(layout, param);
        reasonDialog.show();


    }

    /**
     * This runs on the background thread. Any failure gives an empty string, which the caller's
     * Model.checkData treats as failure.
     */
    private String post(String ordid, int mapid, int qty, String status, String comment) {
        StringBuilder builder = new StringBuilder();
        try {
            // Both cancel and return post to the same return URL; act_mode carries the status
            // string that distinguishes them.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(APIs.returnurl);
            JSONObject jsonObject = new JSONObject();
            // The body has the shape {"loginid", "proinfo": {act_mode, orderid, productmapid:
            // [{promapid, c_qty}], return_mode_val, accountid, pro_disc, reasion, pmail}}, with a
            // single product entry.
            jsonObject.put("loginid", MainActivity.mUserId);
            JSONObject objpro = new JSONObject();
            objpro.put("promapid", mapid);
            objpro.put("c_qty", qty);

            JSONArray array = new JSONArray();
            array.put(objpro);
            JSONObject mProInfo = new JSONObject();
            mProInfo.put("act_mode", status);
            mProInfo.put("orderid", ordid);
            mProInfo.put("productmapid", array);
            mProInfo.put("return_mode_val", "");
            mProInfo.put("accountid", "0");
            mProInfo.put("pro_disc", comment);
            // reasonid is read here on the background thread, so it holds whatever spinner
            // position was set when the task runs.
            mProInfo.put("reasion", reasonid);
            mProInfo.put("pmail", MainActivity.email);
            jsonObject.put("proinfo", mProInfo);
            StringEntity se = new StringEntity(jsonObject.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Lines are joined without separators, so a multi-line reply arrives as one continuous
            // string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception ignored) {

        }
        return builder.toString();
    }

    /**
     * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private class Holder {
        private NetworkImageView mImageViewPro;
        private TextView mTextViewName;
        private TextView mTextViewDelvDate;
        private Button mButtonReturn;
        private Button mButtonCancel;
        private TextView mTextViewSize;

    }

    /**
     * Takes all its inputs through the constructor; the execute parameters are not used.
     */
    private class LoadData extends AsyncTask<String, String, String> {
        private ProgressDialog mProgressDialog;
        private Product product;
        private Holder holder;
        private String status;
        private String comment;


        public LoadData(Product product, Holder holder, String status, String comment) {
            this.product = product;
            this.holder = holder;
            this.status = status;
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built here because onPreExecute runs on the UI thread before doInBackground; unlike
            // the fetch dialog, this one is left cancelable.
            mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The first three characters of the order ID are dropped, so an ID like "ABC1234" is
            // sent as "1234"; an ID shorter than three characters throws here.
            return post(product.getOrderID().substring(3), product.getProductMapId(), product.getProductQty(), status, comment);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed post or a refusal leaves the row as it was; otherwise the row is marked
            // "Canceled" or "Returned" after the action taken.
            mProgressDialog.dismiss();
            if (Model.checkData(s)) {
                Model.ShowToast(mMainActivity, status + " failed");
                return;
            }
            // Success changes only the row's views, hiding both buttons and replacing the status
            // line with "Returned " or "Canceled " plus the product date.
            holder.mButtonCancel.setVisibility(View.GONE);
            holder.mButtonReturn.setVisibility(View.GONE);
            holder.mTextViewDelvDate.setText((status.equals("return") ? "Returned " : "Canceled ") + product.getDate());
            // The toast text starts with the raw status word, giving for example "cancel
            // successfull".
            Model.ShowToast(mMainActivity, status + " successfull");

        }
    }
}
