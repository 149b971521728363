/*
 * Robolectric tests that drive the running app through its product detail screen: opening a
 * product, switching size and colour variants, pincode checks, full-screen images with share and
 * download, the similar-products drawer, ratings, notify-me and the Add to cart press feedback.
 * Each test starts a fresh MainActivity through AppDriver, opens a product by a click or through
 * openProduct, then blocks in waitForProduct until that product's page has loaded. Assertions read
 * the view tree, started intents, toasts, saved files and, for notify-me, the data held by
 * AppDriver's server. Waits go through AppDriver.idleUntil polls rather than fixed sleeps, except
 * in checkPin and the notify-me count check.
 */
package com.taldalix.fragment.productdetail;

import static com.taldalix.stubs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.rating.RatingProductFragment;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;
import com.taldalix.stubs.AppDriver;
import com.taldalix.zoomimage.ProdcutViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/** Issue 4: the product detail screen and the jobs that start on it. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * Replaced before every test by startApp, so no test sees another test's activity.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // The user fields are statics and outlive any activity instance, so they are reset to
        // empty here to keep one test's user values out of the next.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        // The cast relies on AppDriver.start returning the launched MainActivity.
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1: a home best seller opens its page: product, ratings, specifications, seller and similar items. */
    @Test
    public void bestSellerOpensDetailFromServer() {
        ((ViewGroup) main.findViewById(R.id.bestsellerrow)).getChildAt(0).performClick();
        // The first best-seller card is expected to be product 101; waitForProduct returns only
        // once the page's SKU ends in "-101".
        View page = waitForProduct(101);

        assertEquals("Classic Crew Neck Tee", text(page, R.id.ProductNameTextView));
        assertEquals("499", text(page, R.id.ProductRoyzezPriceTextView));
        assertEquals("799", text(page, R.id.ProductMRP));
        assertTrue(struck(page.findViewById(R.id.ProductMRP)));
        // The discount is trimmed because only the figure is checked: (799 - 499) / 799 is 37.5%,
        // shown as 38.
        assertEquals("38% off", text(page, R.id.ProductRoyzezOffTextView).trim());
        assertEquals("SKU NO: SKU1001-101", text(page, R.id.SKUAvalableTextView));
        assertEquals("3 Reviews", text(page, R.id.ProductRatingTextView));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.DeatilRatingBar)).getRating(), 0.01f);
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.ProductLayout4)).getChildCount());
        // The main image URL is SplashActivity.imagePath followed by the product's first image
        // name.
        assertEquals(SplashActivity.imagePath + "p101a.png", ((NetworkImageView) page.findViewById(R.id.flipper)).getImageURL());
        // AppDriver.text on a group gives each size chip's text followed by a newline, in layout
        // order.
        assertEquals("S\nM\nL\nXL\n", AppDriver.text(page.findViewById(R.id.ProductSizeLayout6)));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.ProductColorLayout6)).getChildCount());
        // ProductLayout20 holds the cart buttons and ProductLayout21 the notify-me block; an
        // in-stock product shows only the first.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ProductLayout20).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ProductLayout21).getVisibility());

        TableLayout specs = page.findViewById(R.id.productSpecification);
        // Specification rows arrive separately from the page itself, so the table is polled until
        // it has rows before it is read.
        AppDriver.idleUntil("specifications", () -> specs.getChildCount() > 0);
        page.findViewById(R.id.ProductSpecificButton).performClick();
        String table = AppDriver.text(specs);
        assertTrue(table, table.contains("Brand\nUrbanloom\n"));
        assertTrue(table, table.contains("SKU1001-101"));
        page.findViewById(R.id.ProductSoldSellerButton).performClick();
        assertEquals("Sold By : Ganga Retail", text(page, R.id.id_soldby_proname));

        // The similar-products list sits in the activity's drawer, not in the fragment's view, so
        // it is looked up on main.
        ListView similar = main.findViewById(R.id.list_Similer_product);
        AppDriver.idleUntil("similar products", () -> similar.getAdapter() != null && similar.getAdapter().getCount() > 0);
    }

    /** Job 2: sizes out of stock are struck through; a size chip and a colour tile (the first too) load that variant. */
    @Test
    public void sizeAndColourChoicesLoadTheirVariants() {
        View page = openProduct(101);
        ViewGroup sizes = page.findViewById(R.id.ProductSizeLayout6);
        // Chip 1 is M and chip 2 is L, in the S, M, L, XL order checked in the first test.
        assertFalse(struck(sizes.getChildAt(1)));
        assertTrue("L (103) has no stock", struck(sizes.getChildAt(2)));

        sizes.getChildAt(1).performClick();
        // Size M of product 101 is variant 102.
        page = waitForProduct(102);

        page.findViewById(R.id.ProductSelectColorButton).performClick();
        // The colour tiles are checked visible only after the select-colour button is pressed.
        ViewGroup colours = page.findViewById(R.id.ProductColorLayout6);
        assertEquals(View.VISIBLE, colours.getVisibility());
        colours.getChildAt(1).performClick();
        page = waitForProduct(106);

        ((ViewGroup) page.findViewById(R.id.ProductColorLayout6)).getChildAt(0).performClick();
        // The first colour tile is expected to load variant 102, the one the colour switch started
        // from.
        waitForProduct(102);
    }

    /** Job 2 slip: after a size without stock, an in-stock colour shows only the cart buttons, and the reverse. */
    @Test
    public void variantReloadShowsOneOfCartAndNotify() {
        View page = openProduct(101);
        ((ViewGroup) page.findViewById(R.id.ProductSizeLayout6)).getChildAt(2).performClick();
        // Size L is variant 103, which has no stock, so its cart block must be hidden.
        page = waitForProduct(103);
        assertEquals(View.GONE, page.findViewById(R.id.ProductLayout20).getVisibility());
        page.findViewById(R.id.ProductSelectColorButton).performClick();
        ((ViewGroup) page.findViewById(R.id.ProductColorLayout6)).getChildAt(1).performClick();
        page = waitForProduct(107);
        // Coming from the out-of-stock 103, the in-stock 107 must show the cart block and also
        // hide notify-me; both are checked so neither state is left over.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ProductLayout20).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ProductLayout21).getVisibility());
    }

    /** Job 2 slip: a variant's reload replaces the specifications with its own. */
    @Test
    public void variantReloadReplacesSpecifications() {
        View page = openProduct(137);
        View table = page.findViewById(R.id.productSpecification);
        // The 137 SKU must be in the table before switching, or the later absence check would
        // prove nothing.
        AppDriver.idleUntil("the specifications of 137", () -> AppDriver.text(table).contains("SKU1201-137"));
        ((ViewGroup) page.findViewById(R.id.ProductSizeLayout6)).getChildAt(1).performClick();
        waitForProduct(138);
        // The table reference was taken before the reload, so these checks need the variant to
        // refill the same view rather than build a new page.
        AppDriver.idleUntil("the specifications of 138", () -> AppDriver.text(table).contains("SKU1201-138"));
        assertFalse(AppDriver.text(table).contains("SKU1201-137"));
    }

    /** Job 3: the delivery check answers from the server's pincode data and reflects each case. */
    @Test
    public void pincodeCheckShowsServiceability() {
        View page = openProduct(113);
        // checkPin returns the availability text after each check.
        assertEquals("COD and Shipment Available at New Delhi(110001)", checkPin(page, "110001"));
        // After a successful check the pincode field is hidden and the change button shown;
        // checkPin presses change before each later check.
        assertEquals(View.GONE, page.findViewById(R.id.ProductPincodeEditText).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ProductPincodeChangeButton).getVisibility());
        assertEquals("COD is Not Available at Bengaluru(560001) But Shipment is Available", checkPin(page, "560001"));
        assertEquals("COD and Shipment not Available at Leh(194101)", checkPin(page, "194101"));

        // Checking 400001 last leaves it as the remembered pincode, which the next product page is
        // expected to check again on opening.
        assertEquals("COD and Shipment Available at Mumbai(400001)", checkPin(page, "400001"));
        page = openProduct(114);
        assertEquals("saved pincode re-checked on open",
                "COD and Shipment Available at Mumbai(400001)", text(page, R.id.PincodeAvalableTextView));
    }

    /** Job 3, refusals: a short pincode is refused by the screen, an unknown one by the server. */
    @Test
    public void invalidPincodeIsRefused() {
        View page = openProduct(113);
        EditText pin = page.findViewById(R.id.ProductPincodeEditText);
        pin.setText("1100");
        page.findViewById(R.id.ProductPincodeCheckButton).performClick();
        // The four-digit pincode is refused on the screen itself, with an error on the field.
        assertEquals("enter valid pincode", String.valueOf(pin.getError()));

        // A six-digit pincode the server does not know comes back with the server's refusal text.
        assertEquals("Invalid Pin Code 999999", checkPin(page, "999999"));
    }

    /** Job 4: full-screen images swipe with the thumbnail strip; Share and Download take the image being viewed. */
    @Test
    public void fullScreenImagesSwipeShareAndSave() throws Exception {
        View page = openProduct(101);
        page.findViewById(R.id.flipper).performClick();
        // Clicking the main image replaces the detail page with the zoom fragment.
        AppDriver.idleUntil("the zoom screen", () -> current() instanceof ProdcutViewFragment);
        View zoom = current().getView();
        ViewPager pager = zoom.findViewById(R.id.id_pzoompager);
        ViewGroup thumbs = zoom.findViewById(R.id.id_pzoomview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, thumbs.getChildCount());
        // Reference colours are read from the server's own images, so the test holds no colour
        // values of its own.
        int first = serverColour("p101a.png"), second = serverColour("p101b.png");
        // Thumbnails load asynchronously; comparing their centre pixel with pixel (8,8) of the
        // served image only works because each test image is one flat colour.
        AppDriver.idleUntil("thumbnails", () -> colour(thumbs.getChildAt(0)) == first && colour(thumbs.getChildAt(1)) == second);

        pager.setCurrentItem(1, false);
        // With animation off the pager still keeps both pages as children, so the second image may
        // be in either child.
        AppDriver.idleUntil("the full-size image", () -> pager.getChildCount() == 2
                && (colour(pager.getChildAt(0)) == second || colour(pager.getChildAt(1)) == second));
        // The selected thumbnail gets the red border and the other the plain one.
        assertEquals(R.drawable.imagered_border, resource(thumbs.getChildAt(1).getBackground()));
        assertEquals(R.drawable.image_border, resource(thumbs.getChildAt(0).getBackground()));
        thumbs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        thumbs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        zoom.findViewById(R.id.id_productview_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the image as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is compared within a tolerance, while the downloaded file below is
        // compared exactly.
        assertTrue(near(second, decode(shared).getPixel(8, 8)));

        // Download is an item of the activity's options menu, visible while the zoom screen is
        // shown.
        MenuItem download = main.mMenu.findItem(R.id.menuaction_download);
        assertTrue(download.isVisible());
        main.onOptionsItemSelected(download);
        assertEquals("Image dowloaded", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/royzez").listFiles();
        // Exactly one file is expected, so the folder must have been empty before this save.
        assertEquals(1, saved.length);
        assertEquals(second, decode(saved[0]).getPixel(8, 8));

        thumbs.getChildAt(0).performClick();   // a second save, within the same minute, keeps the first
        main.onOptionsItemSelected(download);
        File[] both = new File(Environment.getExternalStorageDirectory(), "DCIM/royzez").listFiles();
        assertEquals(2, both.length);
        // The two saved files differ in colour, so the second save took thumbnail 0's image; the
        // inequality holds whatever order listFiles returns.
        assertTrue(decode(both[0]).getPixel(8, 8) != decode(both[1]).getPixel(8, 8));
    }

    /** Job 5: the drawer lists the category's other products; a tap loads that product. */
    @Test
    public void similarProductsDrawerLoadsTappedProduct() {
        View page = openProduct(101);
        ListView similar = main.findViewById(R.id.list_Similer_product);
        AppDriver.idleUntil("similar products", () -> similar.getAdapter() != null && similar.getAdapter().getCount() > 0);
        // Clicking the swipe image opens the drawer of similar products.
        page.findViewById(R.id.detail_swipeimageview).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.left_drawer);
        // drawFrame comes first in the condition so it runs on every poll; each frame advances the
        // drawer's slide, which would otherwise never finish.
        AppDriver.idleUntil("the drawer", () -> drawFrame() && drawer.isDrawerOpen(left) && similar.getChildCount() > 0);

        ListAdapter rows = similar.getAdapter();
        // The drawer lists ten other products of the category.
        assertEquals(10, rows.getCount());
        View row = similar.getChildAt(0);
        assertEquals("Slim Fit Tee", text(row, R.id.item_name));
        assertEquals("336", text(row, R.id.item_price_dscnt));
        assertEquals("(72%)", text(row, R.id.productItemDiscount));

        // A tap on the row's detail layout, not on the row itself, loads product 119.
        row.findViewById(R.id.drawer_detail_layout).performClick();
        page = waitForProduct(119);
        assertEquals("Slim Fit Tee", text(page, R.id.ProductNameTextView));
        // Closing the drawer is also animated, so frames keep being drawn while polling.
        AppDriver.idleUntil("the drawer to close", () -> drawFrame() && !drawer.isDrawerVisible(left));
    }

    /** Job 6: the ratings screen shows average, count and the review list. */
    @Test
    public void ratingsScreenShowsAverageAndReviews() {
        View page = openProduct(101);
        page.findViewById(R.id.id_detail_ratinglayout).performClick();
        // The screen fills its fields after loading, so the wait also needs the rating text to be
        // non-empty.
        AppDriver.idleUntil("the ratings screen", () -> current() instanceof RatingProductFragment
                && text(current().getView(), R.id.id_ratingfrg_rating).length() > 0);
        View ratings = current().getView();
        assertEquals("Classic Crew Neck Tee", text(ratings, R.id.id_ratingfrg_product_name));
        assertEquals("4.5/5", text(ratings, R.id.id_ratingfrg_rating));
        // The average covers 4 ratings while the list holds 3 reviews, so the two counts come from
        // separate data.
        assertEquals("based on 4 ratings", text(ratings, R.id.id_ratingfrg_basedon));
        assertEquals("3 Reviews", text(ratings, R.id.id_ratingfrg_totalreview));
        ListView list = ratings.findViewById(R.id.id_ratingfrg_listview);
        assertEquals(3, list.getAdapter().getCount());
        // The row is built straight from the adapter, so it can be checked without being laid out
        // on screen.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Soft and true to size", text(first, R.id.id_rating_title));
        assertEquals("(by Asha Verma)", text(first, R.id.id_rating_name));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.id_rating_bar)).getRating(), 0.01f);
    }

    /** Job 6: a product without ratings shows 0.0 as its average. */
    @Test
    public void ratingsScreenWithoutRatingsShowsZero() {
        // The ratings screen is opened directly by map id, without a detail page.
        main.changeFragment(new RatingProductFragment(main, 136));
        AppDriver.idleUntil("the ratings screen", () -> current() instanceof RatingProductFragment
                && text(current().getView(), R.id.id_ratingfrg_rating).length() > 0);
        View ratings = current().getView();
        assertEquals("Checked Flannel Shirt", text(ratings, R.id.id_ratingfrg_product_name));
        // With no ratings the average shows as 0.0 and the count as 0.
        assertEquals("0.0/5", text(ratings, R.id.id_ratingfrg_rating));
        assertEquals("based on 0 ratings", text(ratings, R.id.id_ratingfrg_basedon));
    }

    /** Jobs 1 and 7: no stock shows the notify-me block; an empty or invalid email is refused, a valid one recorded. */
    @Test
    public void notifyMeRecordsEmailForOutOfStockProduct() throws Exception {
        View page = openProduct(112);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ProductLayout21).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ProductLayout20).getVisibility());
        EditText email = page.findViewById(R.id.user_email_id);
        View notify = page.findViewById(R.id.notifyme);
        // The count before any click shows that refused attempts add no notice.
        int before = notices().length();

        notify.performClick();
        assertEquals("Enter your email", String.valueOf(email.getError()));
        email.setText("not-an-email");
        notify.performClick();
        assertEquals("Enter a valid email address", String.valueOf(email.getError()));
        // The pause gives any request sent by a refused attempt time to arrive before the count is
        // compared.
        AppDriver.settle(300);
        assertEquals(before, notices().length());

        // The nanoTime part makes the address unique, so the record read back can only come from
        // this run.
        String address = "notify." + System.nanoTime() + "@example.com";
        email.setText(address);
        notify.performClick();
        AppDriver.idleUntil("the thank-you text", () -> text(page, R.id.notifyme).startsWith("Thank you"));
        assertEquals("Thank you, You will be Notified by Email when it becomes available.", text(page, R.id.notifyme));
        // The newest notice is taken to be the last one in the array.
        JSONObject notice = notices().getJSONObject(notices().length() - 1);
        assertEquals(112, notice.getInt("promapid"));
        assertEquals(address, notice.getString("emailid"));
        assertEquals("SKU1003-112", notice.getString("SKUNO"));
    }

    /** Job 8: pressing Add to cart dims the button and releasing restores it. */
    @Test
    public void addToCartButtonGivesPressFeedback() {
        // Add to cart is pressed on product 113, the in-stock product of the pincode tests.
        View button = openProduct(113).findViewById(R.id.ProductAddCartButton);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // ACTION_DOWN dims the button to 0.8 alpha and ACTION_UP brings it back to 1.
        assertEquals(0.8f, button.getAlpha(), 0.001f);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, button.getAlpha(), 0.001f);
    }

    // ---- helpers ----

    /** Opens a product's page the way a listing card, wishlist row or best seller does. */
    private View openProduct(int mapId) {
        // The map id is passed as a string, as the fragment's constructor takes it.
        main.changeFragment(new ProductDetailFragment(main, String.valueOf(mapId), false));
        return waitForProduct(mapId);
    }

    /**
     * Polls until the fragment in the main frame is a loaded ProductDetailFragment for mapId, then
     * returns its view.
     */
    private View waitForProduct(int mapId) {
        AppDriver.idleUntil("product " + mapId, () -> {
            Fragment f = current();
            // Right after a click the frame may still hold the previous fragment or one whose view
            // is not yet created.
            if (!(f instanceof ProductDetailFragment) || f.getView() == null) return false;
            View v = f.getView();
            // The dash keeps a short id from matching a longer one: id 1 would match "SKU1001-101"
            // by endsWith("1") but not by endsWith("-1"). Needing one of the cart or notify blocks
            // visible waits for the stock state, not just the text.
            return text(v, R.id.SKUAvalableTextView).endsWith("-" + mapId)
                    && (v.findViewById(R.id.ProductLayout20).getVisibility() == View.VISIBLE
                    || v.findViewById(R.id.ProductLayout21).getVisibility() == View.VISIBLE);
        });
        return current().getView();
    }

    private Fragment current() {
        // Whatever fragment currently fills the activity's main frame.
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private String checkPin(View page, String pin) {
        View change = page.findViewById(R.id.ProductPincodeChangeButton);
        // On the first check the field is showing and the change button hidden; after a success it
        // is the reverse, so change is pressed only when visible.
        if (change.getVisibility() == View.VISIBLE) change.performClick();
        ((EditText) page.findViewById(R.id.ProductPincodeEditText)).setText(pin);
        page.findViewById(R.id.ProductPincodeCheckButton).performClick();
        // A fixed pause rather than a poll, so the server's answer must arrive within it.
        AppDriver.settle(100);
        return text(page, R.id.PincodeAvalableTextView);
    }

    /** Draws the window once, as the display would; the drawer's slide advances on each frame. */
    private boolean drawFrame() {
        View root = main.getWindow().getDecorView();
        // Draws into a throwaway bitmap; the method always returns true so it can sit inside an
        // idleUntil condition.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static JSONArray notices() throws Exception {
        JSONArray a = AppDriver.server().data.optJSONArray("notices");
        // A missing "notices" key counts as an empty array, so length is 0 before any notice is
        // recorded.
        return a == null ? new JSONArray() : a;
    }

    private static boolean struck(View v) {
        // Cast to TextView, so this only works on views that are TextViews, such as the size
        // chips.
        return (((TextView) v).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static int resource(Drawable d) {
        // Robolectric's shadow gives the resource id the drawable was created from, compared with
        // the two border drawables.
        return shadowOf(d).getCreatedFromResId();
    }

    /** The centre pixel of an image view's bitmap (0 while it shows no bitmap). */
    private static int colour(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // A placeholder that is not a BitmapDrawable gives 0, which never equals a loaded colour,
        // so polls keep waiting.
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The colour of the picture the server serves under this image name. */
    private static int serverColour(String name) throws Exception {
        try (InputStream in = new URL(SplashActivity.imagePath + name).openStream()) {
            // Opens the served image over its URL and samples pixel (8,8), the same point used for
            // the shared and saved files.
            return BitmapFactory.decodeStream(in).getPixel(8, 8);
        }
    }

    private static Bitmap decode(File f) throws Exception {
        try (InputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Equal colours within JPEG rounding. */
    private static boolean near(int a, int b) {
        // Each of red, green and blue must differ by less than 6: red 200 against 205 passes, 200
        // against 206 fails. Alpha is not compared.
        return Math.abs(Color.red(a) - Color.red(b)) < 6 && Math.abs(Color.green(a) - Color.green(b)) < 6
                && Math.abs(Color.blue(a) - Color.blue(b)) < 6;
    }
}
