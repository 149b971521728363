/*
 * Requests the pincode check for one number while a blocking progress dialog is shown. The
 * constructor builds the dialog on MainActivity.activity, and onPreExecute shows it.
 * doInBackground returns the response text, and onPostExecute only dismisses the dialog without
 * reading that text.
 */
package com.taldalix.loaddata;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;

public class PincodeLoad extends AsyncTask<String, String, String> {

    ProgressDialog mProgressDialog;
    String pNumber;

    public PincodeLoad(String pNumber) {
        this.pNumber = pNumber;
        mProgressDialog = new ProgressDialog(MainActivity.activity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // The URL is the base, then the number, then "/format/json/"; for pNumber "110001" it ends
        // in "110001/format/json/".
        return Model.getJSONStringData(APIs.pincodecheckurl + pNumber + "/format/json/");
    }

    @Override
    protected void onPostExecute(String strFromDoInBg) {
        mProgressDialog.dismiss();
    }


}
