/*
 * Removes a product from the signed-in user's wishlist and resets its heart icon. The constructor
 * prepares a non-cancelable progress dialog and at once sends the delete request through the
 * shared Volley queue. On success the product's wish count becomes 0 and the plain heart is shown,
 * while on error only the dialog is dismissed. Only loadJsonObject does any work here.
 */
package com.taldalix.loaddata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalix.controller.AppController;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import org.json.JSONObject;

public class WishListDelete implements LoadListener {

    private MainActivity mMainActivity;
    private ProgressDialog mProgressDialog;
    private ImageView mImageView;
    private Product mProduct;
    /**
     * ID is used only to build the delete URL and is not kept.
     */
    public WishListDelete(int ID, MainActivity mainActivity, ImageView imageView, Product mProduct)
    {
        mMainActivity =mainActivity;
        mProgressDialog = new ProgressDialog(mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mImageView =imageView;
        this.mProduct =mProduct;

        // For user "u1" and ID 7 the URL ends in "u1/proid/7/format/json/";
        // MainActivity.mUserRegId must be set first.
        loadJsonObject(APIs.wishlistdelurl+MainActivity.mUserRegId+"/proid/"+ID+"/format/json/");
    }

    @Override
    public void loadJsonArray(String urls) {

    }

    @Override
    public void loadJsonObject(String urls) {
        mProgressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urls, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                            // Any successful response, whatever its content, is treated as a
                            // deletion.
                            Model.ShowToast(mMainActivity,"Item deleted from wishlist");
                        // A null product is allowed; then only the icon is updated.
                        if(mProduct!=null)
                            mProduct.setProductWishCount(0);

                        mImageView.setImageResource(R.drawable.hearts);
                        mProgressDialog.dismiss();



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the icon and wish count unchanged.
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
