/*
 * Posts the buyer, order and card details from the launching Intent as a form body to the payment
 * URL inside a full-screen WebView, then waits for the loaded page to call pgResponse on the
 * "RoyzezRes" JavaScript bridge. A "failure" status sends the user home. Any other status starts
 * the Data task, which uses POSTADDADDRESS on a background thread to re-post the gateway fields as
 * JSON to the status-check API. Depending on what Model.checkData says about that reply, the user
 * lands either on the home screen or on ThankYouActivity with the order details. The order fields
 * are read once in onCreate and forwarded unchanged to whichever screen comes next.
 */
package com.taldalix.royzezapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.taldalix.controller.AppController;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Payment extends Activity {

    private WebViewClient webViewClient;
    private WebView webView;
    private String mob;
    private String name, address, city, state, pin;
    /**
     * Static so POSTADDADDRESS can read it as Payment.orderid; a second Payment instance
     * overwrites the value for both.
     */
    public static String orderid;
    private int amount, couponAmount, subtotal;


    private JsInterface jsInterface;

    /**
     * Set to PAGE_STARTED by onPageStarted and to PAGE_REDIRECTED by shouldOverrideUrlLoading, so
     * it holds whichever of the two happened last.
     */
    private int webViewPreviousState;
    private final int PAGE_STARTED = 1;
    private final int PAGE_REDIRECTED = 2;
    private int shipcharge = 0;
    private int walletamount;


    private Tracker mTracker;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.payment);


        //Google ANalytics
        AppController.getInstance().trackEvent("Payment", "Payment Screen", "Payment");


        // Missing int extras default to 0, and missing string extras stay null; a null string
        // appears as the text "null" in postData.
        Intent intent = getIntent();
        String pg = intent.getStringExtra("pg");
        String bankcode = intent.getStringExtra("bankcode");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        city = intent.getStringExtra("city");
        state = intent.getStringExtra("state");
        mob = intent.getStringExtra("mob");
        pin = intent.getStringExtra("pin");
        orderid = intent.getStringExtra("ordernumber");
        amount = intent.getIntExtra("payamount", 0);
        couponAmount = intent.getIntExtra("couponamt", 0);

        shipcharge = intent.getIntExtra("shipcharge", 0);
        walletamount = intent.getIntExtra("walletamt", 0);
        subtotal = intent.getIntExtra("subtotal", 0);

        String cardname = intent.getStringExtra("cardname");
        String cardno = intent.getStringExtra("cardno");
        String cvv = intent.getStringExtra("cvv");
        String expmonth = intent.getStringExtra("month");
        String expyear = intent.getStringExtra("year");

        String url = SplashActivity.paymenturl;


        // Form-encoded body. The amount is the integer extra, so 499 is sent as "amount=499". The
        // email comes from the static MainActivity.email, and the order number is sent twice, as
        // orderid and orderno.
        String postData = "amount=" + amount + "&firstname=" + name + "&email=" + MainActivity.email + "&phone=" + mob + "&pg=" + pg + "&bankcode=" + bankcode + "&orderid=" + orderid + "&orderno=" + orderid + "&nameoncard=" + cardname + "&cardnumber=" + cardno + "&dcvvnumber=" + cvv + "&expmm=" + expmonth + "&expyy=" + expyear;

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Must run before addJavascriptInterface, because it creates jsInterface; reversing the
        // two would register a null bridge object.
        initWebViewClient();
        webView.addJavascriptInterface(jsInterface, "RoyzezRes");
        // postUrl sends postData as the body of a POST; getBytes uses the platform default
        // charset.
        webView.postUrl(url, postData.getBytes());
    }

    public void onStart() {
        super.onStart();
        // A new onStart within 2000 ms of the last onEndSession continues the same Flurry session
        // instead of opening a new one.
        FlurryAgent.setContinueSessionMillis(2000);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void initWebViewClient() {
        jsInterface = new JsInterface(Payment.this);

        webViewClient = new WebViewClient() {

            // Every navigation the page triggers is reloaded in this same WebView. Returning true
            // tells the WebView the app handled it, so the gateway's redirects never leave the
            // app. The reload is a plain GET.
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String urlNewString) {

                webViewPreviousState = PAGE_REDIRECTED;
                webView.loadUrl(urlNewString);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewPreviousState = PAGE_STARTED;

            }

            public void onPageFinished(WebView view, String url) {

                if (webViewPreviousState == PAGE_STARTED) {

                }
            }

        };
        Log.d("setwebvie", "setting");
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Back finishes the activity, abandoning the payment page, and the key still goes on to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the raw gateway JSON passed to the constructor. doInBackground stores the server reply
     * in responseBody and returns null, so onPostExecute reads the field, not its result argument.
     */
    class Data extends AsyncTask<String, String, String> {
        String responseBody;
        String respone;

        public Data(String response) {
            this.respone = response;
        }

        @Override
        protected String doInBackground(String... params) {

            responseBody = POSTADDADDRESS(APIs.paymentcheckstatusurl, respone);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // responseBody is an empty string when the request threw before any line was read, and
            // Model.checkData decides between the failure path and the thank-you path.
            if (Model.checkData(responseBody)) {
                Model.ShowToast(Payment.this, "Payment failure");
                MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                Intent intent = new Intent(Payment.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen
                // cannot return to this payment page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            // Forwards the same values this activity received, so ThankYouActivity shows the order
            // as it was submitted.
            Intent intent = new Intent(Payment.this, ThankYouActivity.class);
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
            intent.putExtra("couponamt", couponAmount);

            intent.putExtra("subtotal", subtotal);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();

        }


    }

    /**
     * Picks the gateway fields out of the pgResponse JSON and rebuilds them as a JSON object with
     * the status API's key names. It sends that object and returns the reply body. Any exception
     * is swallowed and the method returns whatever had been read so far, so callers must treat an
     * empty string as a possible result.
     */
    private String POSTADDADDRESS(String url, String respone) {
        StringBuilder builder = new StringBuilder();

        JSONObject object = Model.getObject(respone);

        String status = Model.getString(object, "status");
        String payid = Model.getString(object, "mihpayid");
        String amount = Model.getString(object, "amount");
        String debitamt = Model.getString(object, "net_amount_debit");
        String bank_rfe_num = Model.getString(object, "bank_ref_num");
        String bank_code = Model.getString(object, "bankcode");
        String card_num = Model.getString(object, "cardnum");
        String added_on = Model.getString(object, "addedon");
        String email = Model.getString(object, "email");
        String firstname = Model.getString(object, "firstname");
        String payuMoneyId = "0";
        // payuMoneyId stays "0" unless the raw text contains that key.
        if (respone.contains("payuMoneyId")) {
            payuMoneyId = Model.getString(object, "payuMoneyId");
        }

        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("ordernum", Payment.orderid);
            jsonObject.put("orderid", Payment.orderid);
            jsonObject.put("status", status);
            jsonObject.put("mihpayid", payid);
            jsonObject.put("payuMoneyId", payuMoneyId);
            // Round-trips the amount through an int: "250" becomes "250", but a value such as
            // "250.00" throws NumberFormatException. The catch below then ends the method with
            // nothing sent.
            jsonObject.put("amount", String.valueOf(Integer.parseInt(amount)));
            jsonObject.put("debitamt", debitamt);
            jsonObject.put("bank_ref_num", bank_rfe_num);
            jsonObject.put("bankcode", bank_code);
            jsonObject.put("cardnum", card_num);
            jsonObject.put("email", email);
            jsonObject.put("addedon", added_on);
            jsonObject.put("firstname", firstname);

            StringEntity se = new StringEntity(jsonObject.toString());

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // A blocking network call, which is why this method runs only from Data.doInBackground
            // and not on the UI thread.
            HttpResponse response = httpclient.execute(httpPost);
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";

            // readLine strips line breaks, so a multi-line reply comes back joined into one line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * The object the page script sees as RoyzezRes; its constructor ignores the Activity it is
     * given, and pgResponse uses the enclosing Payment directly.
     */
    public class JsInterface {
        public JsInterface(Activity activity) {

        }

        /**
         * The annotation is what makes this method callable from page JavaScript on newer Android
         * versions. The page passes the gateway result as a JSON string.
         */
        @JavascriptInterface
        public void pgResponse(String response) {
            Log.d("ShopApp", response);

            // An empty string only shows a toast and leaves the user on the payment page.
            if (response.length() == 0) {
                Toast.makeText(getApplicationContext(), "error in loading",
                        Toast.LENGTH_LONG).show();
            } else {

                JSONObject object = Model.getObject(response);
                String status = Model.getString(object, "status");

                // Only a status equal to "failure", ignoring case, skips the server check; every
                // other value goes on to verification through Data.
                if (status.equalsIgnoreCase("failure")) {
                    Model.ShowToast(Payment.this, "Payment failure");
                    MainActivity.FRAGMENT = Fragments.FRAGMENT_HOME;
                    Intent intent = new Intent(Payment.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {


                    // Each callback gets its own Data instance, because an AsyncTask can be
                    // executed only once.
                    new Data(response).execute();


                }


            }
        }
    }
}
