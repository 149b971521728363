/*
 * Drives MainActivity's checkout screens under Robolectric, from the cart's Place order to the
 * payment fragment, and checks what they show against a shop server reached through AppDriver.
 * Each test first builds its own shop state over the server's HTTP API: newUser registers an
 * account with addresses, giveWallet funds the wallet, and cart fills the local table and the
 * server cart. It then sets the static login fields and clicks through the app. The helpers wait
 * with AppDriver.idleUntil for a fragment, toast or dialog, and the payment step is checked by
 * reading CheckOutCreditFragment's private fields by reflection. setUp clears the static login
 * state before each test.
 */
package com.taldalix.fragment.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.cart.AddToCartFrgament;
import com.taldalix.fragment.checkout.CheckOutCreditFragment;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.fragment.other.UserAddressFragment;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.Accounts;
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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Issue 8: checkout from Place order up to the payment step, against the replacement shop server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Mixed with nanoTime into generated emails so each newUser call in a run gets an unused
     * address on the shared server.
     */
    private static int seq;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // These fields are static and outlive a test, so they are cleared before the activity
        // starts.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        // A fresh activity for each test; every view helper below looks up views through it.
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1 and 5: Place order opens the summary with the first saved address, the items and the totals. */
    @Test
    public void placeOrderShowsSummaryWithFirstAddress() throws Exception {
        // Two saved addresses; the summary must pick the first one, for pincode 110001.
        logIn(newUser("110001", "400001"));
        cart(151, 2);
        placeOrder();
        awaitSummary();

        assertEquals("Meera Nair", text(R.id.id_delivery_nametxt));
        assertEquals("New Delhi 110001", text(R.id.id_delivery_citytxt));
        assertEquals("Mob: 9876543210", text(R.id.id_delivery_mobtxt));
        String items = rows(R.id.id_delivery_listview);
        assertTrue(items, items.contains("Dino Print Boys Tee") && items.contains("Qty: 2") && items.contains("349"));
        // Traced totals: 2 x 349 = 698 subtotal, plus 49 shipping, gives 747 to pay.
        assertEquals("698", text(R.id.id_delivery_subtotalamttxt));
        assertEquals("49", text(R.id.id_delivery_shipamttxt));
        assertEquals("747", text(R.id.id_delivery_payamttxt));
        assertFalse(shown(R.id.id_delivery_walletlout));   // a new user's wallet is empty
        assertFalse(shown(R.id.id_delivery_coponlout));
        // The coupon box is polled rather than asserted at once, so it may appear after the
        // totals.
        AppDriver.idleUntil("the coupon box", () -> shown(R.id.id_delivery_couponmainlout));
    }

    /** Job 1: without a saved address Place order opens the new-address form; a guest goes to checkout sign-in. */
    @Test
    public void placeOrderWithoutAddressOrAsGuest() throws Exception {
        // A logged-in user with no saved address.
        logIn(newUser());
        cart(151, 1);
        placeOrder();
        await(SigninAddress.class);
        assertEquals(main.getString(R.string.add_new_address), text(R.id.SignAddHeadingTextView));

        // Clearing the static fields turns the same session into a guest without restarting the
        // activity.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        placeOrder();
        await(CheckOutSignInFragment.class);
    }

    /**
     * Job 2: a known email asks for the password; Forgot password mails a new one to the email in its dialog; a wrong
     * password is refused, the mailed one logs in and opens the summary.
     */
    @Test
    public void checkoutSignInWithKnownEmail() throws Exception {
        // The user exists on the server but is not logged in, so the cart stays local and Place
        // order leads to checkout sign-in.
        JSONObject u = newUser("110001");
        cart(151, 1);
        placeOrder();
        await(CheckOutSignInFragment.class);
        type(R.id.CheckOutEditTextEmail, u.getString("email"));
        click(R.id.CheckOutButtonContinue);
        AppDriver.idleUntil("the password field", () -> shown(R.id.CheckOutEditTextPassword));
        // A known email shows only the password field, with no confirmation field.
        assertFalse(shown(R.id.CheckOutEditTextConfirmPassword));

        JSONObject other = newUser();
        click(R.id.CheckOutForgetPassTextView);
        // The email in the dialog is overwritten to show that the mail goes to the dialog's
        // address and not to the form's.
        Dialog edited = ShadowDialog.getLatestDialog();
        ((EditText) edited.findViewById(R.id.txt_email)).setText(other.getString("email"));
        clickForToast(edited.findViewById(R.id.forgot), main.getString(R.string.sent_mail));
        List<JSONObject> sent = Accounts.of(AppDriver.server()).outbox;
        // The outbox's last entry is the newest mail.
        assertEquals(other.getString("email"), sent.get(sent.size() - 1).getString("to"));

        click(R.id.CheckOutForgetPassTextView);
        Dialog forgot = ShadowDialog.getLatestDialog();
        // Reopened, the dialog is prefilled with the email typed in the sign-in form.
        assertEquals(u.getString("email"), ((TextView) forgot.findViewById(R.id.txt_email)).getText().toString());
        clickForToast(forgot.findViewById(R.id.forgot), main.getString(R.string.sent_mail));
        List<JSONObject> mails = Accounts.of(AppDriver.server()).outbox;
        JSONObject mail = mails.get(mails.size() - 1);
        assertEquals(u.getString("email"), mail.getString("to"));

        type(R.id.CheckOutEditTextPassword, "secret12");
        clickForToast(R.id.CheckOutButtonContinue, "Email & password not valid");
        assertEquals("", MainActivity.mUserId);

        // The mail text is a fixed prefix followed by the new password, so removing the prefix
        // leaves the password.
        type(R.id.CheckOutEditTextPassword, mail.getString("text").replace("Your new password is ", ""));
        click(R.id.CheckOutButtonContinue);
        awaitSummary();
        assertEquals(u.getString("LoginID"), MainActivity.mUserId);
        assertEquals("Meera Nair", text(R.id.id_delivery_nametxt));
        // After login the guest's local line for product 151 is on the server under the new
        // LoginID.
        assertEquals(151, serverCart(u).getJSONObject(0).getInt("promapid"));   // the guest's cart went to the server
    }

    /**
     * Job 2: a failed email check says so and frees the screen; a new email asks for password and confirmation; empty
     * or differing ones are refused, then it registers.
     */
    @Test
    public void checkoutSignInRegistersNewEmail() throws Exception {
        // nanoTime keeps the email unknown to the server.
        String email = "newbuyer" + System.nanoTime() + "@example.com";
        cart(151, 1);
        placeOrder();
        await(CheckOutSignInFragment.class);
        type(R.id.CheckOutEditTextEmail, email);
        // The email check runs with the network cut, so it fails; the toast must show and the
        // progress dialog must close.
        AppDriver.withoutNetwork(() -> clickForToast(R.id.CheckOutButtonContinue, "Something Went Wrong, Please Try Again!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog
        // With the network back, Continue reveals both password fields and complains that the
        // password is empty.
        clickForToast(R.id.CheckOutButtonContinue, "Please insert Password!");
        assertTrue(shown(R.id.CheckOutEditTextPassword) && shown(R.id.CheckOutEditTextConfirmPassword));

        type(R.id.CheckOutEditTextPassword, "secret12");
        type(R.id.CheckOutEditTextConfirmPassword, "secret13");
        click(R.id.CheckOutButtonContinue);
        EditText confirm = main.findViewById(R.id.CheckOutEditTextConfirmPassword);
        AppDriver.idleUntil("the mismatch error", () -> "Password Not match".equals(String.valueOf(confirm.getError())));
        // After the mismatch the server still counts the email as 0, so nothing was registered;
        // after registering it counts 1.
        assertEquals(0, form("userapi/chkuniquemail/format/json/", "mail", email).getInt("cont"));

        type(R.id.CheckOutEditTextConfirmPassword, "secret12");
        click(R.id.CheckOutButtonContinue);
        // Registering goes straight to the new-address form, with the email carried into it.
        await(SigninAddress.class);
        assertEquals(email, MainActivity.email);
        assertEquals(email, text(R.id.SignAddressEmailEditText));
        assertEquals(1, form("userapi/chkuniquemail/format/json/", "mail", email).getInt("cont"));
    }

    /** Job 3: the form's own checks catch empty and invalid fields; the pincode fills city and state; Save stores it. */
    @Test
    public void addAddressFromNewAddressForm() throws Exception {
        JSONObject u = newUser();
        logIn(u);
        cart(151, 1);
        placeOrder();
        await(SigninAddress.class);
        // Continue on the empty form fails first on the name.
        click(R.id.SignAddressContButton);
        assertEquals(main.getString(R.string.enter_name), error(R.id.SignAddressNameEditText));
        type(R.id.SignAddressNameEditText, "Kiran Rao");
        // This mobile number must fail the app's check; the next one passes.
        type(R.id.SignAddressMobEditText, "5123456789");
        click(R.id.SignAddressContButton);
        assertEquals(main.getString(R.string.enter_valid_mobileno), error(R.id.SignAddressMobEditText));
        type(R.id.SignAddressMobEditText, "9123456780");
        type(R.id.SignAddressAddEditText, "5 MG Road");
        type(R.id.SignAddressPinEditText, "123456");   // a pincode the shop does not know
        // The pincode lookup runs without any click, so the test waits for its error.
        AppDriver.idleUntil("the pincode error", () -> "Invalid pincode".equals(error(R.id.SignAddressPinEditText)));
        click(R.id.SignAddressContButton);
        assertEquals(main.getString(R.string.enter_city_name), error(R.id.SignAddressCityEditText));
        // Nothing reached the server while the form was invalid.
        assertEquals(0, addresses(u).length());

        type(R.id.SignAddressPinEditText, "560001");
        // A known pincode fills the city and the state from the shop's data.
        AppDriver.idleUntil("the city from the pincode", () -> text(R.id.SignAddressCityEditText).equals("Bengaluru"));
        assertEquals("Karnataka", text(R.id.SignAddressStateEditText));
        clickForToast(R.id.SignAddressContButton, "Address successfully saved");
        awaitSummary();
        assertEquals("Kiran Rao", text(R.id.id_delivery_nametxt));
        assertEquals("Bengaluru 560001", text(R.id.id_delivery_citytxt));
        assertEquals("5 MG Road", addresses(u).getJSONObject(0).getString("ShipAddress"));
    }

    /** Job 4: Change lists the addresses; Edit updates one in place (same id) and the summary shows it. */
    @Test
    public void editAddressFromAddressList() throws Exception {
        JSONObject u = newUser("110001", "400001");
        logIn(u);
        cart(151, 1);
        openAddressList();
        ListView list = main.findViewById(R.id.UserAddressListView);
        // Both saved addresses are listed.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(R.id.UserAddressListView).contains("Mumbai 400001"));

        // The row is built afresh through getView, so clicking its Edit button runs the adapter's
        // listener for position 1.
        row(list, 1).findViewById(R.id.id_address_edit).performClick();
        await(SigninAddress.class);
        assertEquals(main.getString(R.string.editadd), text(R.id.SignAddHeadingTextView));
        AppDriver.idleUntil("the city from the pincode", () -> text(R.id.SignAddressCityEditText).equals("Mumbai"));
        type(R.id.SignAddressAddEditText, "9 Colaba Causeway");
        click(R.id.SignAddressContButton);
        awaitSummary();
        assertEquals("9 Colaba Causeway", text(R.id.id_delivery_address));
        JSONObject second = addresses(u).getJSONObject(1);
        // The edited address keeps the id that newUser got when it created it, so the edit updates
        // the entry rather than adding one.
        assertEquals(u.getJSONArray("addressIds").getInt(1), second.getInt("ShippingId"));
        assertEquals("9 Colaba Causeway", second.getString("ShipAddress"));
        assertEquals(2, addresses(u).length());
    }

    /** Job 4: in the address list a row picks the delivery address, Delete removes one, and the form adds another. */
    @Test
    public void manageAddresses() throws Exception {
        JSONObject u = newUser("110001", "400001");
        logIn(u);
        cart(151, 1);
        openAddressList();
        // Clicking a row makes that address the delivery address.
        row(main.findViewById(R.id.UserAddressListView), 1).performClick();
        awaitSummary();
        assertEquals("Mumbai 400001", text(R.id.id_delivery_citytxt));

        openAddressList();
        // Deleting the first address leaves the second one on the summary.
        row(main.findViewById(R.id.UserAddressListView), 0).findViewById(R.id.id_address_delete).performClick();
        AppDriver.idleUntil("the summary after the delete",
                () -> frag() instanceof DeliveryAddressFragment && text(R.id.id_delivery_citytxt).equals("Mumbai 400001"));
        assertEquals(1, addresses(u).length());

        openAddressList();
        // The address list screen has its own form for a new address, with its own view ids.
        type(R.id.UserAddressNameEditText, "Meera Nair");
        type(R.id.UserAddressMobEditText, "9876543210");
        type(R.id.UserAddressAddEditText, "3 Brigade Road");
        type(R.id.UserAddressPinEditText, "560001");
        AppDriver.idleUntil("the city from the pincode", () -> text(R.id.UserAddressCityEditText).equals("Bengaluru"));
        // This toast text ends with a space, unlike the one from the sign-in address form.
        clickForToast(R.id.UserAddressContButton, "Address successfully saved ");
        AppDriver.idleUntil("the summary with the new address",
                () -> frag() instanceof DeliveryAddressFragment && text(R.id.id_delivery_citytxt).equals("Bengaluru 560001"));
        assertEquals(2, addresses(u).length());
    }

    /** Job 6: the server checks the code against the cart: under the minimum, unknown, then applied. */
    @Test
    public void applyCoupon() throws Exception {
        logIn(newUser("110001"));
        cart(151, 2);   // 698 + 49 shipping
        placeOrder();
        awaitSummary();
        AppDriver.idleUntil("the coupon box", () -> shown(R.id.id_delivery_couponmainlout));

        type(R.id.DeliveryAddressEditTextCoupone, "SAVE100");
        // SAVE100 needs a cart of 999, which 747 does not reach, so it is refused and the amount
        // to pay stays 747.
        clickForToast(R.id.id_delvery_couapllbtn, "Minimum Cart Value should be ₹ 999 on the offered products!");
        assertEquals("747", text(R.id.id_delivery_payamttxt));
        type(R.id.DeliveryAddressEditTextCoupone, "NOSUCH1");
        clickForToast(R.id.id_delvery_couapllbtn, "Invalid Coupon Code");
        assertFalse(shown(R.id.id_delivery_coponlout));

        type(R.id.DeliveryAddressEditTextCoupone, "FIRST10");
        // The amount to pay drops by the coupon: 747 - 69 = 678.
        clickForToast(R.id.id_delvery_couapllbtn, "Coupon Applied Successfully  ₹ 69");
        assertTrue(shown(R.id.id_delivery_coponlout));
        assertEquals("69", text(R.id.id_delivery_coponamttxt));
        assertEquals("678", text(R.id.id_delivery_payamttxt));
    }

    /**
     * Job 6, 7 and 8: a coupon the summary drops (unticking the wallet, a rejected code after it, removing items that
     * cannot ship) is not passed on to the payment step.
     */
    @Test
    public void droppedCouponIsNotPassedToPayment() throws Exception {
        JSONObject u = newUser("110001");
        giveWallet(u);   // 649
        logIn(u);
        cart(135, 1);    // 1199, free shipping
        placeOrder();
        awaitSummary();
        applyCoupon("SAVE100", "Coupon Applied Successfully  ₹ 100");   // this unticks the wallet
        CheckBox box = main.findViewById(R.id.id_walletCheck);
        // The first click ticks the wallet again and the second unticks it, which drops the coupon
        // too, leaving the full 1199.
        box.performClick();
        box.performClick();
        assertEquals("1199", text(R.id.id_delivery_payamttxt));
        click(R.id.DeliveryAddressPaymentButton);
        assertPaymentStep(true, true);
        // The payment step must get code "0", coupon amount 0 and the full 1199.
        assertCouponPassed("0", 0, 1199);

        placeOrder();
        awaitSummary();
        applyCoupon("SAVE100", "Coupon Applied Successfully  ₹ 100");
        // A rejected code after an applied one clears the earlier coupon as well.
        applyCoupon("NOSUCH1", "Invalid Coupon Code");
        assertEquals("1199", text(R.id.id_delivery_payamttxt));
        click(R.id.DeliveryAddressPaymentButton);
        assertPaymentStep(true, true);
        assertCouponPassed("0", 0, 1199);

        DBHelpers.deleteTable();
        cart(151, 1, 146, 3);   // only 2 of 146 are left
        placeOrder();
        awaitSummary();
        applyCoupon("SAVE100", "Coupon Applied Successfully  ₹ 100");
        click(R.id.DeliveryAddressPaymentButton);
        // Removing the unshippable lines leaves 349 + 49 = 398, and the coupon applied before is
        // dropped with them.
        awaitDialog("Remove Items").findViewById(R.id.btn_yes).performClick();
        assertEquals("398", text(R.id.id_delivery_payamttxt));
        click(R.id.DeliveryAddressPaymentButton);
        assertPaymentStep(true, true);
        assertCouponPassed("0", 0, 398);
    }

    /** Job 7: the wallet is applied on opening; unticked it is removed, Apply needs the tick and never goes below 0. */
    @Test
    public void useWallet() throws Exception {
        JSONObject u = newUser("110001");
        giveWallet(u);   // 649
        logIn(u);
        cart(135, 1);    // 1199, free shipping
        placeOrder();
        awaitSummary();
        CheckBox box = main.findViewById(R.id.id_walletCheck);
        // The wallet is ticked on opening, and 649 off 1199 leaves 550 to pay.
        assertTrue(box.isChecked());
        assertEquals("649", text(R.id.id_delivery_walletamttxt));
        assertEquals("550", text(R.id.id_delivery_payamttxt));

        box.performClick();
        assertEquals("1199", text(R.id.id_delivery_payamttxt));
        assertFalse(shown(R.id.id_delivery_walletlout));
        // Even unticked, the balance available is still shown.
        assertEquals("649", text(R.id.id_delivery_walletAmount));
        // Apply refuses while the box is unticked.
        clickForToast(R.id.id_delivery_walletapplybtn, "Please Check Option First..");
        box.performClick();
        clickForToast(R.id.id_delivery_walletapplybtn, "Wallet applied successfully");
        assertEquals("550", text(R.id.id_delivery_payamttxt));
        assertEquals("649", text(R.id.id_delivery_walletamttxt));

        DBHelpers.deleteTable();
        cart(151, 1);    // 349 + 49 shipping, less than the wallet
        placeOrder();
        // The previous summary is also a DeliveryAddressFragment, so the wait also checks for
        // subtotal 349 to tell the new one apart.
        AppDriver.idleUntil("the new summary", () -> frag() instanceof DeliveryAddressFragment
                && text(R.id.id_delivery_subtotalamttxt).equals("349"));
        // Only 398 of the 649 is used, so 0 is left to pay and 251 stays in the wallet.
        assertEquals("398", text(R.id.id_delivery_walletamttxt));
        assertEquals("0", text(R.id.id_delivery_payamttxt));
        assertEquals("251", text(R.id.id_delivery_walletAmount));
    }

    /** Job 8: with stock and a pincode that takes both, Payment opens the payment step with COD and online. */
    @Test
    public void paymentOpensPaymentStep() throws Exception {
        logIn(newUser("110001"));
        cart(151, 2);
        placeOrder();
        awaitSummary();
        click(R.id.DeliveryAddressPaymentButton);
        assertPaymentStep(true, true);
    }

    /** Job 8: an out-of-stock item is dropped (locally and on the server) and the summary recomputed. */
    @Test
    public void paymentDropsOutOfStockItem() throws Exception {
        JSONObject u = newUser("110001");
        logIn(u);
        cart(135, 1, 112, 1);   // 112 is out of stock
        placeOrder();
        awaitSummary();
        // Payment checks stock first; the out-of-stock line is dropped and the summary is
        // recomputed on the remaining 1199.
        clickForToast(R.id.DeliveryAddressPaymentButton, "Graphic Print Teeis out of Stock");
        assertEquals("1199", text(R.id.id_delivery_subtotalamttxt));
        assertEquals("1199", text(R.id.id_delivery_payamttxt));
        // One local cart row remains.
        assertEquals(1, DBHelpers.getAllRecord());
        // The server cart is polled until only one line is left.
        AppDriver.idleUntil("the server cart without 112", () -> serverCart(u).length() == 1);
        assertTrue(frag() instanceof DeliveryAddressFragment);
    }

    /** Job 8: items that cannot ship bring a dialog: Change Address edits it, Remove Items / Remove All drop them;
     * the charge for the smaller total is asked again. */
    @Test
    public void paymentAsksToRemoveUnshippableItems() throws Exception {
        JSONObject u = newUser("110001");
        logIn(u);
        cart(151, 1, 146, 3);   // only 2 of 146 are left; 349 alone ships for 49
        placeOrder();
        awaitSummary();
        click(R.id.DeliveryAddressPaymentButton);
        // The no button leads to the address form in edit mode.
        awaitDialog("Remove Items").findViewById(R.id.btn_no).performClick();
        await(SigninAddress.class);
        assertEquals(main.getString(R.string.editadd), text(R.id.SignAddHeadingTextView));
        // Saving the address unchanged returns to the summary, where Payment asks again.
        click(R.id.SignAddressContButton);
        awaitSummary();
        click(R.id.DeliveryAddressPaymentButton);
        awaitDialog("Remove Items").findViewById(R.id.btn_yes).performClick();
        assertEquals(1, DBHelpers.getAllRecord());
        // With only 349 left, shipping of 49 applies, giving 398.
        assertEquals("49", text(R.id.id_delivery_shipamttxt));
        assertEquals("398", text(R.id.id_delivery_payamttxt));
        AppDriver.idleUntil("the server cart without 146", () -> serverCart(u).length() == 1);

        DBHelpers.deleteTable();
        cart(146, 3);
        placeOrder();
        awaitSummary();
        click(R.id.DeliveryAddressPaymentButton);
        // When every line is unshippable the dialog offers Remove All, which empties the cart and
        // leads home.
        awaitDialog("Remove All").findViewById(R.id.btn_yes).performClick();
        assertEquals(0, DBHelpers.getAllRecord());
        await(HomeFragment.class);
    }

    /** Job 8: the pincode decides: no COD, COD limit exceeded, no shipment at all. */
    @Test
    public void paymentFollowsPincode() throws Exception {
        logIn(newUser("560001"));
        cart(151, 2);
        placeOrder();
        awaitSummary();
        // Pincode 560001 has no COD, so Payment warns and then opens the payment step with online
        // payment only.
        clickForToast(R.id.DeliveryAddressPaymentButton, "COD is not available at this pincode!");
        assertPaymentStep(false, true);

        logIn(newUser("400001"));
        DBHelpers.deleteTable();
        cart(135, 3);   // 3597 is over Mumbai's COD limit of 3000
        placeOrder();
        awaitSummary();
        clickForToast(R.id.DeliveryAddressPaymentButton, "Your order value exceed from COD max amount(₹3000)");
        assertPaymentStep(false, true);

        logIn(newUser("194101"));
        DBHelpers.deleteTable();
        cart(151, 2);
        placeOrder();
        awaitSummary();
        clickForToast(R.id.DeliveryAddressPaymentButton, "Sorry! Shipment is not available at this pincode");
        // settle lets the app run a while, so any navigation would have happened before the check.
        AppDriver.settle(300);
        assertTrue(frag() instanceof DeliveryAddressFragment);
    }

    // ------------------------------------------------------------------ driving the app

    private Fragment frag() {
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private void await(Class<? extends Fragment> type) {
        AppDriver.idleUntil(type.getSimpleName(), () -> type.isInstance(frag()));
    }

    private void awaitSummary() {
        // Also waits for the amount to pay, since the summary fragment can appear before its
        // totals are filled.
        AppDriver.idleUntil("the order summary", () -> frag() instanceof DeliveryAddressFragment
                && text(R.id.id_delivery_payamttxt).length() > 0);
    }

    /** Cart icon, then Place order. */
    private void placeOrder() {
        // The cart icon lives in the action view of the second menu item.
        main.mMenu.getItem(1).getActionView().findViewById(R.id.MainRelativeAddtoCart).performClick();
        // PriceLayout being shown means the cart has loaded its lines.
        AppDriver.idleUntil("the cart", () -> frag() instanceof AddToCartFrgament && shown(R.id.PriceLayout));
        click(R.id.CarttPlaceOrderButton);
    }

    /** Place order, then Change on the summary. */
    private void openAddressList() {
        // From the summary only Change is needed; from anywhere else Place order leads there
        // first.
        if (!(frag() instanceof DeliveryAddressFragment)) {
            placeOrder();
            awaitSummary();
        }
        click(R.id.id_delivery_changeaddtxt);
        await(UserAddressFragment.class);
    }

    /** The payment step is open with these flags (its fields). */
    private void assertPaymentStep(boolean cod, boolean online) throws Exception {
        await(CheckOutCreditFragment.class);
        // The flags are private and read by reflection; the field name picks which expected flag
        // applies.
        for (String name : new String[]{"isCODAvailable", "isOnlineAvailable"}) {
            java.lang.reflect.Field f = CheckOutCreditFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            assertEquals(name, name.contains("COD") ? cod : online, f.get(frag()));
        }
    }

    /** The coupon and payable amount the payment step got (its fields). */
    private void assertCouponPassed(String code, int amount, int payable) throws Exception {
        // The expected values box as String, Integer and Integer, so equals also checks the field
        // types, and a Long field would not match.
        Object[] want = {code, amount, payable};
        String[] names = {"mCouponCode", "mCouponAmount", "mPayableAmount"};
        for (int i = 0; i < names.length; i++) {
            Field f = CheckOutCreditFragment.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            assertEquals(names[i], want[i], f.get(frag()));
        }
    }

    private void applyCoupon(String code, String toast) {
        // The coupon box can appear after the totals, so each apply waits for it.
        AppDriver.idleUntil("the coupon box", () -> shown(R.id.id_delivery_couponmainlout));
        type(R.id.DeliveryAddressEditTextCoupone, code);
        clickForToast(R.id.id_delvery_couapllbtn, toast);
    }

    private Dialog awaitDialog(String yesText) {
        // A dialog matches only by the text on its yes button, which tells the different remove
        // dialogs apart.
        AppDriver.idleUntil("the dialog with " + yesText, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_yes) != null
                    && yesText.equals(((TextView) d.findViewById(R.id.btn_yes)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Lets the app process what the click started before the next step.
        AppDriver.idle();
    }

    private void clickForToast(int id, String toast) {
        clickForToast(main.findViewById(id), toast);
    }

    private static void clickForToast(View v, String toast) {
        // The toast record is cleared first, so an identical toast from an earlier step cannot
        // satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        AppDriver.idleUntil("the toast \"" + toast + "\"", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void type(int id, String s) {
        ((EditText) main.findViewById(id)).setText(s);
    }

    private String text(int id) {
        View v = main.findViewById(id);
        // A missing view reads as empty text, so waits on it keep polling instead of failing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private String error(int id) {
        // With no error, String.valueOf gives "null", which never equals an expected message.
        return String.valueOf(((EditText) main.findViewById(id)).getError());
    }

    private boolean shown(int id) {
        View v = main.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden layout
        // counts as not shown.
        return v != null && v.isShown();
    }

    /** Row i of a list as the app's adapter draws it. */
    private static View row(ListView list, int i) {
        // A new row view from the adapter rather than the one on screen, so it also works for rows
        // that are not laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private String rows(int listId) {
        ListView list = main.findViewById(listId);
        StringBuilder b = new StringBuilder();
        // Joins the text of every row so asserts can search the whole list for substrings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(AppDriver.text(row(list, i)));
        return b.toString();
    }

    // ------------------------------------------------------------------ shop state (through the server's own API)

    /** A new shop user (registered as the app does), with one saved address per pincode given. */
    private static JSONObject newUser(String... pins) throws Exception {
        String email = "buyer" + (++seq) + "." + System.nanoTime() + "@example.com";
        // The registration answer carries the LoginID and UserRegId that logIn and the address
        // calls read.
        JSONObject u = form("userapi/userregistration/format/json/", "emailnew", email, "passwordNew", "secret12",
                "con_passwordNew", "secret12");
        u.put("email", email);
        JSONArray ids = new JSONArray();
        for (String pin : pins) {
            // City and state come from the shop's own pincode data, so the saved address matches
            // what the lookup would fill in.
            JSONObject p = data("pincodes", "pin", pin);
            // Each lastId is kept in argument order, so the first addressIds entry belongs to the
            // first pincode.
            ids.put(form("cartapi/addAddress/format/json/", "firstName", "Meera Nair", "lastName", "", "mobileno", "9876543210",
                    "address", "12 Lake Road", "pincode", pin, "state", p.getString("state"), "city", p.getString("city"),
                    "userid", u.getString("UserRegId"), "shippingEmail", email).getInt("lastId"));
        }
        u.put("addressIds", ids);
        return u;
    }

    private static void logIn(JSONObject u) throws Exception {
        // Logging in only sets the static fields the app reads; no request is sent.
        MainActivity.mUserId = u.getString("LoginID");
        MainActivity.mUserRegId = u.getString("UserRegId");
        MainActivity.email = u.getString("email");
    }

    /** Puts products in the cart as Add to cart does: the local table, and the server cart when logged in. */
    private static void cart(int... mapidQty) throws Exception {
        JSONArray lines = new JSONArray();
        // Arguments come in pairs of mapid and quantity; an odd count fails on the missing
        // quantity.
        for (int i = 0; i < mapidQty.length; i += 2) {
            JSONObject p = data("products", "mapid", mapidQty[i]);
            int qty = mapidQty[i + 1], mrp = p.getInt("mrp"), price = p.getInt("price");
            // The discount is a whole-number percent of the MRP: an MRP of 500 and a price of 349
            // give 151 * 100 / 500 = 30.
            DBHelpers.insert(mapidQty[i], qty, price, p.getString("name"), p.getInt("vendorid"), p.getString("company"),
                    p.optString("size", ""), AppDriver.server().base() + "img/" + p.getJSONArray("images").getString(0),
                    p.getInt("brandid"), p.getInt("catid"), mrp > price ? (mrp - price) * 100 / mrp : 0, p.getInt("proid"));
            lines.put(new JSONObject().put("actmode", "insert").put("promapid", mapidQty[i]).put("qty", qty)
                    .put("loginId", MainActivity.mUserId));
        }
        // A guest gets only the local rows; the server cart is written only when logged in, under
        // that login id.
        if (MainActivity.mUserId.length() > 0) {
            json("productdetails/insert_cart_detailsapp/format/json/", new JSONObject().put("proinfo", lines));
        }
    }

    /** 649 in the user's wallet: a paid order of one yoga mat (161), then cancelled and refunded. */
    private static void giveWallet(JSONObject u) throws Exception {
        // A card order for one item 161 at the user's first address.
        JSONObject order = json("cartapi/cartforapp/format/json/", new JSONObject().put("loginId", u.getString("LoginID"))
                .put("addressId", u.getJSONArray("addressIds").getInt(0)).put("paymentmode", "Card").put("shipcharge", 0)
                .put("proinfo", new JSONArray().put(new JSONObject().put("promapid", 161).put("qty", 1))));
        String number = order.getString("OrderNumber");
        // Marking the payment a success for 649 is what lets the cancel refund that amount.
        json("prolistpi/paymentstatus/format/json/", new JSONObject().put("ordernum", number).put("status", "success")
                .put("amount", "649"));
        json("userapi/procanclereturn/format/json/", new JSONObject().put("loginid", u.getString("LoginID"))
                .put("proinfo", new JSONObject().put("act_mode", "cancel").put("orderid", number.substring(3))
                        .put("productmapid", new JSONArray().put(new JSONObject().put("promapid", 161).put("c_qty", 1)))));
        String wallet = "userapi/digitalwallet/userid/" + u.getString("LoginID") + "/format/json/";
        // Fails at once if the refund did not reach the wallet.
        assertEquals(649, call(wallet, null, null).getInt("TotalAmt"));
    }

    private static JSONArray addresses(JSONObject u) throws Exception {
        JSONObject a = call("cartapi/getaddress/userId/" + u.getString("UserRegId") + "/format/json/", null, null);
        // An answer that is not an array has no list key and is read as no addresses.
        return a.has("list") ? a.getJSONArray("list") : new JSONArray();
    }

    private static JSONArray serverCart(JSONObject u) {
        try {
            return form("productdetails/insert_cart_details/format/json/", "actmode", "select", "loginId",
                    u.getString("LoginID")).getJSONArray("list");
        } catch (Exception e) {
            // Rethrown unchecked so the method can be called inside idleUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /** The entry of the shop's data ("products" by mapid, "pincodes" by pin). */
    private static JSONObject data(String list, String key, Object value) throws Exception {
        JSONArray a = AppDriver.server().data.getJSONArray(list);
        // Matches with equals on the JSON value, so the argument's type must match: mapid is
        // passed as an int and pin as a String.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).get(key).equals(value)) return a.getJSONObject(i);
        throw new AssertionError("no " + list + " " + value);
    }

    private static JSONObject form(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (b.length() > 0) b.append('&');
            // Keys and values are URL-encoded, so characters such as @ reach the server as typed.
            b.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return call(path, "application/x-www-form-urlencoded", b.toString());
    }

    private static JSONObject json(String path, JSONObject body) throws Exception {
        return call(path, "application/json", body.toString());
    }

    /** One request to the shop server; an array answer comes back as {"list": [...]}. */
    private static JSONObject call(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().base() + path).openConnection();
        // Without a body the request stays a GET; with one, setDoOutput turns it into a POST.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        String s = b.toString(StandardCharsets.UTF_8).trim();
        // Array answers are wrapped so that every caller gets a JSONObject.
        return s.startsWith("[") ? new JSONObject().put("list", new JSONArray(s)) : new JSONObject(s);
    }
}
