/*
 * Drives the shop app in Robolectric through the payment step, order placement, the card and
 * net-banking gateway page, the Paytm screen and the thank-you page, and checks each result
 * against the test server's records. Each test first registers a fresh customer with one address
 * through the server's HTTP API and signs that customer in by setting MainActivity's static
 * session fields. It then fills the local cart database and reaches CheckOutCreditFragment, either
 * through the cart and delivery summary or by building the fragment directly with chosen totals.
 * Orders, wallet balances and stock are read back from the server. The gateway tests swap in a
 * WebView shadow that records the form Payment posts, and feed answers to the page's JavaScript
 * bridge by hand.
 */
package com.taldalix.fragment.checkout;

import static com.taldalix.stubs.AppDriver.type;
import static com.taldalix.stubs.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmPGService;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.address.DeliveryAddressFragment;
import com.taldalix.fragment.cart.AddToCartFrgament;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.APIs;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.Payment;
import com.taldalix.royzezapp.Paytm;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;
import com.taldalix.royzezapp.ThankYouActivity;
import com.taldalix.stubs.Accounts;
import com.taldalix.stubs.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 9: the payment step (CheckOutCreditFragment), order placement, the gateway page, Paytm and the thank-you page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Counts customers made in this JVM; combined with System.nanoTime() it keeps every registered
     * email distinct, so no registration collides with an earlier one.
     */
    private static int serial;
    private MainActivity main;
    private Accounts.User user;
    private JSONObject address;

    @Before
    public void setUp() throws Exception {
        // The signed-in user lives in static fields of MainActivity, so each test clears them
        // before the app starts and only customer() signs a user in.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
    }

    /** Job 2: cart -> Place order -> summary with a coupon and the wallet -> Payment -> COD -> thank-you page -> Continue home. */
    @Test
    public void codOrderChargesCouponAndWalletAndShowsThankYou() throws Exception {
        // Pincode 110001 is the one address whose city customer() sets to New Delhi, which the
        // thank-you page's city line checks later.
        customer("110001");
        user.bonus(300);
        addToCart(161, 1);
        addToCart(116, 1);                                    // 649 + 630 = 1279, free shipping
        View summary = summaryFromCart();
        // The coupon box is only typed into once it is shown, so the test waits for it rather than
        // typing at once.
        AppDriver.idleUntil("the coupon box", () -> summary.findViewById(R.id.id_delivery_couponmainlout).getVisibility() == View.VISIBLE);
        type(summary, R.id.DeliveryAddressEditTextCoupone, "FIRST10");
        summary.findViewById(R.id.id_delvery_couapllbtn).performClick();
        waitForToast("Coupon Applied Successfully  " + main.getString(R.string.rstr) + " 127");
        summary.findViewById(R.id.id_walletCheck).performClick();  // the coupon unticked the wallet
        summary.findViewById(R.id.id_delivery_walletapplybtn).performClick();
        // 1279 subtotal − 127 coupon − 300 wallet = 852 payable, with no shipping on this cart.
        assertEquals("852", text(summary, R.id.id_delivery_payamttxt));

        View pay = paymentStep(summary);
        assertEquals("Amount payable: " + main.getString(R.string.rstr) + " 852", text(pay, R.id.id_credit_payamount));
        pay.findViewById(R.id.id_credit_cod).performClick();
        pay.findViewById(R.id.id_credit_placeorder).performClick();
        // AppDriver.next(main) is the activity that MainActivity starts when the order is placed.
        Activity thanks = AppDriver.next(main);

        JSONObject order = latestOrder();
        assertEquals("COD", order.getString("PaymentMode"));
        assertEquals(127, order.getInt("CouponAmt"));
        assertEquals(300, order.getInt("usedwalletamt"));
        assertEquals(852, order.getInt("PayableAmt"));
        // The whole 300 bonus went into the order, so nothing is left in the wallet.
        assertEquals(0, user.balance());
        assertTrue(thanks instanceof ThankYouActivity);
        assertEquals("Your Order No. " + order.getString("OrderNumber"), text(thanks, R.id.ThankOrderTextView));
        // Two products were added, so the order lists two rows.
        assertEquals(2, ((ListView) thanks.findViewById(R.id.ThankListView)).getAdapter().getCount());
        assertEquals("1279", text(thanks, R.id.id_thank_subtotal));
        assertEquals("127", text(thanks, R.id.id_thank_couponcharge));
        assertEquals("300", text(thanks, R.id.id_thank_walletcharge));
        assertEquals("852", text(thanks, R.id.id_thank_payamount));
        // The city line is read after the details button is pressed.
        thanks.findViewById(R.id.id_thank_details).performClick();
        assertEquals("New Delhi 110001", text(thanks, R.id.id_thank_city));

        thanks.findViewById(R.id.id_thank_btncont).performClick();
        // Continue empties the local cart, so the cart table holds no rows once the thank-you page
        // is left.
        assertEquals(0, DBHelpers.getAllRecord());
        Activity home = AppDriver.next(thanks);
        assertTrue(home instanceof MainActivity);
        // The home fragment is only checked after pending fragment transactions have run.
        AppDriver.idle();
        assertTrue(((MainActivity) home).getFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof HomeFragment);
    }

    /** Job 2, paid in full by wallet and coupon: no payment mode is offered and Place order goes straight to the thank-you page. */
    @Test
    public void walletAndCouponPayingInFullNeedNoPayment() throws Exception {
        customer("400001");
        user.bonus(1100);
        addToCart(155, 1);                                    // 1199, SAVE100 -> 1099 from the wallet
        // 1199 − 100 coupon = 1099, taken wholly from the wallet, so the payable argument is 0 and
        // no gateway is needed.
        View pay = open(1199, 0, 1099, "SAVE100", 100, 0, true, true);
        assertEquals(View.GONE, pay.findViewById(R.id.id_credit_modes).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.id_credit_message).getVisibility());

        pay.findViewById(R.id.id_credit_placeorder).performClick();
        Activity thanks = AppDriver.next(main);
        JSONObject order = latestOrder();
        assertEquals("Wallet", order.getString("PaymentMode"));
        assertEquals("paid", order.getString("PaymentStatus"));
        // 1100 bonus − 1099 spent leaves 1 in the wallet.
        assertEquals(1, user.balance());
        assertEquals("Your Order No. " + order.getString("OrderNumber"), text(thanks, R.id.ThankOrderTextView));
        // Nothing was paid beyond coupon and wallet, so the payable line on the thank-you page
        // shows 0.
        assertEquals("0", text(thanks, R.id.id_thank_payamount));
    }

    /** COD not allowed at the pincode (from the summary's Payment button), and online not allowed: only the allowed modes show. */
    @Test
    public void onlyAllowedModesAreOffered() throws Exception {
        // Going through the summary's Payment button runs the pincode check, which produces the
        // toast checked below.
        customer("560001");                                   // Bengaluru: no COD
        addToCart(161, 1);
        View pay = paymentStep(summaryFromCart());
        assertEquals("COD is not available at this pincode!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.id_credit_cod).getVisibility());
        // EMI is left out of this list; only the modes this pincode and cart are expected to show
        // are checked.
        for (int id : new int[]{R.id.id_credit_cc, R.id.id_credit_dc, R.id.id_credit_nb, R.id.id_credit_paytm}) {
            assertEquals(View.VISIBLE, pay.findViewById(id).getVisibility());
        }

        // 649 + 49 shipping = 698 payable; with cod true and online false, COD must be the only
        // mode on offer.
        View codOnly = open(649, 698, 0, "0", 0, 49, true, false);
        assertEquals(View.VISIBLE, codOnly.findViewById(R.id.id_credit_cod).getVisibility());
        for (int id : new int[]{R.id.id_credit_cc, R.id.id_credit_dc, R.id.id_credit_nb, R.id.id_credit_emi, R.id.id_credit_paytm}) {
            assertEquals(View.GONE, codOnly.findViewById(id).getVisibility());
        }
    }

    /** Job 1: the card and net-banking bank lists come from the server; EMI shows from the threshold on, with a bank's rates. */
    @Test
    public void banksAndEmiPlansComeFromServer() throws Exception {
        customer("110001");
        addToCart(153, 1);
        // mEmiAmount is a static threshold read by the payment step; 2000 is below it, so EMI
        // stays hidden, while 15999 is above it and shows EMI.
        DeliveryAddressFragment.mEmiAmount = 3000;            // as the stock check stores it
        View small = open(2000, 2000, 0, "0", 0, 0, true, true);
        assertEquals(View.GONE, small.findViewById(R.id.id_credit_emi).getVisibility());

        View pay = open(15999, 15999, 0, "0", 0, 0, true, true);
        pay.findViewById(R.id.id_credit_cc).performClick();
        // Choosing credit card loads the server's bank list into the bank spinner, and banks()
        // waits for it.
        assertEquals(4, banks(pay).size());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.id_credit_cardlout).getVisibility());
        pay.findViewById(R.id.id_credit_nb).performClick();
        // Index 5 is the sixth bank name, so the net-banking list must hold at least six entries.
        assertEquals("Malabar Coast Bank", banks(pay).get(5));
        assertEquals(View.GONE, pay.findViewById(R.id.id_credit_cardlout).getVisibility());

        pay.findViewById(R.id.id_credit_emi).performClick();
        assertEquals("[Sahyadri Bank, Indus Valley Bank, Northgate Bank]", banks(pay).toString());
        Spinner plans = pay.findViewById(R.id.id_credit_emiplan);
        // The plans spinner fills in after its own request, so the test waits for the four plans
        // of the first EMI bank.
        AppDriver.idleUntil("the EMI plans", () -> plans.getCount() == 4);
        assertTrue(plans.getItemAtPosition(0).toString().startsWith("3 months @ 13"));
        ((Spinner) pay.findViewById(R.id.id_credit_bank)).setSelection(1);
        // Choosing the second bank reloads the plans, so the count drops to that bank's three
        // entries.
        AppDriver.idleUntil("Indus Valley Bank's plans", () -> plans.getCount() == 3);
        assertTrue(plans.getItemAtPosition(2).toString().startsWith("12 months @ 13.5"));
    }

    /** Job 3 (card): the order is created, the gateway page opens with the card data posted (not in its address), and
     * its unpaid answer goes home and gives the order's stock and wallet share back. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void cardPaymentGatewayUnpaidGoesHome() throws Exception {
        customer("110001");
        user.bonus(450);
        addToCart(157, 1);
        // Stock is read before the order so the drop of one on ordering and its return on failure
        // can be compared.
        int stock = stock(157);
        // 2249 − 450 wallet = 1799, the amount the gateway form must carry.
        View pay = open(2249, 1799, 450, "0", 0, 0, true, true);
        pay.findViewById(R.id.id_credit_cc).performClick();
        // The bank spinner must be filled before placing the order, so the form carries a bank
        // code.
        banks(pay);
        type(pay, R.id.id_credit_cardname, "Test Buyer");
        type(pay, R.id.id_credit_cardno, "4111111111111111");
        type(pay, R.id.id_credit_month, "12");
        type(pay, R.id.id_credit_year, "2030");
        type(pay, R.id.id_credit_cvv, "123");
        pay.findViewById(R.id.id_credit_placeorder).performClick();
        Activity payment = AppDriver.next(main);

        JSONObject order = latestOrder();
        // The gateway form carries the order number without its first three characters, so the
        // same cut is made here to compare.
        String number = order.getString("OrderNumber").substring(3);
        assertEquals("Card", order.getString("PaymentMode"));
        // Shadow.extract returns the PostingWebView shadow because the test's @Config installs it,
        // so the recorded url and form are readable.
        PostingWebView page = Shadow.extract(payment.findViewById(R.id.webView));
        assertEquals(SplashActivity.paymenturl, page.url);
        // The card data goes in the POST body, and the url is checked to be the gateway address
        // alone.
        assertTrue(page.form, page.form.startsWith("amount=1799&firstname=Test Buyer&email=" + MainActivity.email));
        // Creating the order already took the wallet share and a unit of stock, before any payment
        // answer.
        assertEquals(0, user.balance());
        assertEquals(stock - 1, stock(157));
        assertTrue(page.form, page.form.contains("&pg=CC&bankcode=SHYB&orderid=" + number + "&orderno=" + number
                + "&nameoncard=Test Buyer&cardnumber=4111111111111111&dcvvnumber=123&expmm=12&expyy=2030"));

        // The page's JSON answer is passed to the JavaScript interface exactly as the page script
        // would pass it.
        bridge(payment).pgResponse(gatewayAnswer(page));      // what the stand-in page sends back
        assertEquals("Payment failure", ShadowToast.getTextOfLatestToast());
        // Payment's started activity is read straight from its shadow, which is enough here
        // because the failure path starts MainActivity without delay.
        assertEquals(MainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals("failure", latestOrder().getString("PaymentStatus"));
        assertEquals(450, user.balance());
        assertEquals(stock, stock(157));
        // Posting the form again only asks the server for another failed answer; the wallet and
        // stock checks below show it returns nothing twice.
        gatewayAnswer(page);                                  // a second failure gives nothing more back
        assertEquals(450, user.balance());
        assertEquals(stock, stock(157));
    }

    /** Job 3 (net banking): a paid gateway answer (the test's own call) posts the status and shows the thank-you page;
     * one whose status cannot be posted says so and goes home. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void netBankingPaidAnswerShowsThankYou() throws Exception {
        customer("110001");
        addToCart(160, 1);
        View pay = open(899, 948, 0, "0", 0, 49, true, true);
        pay.findViewById(R.id.id_credit_nb).performClick();
        banks(pay);
        ((Spinner) pay.findViewById(R.id.id_credit_bank)).setSelection(1);
        pay.findViewById(R.id.id_credit_placeorder).performClick();
        Activity payment = AppDriver.next(main);
        PostingWebView page = Shadow.extract(payment.findViewById(R.id.webView));
        assertTrue(page.form, page.form.contains("&pg=NB&bankcode=IVBK&"));
        // Until an answer arrives, the order stays unpaid.
        assertEquals("unpaid", latestOrder().getString("PaymentStatus"));

        JSONObject paid = new JSONObject().put("status", "success").put("mihpayid", "PG1").put("amount", "948.00")
                .put("net_amount_debit", "948").put("bankcode", "IVBK").put("email", MainActivity.email);
        // The amount 948.00 is the value the status post cannot parse, so the app reports failure
        // and leaves the order unpaid.
        bridge(payment).pgResponse(paid.toString());          // an amount the status post cannot parse
        assertEquals(MainActivity.class.getName(), nextStarted(payment));
        assertEquals("Payment failure", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", latestOrder().getString("PaymentStatus"));

        // The same answer with the amount as 948 parses, so the status is posted as paid and the
        // thank-you page opens.
        bridge(payment).pgResponse(paid.put("amount", "948").toString());
        Activity thanks = AppDriver.next(payment);
        JSONObject order = latestOrder();
        assertEquals("paid", order.getString("PaymentStatus"));
        assertTrue(thanks instanceof ThankYouActivity);
        assertEquals("Your Order No. " + order.getString("OrderNumber"), text(thanks, R.id.ThankOrderTextView));
        assertEquals("948", text(thanks, R.id.id_thank_payamount));
    }

    /** Job 4: Paytm's stand-in answers unpaid and the app goes home; a success the test sets posts the status and thanks. */
    @Test
    public void paytmUnpaidGoesHomeAndPaidShowsThankYou() throws Exception {
        customer("110001");
        // 3 × 349 = 1047, with no shipping or wallet.
        addToCart(151, 3);                                    // 3 x 349 = 1047
        View pay = open(1047, 1047, 0, "0", 0, 0, true, true);
        pay.findViewById(R.id.id_credit_paytm).performClick();
        pay.findViewById(R.id.id_credit_placeorder).performClick();
        Activity paytm = AppDriver.next(main);
        assertTrue(paytm instanceof Paytm);
        // With no result set, the Paytm screen's answer is unpaid and it starts MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(paytm));
        assertEquals("unpaid", latestOrder().getString("PaymentStatus"));

        Bundle success = new Bundle();
        success.putString("STATUS", "TXN_SUCCESS");
        success.putString("TXNID", "PTM7001");
        success.putString("BANKTXNID", "BTX7001");
        success.putString("TXNDATE", "2024-01-01 10:00:00");
        // The bundle passed to setNextResult is the answer the next Paytm attempt gets, a
        // successful transaction.
        PaytmPGService.setNextResult(success);
        pay.findViewById(R.id.id_credit_placeorder).performClick();   // the same order, tried again
        // MainActivity starts the Paytm screen again, which on success starts the thank-you page,
        // hence the two steps.
        Activity thanks = AppDriver.next(AppDriver.next(main));
        JSONObject order = latestOrder();
        assertEquals("paid", order.getString("PaymentStatus"));
        assertEquals("Your Order No. " + order.getString("OrderNumber"), text(thanks, R.id.ThankOrderTextView));
    }

    // ------------------------------------------------------------------ helpers

    /** A new user with one address at the pincode, logged in. */
    private void customer(String pin) throws Exception {
        // The counter and nanoTime make the address new for each call, so the server never sees a
        // duplicate registration.
        String email = "buyer" + (++serial) + "." + System.nanoTime() + "@example.com";
        post(APIs.registerurl, "emailnew=" + URLEncoder.encode(email, "UTF-8") + "&passwordNew=buyer123&con_passwordNew=buyer123");
        // Accounts supplies the new user's login and registration ids and wallet, which the
        // session fields and order lookups below need.
        user = Accounts.of(AppDriver.server()).user(email);
        // The address is stored on the server; its ShippingId and fields are what open() later
        // passes to the payment step.
        address = new JSONObject(post(APIs.addAddress, "firstName=Test&lastName=Buyer&mobileno=9876500000"
                + "&address=" + URLEncoder.encode("12 Park Street", "UTF-8") + "&pincode=" + pin
                + "&state=State&city=" + URLEncoder.encode(pin.equals("110001") ? "New Delhi" : "City", "UTF-8")
                + "&userid=" + user.reg + "&shippingEmail=" + URLEncoder.encode(email, "UTF-8")));
        // The session fields are set only after registration and address succeed, so the app sees
        // a complete user.
        MainActivity.mUserId = String.valueOf(user.login);
        MainActivity.mUserRegId = String.valueOf(user.reg);
        MainActivity.email = email;
    }

    /** Puts a catalogue product into the local cart, as its detail page does. */
    private static void addToCart(int mapid, int qty) throws Exception {
        // The product's fields come from the server catalogue, so price, name and ids in the cart
        // match what the server will charge.
        JSONObject p = product(mapid);
        // Only the first of the product's images is stored with the cart row.
        DBHelpers.insert(mapid, qty, p.getInt("price"), p.getString("name"), p.getInt("vendorid"), p.optString("company"),
                p.optString("size"), p.getJSONArray("images").getString(0), p.getInt("brandid"), p.getInt("catid"), 0,
                p.getInt("proid"));
    }

    /** The cart icon, then Place order: the delivery summary with the user's address. */
    private View summaryFromCart() {
        // Menu item 1's action view holds the cart icon, whose inner layout carries the click
        // handler.
        main.mMenu.getItem(1).getActionView().findViewById(R.id.MainRelativeAddtoCart).performClick();
        screen(AddToCartFrgament.class).findViewById(R.id.CarttPlaceOrderButton).performClick();
        return screen(DeliveryAddressFragment.class);
    }

    /** The summary's Payment button: stock and pincode checks, then the payment step. */
    private View paymentStep(View summary) {
        summary.findViewById(R.id.DeliveryAddressPaymentButton).performClick();
        // The Payment button runs checks before switching fragments, so screen() waits until the
        // payment step is current.
        return screen(CheckOutCreditFragment.class);
    }

    /** Opens the payment step as DeliveryAddressFragment does, for the current user, address and cart. */
    private View open(int subTotal, int payable, int wallet, String coupon, int couponAmount, int ship,
            boolean cod, boolean online) throws Exception {
        // Builds the payment step directly with chosen totals, skipping the summary; a coupon of
        // "0" with amount 0 means none applied.
        main.changeFragment(new CheckOutCreditFragment(main, address.getString("ShippingId"), address, subTotal, payable,
                wallet, coupon, couponAmount, ship, cod, online));
        return screen(CheckOutCreditFragment.class);
    }

    /**
     * Waits until the fragment in mainFrameLayout is of the given type and returns its view; the
     * one-element array lets the lambda hand out the fragment it found.
     */
    private View screen(Class<? extends Fragment> type) {
        Fragment[] f = new Fragment[1];
        AppDriver.idleUntil(type.getSimpleName(), () -> type.isInstance(f[0] = main.getFragmentManager().findFragmentById(R.id.mainFrameLayout)));
        return f[0].getView();
    }

    /** The bank names the spinner offers once the server's list arrived. */
    private static List<String> banks(View pay) {
        Spinner s = pay.findViewById(R.id.id_credit_bank);
        // The bank list arrives asynchronously, so the spinner is read only once it holds at least
        // one item.
        AppDriver.idleUntil("the bank list", () -> s.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) names.add(s.getItemAtPosition(i).toString());
        return names;
    }

    /** The user's newest order as My orders lists it. */
    private JSONObject latestOrder() throws Exception {
        // The order list comes from the server for the login id, and its first entry is taken as
        // the newest.
        return new JSONObject(get(APIs.prolistorder + user.login + "/format/json/")).getJSONArray("order").getJSONObject(0);
    }

    /**
     * Stock is read from the server's catalogue, so it reflects what order creation and failure
     * did on the server side.
     */
    private static int stock(int mapid) throws Exception {
        return product(mapid).getInt("stock");
    }

    /** The server's catalogue entry of a product. */
    private static JSONObject product(int mapid) throws Exception {
        // A linear search over the catalogue by mapid; a missing product fails the test with an
        // AssertionError instead of returning null.
        JSONArray ps = AppDriver.server().data.getJSONArray("products");
        for (int i = 0; i < ps.length(); i++) if (ps.getJSONObject(i).getInt("mapid") == mapid) return ps.getJSONObject(i);
        throw new AssertionError("no product " + mapid);
    }

    /** What the gateway page (the server's stand-in) passes to RoyzezRes.pgResponse for the data Payment posted. */
    private static String gatewayAnswer(PostingWebView page) throws Exception {
        // Posts the recorded form to the recorded url and pulls the JSON object the returned page
        // assigns to "var result"; the greedy match spans up to the last "});" on that line.
        Matcher m = Pattern.compile("var result = (\\{.*\\});").matcher(post(page.url, page.form));
        // The test fails here if the page holds no such assignment.
        assertTrue(m.find());
        return m.group(1);
    }

    /** The WebView's shadow, also keeping what was posted to it (the shadow loads nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        String form;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            // The body is decoded as UTF-8, matching how post() encodes forms sent back to the
            // server.
            this.form = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private static Payment.JsInterface bridge(Activity payment) {
        // The bridge is the object Payment registered on its WebView under the name RoyzezRes;
        // calling pgResponse on it acts as the page's script would.
        return (Payment.JsInterface) shadowOf((WebView) payment.findViewById(R.id.webView)).getJavascriptInterface("RoyzezRes");
    }

    /**
     * Polls until the activity has started another and returns its class name;
     * getNextStartedActivity takes the intent off the queue, so the first name found is kept in
     * the array and later polls cannot overwrite it.
     */
    private static String nextStarted(Activity a) {
        String[] name = new String[1];
        AppDriver.idleUntil("an activity started by " + a.getClass().getSimpleName(), () -> {
            android.content.Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) name[0] = i.getComponent().getClassName();
            return name[0] != null;
        });
        return name[0];
    }

    private static String get(String url) throws Exception {
        // A plain GET to the test server; the body is read fully and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A form POST whose body the caller has already URL-encoded where needed; HttpURLConnection
     * throws from getInputStream on an error status, which fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // Output must be enabled before getOutputStream, or the body cannot be written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a TextView under a given view; the cast fails if the id names another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
