/*
 * Fetches the shipping charge for an order total on a background thread behind a modal progress
 * dialog. The constructor builds the dialog, onPreExecute shows it, doInBackground returns the
 * JSON text for the total and onPostExecute dismisses it.
 */
package com.taldalix.loaddata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;

public class ShippingChargeLoad extends AsyncTask<String,String ,String> {
    ProgressDialog mProgressDialog;
    int TotalPayAmn;

    public ShippingChargeLoad(int totalAmnt)
    {
        TotalPayAmn =totalAmnt;
        // MainActivity.activity must already be set, since the dialog is built here on the calling
        // thread rather than in onPreExecute.
        mProgressDialog = new ProgressDialog(MainActivity.activity, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        Log.d("ShippingCharge Load",""+TotalPayAmn);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // The total sits between the endpoint and the format suffix, so a total of 500 gives
        // shipchargeurl + "500" + "/format/json/".
        return Model.getJSONStringData(APIs.shipchargeurl+TotalPayAmn+APIs.format);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mProgressDialog.dismiss();
    }
}
