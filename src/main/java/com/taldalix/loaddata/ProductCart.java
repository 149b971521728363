/*
 * Keeps the shopping cart in step between the local DBHelpers store and the server, and updates
 * the cart count badge mTextViewCart on MainActivity. All operations share one progress dialog,
 * shown when each starts and dismissed when its result arrives. loadGetCart posts a "select" form
 * through Volley and inserts every returned item into the local store. loadAddCart turns products
 * into a JSON array and posts it with Apache HttpClient from an AsyncTask, while DeleteCart and
 * DeleteAllCart post removals through Model.POST. Each ends by setting the badge from
 * DBHelpers.getAllRecord().
 */
package com.taldalix.loaddata;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCart {

    /**
     * Built once in the constructor and shown and dismissed by every operation here; the user
     * cannot cancel it.
     */
    private ProgressDialog mProgressDialog;
    private MainActivity mMainActivity;

    public ProductCart(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;

        mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog, then posts a form whose fields come from getParams below; the reply is
     * read as a JSON array of cart items.
     */
    public void loadGetCart(final String url, final ArrayList<Product> mList) {
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();

                        // If Model.getArray gives null, nothing is inserted and the badge is left
                        // unchanged.
                        JSONArray mJsonArray = Model.getArray(response);
                        Log.d("loadget Cart", "" + response);
                        if (mJsonArray != null) {
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObject = Model.getObject(mJsonArray, i);
                                // The keys read here are the same ones getParams and the add
                                // request send, so each stored item has the same fields.
                                int mapid = Model.getInt(mJsonObject, "promapid");
                                int qty = Model.getInt(mJsonObject, "qty");
                                int price = Model.getInt(mJsonObject, "price");
                                String name = Model.getString(mJsonObject, "name");
                                int vendorid = Model.getInt(mJsonObject, "VendorID");
                                String vendorname = Model.getString(mJsonObject, "vendorName");
                                String size = Model.getString(mJsonObject, "sizeattr");
                                String img = Model.getString(mJsonObject, "img");
                                int brandid = Model.getInt(mJsonObject, "brandid");
                                int catid = Model.getInt(mJsonObject, "catid");
                                int discount = Model.getInt(mJsonObject, "prodiscount");
                                int proid = Model.getInt(mJsonObject, "proid");


                                // A failed insert is dropped for that item only; the loop goes on
                                // with the rest.
                                try {
                                    DBHelpers.insert(mapid, qty, price, name, vendorid, vendorname, size,
                                            img, brandid, catid, discount, proid);
                                } catch (Exception e) {
                                }

                            }

                            // The badge shows the local record count after the inserts and is made
                            // visible even when that count is zero.
                            mMainActivity.mTextViewCart.setText(String.valueOf(DBHelpers.getAllRecord()));
                            mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                }
        ) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                String[] tag = {"actmode", "promapid", "qty", "price", "productMRP", "name", "VendorID",
                        "vendorName", "addiscount", "sizeattr", "img",
                        "brandid", "catid", "prodiscount", "proid", "loginId"};
                String[] value = {"select", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                        "0", "0", MainActivity.mUserId};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }

                return params;
            }
        };
        rq.add(postReq);
    }

    public void loadAddCart(final String url, final ArrayList<Product> mList) {
        // The url and list arguments are not used for the request; post always sends to
        // APIs.cartapiinsert, and only the list is passed on.
        new Load(mList).execute();
    }

    /**
     * Builds the JSON payload on the UI thread in onPreExecute, posts it in doInBackground, and
     * refreshes the badge in onPostExecute.
     */
    class Load extends AsyncTask<String, String, String> {

        private JSONArray mJsonArray;
        private ArrayList<Product> mList;

        public Load(ArrayList<Product> list) {
            // Starts empty; onPreExecute adds one object per product before doInBackground sends
            // it.
            mJsonArray = new JSONArray();
            this.mList = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            // post data
            try {
                // The try encloses the whole loop, so if any put throws, later products are left
                // out and the array holds only those built so far.
                for (int i = 0; i < mList.size(); i++) {
                    Product product = mList.get(i);
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("actmode", "insert");
                    mJsonObject.put("promapid", product.getProductMapId());
                    mJsonObject.put("qty", product.getProductQty());
                    mJsonObject.put("price", product.getProductPrice());
                    // productMRP and addiscount are always sent as "0"; loginId carries the
                    // current user id.
                    mJsonObject.put("productMRP", "0");
                    mJsonObject.put("name", product.getProductName());
                    mJsonObject.put("VendorID", product.getProductVendorID());
                    mJsonObject.put("vendorName", product.getProductVendorName());
                    mJsonObject.put("addiscount", "0");
                    mJsonObject.put("sizeattr", product.getProductSize());
                    mJsonObject.put("img", product.getProductImage());
                    mJsonObject.put("brandid", product.getProductBrandID());
                    mJsonObject.put("catid", product.getProductCatID());
                    mJsonObject.put("prodiscount", product.getProductDiscount());
                    mJsonObject.put("proid", product.getProductID());
                    mJsonObject.put("loginId", MainActivity.mUserId);
                    mJsonArray.put(mJsonObject);
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return post(mJsonArray);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            // The badge is changed only when it is hidden; if it is already visible, its number is
            // left as it was.
            if (mMainActivity.mTextViewCart.getVisibility() == View.GONE) {
                mMainActivity.mTextViewCart.setText(String.valueOf(DBHelpers.getAllRecord()));
                mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Wraps the array as {"proinfo": [...]} and posts it with JSON Accept and Content-type headers
     * to APIs.cartapiinsert. The reply's lines are joined with no separators. Any exception ends
     * the call early and returns whatever was read so far, or an empty string if nothing was.
     */
    private static String post(JSONArray mJsonArray) {
        StringBuilder builder = new StringBuilder();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(APIs.cartapiinsert);
            JSONObject objpro = new JSONObject();
            objpro.put("proinfo", mJsonArray);
            StringEntity se = new StringEntity(objpro.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * Starts a DeleteCartProduct task for one map id.
     */
    public void DeleteCart(String url, int mapid) {
        new DeleteCartProduct(url, mapid).execute();
    }

    /**
     * Starts a DeleteAllCartProduct task that removes all the given map ids in one request.
     */
    public void DeleteAllCart(int[] ids) {
        new DeleteAllCartProduct(ids).execute();
    }

    public class DeleteCartProduct extends AsyncTask<String, String, String> {

        protected String url;
        protected int mapid;

        public DeleteCartProduct(String url, int mapid) {
            this.url = url;
            this.mapid = mapid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            Log.d("loadDeleteDeliverycart", "" + mapid);
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the map id with qty "0" and the user's login id as form fields; the returned
            // string is only logged.
            String[] tag = {"promapid", "qty", "loginId"};
            String[] value = {String.valueOf(mapid), "0", MainActivity.mUserId};
            return Model.POST(APIs.cartapiupdatedelete, tag, value);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            // The badge follows the local record count: a positive count is shown, and zero hides
            // the badge. Nothing in this task changes the local store, so the count is whatever it
            // already was.
            int total = DBHelpers.getAllRecord();
            Log.i("DlvCartDelet method",s+"   "+ total);
            if (total > 0) {
                Log.d("Delivery cart count. ", "" + total);
                Log.d("loadDeleteDeliverycart", "" + s);

                mMainActivity.mTextViewCart.setText(String.valueOf(total));
                mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCart.setVisibility(View.GONE);
            }

        }
    }

    public class DeleteAllCartProduct extends AsyncTask<String, String, String> {

        protected String url;
        protected int ids[];
        private String mapIds;

        /**
         * Joins the ids with "~" and no trailing separator: {3, 7, 9} gives "3~7~9", a single id
         * gives just that id, and an empty array gives an empty string.
         */
        public DeleteAllCartProduct(int ids[]) {
            mapIds = "";
            this.ids = ids;

            for (int i = 0; i < ids.length; i++) {
                if (i == ids.length - 1) {
                    mapIds = mapIds + ids[i];
                } else {
                    mapIds = mapIds + ids[i] + "~";
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            Log.d("loadDeleteDeliverycart", "" + mapIds);
        }

        @Override
        protected String doInBackground(String... params) {
            // Both values go in one form post: the joined id string under promapid and the user's
            // login id under loginId.
            String[] tag = {"promapid", "loginId"};
            String[] value = {mapIds, MainActivity.mUserId};
            for (int i = 0; i < tag.length; i++) {
                // Prints each field pair and the endpoint to standard output before sending.
                System.out.println("devlog " + tag[i] + " " + value[i] + "  " + APIs.cartapiupdatealldelete);
            }
            return Model.POST(APIs.cartapiupdatealldelete, tag, value);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            System.out.println("devlog " + s);
            // Same badge rule as DeleteCartProduct: a positive local count is shown, otherwise the
            // badge is hidden.
            int total = DBHelpers.getAllRecord();
            Log.i("DlvCartDelet method",s+"   "+ total);
            if (total > 0) {
                Log.d("Deliverycart count. ", "" + total);
                Log.d("loadDeleteDeliverycart", "" + s);

                mMainActivity.mTextViewCart.setText(String.valueOf(total));
                mMainActivity.mTextViewCart.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCart.setVisibility(View.GONE);
            }

        }
    }


}
