/*
 * Checks that every product in the local cart is in stock before checkout continues. The
 * constructor does all the work: it reads the cart from DBHelpers.getdata(), joins the products'
 * map ids with "~", appends them and "/format/json/" to the given URL, and queues a Volley GET
 * through AppController. The response's "pro" array decides the next step. If all quantities are
 * positive, a user with no id goes to CheckOutSignInFragment and a user with an id starts
 * LoadAddress; otherwise a toast reports the product out of stock. A failed request leads to no
 * action.
 */
package com.taldalix.listener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.loaddata.LoadAddress;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutOfStockProduct {

    private MainActivity mMainActivity;

    public CheckOutOfStockProduct(String url) {
        // The activity comes from the static MainActivity.mMainActivity, so that field must be set
        // before this class is created.
        this.mMainActivity = MainActivity.mMainActivity;
        String mapIds = "";
        List<Product> mListProduct;
        mListProduct = DBHelpers.getdata();


        // Map ids 12, 40 and 7 join to "12~40~7", with no separator after the last. An empty cart
        // leaves mapIds empty, so "/format/json/" follows the given prefix directly.
        for (int i = 0; i < mListProduct.size(); i++) {
            Product product = mListProduct.get(i);

            if (i == mListProduct.size() - 1) {
                mapIds = mapIds + product.getProductMapId();
            } else {
                mapIds = mapIds + mListProduct.get(i).getProductMapId() + "~";
            }
        }

        // Passing null as the body sends no JSON with the GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url + mapIds + "/format/json/", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {

                            JSONArray mJsonArray = Model.getArray(response, "pro");

                            // isInStock true means every product has a
                            // positive quantity; any quantity of zero or less makes it false and
                            // stops the scan. An empty "pro" array leaves it true.
                            boolean isInStock = true;
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObject = Model.getObject(mJsonArray, i);
                                int qty = Model.getInt(mJsonObject, "proQnty");

                                if (qty <= 0) {
                                    isInStock = false;
                                    break;
                                } else {
                                    isInStock = true;
                                }
                            }


                            if (isInStock) {
                                // An empty user id leads to the sign-in screen; any other value
                                // goes on to address loading.
                                if (MainActivity.mUserId.length() == 0) {
                                    mMainActivity
                                            .changeFragment(new CheckOutSignInFragment(
                                                    MainActivity.mMainActivity));
                                } else {
                                    // Constructing LoadAddress is enough, since its constructor
                                    // starts the address request.
                                    new LoadAddress(MainActivity.mMainActivity);
                                }
                            } else {
                                Model.ShowToast(mMainActivity, "Product Out of Stock");
                            }


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
