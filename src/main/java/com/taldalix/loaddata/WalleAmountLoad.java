/*
 * Fetches a user's wallet data as JSON text on a background thread while a non-cancelable progress
 * dialog is shown. The dialog is built in the constructor, shown in onPreExecute and dismissed in
 * onPostExecute, and the text becomes the task's result.
 */
package com.taldalix.loaddata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.taldalix.model.APIs;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;

public class WalleAmountLoad extends AsyncTask<String,String,String> {
    String UserId ="";
    ProgressDialog mProgressDialog;

    public WalleAmountLoad( String userId)
    {

        UserId =userId;
        mProgressDialog = new ProgressDialog(MainActivity.activity, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // The user id sits between walleturl and the format suffix, so id 42 gives walleturl +
        // "42" + "/format/json/".
        return Model.getJSONStringData(APIs.walleturl+UserId+APIs.format);

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mProgressDialog.dismiss();


    }


}
