/*
 * Robolectric tests drive MainActivity through its product, cart, wishlist, login and listing
 * screens by clicking views, then check the outcome in three places: the screen's text, visibility
 * and toasts; the local cart read through DBHelpers; and the server's cart and wishlist, fetched
 * over plain HTTP from the APIs endpoints. Screen work finishes asynchronously, so every step
 * waits with AppDriver.idleUntil for a visible condition, or with AppDriver.settle where nothing
 * can be waited on. Helpers that navigate return the current fragment's view after the wait, so
 * callers reassign their view after each move. Logged-in tests register a new user on the server
 * and then log in through the login screen, and the returned JSON carries the ids used for the
 * server reads.
 */
package com.taldalix.fragment.cart;

import static com.taldalix.stubs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.checkout.CheckOutSignInFragment;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.fragment.notification.NotificationFragment;
import com.taldalix.fragment.other.LoginFragment;
import com.taldalix.fragment.other.SigninAddress;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.fragment.wishlist.WishListFragment;
import com.taldalix.model.APIs;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 7: cart and wishlist jobs, against the server's per-user carts and wishlists. */
@RunWith(RobolectricTestRunner.class)
public class CartWishlistTest {

    /**
     * Map id of the gift product that the app adds to the local cart once the total reaches the
     * threshold; tests look it up as a key of localCart().
     */
    private static final int GIFT = 901;

    /**
     * Set anew for each test; the helpers read its menu, its cart badge mTextViewCart and its
     * fragment manager.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // These are static, so they outlive any activity instance and are cleared before the
        // activity starts; login() waits for mUserId to become non-empty, which depends on this
        // reset.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1: a size is required, the badge counts, a repeat is refused; the server cart gets the item; no gift below the threshold. */
    @Test
    public void addToCartNeedsSizeCountsAndSyncsServerCart() throws Exception {
        // Logs in first, so the add is synced to this user's server cart.
        JSONObject user = login();
        View page = openProduct(101);
        page.findViewById(R.id.ProductAddCartButton).performClick();
        assertEquals("Please Select Size", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBHelpers.getAllRecord());

        // On product 101 the size S is variant 101 itself, so the wait inside chooseSize passes at
        // once.
        page = chooseSize(page, "S", 101);
        page.findViewById(R.id.ProductAddCartButton).performClick();
        assertEquals("Product Added", ShadowToast.getTextOfLatestToast());
        assertEquals("1", main.mTextViewCart.getText().toString());
        // A second click on the same page is refused, and the record count stays at 1.
        page.findViewById(R.id.ProductAddCartButton).performClick();
        assertEquals("Product is already in cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBHelpers.getAllRecord());

        // The server sync runs in the background, so each poll makes a fresh HTTP read until map
        // 101 appears.
        AppDriver.idleUntil("the server cart", () -> serverCart(user).containsKey(101));
        assertEquals(Integer.valueOf(1), serverCart(user).get(101));
        // An absence cannot be waited for, so the test lets any gift check run first, then asserts
        // the gift never came.
        AppDriver.settle(500);
        assertFalse("499 is below the gift threshold", localCart().containsKey(GIFT));
    }

    /** Job 1, refusal: a size without stock replaces the cart buttons with notify-me, and adding is refused. */
    @Test
    public void outOfStockSizeCannotBeAdded() {
        // Size L of product 101 loads variant 103, which has no stock.
        View page = chooseSize(openProduct(101), "L", 103);
        assertEquals(View.GONE, page.findViewById(R.id.ProductLayout20).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ProductLayout21).getVisibility());
        page.findViewById(R.id.ProductAddCartButton).performClick();
        assertEquals("Product out of stock", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBHelpers.getAllRecord());
    }

    /** Job 1, gift rule: a cart total at the bootstrap amount brings the gift product at price 0, counted and shown in the cart. */
    @Test
    public void giftJoinsCartAtThreshold() {
        // Added without a size.
        addToCart(159, null); // 2499, exactly the threshold
        AppDriver.idleUntil("the gift", () -> localCart().containsKey(GIFT));
        // The gift counts in the badge but adds nothing to the price.
        assertEquals(0, localCart().get(GIFT).getProductPrice());
        assertEquals("2", main.mTextViewCart.getText().toString());

        View cart = openCart();
        assertEquals("Shopping Products (2 items)", text(cart, R.id.CartHedaerTextView));
        assertTrue(AppDriver.text(cart.findViewById(R.id.CartListView)).contains("Free Gift Travel Pouch"));
        // The pay amount equals the product price: the gift costs 0 and shipping is free from 999.
        assertEquals("2499", text(cart, R.id.DeliveryAddressPayAmountTextView));
    }

    /** Job 2: Buy now takes a guest to checkout sign-in and a logged-in user (gift case too) to the address step. */
    @Test
    public void buyNowRoutesGuestToSignInAndUserToAddress() throws Exception {
        // As a guest, Buy now still puts the product in the local cart before routing to sign-in.
        openProduct(113).findViewById(R.id.ProductBuyNowButton).performClick();
        AppDriver.idleUntil("checkout sign-in", () -> current() instanceof CheckOutSignInFragment);
        assertTrue(localCart().containsKey(113));

        JSONObject user = login();
        openProduct(153).findViewById(R.id.ProductBuyNowButton).performClick();
        AppDriver.idleUntil("the address step", () -> current() instanceof SigninAddress);
        assertTrue(localCart().containsKey(153));
        // Product 153 alone reaches the threshold, so the gift joins as well.
        assertTrue(localCart().containsKey(GIFT));
        assertTrue(serverCart(user).containsKey(153));
    }

    /** Job 3: the cart screen's rows and totals (shipping below 999), a reused row's discount, and the empty-cart panel. */
    @Test
    public void cartScreenShowsRowsTotalsAndEmptyPanel() {
        // Opened while the cart is empty.
        View empty = openCart();
        AppDriver.idleUntil("the empty panel", () -> empty.findViewById(R.id.CartEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.CartScrollView).getVisibility());

        addToCart(101, "S");
        View cart = openCart();
        assertEquals("Shopping Products (1 item)", text(cart, R.id.CartHedaerTextView));
        View row = row(cart, 0);
        assertEquals("Classic Crew Neck Tee", text(row, R.id.CartProName));
        assertEquals("S", text(row, R.id.CartProSize));
        assertEquals("499", text(row, R.id.CartProPrice));
        assertEquals("(38% off)", text(row, R.id.CartProDiscount));
        // Spinner position 0 stands for quantity 1, as pickQuantity selects qty - 1.
        assertEquals(0, ((Spinner) row.findViewById(R.id.CartSpinner)).getSelectedItemPosition());
        assertEquals("499", text(cart, R.id.DeliveryAddressSubTotalTextView));
        // 499 is below 999, so the shipping charge is 49 and the pay amount is 499 + 49 = 548.
        assertEquals("49", text(cart, R.id.DeliveryAddressShipChargeTextView));
        assertEquals("548", text(cart, R.id.DeliveryAddressPayAmountTextView));

        addToCart(113, null);   // no discount
        View two = openCart();
        ListView list = two.findViewById(R.id.CartListView);
        // Passing row 0's view as the convert view for position 1 shows whether the adapter clears
        // the "(38% off)" label left from row 0.
        View reused = list.getAdapter().getView(1, row(two, 0), list);   // row 0's view reused for row 1, as a list does
        assertEquals("V-Neck Tee", text(reused, R.id.CartProName));
        assertEquals("", text(reused, R.id.CartProDiscount));
    }

    /** Job 3: when the shipping charge cannot be had, the cart still lists its rows and says so. */
    @Test
    public void cartListsRowsWhenShippingChargeFails() throws Exception {
        // Added while the network is still up, so only the cart's own requests fail.
        addToCart(101, "S");
        AppDriver.withoutNetwork(() -> {
            // The badge is clicked directly rather than through openCart, and the wait is for the
            // error toast.
            main.mMenu.getItem(1).getActionView().findViewById(R.id.MainRelativeAddtoCart).performClick();
            AppDriver.idleUntil("the message", () -> "Something Went Wrong, Please Try Again!".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Read after the network returns; the screen is expected to still be the cart.
        View cart = current().getView();
        assertEquals("Shopping Products (1 item)", text(cart, R.id.CartHedaerTextView));
        assertEquals("Classic Crew Neck Tee", text(row(cart, 0), R.id.CartProName));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.CarttPlaceOrderButton).getVisibility());
    }

    /** Job 3: after login the user's server cart merges into the local cart (free shipping from 999). */
    @Test
    public void serverCartMergesAfterLogin() throws Exception {
        // Registered but not yet logged in, so the server cart can be filled before the app knows
        // this user.
        JSONObject user = newUser();
        // Posts one insert of two units of map 155 to the server cart, as a JSON body.
        http(APIs.cartapiinsert, new JSONObject().put("proinfo", new JSONArray().put(new JSONObject()
                .put("actmode", "insert").put("promapid", 155).put("qty", 2).put("loginId", user.getString("LoginID")))).toString(),
                "application/json");
        // A guest item in the local cart, to be merged with the server one.
        addToCart(101, "S");
        login(user);
        AppDriver.idleUntil("the merged cart", () -> localCart().size() == 2);
        assertEquals("2", main.mTextViewCart.getText().toString());

        View cart = openCart();
        assertEquals("Shopping Products (2 items)", text(cart, R.id.CartHedaerTextView));
        // 2897 is 499 for map 101 plus two units of map 155; at 999 or more shipping is FREE.
        assertEquals("2897", text(cart, R.id.DeliveryAddressSubTotalTextView));
        assertEquals("FREE", text(cart, R.id.DeliveryAddressShipChargeTextView));
        assertEquals("2897", text(cart, R.id.DeliveryAddressPayAmountTextView));
        // After the merge, the guest item is also pushed to the server cart.
        AppDriver.idleUntil("the server cart", () -> serverCart(user).containsKey(101));
    }

    /**
     * Job 4: a quantity within stock is accepted and totals redraw with the new total's shipping; above stock it is
     * refused and reverts, and so does one whose update fails.
     */
    @Test
    public void quantityChangeChecksServerStock() throws Exception {
        addToCart(101, "S"); // stock 5
        addToCart(108, "XL"); // stock 1
        View cart = openCart();
        // Row 1 is map 108 with a stock of 1, so quantity 2 is refused and the spinner returns to
        // position 0.
        pickQuantity(row(cart, 1), 2, "No more quantity available");
        assertEquals(0, ((Spinner) row(cart, 1).findViewById(R.id.CartSpinner)).getSelectedItemPosition());
        assertEquals(1, localCart().get(108).getProductQty());

        // 499 + 499 = 998, one short of free shipping.
        assertEquals("49", text(cart, R.id.DeliveryAddressShipChargeTextView));   // 998

        // Quantity 3 of map 101 within its stock of 5 gives 3 × 499 + 499 = 1996, which reaches
        // 999, so shipping turns FREE.
        pickQuantity(row(cart, 0), 3, "Successfully Updated");
        assertEquals(3, localCart().get(101).getProductQty());
        assertEquals("1996", text(cart, R.id.DeliveryAddressSubTotalTextView));
        assertEquals("FREE", text(cart, R.id.DeliveryAddressShipChargeTextView));
        assertEquals("1996", text(cart, R.id.DeliveryAddressPayAmountTextView));

        // The update fails without a network, so the spinner stays at position 2 (quantity 3) and
        // the stored quantity stays 3.
        AppDriver.withoutNetwork(() -> pickQuantity(row(cart, 0), 2, "Something Went Wrong, Please Try Again!"));
        assertEquals(2, ((Spinner) row(cart, 0).findViewById(R.id.CartSpinner)).getSelectedItemPosition());
        assertEquals(3, localCart().get(101).getProductQty());
    }

    /** Job 4: a quantity change that lifts the total above the threshold adds the gift (it used to crash). */
    @Test
    public void quantityChangeAboveThresholdAddsGift() {
        // One unit at 1749 is below the threshold; two units make 3498, which is above it.
        addToCart(137, "30"); // 1749
        View cart = openCart();
        pickQuantity(row(cart, 0), 2, "Successfully Updated");
        AppDriver.idleUntil("the gift", () -> localCart().containsKey(GIFT));
        // The gift is priced 0, so the subtotal is just 2 × 1749.
        assertEquals("3498", text(cart, R.id.DeliveryAddressSubTotalTextView));
    }

    /** Job 5: removing a row updates rows, totals (shipping for the new total), badge and server cart; the gift goes below the threshold. */
    @Test
    public void removeUpdatesTotalsBadgeServerAndGift() throws Exception {
        // Logged in, so the server cart mirrors every add and remove.
        JSONObject user = login();
        addToCart(101, "S");
        addToCart(153, null);
        AppDriver.idleUntil("the gift", () -> localCart().containsKey(GIFT));
        AppDriver.idleUntil("the server cart", () -> serverCart(user).size() == 2);
        View cart = openCart();
        // Three rows: the two products plus the gift.
        assertEquals(3, ((ListView) cart.findViewById(R.id.CartListView)).getAdapter().getCount());

        // Row 1 holds map 153; removing it drops the total to 499, below the threshold.
        row(cart, 1).findViewById(R.id.CartDeleteImageView).performClick();
        AppDriver.idleUntil("the server cart", () -> !serverCart(user).containsKey(153));
        // Only map 101 remains, because the gift leaves with 153.
        assertEquals(1, localCart().size());
        assertEquals("Shopping Products (1 item)", text(cart, R.id.CartHedaerTextView));
        assertEquals("499", text(cart, R.id.DeliveryAddressSubTotalTextView));
        // The pay amount settles after the subtotal, so it is polled rather than asserted at once.
        AppDriver.idleUntil("the charge for 499", () -> text(cart, R.id.DeliveryAddressPayAmountTextView).equals("548"));
        assertEquals("49", text(cart, R.id.DeliveryAddressShipChargeTextView));
        assertEquals("1", main.mTextViewCart.getText().toString());

        // Removing the last row empties the cart; the badge hides instead of showing 0.
        row(cart, 0).findViewById(R.id.CartDeleteImageView).performClick();
        AppDriver.idleUntil("the empty panel", () -> cart.findViewById(R.id.CartEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.mTextViewCart.getVisibility());
    }

    /** Job 6: the continue-shopping buttons of cart, empty cart, wishlist and notifications lead home. */
    @Test
    public void continueShoppingButtonsGoHome() throws Exception {
        // The cart is empty here, so the empty panel's button is the one on screen.
        openCart().findViewById(R.id.CartContMainShopingButton).performClick();
        waitForHome();

        addToCart(113, null);
        // With an item in the cart, the button sits in the filled cart's layout instead.
        openCart().findViewById(R.id.CartContShopingButton).performClick();
        waitForHome();

        main.mMenu.getItem(2).getActionView().findViewById(R.id.actionbar_notification).performClick();
        AppDriver.idleUntil("notifications", () -> current() instanceof NotificationFragment);
        current().getView().findViewById(R.id.id_notification_cont).performClick();
        waitForHome();

        // The wishlist needs a user; as a guest it would open the login screen.
        login();
        openWishlist().findViewById(R.id.WIshContShopingButton).performClick();
        waitForHome();
    }

    /** Job 7: logged out the wishlist asks for login; logged in it lists the wishes, opens one and removes one. */
    @Test
    public void wishlistScreenListsOpensAndRemoves() throws Exception {
        main.onOptionsItemSelected(main.mMenu.findItem(R.id.menuaction_wishlist));
        AppDriver.idleUntil("the login screen", () -> current() instanceof LoginFragment);

        JSONObject user = login();
        // Both wishes are stored directly on the server before the wishlist screen loads.
        wish(user, 144);
        wish(user, 150);
        View list = openWishlist();
        assertEquals("Wish List (2 items)", text(list, R.id.WishHeadingTextView));
        ViewGroup grid = list.findViewById(R.id.wishListLayout);
        // Rows are inflated after the header, so the test waits for both.
        AppDriver.idleUntil("wishlist rows", () -> grid.getChildCount() == 2);
        assertEquals("Printed Cotton Kurta", text(grid.getChildAt(0), R.id.id_wish_name));
        // Row 1 is map 150.
        assertEquals("4199", text(grid.getChildAt(1), R.id.id_wish__rs));

        // Tapping a row's name opens that product's page.
        grid.getChildAt(0).findViewById(R.id.id_wish_name).performClick();
        waitForProduct(144);
        // The wait that follows expects the wishlist to be current again after this call.
        main.setFragment();

        View again = waitForWishlist();
        ViewGroup rows = again.findViewById(R.id.wishListLayout);
        AppDriver.idleUntil("wishlist rows", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.id_wish__remove).performClick();
        // The header's wording here is "1 items".
        AppDriver.idleUntil("one wish left", () -> text(again, R.id.WishHeadingTextView).equals("Wish List (1 items)"));
        // Only 150 remains, so the first row removed was 144.
        assertEquals("[150]", serverWishes(user).toString());
    }

    /** Job 8: the detail heart adds, refuses a duplicate and removes (a second tap undoes the first); logged out it asks to log in. */
    @Test
    public void detailHeartAddsRemovesAndRefusesDuplicate() throws Exception {
        // As a guest, the heart only shows this toast.
        openProduct(101).findViewById(R.id.DetailWishImegeView).performClick();
        assertEquals("Please Login first... !", ShadowToast.getTextOfLatestToast());

        JSONObject user = login();
        // The same heart view is kept so that the second tap acts on the same page.
        View heart = openProduct(101).findViewById(R.id.DetailWishImegeView);
        heart.performClick();
        AppDriver.idleUntil("added", () -> "Item is added in wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[101]", serverWishes(user).toString());
        heart.performClick();
        AppDriver.idleUntil("removed", () -> "Item deleted from wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", serverWishes(user).toString());

        // The wish is stored on the server before the page opens, so the page does not know it and
        // the add is refused by the server's answer.
        wish(user, 113);
        openProduct(113).findViewById(R.id.DetailWishImegeView).performClick();
        AppDriver.idleUntil("refused", () -> "Item alreday in wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[113]", serverWishes(user).toString());
    }

    /** Job 8: a page opened from the wishlist, switched to another size, adds that size on the heart. */
    @Test
    public void wishedPageHeartAddsAnotherSize() throws Exception {
        JSONObject user = login();
        wish(user, 101);
        // The final true marks the page as opened from the wishlist, unlike openProduct.
        main.changeFragment(new ProductDetailFragment(main, "101", true));   // as a wishlist row opens it
        // Size M of product 101 loads variant 102.
        View page = chooseSize(waitForProduct(101), "M", 102);
        page.findViewById(R.id.DetailWishImegeView).performClick();
        AppDriver.idleUntil("added", () -> "Item is added in wishlist".equals(ShadowToast.getTextOfLatestToast()));
        // Both the wished size and the newly chosen one are now on the server, in that order.
        assertEquals("[101,102]", serverWishes(user).toString());
    }

    /** Job 8: a listing card's heart adds and then removes; logged out it leads to login. */
    @Test
    public void listingHeartAddsThenRemoves() throws Exception {
        View card = firstListingCard();
        // As a guest, the listing heart leads to the login screen instead of a toast.
        card.findViewById(R.id.wishlist).performClick();
        AppDriver.idleUntil("the login screen", () -> current() instanceof LoginFragment);

        JSONObject user = login();
        // Login leaves the listing, so the card is looked up again.
        card = firstListingCard();
        card.findViewById(R.id.wishlist).performClick();
        AppDriver.idleUntil("added", () -> "Item is added in wishlist".equals(ShadowToast.getTextOfLatestToast()));
        // The first card of that listing is map 101.
        assertEquals("[101]", serverWishes(user).toString());
        card.findViewById(R.id.wishlist).performClick();
        AppDriver.idleUntil("removed", () -> "Item deleted from wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", serverWishes(user).toString());
    }

    // ---- driving the app ----

    /** Opens a product's page the way a listing card or best seller does. */
    private View openProduct(int mapId) {
        // The false flag marks a page not opened from the wishlist.
        main.changeFragment(new ProductDetailFragment(main, String.valueOf(mapId), false));
        return waitForProduct(mapId);
    }

    private View waitForProduct(int mapId) {
        // The SKU label ends with "-" and the variant's map id, which tells a freshly loaded page
        // from the previous one and, after a size switch, from the old variant.
        AppDriver.idleUntil("product " + mapId, () -> {
            Fragment f = current();
            return f instanceof ProductDetailFragment && f.getView() != null
                    && text(f.getView(), R.id.SKUAvalableTextView).endsWith("-" + mapId);
        });
        // Lets the rest of the page's loading finish after the SKU shows.
        AppDriver.settle(100);
        // May be a different view from the caller's, so callers reassign theirs.
        return current().getView();
    }

    /**
     * Each child of the size row must be a TextView; every child whose text matches the size is
     * clicked, and with no match nothing is clicked.
     */
    private View chooseSize(View page, String size, int variant) {
        ViewGroup sizes = page.findViewById(R.id.ProductSizeLayout6);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if (((TextView) sizes.getChildAt(i)).getText().toString().equals(size)) sizes.getChildAt(i).performClick();
        }
        // When the variant equals the page already open, this wait passes at once and does not
        // prove the click took effect.
        return waitForProduct(variant);
    }

    /**
     * A null size skips the size row, for products added without one.
     */
    private void addToCart(int mapId, String size) {
        View page = openProduct(mapId);
        if (size != null) page = chooseSize(page, size, mapId);
        page.findViewById(R.id.ProductAddCartButton).performClick();
        // Asserts a fresh add, so it cannot be used to repeat an item already in the cart.
        assertEquals("Product Added", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(300);
    }

    private View openCart() {
        main.mMenu.getItem(1).getActionView().findViewById(R.id.MainRelativeAddtoCart).performClick();
        // The cart counts as loaded once its price block is visible.
        AppDriver.idleUntil("the cart", () -> current() instanceof AddToCartFrgament && current().getView() != null
                && current().getView().findViewById(R.id.PriceLayout).getVisibility() == View.VISIBLE);
        AppDriver.settle(200);
        return current().getView();
    }

    /**
     * Waits until at least i + 1 rows are laid out; the index counts the list's laid-out child
     * views.
     */
    private View row(View cart, int i) {
        ListView list = cart.findViewById(R.id.CartListView);
        AppDriver.idleUntil("cart row " + i, () -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** Picks a quantity from a cart row's spinner and waits for the answer the screen shows. */
    private void pickQuantity(View row, int qty, String answer) {
        // Clears earlier toasts so that an identical toast from a previous pick cannot satisfy
        // this wait.
        ShadowToast.reset();
        ((Spinner) row.findViewById(R.id.CartSpinner)).setSelection(qty - 1);
        AppDriver.idleUntil(answer, () -> ShadowToast.showedToast(answer));
        AppDriver.settle(300);
    }

    /**
     * Opened through the options menu; as a guest this leads to login, so callers log in first.
     */
    private View openWishlist() {
        main.onOptionsItemSelected(main.mMenu.findItem(R.id.menuaction_wishlist));
        return waitForWishlist();
    }

    private View waitForWishlist() {
        // The heading gains its "Wish List (" count once the list has loaded.
        AppDriver.idleUntil("the wishlist", () -> current() instanceof WishListFragment && current().getView() != null
                && text(current().getView(), R.id.WishHeadingTextView).startsWith("Wish List ("));
        return current().getView();
    }

    /**
     * Opens the first home category unless a listing is already current, then waits until the
     * recycler has at least one card.
     */
    private View firstListingCard() {
        if (!(current() instanceof ListingRecyclerFragment)) {
            main.findViewById(R.id.id_home_cat1).performClick();
        }
        AppDriver.idleUntil("the listing", () -> current() instanceof ListingRecyclerFragment && current().getView() != null
                && ((RecyclerView) current().getView().findViewById(R.id.listview1)).getChildCount() > 0);
        return ((RecyclerView) current().getView().findViewById(R.id.listview1)).getChildAt(0);
    }

    private void waitForHome() {
        AppDriver.idleUntil("home", () -> current() instanceof HomeFragment && current().getView() != null);
    }

    /**
     * The fragment in the main frame, or null before one is set; the instanceof checks in the
     * waits treat null as not yet.
     */
    private Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** Registers a fresh user with the shop and logs in through the login screen. */
    private JSONObject login() throws Exception {
        JSONObject user = newUser();
        login(user);
        return user;
    }

    private void login(JSONObject user) throws Exception {
        // Opened through the options menu, then the fields are filled once the screen's view
        // exists.
        main.onOptionsItemSelected(main.mMenu.findItem(R.id.menuaction_login));
        AppDriver.idleUntil("the login screen", () -> current() instanceof LoginFragment && current().getView() != null);
        View v = current().getView();
        ((EditText) v.findViewById(R.id.id_email)).setText(user.getString("email"));
        ((EditText) v.findViewById(R.id.id_pass)).setText("secret12");
        v.findViewById(R.id.id_login).performClick();
        // Waits until the app holds a user id and has moved off the login screen.
        AppDriver.idleUntil("login", () -> MainActivity.mUserId.length() > 0 && !(current() instanceof LoginFragment));
        // Leaves time for work that follows login, such as merging the server cart into the local
        // one.
        AppDriver.settle(500);
    }

    private static JSONObject newUser() throws Exception {
        // nanoTime makes a distinct address on each call, so no two tests or runs share an account
        // on the server.
        String email = "cart." + System.nanoTime() + "@example.com";
        // Registers the account with a form-encoded POST; the JSON reply supplies the LoginID and
        // UserRegId that the server reads use later.
        JSONObject ids = new JSONObject(http(APIs.registerurl,
                "emailnew=" + email + "&passwordNew=secret12&con_passwordNew=secret12", "application/x-www-form-urlencoded"));
        // put returns the same object, now also carrying the email for the login form.
        return ids.put("email", email);
    }

    // ---- the server's state, read the way the app reads it ----

    private static Map<Integer, Product> localCart() {
        // Keyed by map id in the order the database returns them; a repeated map id keeps only its
        // last product.
        Map<Integer, Product> m = new LinkedHashMap<>();
        for (Product p : DBHelpers.getdata()) m.put(p.getProductMapId(), p);
        return m;
    }

    /** Map id -> quantity of the user's server cart. */
    private static Map<Integer, Integer> serverCart(JSONObject user) {
        // Declares no checked exception, which lets the polling conditions call it; any I/O or
        // JSON failure becomes an AssertionError.
        try {
            JSONArray a = new JSONArray(http(APIs.cartapiget, "actmode=select&loginId=" + user.getString("LoginID"),
                    "application/x-www-form-urlencoded"));
            Map<Integer, Integer> m = new LinkedHashMap<>();
            // Each entry of the reply maps its promapid to its qty.
            for (int i = 0; i < a.length(); i++) m.put(a.getJSONObject(i).getInt("promapid"), a.getJSONObject(i).getInt("qty"));
            return m;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONArray serverWishes(JSONObject user) throws Exception {
        // A GET on the wishlist address followed by the user's UserRegId.
        JSONArray a = new JSONArray(http(APIs.wishlisturl + user.getString("UserRegId"), null, null));
        JSONArray ids = new JSONArray();
        // Keeps the server's order, since tests compare strings such as "[101,102]".
        for (int i = 0; i < a.length(); i++) ids.put(a.getJSONObject(i).getInt("prodtmappid"));
        return ids;
    }

    /** Adds a wish on the server, as an earlier session would have. */
    private static void wish(JSONObject user, int mapId) throws Exception {
        // A GET whose path carries the user's UserRegId and the product's map id.
        http(APIs.wishlistaddurl + user.getString("UserRegId") + "/proid/" + mapId + "/format/json/", null, null);
    }

    /**
     * Sends a POST with the given Content-Type when a body is present, and a plain GET otherwise;
     * an error status makes getInputStream throw, and the reply is read as UTF-8.
     */
    private static String http(String url, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
