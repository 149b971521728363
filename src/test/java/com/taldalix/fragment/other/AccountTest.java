/*
 * Drives MainActivity under Robolectric through the account flows: login, sign-up, password reset,
 * Facebook and Google sign-in, logout, profile editing and password change. Each test checks the
 * screen (menu titles, drawer texts, the fragment in mainFrameLayout) and the server records read
 * through Accounts. Before each test, setUp empties MainActivity's static user fields, starts the
 * activity through AppDriver and wraps AppDriver.server() in Accounts. Tests click views or call
 * onOptionsItemSelected, then wait with AppDriver.idle or idleUntil before asserting, because the
 * app's server calls finish later. newUser seeds accounts by posting straight to the register URL,
 * so only the flow under test goes through the UI.
 */
package com.taldalix.fragment.other;

import static com.taldalix.stubs.AppDriver.type;
import static com.taldalix.stubs.AppDriver.error;
import static com.taldalix.stubs.AppDriver.waitForToast;
import static com.taldalix.stubs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.APIs;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.Accounts;
import com.taldalix.stubs.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Issue 6: log in, register, forgot password, Facebook and Google sign-in, log out, my account, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set in setUp from AppDriver.start(); every helper reads its mMenu, views and fragment
     * manager.
     */
    private MainActivity main;
    /**
     * View of the server's account state, used to check what the app sent rather than only what it
     * shows.
     */
    private Accounts accounts;

    @Before
    public void setUp() throws Exception {
        // The ids and email are static on MainActivity, so they are emptied before each start. The
        // tests then read an empty mUserId as logged out.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
        accounts = Accounts.of(AppDriver.server());
    }

    /** Job 1: overflow "Login", a registered email and password; the menu, drawer and server cart follow. */
    @Test
    public void loginFromOverflowShowsProfileAndSendsLocalCart() throws Exception {
        // Seeded straight on the server, so this test covers only the login screen and not
        // registration.
        newUser("lina6@example.com", "lina1234");
        // A local cart row for product 104. After login, the test expects this id to appear in the
        // server-side cart.
        DBHelpers.insert(104, 1, 499, "Classic Crew Neck Tee", 1, "Ganga Retail", "XL", "p104a.png", 1, 111, 38, 1001);

        assertEquals("Login", menu(R.id.menuaction_login).getTitle().toString());
        View login = open(R.id.menuaction_login, LoginFragment.class);
        type(login, R.id.id_email, "lina6@example.com");
        type(login, R.id.id_pass, "lina1234");
        login.findViewById(R.id.id_login).performClick();
        waitForToast("Successfully login");

        assertEquals("Lina6", menu(R.id.menuaction_login).getTitle().toString());
        assertTrue(menu(R.id.menuaction_myorder).isVisible());
        assertTrue(menu(R.id.menuaction_logout).isVisible());
        assertEquals("Lina6", drawerText(R.id.id_drawer_signin));
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_my_profile).getVisibility());
        // mUserId holds the server's login id as a string. Comparing it with the record proves the
        // app stored the server's answer.
        assertEquals(String.valueOf(accounts.user("lina6@example.com").login), MainActivity.mUserId);
        assertTrue(current() instanceof HomeFragment);
        // Sending the cart ends after the toast and home screen appear, so the test polls the
        // server until id 104 shows up.
        AppDriver.idleUntil("the local cart on the server", () -> accounts.user("lina6@example.com").cartIds().contains(104));
    }

    /** Job 1 refusals, started from the drawer's sign-in text: wrong password, empty and invalid email. */
    @Test
    public void loginRefusesWrongPasswordAndBadEmail() throws Exception {
        // The drawer's sign-in text is a second way into LoginFragment besides the overflow item.
        main.findViewById(R.id.id_drawer_signin).performClick();
        AppDriver.idle();
        assertTrue(current() instanceof LoginFragment);
        View login = current().getView();

        // An email the server already knows, paired with a wrong password, so the refusal comes
        // from the server.
        type(login, R.id.id_email, "asha.verma@example.com");
        type(login, R.id.id_pass, "wrong-password");
        login.findViewById(R.id.id_login).performClick();
        waitForToast("Email & password not valid");
        // A refused login must leave the static id empty.
        assertEquals("", MainActivity.mUserId);
        assertTrue(current() instanceof LoginFragment);

        // Empty and malformed emails are refused on the screen through the field's error, so no
        // toast wait is needed.
        type(login, R.id.id_email, "");
        login.findViewById(R.id.id_login).performClick();
        assertEquals(main.getString(R.string.signupemailhint), error(login, R.id.id_email));
        // The text has an '@' but no domain, which must give the invalid-email error rather than
        // the empty-email hint.
        type(login, R.id.id_email, "asha.verma@");
        login.findViewById(R.id.id_login).performClick();
        assertEquals(main.getString(R.string.enter_valid_email), error(login, R.id.id_email));
        assertEquals("Login", menu(R.id.menuaction_login).getTitle().toString());
    }

    /** Job 2: Sign Up with a new email registers it on the server and logs in; a known email is refused. */
    @Test
    public void registerNewEmailLogsInAndKnownEmailIsRefused() throws Exception {
        View login = open(R.id.menuaction_login, LoginFragment.class);
        // Sign Up reveals the registration layout inside the same LoginFragment, with its own
        // email and password fields.
        login.findViewById(R.id.id_signup).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_layout_signUp).getVisibility());
        type(login, R.id.id_email1, "asha.verma@example.com");
        type(login, R.id.id_pass1, "secret12");
        type(login, R.id.id_cnfpass, "secret12");
        // This email is already on the server, so the app must show "Already Registered" and stay
        // logged out.
        login.findViewById(R.id.id_signup1).performClick();
        waitForToast("Already Registered");
        assertEquals("", MainActivity.mUserId);

        // Only the email changes; both password fields still hold secret12 from the first attempt.
        type(login, R.id.id_email1, "neha6@example.com");
        login.findViewById(R.id.id_signup1).performClick();
        waitForToast("Successfully registered");

        Accounts.User neha = accounts.user("neha6@example.com");
        assertNotNull(neha);
        // The server record holds the password typed into both fields.
        assertEquals("secret12", neha.password);
        assertEquals(String.valueOf(neha.login), MainActivity.mUserId);
        // Registration fills both the login id and the registration id, unlike plain login, whose
        // test checks only mUserId.
        assertEquals(String.valueOf(neha.reg), MainActivity.mUserRegId);
        assertEquals("Neha6", menu(R.id.menuaction_login).getTitle().toString());
        assertTrue(current() instanceof HomeFragment);
    }

    /** Job 3: Forgot password mails a new password the app chose; an unknown email is refused. */
    @Test
    public void forgotPasswordResetsKnownEmailOnly() throws Exception {
        newUser("omar6@example.com", "omar1234");
        View login = open(R.id.menuaction_login, LoginFragment.class);
        type(login, R.id.id_email, "omar6@example.com");
        // With an email already typed, Forgot password opens the reset panel and copies that email
        // into its own field.
        login.findViewById(R.id.id_Fogtpass).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_resetpassscreen).getVisibility());
        assertEquals("omar6@example.com", ((EditText) login.findViewById(R.id.id_email_id)).getText().toString());

        login.findViewById(R.id.id_resetpass).performClick();
        waitForToast(main.getString(R.string.sent_mail));
        String newPassword = accounts.user("omar6@example.com").password;
        assertNotEquals("omar1234", newPassword);
        // The new password comes from the app, not the server. It must differ from the old one and
        // be six characters long.
        assertEquals(6, newPassword.length());
        // The newest mail in the outbox must carry the new password the server stored.
        assertTrue(accounts.outbox.get(accounts.outbox.size() - 1).toString().contains(newPassword));

        // An unknown email goes through the same two clicks, so the copied address reaches the
        // server and is refused there.
        type(login, R.id.id_email, "nobody.here@example.com");
        login.findViewById(R.id.id_Fogtpass).performClick();
        login.findViewById(R.id.id_resetpass).performClick();
        waitForToast("Email is not registered.");
    }

    /** Job 4: the drawer's Facebook button signs in the stand-in identity; the app logs it in on the server. */
    @Test
    public void facebookSignInLogsInOnServer() throws Exception {
        main.findViewById(R.id.id_drawer_facebook).performClick();
        waitForToast("Login successfull");

        // The fixed email and id of com.facebook.LocalTestUser must now have a server record,
        // created by the app's login call.
        Accounts.User fb = accounts.user(com.facebook.LocalTestUser.EMAIL);
        assertNotNull(fb);
        assertEquals(com.facebook.LocalTestUser.ID, fb.fbId);
        assertEquals(String.valueOf(fb.login), MainActivity.mUserId);
        // The display name of the Facebook identity replaces the email-based title in both the
        // menu and the drawer.
        assertEquals("Test User", menu(R.id.menuaction_login).getTitle().toString());
        assertEquals("Test User", drawerText(R.id.id_drawer_signin));
    }

    /** Job 4: the Login screen's Google link opens the Google screen, whose stand-in sign-in the app logs in on the server; home follows. */
    @Test
    public void googleSignInLogsInOnServer() throws Exception {
        View login = open(R.id.menuaction_login, LoginFragment.class);
        // The Google link on the Login screen runs the whole sign-in; the test only waits for the
        // toast.
        login.findViewById(R.id.id_gmail).performClick();
        waitForToast("Login successfully");

        Accounts.User g = accounts.user(com.google.android.gms.plus.LocalTestUser.ACCOUNT);
        assertNotNull(g);
        assertEquals(com.google.android.gms.plus.LocalTestUser.ID, g.gId);
        assertEquals(String.valueOf(g.login), MainActivity.mUserId);
        assertEquals("Test User", menu(R.id.menuaction_login).getTitle().toString());
        // After a Google sign-in, the drawer's Google entry reads the logout text; the logout test
        // uses that entry to log out.
        assertEquals(main.getString(R.string.logout), drawerText(R.id.id_drawer_gmail));
        assertTrue(current() instanceof HomeFragment);
    }

    /** Job 5: log out from the overflow (on My account) and from the drawer: cart, preferences, menu and drawer reset, home shown. */
    @Test
    public void logoutResetsCartPreferencesMenuAndDrawer() throws Exception {
        newUser("pia6@example.com", "pia12345");
        logIn("pia6@example.com", "pia12345");
        // The cart row is added after login, so assertLoggedOut proves logout empties the local
        // cart.
        DBHelpers.insert(104, 1, 499, "Classic Crew Neck Tee", 1, "Ganga Retail", "XL", "p104a.png", 1, 111, 38, 1001);
        // While logged in, the overflow Login item leads to MyAccountFragment, so logout is
        // started from that screen.
        open(R.id.menuaction_login, MyAccountFragment.class);

        main.onOptionsItemSelected(menu(R.id.menuaction_logout));
        AppDriver.idle();
        assertLoggedOut();

        logIn("pia6@example.com", "pia12345");
        // The second logout goes through the drawer's Google entry, whose text is the logout
        // string while logged in.
        assertEquals(main.getString(R.string.logout), drawerText(R.id.id_drawer_gmail));
        main.findViewById(R.id.id_drawer_gmail).performClick();
        AppDriver.idle();
        assertLoggedOut();
    }

    /** Job 6: My account shows the profile from the server; Save stores edits that a reload shows; Cancel goes back. */
    @Test
    public void myAccountLoadsSavesAndCancels() throws Exception {
        newUser("raj6@example.com", "raj12345");
        logIn("raj6@example.com", "raj12345");
        View account = open(R.id.menuaction_login, MyAccountFragment.class);
        // The email field is filled from the server when the screen opens.
        assertEquals("raj6@example.com", text(account, R.id.id_my_emailedt));

        type(account, R.id.id_my_fnameedt, "Rajesh");
        type(account, R.id.id_my_lnameedt, "Nair");
        type(account, R.id.id_my_mobedt, "9876543210");
        ((RadioButton) account.findViewById(R.id.id_my_male)).setChecked(true);
        account.findViewById(R.id.id_my_save).performClick();
        waitForToast("Successfully Updated");
        Accounts.User raj = accounts.user("raj6@example.com");
        assertEquals("Rajesh", raj.first);
        assertEquals("9876543210", raj.mobile);
        assertEquals("Male", raj.gender);

        // Cancel returns to home without touching the server.
        account.findViewById(R.id.id_my_cancel).performClick();
        AppDriver.idle();
        assertTrue(current() instanceof HomeFragment);

        // The drawer's profile item reopens My account. A new fragment loads the profile again, so
        // the test waits until the first name arrives.
        main.findViewById(R.id.id_my_profile).performClick();
        AppDriver.idle();
        View reloaded = current().getView();
        AppDriver.idleUntil("the saved profile", () -> text(reloaded, R.id.id_my_fnameedt).equals("Rajesh"));
        assertEquals("Nair", text(reloaded, R.id.id_my_lnameedt));
        assertEquals("9876543210", text(reloaded, R.id.id_my_mobedt));
        assertTrue(((RadioButton) reloaded.findViewById(R.id.id_my_male)).isChecked());
    }

    /** Job 7: a wrong old password is refused; the right one, which the server checks too, changes it, and the new password then logs in. */
    @Test
    public void changePasswordChecksOldAndNewPasswordLogsIn() throws Exception {
        newUser("sara6@example.com", "sara1234");
        logIn("sara6@example.com", "sara1234");
        View account = open(R.id.menuaction_login, MyAccountFragment.class);
        Dialog loading = ShadowDialog.getLatestDialog();   // shared with the old password check
        // Account details load behind this dialog, and the old-password check reuses it. The form
        // is opened only after it closes.
        AppDriver.idleUntil("the account details", () -> !loading.isShowing());
        account.findViewById(R.id.id_my_changepass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's fields are found through its decor view, because they are not in the
        // fragment's view.
        View form = dialog.getWindow().getDecorView();

        // The old password is checked on the server when focus leaves the field. A wrong one sets
        // the field error.
        enterOldPassword(form, "wrong123");
        assertEquals("incorrect password", error(form, R.id.id_my_oldedt));
        type(form, R.id.id_my_newedt, "fresh123");
        type(form, R.id.id_my_newnewledt, "fresh123");
        form.findViewById(R.id.id_my_savepass).performClick();
        // There is no toast to wait for after a refused save, so the test waits a fixed 300 ms,
        // then checks the server kept the old password.
        AppDriver.settle(300);
        assertEquals("sara1234", accounts.user("sara6@example.com").password);

        // The new-password fields still hold fresh123, so only the old password is typed again.
        enterOldPassword(form, "sara1234");
        form.findViewById(R.id.id_my_savepass).performClick();
        waitForToast("Password updated successfully");
        assertEquals("fresh123", accounts.user("sara6@example.com").password);
        // A successful change closes the dialog.
        assertFalse(dialog.isShowing());

        main.onOptionsItemSelected(menu(R.id.menuaction_logout));
        AppDriver.idle();
        // Logging in with the new password proves the server record, not only the screen, changed.
        logIn("sara6@example.com", "fresh123");
        assertEquals("Sara6", menu(R.id.menuaction_login).getTitle().toString());
    }

    // ------------------------------------------------------------------ helpers

    private void assertLoggedOut() {
        assertEquals("Login", menu(R.id.menuaction_login).getTitle().toString());
        assertFalse(menu(R.id.menuaction_myorder).isVisible());
        assertFalse(menu(R.id.menuaction_logout).isVisible());
        assertEquals(main.getString(R.string.login_signup), drawerText(R.id.id_drawer_signin));
        assertEquals(main.getString(R.string.gmail_caps), drawerText(R.id.id_drawer_gmail));
        assertEquals(View.GONE, main.findViewById(R.id.id_my_profile).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_drawer_facebook).getVisibility());
        // Local cart rows must be deleted, so the count is zero.
        assertEquals(0, DBHelpers.getAllRecord());
        assertEquals(View.GONE, main.mTextViewCart.getVisibility());
        // The saved login id lives in the "Login" preferences under key "id.txt" and must be
        // cleared.
        assertEquals("", main.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("id.txt", ""));
        assertEquals("", MainActivity.mUserId);
        assertTrue(current() instanceof HomeFragment);
    }

    /** Types into the old-password field and moves on to the next one, as a user would; waits for the server's check. */
    private void enterOldPassword(View form, String password) {
        EditText old = form.findViewById(R.id.id_my_oldedt);
        old.requestFocus();
        old.setText(password);
        form.findViewById(R.id.id_my_newedt).requestFocus();
        // The latest dialog is the one the check shows; waiting for it to close means the server
        // has answered.
        Dialog check = ShadowDialog.getLatestDialog();
        AppDriver.idleUntil("the old password check", () -> !check.isShowing());
    }

    /** Logs in through the overflow's Login screen and waits until the app holds the user's ids. */
    private void logIn(String email, String password) {
        View login = open(R.id.menuaction_login, LoginFragment.class);
        type(login, R.id.id_email, email);
        type(login, R.id.id_pass, password);
        login.findViewById(R.id.id_login).performClick();
        // Both conditions are needed. The id is set before the fragment switch, and callers use
        // the home screen right away.
        AppDriver.idleUntil("login of " + email, () -> !MainActivity.mUserId.isEmpty() && current() instanceof HomeFragment);
    }

    /** Registers a user straight on the server (test set-up, not the job under test). */
    private static void newUser(String email, String password) throws Exception {
        // Form fields of the register endpoint. The same password goes into both the password and
        // the confirmation field. Only the email is URL-encoded.
        String body = "emailnew=" + URLEncoder.encode(email, "UTF-8") + "&passwordNew=" + password
                + "&con_passwordNew=" + password;
        HttpURLConnection c = (HttpURLConnection) new URL(APIs.registerurl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the set-up, before the UI flow starts.
        assertEquals(200, c.getResponseCode());
        // Opening and closing the response stream completes the exchange.
        c.getInputStream().close();
    }

    /**
     * Selects an overflow item, lets the fragment change commit, and asserts the expected screen
     * type. The failure message names the fragment actually shown. Returns that fragment's view
     * for typing and clicks.
     */
    private View open(int menuId, Class<? extends Fragment> screen) {
        main.onOptionsItemSelected(menu(menuId));
        AppDriver.idle();
        Fragment f = current();
        assertTrue(screen.getSimpleName() + " expected, got " + f, screen.isInstance(f));
        return f.getView();
    }

    private MenuItem menu(int id) {
        // mMenu is the activity's options menu; items are looked up by id, so their order does not
        // matter here.
        return main.mMenu.findItem(id);
    }

    private Fragment current() {
        // Idling first commits pending fragment transactions, so the lookup sees the screen a
        // click just asked for.
        AppDriver.idle();
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private String drawerText(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
