/*
 * Adds a product to the signed-in user's wishlist unless the server's list already holds it, then
 * marks the heart icon as selected. The constructor shows a progress dialog and calls
 * loadJsonArray with the user's wishlist URL, and that response decides whether loadJsonObject
 * sends the add request. A successful add sets the product's wish count to 1 and swaps the icon.
 * Both requests go through the queue from AppController.getInstance(), so their callbacks run
 * after the constructor returns.
 */
package com.taldalix.loaddata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalix.controller.AppController;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishListAdd implements LoadListener {

    /**
     * Product id, compared as text with each entry's "proId" and placed in the add URL.
     */
    private int id;
    private MainActivity mMainActivity;
    private ProgressDialog mProgressDialog;
    private ImageView mImageView;
    private Product mProduct;
    public WishListAdd(int id, MainActivity mainActivity, ImageView view, Product mProduct)
    {
        this.id=id;

        mMainActivity =mainActivity;
        mImageView =view;
        this.mProduct =mProduct;
        mProgressDialog = new ProgressDialog(mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loding...");
        mProgressDialog.show();
        // The check starts from the constructor, so creating the object runs the whole add flow;
        // MainActivity.mUserRegId must already hold the user id.
        loadJsonArray(APIs.wishlisturl+MainActivity.mUserRegId);
    }

    @Override
    public void loadJsonArray(String urls) {
        JsonArrayRequest wishListRequest = new JsonArrayRequest(urls, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                boolean isAddedInList = false;
                // The dialog is dismissed here and shown again by loadJsonObject when the add
                // request is sent.
                mProgressDialog.dismiss();
                if(response!=null)
                {
                    for(int i=0;i<response.length();i++)
                    {
                       JSONObject mJsonObject = Model.getObject(response,i);
                        String productId = Model.getString(mJsonObject,"proId");
                        // String.valueOf makes id 7 match a "proId" of "7"; a match stops the
                        // scan, shows a toast and sends no add request.
                        if(productId.equals(String.valueOf(id)))
                        {
                            isAddedInList =true;
                            Model.ShowToast(mMainActivity,"Item alreday in wishlist");
                            break;
                        }
                    }
                    if(!isAddedInList)
                    {
                        loadJsonObject(APIs.wishlistaddurl+MainActivity.mUserRegId+"/proid/"+id+"/format/json/");
                    }
                }
                else
                {
                    // A null array is treated like an empty list, so the add goes ahead.
                    loadJsonObject(APIs.wishlistaddurl+MainActivity.mUserRegId+"/proid/"+id+"/format/json/");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                // A failed list fetch also leads to the add request, with no duplicate check.
                loadJsonObject(APIs.wishlistaddurl+MainActivity.mUserRegId+"/proid/"+id+"/format/json/");

            }
        });
        AppController.getInstance().addToRequestQueue(wishListRequest);
    }

    @Override
    public void loadJsonObject(String urls) {
        mProgressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urls, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        // Either toast is followed by the same updates: the wish count becomes 1
                        // when a product was given, and the icon shows the selected heart.
                        if (response == null) {
                            Model.ShowToast(mMainActivity,"Item is already in list");
                        } else {
                            Model.ShowToast(mMainActivity,"Item is added in wishlist");
                        }
                        if(mProduct!=null)
                       mProduct.setProductWishCount(1);

                        mImageView.setImageResource(R.drawable.heartsselect);
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                mProgressDialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void loadJsonObjects(String urls) {

    }

    @Override
    public void loadJsonArrays(String urls) {

    }
}
