/*
 * Runs a Paytm payment for an order handed over by Intent, using the Paytm PG SDK's production
 * service with checksum endpoints on the shop's server. onCreate reads the buyer and order extras,
 * builds the order parameter map and starts the transaction at once; the SDK callback then decides
 * the next screen. A success response whose STATUS contains "SUCCESS" leads to postData, which
 * reports the transaction to the status API through Volley and opens ThankYouActivity once the
 * server answers. A non-success status, a Volley error or onTransactionFailure sends the user to
 * MainActivity's home fragment with the back stack cleared.
 */
package com.taldalix.royzezapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldalix.controller.AppController;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class Paytm extends Activity {

    private int amount;
    private String orderid,address,name, mode, city, state, mob, pin;
    private ProgressDialog mProgressDialog;
    private int couponAmount,shipcharge,walletamount,subtotal;


    /**
     * Fixed values copied into the order map in onCreate.
     */
    public static String THEME = "merchant";
    public static String WEBSITE = "YOUR_PAYTM_WEBSITE";
    public static String PAYTM_CHANNEL_ID = "WAP";
    public static String INDUSTRY_TYPE_ID = "Retail108";
    public static String PAYTM_MERCHANT_kEY = "YOUR_PAYTM_MERCHANT_KEY";
    public static String PAYTM_MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LOG", "onCreate of MainActivity");
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);


        Intent intent=getIntent();
        // Not cancelable by back or outside touch, so the user cannot dismiss it while the status
        // request is pending; postData shows it and both Volley listeners dismiss it.
        mProgressDialog=new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading....");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        city = intent.getStringExtra("city");
        state = intent.getStringExtra("state");
        mob = intent.getStringExtra("mob");
        pin = intent.getStringExtra("pin");
        mode=intent.getStringExtra("PmodeType");
        amount = intent.getIntExtra("payamount", 0);
        shipcharge=intent.getIntExtra("shipcharge",0);
        walletamount=intent.getIntExtra("walletamt",0);
        couponAmount = intent.getIntExtra("couponamt",0);
        subtotal = intent.getIntExtra("subtotal",0);
        orderid = intent.getStringExtra("ordernumber");

        // The production service runs live transactions against Paytm.
        PaytmPGService service = PaytmPGService.getProductionService();
        PaytmMerchant merchant = new PaytmMerchant("https://shop.example/paytm/generateChecksum.php", "https://shop.example/paytm/verifyChecksum.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ORDER_ID", orderid);
        paramMap.put("MID", PAYTM_MERCHANT_ID);
        // The customer id comes from the static MainActivity.mUserId, so it must be set before
        // this screen opens.
        paramMap.put("CUST_ID", MainActivity.mUserId);
        paramMap.put("CHANNEL_ID", PAYTM_CHANNEL_ID);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("WEBSITE", WEBSITE);
        // The integer amount has no decimals: an amount of 499 is sent as "499".
        paramMap.put("TXN_AMOUNT", String.valueOf(amount)); // transaction amount
        paramMap.put("THEME", THEME);
        // The cast holds because paramMap was created as a HashMap.
        PaytmOrder Order = new PaytmOrder((HashMap<String, String>) paramMap);
        service.initialize(Order, merchant, null);
        // Of the SDK callbacks, only the success and failure methods change screens.
        // networkNotAvailable logs, and the other three have empty bodies.
        service.startPaymentTransaction(this, false, false, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
            }

            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                Log.i("Error","onTransactionSuccess :"+inResponse);
                // contains rather than equals, so a value such as "TXN_SUCCESS" passes; any other
                // value takes the failure branch.
                if(inResponse.getString("STATUS").contains("SUCCESS"))
                {
                    postData(APIs.paymentcheckstatusurlnew,inResponse.getString("TXNID"),inResponse.getString("BANKTXNID"),inResponse.getString("TXNDATE"));
                }
                else
                {
                    Model.ShowToast(Paytm.this, "Payment failure");
                    MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                    Intent intent = new Intent(Paytm.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();


                }
            }

            // Returns home like the failure branch above, but without the failure toast.
            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                Intent intent = new Intent(Paytm.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void networkNotAvailable() {
                Log.i("Error","networkNotAvailable");
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
            }
        });
    }
    /**
     * The three transaction strings are final so the anonymous getParams override can read them
     * when Volley builds the request body.
     */
    private void postData(String paymentcheckstatusurl, final String TXNID, final String BANKTXNID, final String TXNDATE) {
        mProgressDialog.show();
        RequestQueue rq=AppController.getInstance().getRequestQueue();
        StringRequest postReq=new StringRequest(Request.Method.POST, paymentcheckstatusurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before starting the next activity, so the dialog is not left attached
                // to a finishing window.
                mProgressDialog.dismiss();
                Intent intent=new Intent(Paytm.this,ThankYouActivity.class);
                intent.putExtra("ordernumber", orderid);
                intent.putExtra("name", name);
                intent.putExtra("address", address);
                intent.putExtra("city", city);
                intent.putExtra("state", state);
                intent.putExtra("mob", mob);
                intent.putExtra("pin", pin);
                intent.putExtra("payamount", amount);
                intent.putExtra("shipcharge", shipcharge);
                intent.putExtra("walletamt", walletamount);
                intent.putExtra("couponamt",couponAmount);
                intent.putExtra("subtotal",subtotal);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Model.ShowToast(Paytm.this, "Payment failure");
                MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                Intent intent = new Intent(Paytm.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }){

            // Sends the same field names that Payment's JSON uses, as form parameters plus "mode".
            // ordernum and orderid both carry TXNID, not this activity's orderid. amount and
            // debitamt both carry the integer amount, and the unused gateway fields are "0".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                // tag and value are paired by index and must keep the same length and order: index
                // 0 maps "ordernum" to TXNID, and index 9 maps "mode" to the PmodeType extra.
                String[] tag={"ordernum", "orderid", "status", "mihpayid", "payuMoneyId", "amount","debitamt",
                        "bank_ref_num", "bankcode", "mode", "cardnum", "email","addedon", "firstname"};
                String[] value={TXNID,TXNID, "SUCCESS","0", "0", String.valueOf(amount),String.valueOf(amount),BANKTXNID, "0",mode, "0", MainActivity.email, TXNDATE, name};

                // The loop runs over tag.length, so a value array shorter than tag would throw
                // ArrayIndexOutOfBoundsException.
                for (int i=0;i<tag.length;i++)
                {
                    params.put(tag[i],value[i]);
                }
                return params;
            }
        };
        // The request runs asynchronously, and Volley delivers both listeners on the main thread,
        // which is why they can start activities directly.
        rq.add(postReq);
    }

}
