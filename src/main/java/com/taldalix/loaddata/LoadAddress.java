/*
 * Loads the signed-in user's saved addresses and moves checkout to the matching screen. The
 * constructor builds the URL from APIs.loadAddress and MainActivity.mUserRegId and calls
 * loadJsonArray at once, so creating the object starts the request. loadJsonArray shows a blocking
 * progress dialog and queues a Volley array request. Both the success and error listeners dismiss
 * the dialog and replace the current fragment. The other three interface methods do nothing.
 */
package com.taldalix.loaddata;

import android.app.ProgressDialog;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.address.DeliveryAddressFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAddress implements LoadListener {

    MainActivity mMainActivity;
    ProgressDialog mProgressDialog;

    public LoadAddress(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
        loadJsonArray(APIs.loadAddress + MainActivity.mUserRegId + "/format/json/");
    }

    @Override
    public void loadJsonArray(final String url) {
        // The dialog cannot be cancelled by back or an outside touch, so it stays until one of the
        // listeners dismisses it.
        mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        JsonArrayRequest address = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                mProgressDialog.dismiss();
                // No response, an empty list, or any request error below, falls back to the screen
                // for entering a new address.
                if (response == null || response.length() == 0) {
                    mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));
                } else {
                    // Only the first address is passed to DeliveryAddressFragment; later elements
                    // are not read here.
                    JSONObject object = Model.getObject(response, 0);
                    mMainActivity.changeFragment(new DeliveryAddressFragment(mMainActivity, object));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                mMainActivity.changeFragment(new SigninAddress(mMainActivity, null, false));


            }
        });
        // Queued on the app-wide Volley queue, which delivers the listeners on the main thread
        // where the fragment changes are made.
        AppController.getInstance().addToRequestQueue(address);
    }

    @Override
    public void loadJsonObject(String url) {

    }

    @Override
    public void loadJsonObjects(String url) {

    }

    @Override
    public void loadJsonArrays(String url) {

    }
}
