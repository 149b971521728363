/*
 * Drives the shop app under Robolectric through its My orders and Track order screens, and checks
 * what they show against orders created and read through the shop server's own HTTP API. Each test
 * first makes server state: it registers a user with an address, places cash-on-delivery orders or
 * reuses the seeded user 501, and sets the static login fields on MainActivity. It then opens a
 * screen from the overflow menu and waits for rows or dialogs to appear. Cancels and returns are
 * made through the reasons dialog and confirmed by a toast, and their effect is checked both in
 * the row and in the server's order list.
 */
package com.taldalix.fragment.myorder;

import static com.taldalix.stubs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldalix.fragment.myorder.adapter.OrderAdapter;
import com.taldalix.fragment.tracking.TrackOrderFragment;
import com.taldalix.fragment.tracking.adapter.TrackingAdapter;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.model.Track;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 10: My orders, cancelling or returning an item, and tracking an order, against the shop server's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Counter that, joined with System.nanoTime in newUser, gives each registered user an email
     * distinct from every earlier test's within the same JVM.
     */
    private static int seq;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The login fields are static and shared across tests, so they are cleared before the
        // activity starts and no user from an earlier test carries over; tests set them again
        // through logIn or directly.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1: My orders lists the user's orders, newest first, with date, payment mode, items, coupon and total. */
    @Test
    public void myOrdersShowsOrders() throws Exception {
        JSONObject u = newUser();
        // Map id 161 is the only one order() charges 49 shipping for, so this order's total is 649
        // + 49 = 698, as the older row shows below.
        String first = order(u, 161, "");         // 649 + 49 shipping
        // With the coupon the total is 2249 - 224 = 2025, matching the coupon and sub-total lines
        // asserted for the newest row.
        String second = order(u, 157, "FIRST10"); // 2249 - 224
        logIn(u);
        openMyOrders();

        ViewGroup orders = main.findViewById(R.id.MyOrderIDLayout);
        // Exactly the two orders placed above exist for this fresh user, and since they are listed
        // newest first, child 0 must be the second order.
        assertEquals(2, orders.getChildCount());
        View newest = orders.getChildAt(0), older = orders.getChildAt(1);
        assertEquals(second, text(newest, R.id.id_myorder_ordid));
        String placed = serverOrder(u, second).getString("OrderDate");
        // The date line is the server's OrderDate passed through Model.getDate, followed by the
        // payment mode sent in order().
        assertEquals(Model.getDate(placed) + " COD", text(newest, R.id.id_myorder_orddate));
        assertEquals("Coupon Amount: ₹ 224", text(newest, R.id.id_order_copamt));
        assertEquals("Sub Total: ₹ 2025", text(newest, R.id.id_order_subamt));
        assertTrue(newest.findViewById(R.id.id_myorder_trackbtn).isShown());
        View item = item(newest, 0);
        assertEquals("Portable Bluetooth Speaker", text(item, R.id.id_myorder_name));
        // Only the prefix is checked, because the status word is followed by text that varies per
        // order.
        assertTrue(text(item, R.id.id_myorder_delvdate).startsWith("Pending "));
        assertTrue(item.findViewById(R.id.id_myorder_cancelbtn).isShown());
        assertFalse(item.findViewById(R.id.id_myorder_returnbtn).isShown());

        assertEquals(first, text(older, R.id.id_myorder_ordid));
        assertEquals("Sub Total: ₹ 698", text(older, R.id.id_order_subamt));
        // Items of an order other than the first start collapsed; clicking the order number
        // expands them.
        assertFalse(older.findViewById(R.id.id_order_rowlout).isShown());
        older.findViewById(R.id.id_myorder_ordid).performClick();   // the order number opens its items
        assertTrue(older.findViewById(R.id.id_order_rowlout).isShown());
    }

    /** Job 2: Cancel asks for a reason and a comment; the server cancels the item and My orders shows it. */
    @Test
    public void cancelItem() throws Exception {
        JSONObject u = newUser();
        String number = order(u, 161, "");
        logIn(u);
        openMyOrders();
        View item = item(((ViewGroup) main.findViewById(R.id.MyOrderIDLayout)).getChildAt(0), 0);
        item.findViewById(R.id.id_myorder_cancelbtn).performClick();
        Dialog d = awaitReasons();
        Spinner reasons = d.findViewById(R.id.id_cancel_spinner);
        // The spinner's selected view exists only after layout, so it is awaited before its label
        // is read.
        AppDriver.idleUntil("the reasons", () -> reasons.getSelectedView() != null);
        assertEquals("Select Reason", ((TextView) reasons.getSelectedView().findViewById(R.id.spinner_text)).getText());
        // Six entries: the "Select Reason" prompt plus the reasons offered.
        assertEquals(6, reasons.getCount());

        // Validation runs in order: a reason is required first, then a comment; each failed click
        // only toasts and leaves the dialog open.
        clickForToast(d.findViewById(R.id.id_comment_button), "Please select reason");
        // Index 2 is a real reason, since index 0 is the prompt that fails validation.
        reasons.setSelection(2);
        AppDriver.idle();
        clickForToast(d.findViewById(R.id.id_comment_button), "Please write comment");
        ((EditText) d.findViewById(R.id.id_cancel_edt)).setText("Found it cheaper");
        clickForToast(d.findViewById(R.id.id_comment_button), "cancel successfull");
        // After success the same row object is updated in place to "Canceled "; after a reload
        // below, the text built from the server's status reads "Cancelled ".
        assertTrue(text(item, R.id.id_myorder_delvdate).startsWith("Canceled "));
        assertEquals("cancelled", serverOrder(u, number).getJSONArray("items").getJSONObject(0).getString("status"));

        openMyOrders();
        item = item(((ViewGroup) main.findViewById(R.id.MyOrderIDLayout)).getChildAt(0), 0);
        // Reopening rebuilds the rows from the server, so this checks the cancellation persisted
        // and Cancel is no longer offered.
        assertTrue(text(item, R.id.id_myorder_delvdate).startsWith("Cancelled "));
        assertFalse(item.findViewById(R.id.id_myorder_cancelbtn).isShown());
    }

    /** Job 2: a delivered item within the return window has Return; the server records the return. */
    @Test
    public void returnDeliveredItem() throws Exception {
        // Logs in as a seeded user whose order is already delivered, since a new order cannot
        // reach the delivered state through the API used here.
        MainActivity.mUserId = "501";   // asha.verma@example.com, whose ORD10000001 was delivered 4 days ago
        MainActivity.mUserRegId = "9001";
        MainActivity.email = "asha.verma@example.com";
        openMyOrders();
        View jeans = null;
        ViewGroup orders = main.findViewById(R.id.MyOrderIDLayout);
        // The order's position in the list is not fixed, so it is found by number and expanded
        // only if collapsed, since the click toggles.
        for (int i = 0; i < orders.getChildCount(); i++) {
            View order = orders.getChildAt(i);
            if (text(order, R.id.id_myorder_ordid).equals("ORD10000001")) {
                if (!order.findViewById(R.id.id_order_rowlout).isShown()) {
                    order.findViewById(R.id.id_myorder_ordid).performClick();
                }
                jeans = item(order, 0);
            }
        }
        assertEquals("Stretch Denim Jeans", text(jeans, R.id.id_myorder_name));
        // "Deliverd " is matched as the app spells it.
        assertTrue(text(jeans, R.id.id_myorder_delvdate).startsWith("Deliverd "));
        jeans.findViewById(R.id.id_myorder_returnbtn).performClick();
        Dialog d = awaitReasons();
        ((Spinner) d.findViewById(R.id.id_cancel_spinner)).setSelection(1);
        AppDriver.idle();
        ((EditText) d.findViewById(R.id.id_cancel_edt)).setText("Too tight");
        clickForToast(d.findViewById(R.id.id_comment_button), "return successfull");
        assertTrue(text(jeans, R.id.id_myorder_delvdate).startsWith("Returned "));
        assertFalse(jeans.findViewById(R.id.id_myorder_returnbtn).isShown());

        // serverOrder reads only LoginID, so this minimal object is enough to look up the seeded
        // user's order.
        JSONObject asha = new JSONObject().put("LoginID", "501");
        JSONObject returned = serverOrder(asha, "ORD10000001").getJSONArray("items").getJSONObject(0);
        assertEquals("return requested", returned.getString("status"));

        // A row that showed Return (the tee, still returnable), reused for the returned jeans, hides it.
        openMyOrders();
        orders = main.findViewById(R.id.MyOrderIDLayout);
        for (int i = 0; i < orders.getChildCount(); i++) {
            View order = orders.getChildAt(i);
            if (text(order, R.id.id_myorder_ordid).equals("ORD10000001")) {
                if (!order.findViewById(R.id.id_order_rowlout).isShown()) {
                    order.findViewById(R.id.id_myorder_ordid).performClick();
                }
                View tee = item(order, 1);
                assertEquals(View.VISIBLE, tee.findViewById(R.id.id_myorder_returnbtn).getVisibility());
                ListView items = order.findViewById(R.id.MyOrderProducts);
                // Passing the tee's row as convertView makes the adapter reuse a row that had
                // Return visible; the jeans, now returned, must hide it instead of inheriting it.
                View reused = items.getAdapter().getView(0, tee, items);
                assertEquals("Stretch Denim Jeans", text(reused, R.id.id_myorder_name));
                assertEquals(View.GONE, reused.findViewById(R.id.id_myorder_returnbtn).getVisibility());
            }
        }
    }

    /** Job 2: a cancel the server refuses (the item was cancelled meanwhile) is reported as failed and the row stays. */
    @Test
    public void refusedCancelIsReportedAsFailed() throws Exception {
        JSONObject u = newUser();
        String number = order(u, 161, "");
        logIn(u);
        openMyOrders();
        View item = item(((ViewGroup) main.findViewById(R.id.MyOrderIDLayout)).getChildAt(0), 0);
        // Cancels the item straight through the server before the app tries, so the app's own
        // request is refused; substring(3) drops the three-letter prefix from the order number.
        json("userapi/procanclereturn/format/json/", new JSONObject().put("loginid", u.getString("LoginID"))
                .put("proinfo", new JSONObject().put("act_mode", "cancel").put("orderid", number.substring(3))
                        .put("productmapid", new JSONArray().put(new JSONObject().put("promapid", 161).put("c_qty", 1)))));

        item.findViewById(R.id.id_myorder_cancelbtn).performClick();
        Dialog d = awaitReasons();
        ((Spinner) d.findViewById(R.id.id_cancel_spinner)).setSelection(1);
        AppDriver.idle();
        ((EditText) d.findViewById(R.id.id_cancel_edt)).setText("Ordered by mistake");
        clickForToast(d.findViewById(R.id.id_comment_button), "cancel failed");
        // A refused cancel must leave the row's status unchanged.
        assertTrue(text(item, R.id.id_myorder_delvdate).startsWith("Pending "));
    }

    /** A cancelled item whose steps include a delivery shows no Return; a tracking row reused for an order without a date clears the date. */
    @Test
    public void rowsShowNoStateOfAnotherItem() {
        Product cancelled = new Product();
        // The status string marks the item cancelled; with dispatch and total days also set, this
        // tests that a cancelled item shows no Return whatever its delivery steps.
        cancelled.setTT("cancelled:2024-11-20");
        cancelled.setProDispatchDays(2);
        cancelled.setProTotalDays(10);
        cancelled.setProductSize("M");
        cancelled.setProductName("Stretch Denim Jeans");
        cancelled.setDate("Mon Nov 18 10:00");
        ListView parent = new ListView(main);
        // The adapter is driven directly with a fresh row, without any screen.
        View row = new OrderAdapter(main, null, Collections.singletonList(cancelled)).getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.id_myorder_returnbtn).getVisibility());

        List<Track> tracks = new ArrayList<>();
        // The second track carries the literal string "null" as its date, and its row is built by
        // reusing the first, dated row.
        for (String date : new String[]{"2024-11-18 10:00:00", "null"}) {
            Track t = new Track();
            t.setOrderID("ORD10000001");
            t.setProName("Stretch Denim Jeans");
            t.setOrderDate(date);
            tracks.add(t);
        }
        TrackingAdapter adapter = new TrackingAdapter(main, null, tracks);
        View dated = adapter.getView(0, null, parent);
        assertEquals(Model.getDate("2024-11-18 10:00:00"), text(dated, R.id.id_track_date));
        // Reusing the dated row for the second track must blank the date, not keep the previous
        // one.
        assertEquals("", text(adapter.getView(1, dated, parent), R.id.id_track_date));
    }

    /** Job 3: Track order from the overflow menu checks number and email, then shows each item's steps. */
    @Test
    public void trackOrderByNumberAndEmail() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menuaction_trackorder);
        AppDriver.idleUntil("the track screen", () -> frag() instanceof TrackOrderFragment);
        assertTrue(main.findViewById(R.id.id_track_orderemail).isShown());

        type(R.id.id_track_orderemail, "asha.verma@example.com");
        // A number this short is rejected on the field with an error.
        type(R.id.id_track_orderidedt, "ORD1");
        click(R.id.id_track_trackbtn);
        EditText number = main.findViewById(R.id.id_track_orderidedt);
        assertEquals("Enter valid order id", String.valueOf(number.getError()));
        type(R.id.id_track_orderidedt, "ORD99999999");
        clickForToast(main.findViewById(R.id.id_track_trackbtn), "Invalid email and orderid");
        type(R.id.id_track_orderidedt, "ORD10000001");
        type(R.id.id_track_orderemail, "someone.else@example.com");
        clickForToast(main.findViewById(R.id.id_track_trackbtn), "Invalid email and orderid");
        assertFalse(main.findViewById(R.id.id_track_listview).isShown());

        type(R.id.id_track_orderemail, "asha.verma@example.com");
        click(R.id.id_track_trackbtn);
        ListView list = main.findViewById(R.id.id_track_listview);
        // Three adapter entries: two items of the order plus the address footer at position 2.
        AppDriver.idleUntil("the tracked items", () -> list.isShown() && list.getAdapter().getCount() == 3);
        View jeans = row(list, 0);
        assertEquals("ORD10000001", text(jeans, R.id.id_track_orderid));
        assertEquals("Stretch Denim Jeans", text(jeans, R.id.id_track_proname));
        assertEquals("1749", text(jeans, R.id.id_track_proprice));
        assertEquals(main.getString(R.string.approved), text(jeans, R.id.id_track_deliverydetail));
        // Tapping the shipping step replaces the detail text with the courier line.
        jeans.findViewById(R.id.id_track_shiping).performClick();
        assertTrue(text(jeans, R.id.id_track_deliverydetail).startsWith("Item shipped:Swift Couriers:- "));
        assertTrue(AppDriver.text(list.getAdapter().getView(2, null, list)).contains("Asha Verma"));   // address footer
    }

    /** Job 3: My orders' Track button loads that order at once. */
    @Test
    public void trackFromMyOrders() throws Exception {
        JSONObject u = newUser();
        String number = order(u, 161, "");
        logIn(u);
        openMyOrders();
        View order = ((ViewGroup) main.findViewById(R.id.MyOrderIDLayout)).getChildAt(0);
        order.findViewById(R.id.id_myorder_trackbtn).performClick();
        AppDriver.idleUntil("the track screen", () -> frag() instanceof TrackOrderFragment);
        // Opened from My orders, the number-and-email entry area is hidden and the order loads
        // directly.
        assertFalse(main.findViewById(R.id.id_track_lout).isShown());
        ListView list = main.findViewById(R.id.id_track_listview);
        // Two entries: the single ordered item plus the address footer.
        AppDriver.idleUntil("the tracked item", () -> list.isShown() && list.getAdapter().getCount() == 2);
        View mat = row(list, 0);
        assertEquals(number, text(mat, R.id.id_track_orderid));
        assertEquals("Anti Skid Yoga Mat", text(mat, R.id.id_track_proname));
        assertEquals("Qty: 1", text(mat, R.id.id_track_prodetail));
        assertEquals(main.getString(R.string.noapproval), text(mat, R.id.id_track_deliverydetail));
    }

    // ------------------------------------------------------------------ driving the app

    private Fragment frag() {
        // The fragment currently in the main frame, used to tell which screen is shown.
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** Overflow menu, My Orders; waits until the orders are drawn. */
    private void openMyOrders() {
        shadowOf(main).clickMenuItem(R.id.menuaction_myorder);
        // Waiting also for at least one order row keeps callers from reading an empty list while
        // the orders are still loading.
        AppDriver.idleUntil("my orders", () -> frag() instanceof MyOrderFrgament
                && ((ViewGroup) main.findViewById(R.id.MyOrderIDLayout)).getChildCount() > 0);
    }

    /** Item i of an order row, as its list shows it. */
    private static View item(View orderRow, int i) {
        // Goes through the order row's own product list, so the order must be expanded for its
        // items to be laid out.
        return row(orderRow.findViewById(R.id.MyOrderProducts), i);
    }

    private static View row(ListView list, int i) {
        // getChildAt returns only rows that have been laid out, so this waits until row i exists.
        AppDriver.idleUntil("row " + i + " of a list", () -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    private Dialog awaitReasons() {
        // Other dialogs may be showing, so only a showing dialog that holds the reasons spinner is
        // accepted.
        AppDriver.idleUntil("the reasons dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.id_cancel_spinner) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void clickForToast(View v, String toast) {
        // Resetting first keeps an earlier toast with the same text from ending the wait before
        // the click has had its effect.
        ShadowToast.reset();
        v.performClick();
        AppDriver.idleUntil("the toast \"" + toast + "\"", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void type(int id, String s) {
        ((EditText) main.findViewById(id)).setText(s);
    }

    // ------------------------------------------------------------------ shop state (through the server's own API)

    /** A new shop user (registered as the app does) with one address in New Delhi. */
    private static JSONObject newUser() throws Exception {
        // Unique per call, so the server never sees an already registered email.
        String email = "orders" + (++seq) + "." + System.nanoTime() + "@example.com";
        // The registration response supplies LoginID and UserRegId, which logIn and the address
        // call read back.
        JSONObject u = form("userapi/userregistration/format/json/", "emailnew", email, "passwordNew", "secret12",
                "con_passwordNew", "secret12");
        u.put("email", email);
        // The new address's id (lastId) is kept under "address" so order() can ship to it.
        u.put("address", form("cartapi/addAddress/format/json/", "firstName", "Meera Nair", "lastName", "", "mobileno",
                "9876543210", "address", "12 Lake Road", "pincode", "110001", "state", "Delhi", "city", "New Delhi",
                "userid", u.getString("UserRegId"), "shippingEmail", email).getInt("lastId"));
        return u;
    }

    private static void logIn(JSONObject u) throws Exception {
        MainActivity.mUserId = u.getString("LoginID");
        MainActivity.mUserRegId = u.getString("UserRegId");
        MainActivity.email = u.getString("email");
    }

    /** Places a cash-on-delivery order of one item as the payment step does; returns its order number. */
    private static String order(JSONObject u, int mapid, String coupon) throws Exception {
        // Always one unit of one product, paid COD; shipping is 49 for map id 161 and 0 for any
        // other.
        return json("cartapi/cartforapp/format/json/", new JSONObject().put("loginId", u.getString("LoginID"))
                .put("addressId", u.getInt("address")).put("paymentmode", "COD").put("couponcode", coupon)
                .put("shipcharge", mapid == 161 ? 49 : 0)
                .put("proinfo", new JSONArray().put(new JSONObject().put("promapid", mapid).put("qty", 1))))
                .getString("OrderNumber");
    }

    /** The order as the server lists it for My orders, with its items' statuses. */
    private static JSONObject serverOrder(JSONObject u, String number) throws Exception {
        // The response pairs an "order" array with an "orferdetail" object whose "key" + i array
        // holds the items of order i, so both are read by the same index.
        JSONObject all = get("prolistpi/orderprolist/userid/" + u.getString("LoginID") + "/format/json/");
        JSONArray orders = all.getJSONArray("order");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("OrderNumber").equals(number)) {
                // The matching order is returned with its item list attached under "items".
                return orders.getJSONObject(i).put("items", all.getJSONObject("orferdetail").getJSONArray("key" + i));
            }
        }
        throw new AssertionError("no order " + number);
    }

    /**
     * kv holds keys and values in turn; an odd count makes kv[i + 1] throw.
     */
    private static JSONObject form(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (b.length() > 0) b.append('&');
            // Both key and value are URL-encoded so characters such as '@' or spaces in emails and
            // addresses survive the form body.
            b.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return call(path, "application/x-www-form-urlencoded", b.toString());
    }

    private static JSONObject json(String path, JSONObject body) throws Exception {
        return call(path, "application/json", body.toString());
    }

    private static JSONObject get(String path) throws Exception {
        return call(path, null, null);
    }

    /**
     * With a body the request becomes a POST of the given content type, since setDoOutput switches
     * HttpURLConnection from GET; without one it is a plain GET.
     */
    private static JSONObject call(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().base() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // For an HTTP error status getInputStream throws, which fails the test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        // The whole body must be one JSON object; any other response throws here.
        return new JSONObject(b.toString(StandardCharsets.UTF_8));
    }
}
