/*
 * Drives the remaining MainActivity screens under Robolectric: wallet balance, bank accounts,
 * transfers and history, contact form, policy sections, notifications, rate and invite intents,
 * the update dialog, back navigation and the no-network dialog. Unlike AccountTest, setUp does not
 * start the activity. Tests call start() or openWallet(), and open() starts it when main is still
 * null. This order lets a test change server state first, as the update test does. Wallet tests
 * log in the seeded ASHA account and compare the screen with that account's server record. rows()
 * and hasRow() read two-column TableLayouts, and dates are checked against DATE.
 */
package com.taldalix.fragment.other;

import static com.taldalix.stubs.AppDriver.type;
import static com.taldalix.stubs.AppDriver.error;
import static com.taldalix.stubs.AppDriver.waitForToast;
import static com.taldalix.stubs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.notification.NotificationFragment;
import com.taldalix.fragment.notification.adapter.NotificationAdapter;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;
import com.taldalix.stubs.Accounts;
import com.taldalix.stubs.AppDriver;
import com.taldalix.stubs.ShopServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 11: wallet and history, contact us, policies, notifications, rate and invite, update dialog, back, no network. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * Email of a seeded server account; openWallet logs it in with password asha1234.
     */
    private static final String ASHA = "asha.verma@example.com";
    /**
     * String.matches anchors the whole pattern, so a date cell must be exactly three letters,
     * three letters, two digits and HH:MM, separated by single spaces.
     */
    private static final String DATE = "\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}";   // Model.getDate's form, e.g. "Mon Dec 02 10:15"

    /**
     * Null until start() runs; open() relies on that to start the activity on first use.
     */
    private MainActivity main;
    private Accounts accounts;

    @Before
    public void setUp() throws Exception {
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        // The activity is not started here, so a test can edit server data before the splash and
        // home screens first fetch it.
        accounts = Accounts.of(AppDriver.server());
    }

    /** Job 1: My account's wallet link shows the server's balance; the transfer and add-bank buttons open their panels. */
    @Test
    public void walletShowsBalanceAndOpensPanels() throws Exception {
        View wallet = openWallet();
        // The balance is compared as text because the three price views show it as a plain number.
        String balance = String.valueOf(accounts.user(ASHA).balance());
        // The balance arrives after the wallet opens, so the test waits on the first price view,
        // then checks that the other two match.
        AppDriver.idleUntil("the balance", () -> balance.equals(text(wallet, R.id.id_wallet_price)));
        assertEquals(balance, text(wallet, R.id.id_wallet_price1));
        assertEquals(balance, text(wallet, R.id.id_wallet_price2));

        assertEquals(View.GONE, wallet.findViewById(R.id.id_wallet_banklayout).getVisibility());
        // Transfer reveals the bank panel, and Add Bank reveals its form; each starts out GONE.
        wallet.findViewById(R.id.id_wallet_transfer).performClick();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.id_wallet_banklayout).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.id_wallet_addlayout).getVisibility());
        wallet.findViewById(R.id.id_wallet_addbank).performClick();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.id_wallet_addlayout).getVisibility());
    }

    /** Job 1: an added bank account is saved by the server and listed in the table, also when the wallet opens again. */
    @Test
    public void addedBankAccountStaysInTheTable() throws Exception {
        View wallet = openWallet();
        addBank(wallet, "31234567890123");
        // Back to My account and into a new WalletFragment, whose table must be loaded from the
        // server again.
        back();
        current().getView().findViewById(R.id.id_myaccount_wallet).performClick();
        TableLayout table = current().getView().findViewById(R.id.id_wallet_table);
        AppDriver.idleUntil("the saved row", () -> AppDriver.text(table).contains("31234567890123"));
        assertFalse(AppDriver.text(table).contains("Sample User"));
    }

    /** Job 1: Transfer to Bank lowers the balance and shows in the history; an amount above the balance or past the int range changes nothing. */
    @Test
    public void transferToBankLowersBalanceAndRefusesMoreThanIt() throws Exception {
        View wallet = openWallet();
        addBank(wallet, "41234567890123");
        // Read after the bank is added, so the expected remainder uses the balance at transfer
        // time.
        int balance = accounts.user(ASHA).balance();
        wallet.findViewById(R.id.id_wallet_transfer).performClick();
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so the amount is refused as invalid
        // on the screen before any request.
        type(wallet, R.id.id_wallet_amount, "99999999999");
        wallet.findViewById(R.id.id_wallet_banktransfer).performClick();
        assertEquals("Enter valid amount", error(wallet, R.id.id_wallet_amount));
        // One more than the balance is a valid int, so the server request is made; the refusal
        // must leave the balance as it was.
        type(wallet, R.id.id_wallet_amount, String.valueOf(balance + 1));
        wallet.findViewById(R.id.id_wallet_banktransfer).performClick();
        waitForToast("Amount is more than your wallet balance");
        assertEquals(balance, accounts.user(ASHA).balance());

        type(wallet, R.id.id_wallet_amount, "50");
        wallet.findViewById(R.id.id_wallet_banktransfer).performClick();
        waitForToast("Amount transferred to your bank account");
        // Expected new balance as text, e.g. a balance of 500 gives "450".
        String left = String.valueOf(balance - 50);
        AppDriver.idleUntil("the new balance", () -> left.equals(text(wallet, R.id.id_wallet_price)));
        wallet.findViewById(R.id.id_wallet_history).performClick();
        TableLayout table = current().getView().findViewById(R.id.id_wallet_table);
        AppDriver.idleUntil("the credit table", () -> table.getVisibility() == View.VISIBLE);
        // Transfers are debits, so the debit tab is opened before looking for the 50 row with a
        // date.
        current().getView().findViewById(R.id.id_debit_detail_btn).performClick();
        assertTrue(hasRow(rows(table), "50"));
    }

    /** Job 2: wallet history lists the server's credits (default tab) and, on its tab, the debits, with dates. */
    @Test
    public void walletHistoryShowsCreditsAndDebitsWithDates() throws Exception {
        View wallet = openWallet();
        wallet.findViewById(R.id.id_wallet_history).performClick();
        View history = current().getView();
        assertTrue(current() instanceof WalletHistoryFragment);
        TableLayout table = history.findViewById(R.id.id_wallet_table);
        // History loads from the server and shows the table only when rows are ready; the credit
        // tab is the default.
        AppDriver.idleUntil("the credit table", () -> table.getVisibility() == View.VISIBLE);

        List<String[]> credits = rows(table);
        // Row 0 is a header whose first cell names the tab, which is how the test tells credits
        // from debits.
        assertEquals(main.getString(R.string.creditedamount), credits.get(0)[0]);
        assertTrue(hasRow(credits, "700"));       // seeded welcome bonus
        history.findViewById(R.id.id_debit_detail_btn).performClick();
        List<String[]> debits = rows(table);
        assertEquals(main.getString(R.string.debitedamount), debits.get(0)[0]);
        assertTrue(hasRow(debits, "200"));        // paid with the wallet for ORD10000001
        // The debit tab's marker line is visible once that tab is selected.
        assertEquals(View.VISIBLE, history.findViewById(R.id.id_debit_detailline).getVisibility());
    }

    /** Job 3: Contact us sends the message; the server stores it and the screen says so. */
    @Test
    public void contactUsSendsMessageToServer() throws Exception {
        View contact = open(R.id.menuaction_contactus, ContactUsFragment.class);
        type(contact, R.id.id_contact_fname, "Meera");
        type(contact, R.id.id_last_fname, "Iyer");
        type(contact, R.id.id_contact_email, "meera@example.com");
        type(contact, R.id.id_contact_mob, "9876543210");
        type(contact, R.id.id_contact_msg, "Where is my parcel?");
        contact.findViewById(R.id.id_contact_button).performClick();
        waitForToast("Successfully submited");

        // The server keeps each contact message as JSON; the newest one must hold the typed fields
        // and the device "android".
        JSONObject last = accounts.messages.get(accounts.messages.size() - 1);
        assertEquals("Where is my parcel?", last.getString("message"));
        assertEquals("meera@example.com", last.getString("email"));
        assertEquals("Meera", last.getString("firstName"));
        assertEquals("android", last.getString("device"));
        // A successful send empties the message field.
        assertEquals("", text(contact, R.id.id_contact_msg));
    }

    /** Job 3 refusals: empty and invalid fields are caught on the screen and nothing is sent. */
    @Test
    public void contactUsCatchesEmptyAndInvalidFields() throws Exception {
        View contact = open(R.id.menuaction_contactus, ContactUsFragment.class);
        int before = accounts.messages.size();
        // With every field empty, the first-name error is the one expected, so first name is
        // checked before the other fields.
        contact.findViewById(R.id.id_contact_button).performClick();
        assertEquals(main.getString(R.string.enter_first_name), error(contact, R.id.id_contact_fname));

        type(contact, R.id.id_contact_fname, "Meera");
        type(contact, R.id.id_last_fname, "Iyer");
        // No dot after the domain must trigger the invalid-email error, not the empty-field hint.
        type(contact, R.id.id_contact_email, "meera@example");
        contact.findViewById(R.id.id_contact_button).performClick();
        assertEquals(main.getString(R.string.enter_valid_email), error(contact, R.id.id_contact_email));

        type(contact, R.id.id_contact_email, "meera@example.com");
        // A five-digit number is refused, while the ten-digit 9876543210 in the send test is
        // accepted.
        type(contact, R.id.id_contact_mob, "12345");
        contact.findViewById(R.id.id_contact_button).performClick();
        assertEquals(main.getString(R.string.enter_valid_mobileno), error(contact, R.id.id_contact_mob));
        // Refusals show no toast, so the test waits 300 ms and then checks that no message reached
        // the server.
        AppDriver.settle(300);
        assertEquals(before, accounts.messages.size());
    }

    /** Job 4: each of the ten policy sections opens alone and shows its raw text. */
    @Test
    public void policiesOpenEachSectionWithItsText() throws Exception {
        View policies = open(R.id.menuaction_policies, PrivacyFragment.class);
        // Three arrays matched by index: button i opens text i, which must show raw resource i.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10};
        int[] texts = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
                R.id.text6, R.id.text7, R.id.text8, R.id.text9, R.id.text10};
        int[] raws = {R.raw.information, R.raw.sharedprsnl, R.raw.thirdpartywebsites, R.raw.security, R.raw.disclosure,
                R.raw.userdiscretion, R.raw.generalprovision, R.raw.contact, R.raw.refunds, R.raw.cancellations};
        for (int i = 0; i < 10; i++) {
            policies.findViewById(buttons[i]).performClick();
            String raw = raw(raws[i]);
            // The text up to and including the first period. If there were no period, indexOf
            // would give -1, the prefix would be empty, and startsWith would pass for any text.
            String firstSentence = raw.substring(0, raw.indexOf('.') + 1);
            assertTrue("section " + (i + 1), text(policies, texts[i]).startsWith(firstSentence));
            // After each click, exactly one section is visible: the one just opened.
            for (int j = 0; j < 10; j++) {
                assertEquals("section " + (j + 1) + " after opening " + (i + 1), j == i ? View.VISIBLE : View.GONE,
                        policies.findViewById(texts[j]).getVisibility());
            }
        }
        // Clicking the open tenth section again hides it, so the buttons toggle.
        policies.findViewById(R.id.button10).performClick();
        assertEquals(View.GONE, policies.findViewById(R.id.text10).getVisibility());
    }

    /** Job 5: the action-bar bell shows the empty notifications screen; Continue goes back home. */
    @Test
    public void notificationsShowEmptyStateAndContinueHome() throws Exception {
        start();
        bell().performClick();
        AppDriver.idle();
        assertTrue(current() instanceof NotificationFragment);
        View screen = current().getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_notification_layout).getVisibility());
        assertEquals("You have no notifications", text(screen, R.id.id_notification_msg));
        // With no notifications on the server, the list has no child views.
        ViewGroup grid = screen.findViewById(R.id.NotificationListView);
        assertEquals(0, grid.getChildCount());
        String notice = "Your order ORD10000001 is delivered";   // a row shows its notification
        // The adapter is built directly with one string, so the row layout is checked even though
        // the list is empty.
        assertEquals(notice, text(new NotificationAdapter(main, Collections.singletonList(notice)).getView(0, null, grid),
                R.id.id_notifiaction_name));

        screen.findViewById(R.id.id_notification_cont).performClick();
        AppDriver.idleUntil("home", () -> current() instanceof HomeFragment);
        // Continue leaves one back-stack entry while home is shown.
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
    }

    /** Job 6: Rate App opens the store page; Invite Friends offers a share text with the store link. */
    @Test
    public void rateAndInviteSendTheirIntents() throws Exception {
        start();
        String store = "https://play.google.com/store/apps/details?id=com.taldalix.royzezapp";
        main.onOptionsItemSelected(menu(R.id.menuaction_rateapp));
        // getNextStartedActivity takes intents from the shadow's queue in start order, so each
        // check follows its own menu action.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        main.onOptionsItemSelected(menu(R.id.menuaction_invitefriend));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Invite wraps the plain-text send intent in a chooser, which carries it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));
    }

    /** Job 7: a bootstrap version other than the app's shows the update dialog; Update opens the store, Cancel closes it. */
    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        ShopServer server = AppDriver.server();
        double appVersion = server.data.getDouble("version");
        // Any version different from the app's triggers the dialog; adding 1 makes it differ.
        server.data.put("version", appVersion + 1);
        Field homeCache = HomeFragment.class.getDeclaredField("mJsonObject");
        homeCache.setAccessible(true);
        // Clears the static home cache through reflection, so the coming home load is treated as
        // the first one and checks the version.
        homeCache.set(null, null);                   // the dialog is checked on the process's first home load
        // With the splash lists empty, the splash fetches bootstrap data again and picks up the
        // changed version.
        SplashActivity.mParentList.clear();          // so the splash asks the server again
        SplashActivity.mChildList.clear();
        SplashActivity.mSubChildList.clear();
        SplashActivity.mListImage.clear();
        try {
            start();
            // A delta of 0 requires the exact value the server sent.
            assertEquals(appVersion + 1, SplashActivity.version, 0);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            update.findViewById(R.id.id_update_ok).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.taldalix.royzezapp", store.getDataString());
            update.findViewById(R.id.id_update_cancel).performClick();
            assertFalse(update.isShowing());
        } finally {
            server.data.put("version", appVersion);
            SplashActivity.version = appVersion;
        }
    }

    /** Job 8: Back pops History -> Wallet -> My account -> home, Contact us -> home, and closes the app from home. */
    @Test
    public void backGoesWhereEachScreenSays() throws Exception {
        View wallet = openWallet();
        wallet.findViewById(R.id.id_wallet_history).performClick();
        AppDriver.idle();
        assertTrue(current() instanceof WalletHistoryFragment);
        View table = current().getView().findViewById(R.id.id_wallet_table);
        AppDriver.idleUntil("the credit table", () -> table.getVisibility() == View.VISIBLE);
        // Each back press pops one screen: History, then Wallet, then My account.
        back();
        assertTrue(current() instanceof WalletFragment);
        back();
        assertTrue(current() instanceof MyAccountFragment);
        back();
        assertTrue(current() instanceof HomeFragment);

        open(R.id.menuaction_contactus, ContactUsFragment.class);
        back();
        assertTrue(current() instanceof HomeFragment);
        // One back press on home after Contact us still leaves the activity open; the next one
        // finishes it.
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    /** Job 9 (in the app): without a network the overflow's Login shows the no-network dialog, and OK closes it. */
    @Test
    public void noNetworkShowsDialogInsideTheApp() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed connectivity manager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onOptionsItemSelected(menu(R.id.menuaction_login));
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.id_network_head));
        assertTrue(dialog.isShowing());
        // The dialog shows over home; the Login screen never opens.
        assertTrue(current() instanceof HomeFragment);
        dialog.findViewById(R.id.id_network_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private void start() throws Exception {
        // Assigns main, which open(), menu() and current() all use.
        main = (MainActivity) AppDriver.start();
    }

    /** Logs Asha in through the Login screen, then opens My account and its wallet link. */
    private View openWallet() throws Exception {
        start();
        View login = open(R.id.menuaction_login, LoginFragment.class);
        type(login, R.id.id_email, ASHA);
        type(login, R.id.id_pass, "asha1234");
        login.findViewById(R.id.id_login).performClick();
        // Both conditions are needed: the id must be set and home shown before the overflow item
        // leads to My account.
        AppDriver.idleUntil("login", () -> !MainActivity.mUserId.isEmpty() && current() instanceof HomeFragment);
        View account = open(R.id.menuaction_login, MyAccountFragment.class);
        account.findViewById(R.id.id_myaccount_wallet).performClick();
        AppDriver.idle();
        assertTrue(current() instanceof WalletFragment);
        return current().getView();
    }

    /** Fills and sends the Add Bank Account form (an IFSC code has 11 characters) and waits for the table to list the account. */
    private static void addBank(View wallet, String account) {
        // Opens the form panel first; the fields below sit inside it.
        wallet.findViewById(R.id.id_wallet_addbank).performClick();
        type(wallet, R.id.id_wallet_usrname, "Asha Verma");
        type(wallet, R.id.id_wallet_bankname, "Union Bank");
        type(wallet, R.id.id_wallet_acno, account);
        type(wallet, R.id.id_wallet_ifsccode, "UBIN0531234");
        wallet.findViewById(R.id.id_wallet_addbutton).performClick();
        waitForToast("Bank account added");
        TableLayout table = wallet.findViewById(R.id.id_wallet_table);
        // The new account must be in the table before the caller goes on, since the transfer test
        // sends money to it.
        AppDriver.idleUntil("the new row", () -> AppDriver.text(table).contains(account));
    }

    private void back() {
        // Calls onKeyDown with KEYCODE_BACK directly, so the activity's own back handling runs,
        // then idles to commit the pop.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    private View bell() {
        // The bell is a custom action view on the menu item at index 2, so this depends on the
        // menu's order.
        return main.mMenu.getItem(2).getActionView().findViewById(R.id.actionbar_notification);
    }

    private View open(int menuId, Class<? extends Fragment> screen) throws Exception {
        // Starts the activity only on first use, so tests that called start() or openWallet() keep
        // their instance.
        if (main == null) start();
        main.onOptionsItemSelected(menu(menuId));
        AppDriver.idle();
        Fragment f = current();
        assertTrue(screen.getSimpleName() + " expected, got " + f, screen.isInstance(f));
        return f.getView();
    }

    private MenuItem menu(int id) {
        return main.mMenu.findItem(id);
    }

    private Fragment current() {
        // Idling first commits pending fragment transactions before the lookup.
        AppDriver.idle();
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /**
     * Reads the first two TextViews of every table row, header row included. Every child must be a
     * ViewGroup with TextViews in the first two places, or the casts fail.
     */
    private static List<String[]> rows(TableLayout table) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            rows.add(new String[]{((TextView) row.getChildAt(0)).getText().toString(),
                    ((TextView) row.getChildAt(1)).getText().toString()});
        }
        return rows;
    }

    /** A data row with this amount and a date in the app's form. */
    private static boolean hasRow(List<String[]> rows, String amount) {
        // Skips row 0, the header. subList(1, size) needs at least one row, or it throws.
        for (String[] r : rows.subList(1, rows.size())) {
            if (r[0].equals(amount) && r[1].matches(DATE)) return true;
        }
        return false;
    }

    private String raw(int id) throws Exception {
        try (InputStream in = main.getResources().openRawResource(id)) {
            // Read as UTF-8 and trimmed; the try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
