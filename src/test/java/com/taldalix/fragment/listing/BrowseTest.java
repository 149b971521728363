/*
 * Drives the shop app in Robolectric through browsing: the home banners, tiles, category rows and
 * bestsellers, the three-level drawer, category listings with paging, sort, list and grid layouts
 * and pull-to-refresh, and the filter screen. Most checks go through listing(), which runs the
 * action that opens a listing, scrolls until the "No more products!" toast appears and returns the
 * names in MainActivity.mListProduct. Server behaviour is changed per test by swapping entries in
 * the test server's private route map, read by reflection, to fail or delay answers, and finally
 * blocks always put the original route back. Taps find views by their shown text and climb to the
 * nearest clickable ancestor, while drags send touch event sequences.
 */
package com.taldalix.fragment.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.adapter.RecycleGridAdapter;
import com.taldalix.fragment.listing.adapter.RecyclerSingleAdapter;
import com.taldalix.fragment.other.FilterFragment;
import com.taldalix.fragment.other.OfferFragment;
import com.taldalix.fragment.productdetail.ProductDetailFragment;
import com.taldalix.model.Product;
import com.taldalix.model.RangeSeekBar;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.AppDriver;
import com.taldalix.stubs.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/** Issue 3: home tiles, banners, rows and bestsellers; the drawer; category listings; filters. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The two products of the Casual Shirts category, which two tests compare a listing against.
     */
    private static final List<String> CASUAL_SHIRTS = Arrays.asList("Oxford Casual Shirt", "Checked Flannel Shirt");

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The session lives in static fields of MainActivity, so each test starts signed out
        // before the app is started.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1: home shows the server's banners, six tiles, category rows and bestsellers; each leads on. */
    @Test
    public void homeBannersTilesRowsAndBestsellersLeadToTheirScreens() throws Exception {
        Gallery banners = main.findViewById(R.id.id_home_fliperban);
        // Three banners each get their own indicator dot, so both counts are 3.
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.id_home_dotlayout)).getChildCount());
        assertTrue(((NetworkImageView) main.findViewById(R.id.id_home_cat6)).getImageURL().endsWith("/tile_sports.png"));
        ViewGroup rows = main.findViewById(R.id.id_home_category);
        assertEquals(6, rows.getChildCount());
        String sellers = AppDriver.text(main.findViewById(R.id.bestsellerrow));
        // A bestseller card reads name, MRP, price and discount percentage, one per line.
        assertTrue(sellers, sellers.startsWith("Classic Crew Neck Tee\n799\n499\n(38%)\n"));

        assertEquals(Arrays.asList("Printed Cotton Kurta", "Straight Rayon Kurta", "Wrap Midi Dress",
                "Ruffle Sleeve Top", "Vegan Leather Tote", "Analog Steel Watch"),
                listing(() -> main.findViewById(R.id.id_home_cat2).performClick()));

        home();
        Gallery gallery = main.findViewById(R.id.id_home_fliperban);
        // The banner at position 0 opens a listing whose first product is checked.
        assertEquals("Classic Crew Neck Tee", listing(() -> gallery.performItemClick(gallery.getSelectedView(), 0, 0)).get(0));

        home();
        ViewGroup menRow = ((ViewGroup) main.findViewById(R.id.id_home_category)).getChildAt(0).findViewById(R.id.id_cat_lout);
        View footwear = menRow.getChildAt(1);
        // The row's second image is clicked only after it is laid out with a nonzero size on
        // screen.
        AppDriver.idleUntil("the row's second image on screen", () -> footwear.getWidth() > 0 && footwear.getHeight() > 0);
        assertEquals(Arrays.asList("Runner Knit Sneakers", "Leather Derby Shoes"), listing(footwear::performClick));

        home();
        Gallery swiped = main.findViewById(R.id.id_home_fliperban);
        // Selecting position 2 and idling lets the gallery show that banner before its item click
        // is sent.
        swiped.setSelection(2);
        AppDriver.idle();
        swiped.performItemClick(swiped.getSelectedView(), 2, 2);
        // Banner 2 opens the offer screen instead of a listing.
        assertTrue(current() instanceof OfferFragment);

        home();
        tap(main.findViewById(R.id.bestsellerrow), "Everyday Pique Polo");
        assertTrue(current() instanceof ProductDetailFragment);
        // The product page fills in after its request, so the test waits until its text holds the
        // product name.
        AppDriver.idleUntil("the product's page", () -> AppDriver.text(current().getView()).contains("Everyday Pique Polo"));
    }

    /** Job 2: the drawer shows the splash's categories with icons; levels expand; a third-level item opens its listing. */
    @Test
    public void drawerExpandsThreeLevelsAndAnItemOpensItsListing() throws Exception {
        main.findViewById(R.id.id_main_homedrawer).performClick();
        // The drawer's slide runs only while frames are drawn, so drawFrames() is needed before
        // checking that it is open.
        drawFrames();
        View drawer = main.findViewById(R.id.left_drawer);
        assertTrue(main.mDrawerLayout.isDrawerOpen(drawer));
        ViewGroup parents = main.findViewById(R.id.linear_listview);
        assertEquals("Men\nWomen\nKids\nElectronics\nHome Decor\nSports\nOFFER ZONE\nEnd of Year Sale\n", AppDriver.text(parents));
        // Child 1 is Women's row, whose icon url must come from the splash data.
        assertTrue(((NetworkImageView) parents.getChildAt(1).findViewById(R.id.iconnn)).getImageURL().endsWith("/thumbimg/icon_women.png"));

        tap(parents, "Men");
        // Tapping a parent inserts its children below it and ahead of the next parent.
        assertTrue(AppDriver.text(parents).startsWith("Men\nMen Clothing\nMen Footwear\nWomen\n"));
        tap(parents, "Men Clothing");
        assertTrue(AppDriver.text(parents).startsWith("Men\nMen Clothing\nT-Shirts\nCasual Shirts\nJeans\nMen Footwear\n"));
        assertEquals(CASUAL_SHIRTS, listing(() -> tap(parents, "Casual Shirts")));
        // Opening the listing closes the drawer, which again needs drawn frames to finish sliding.
        drawFrames();
        assertFalse(main.mDrawerLayout.isDrawerOpen(drawer));
    }

    /** Job 3: product cards, more pages on scroll until "No more products!", the header hiding and showing. */
    @Test
    public void listingShowsCardsAndPagesToTheEnd() throws Exception {
        openTShirts();
        // The first page holds at least 12 products, so the listing is known to have loaded before
        // the header is measured.
        AppDriver.idleUntil("the first page", () -> current() instanceof ListingRecyclerFragment
                && main.mListProduct.size() >= 12);
        AppDriver.settle(300);
        View header = current().getView().findViewById(R.id.id_listing_header);
        RecyclerView list = current().getView().findViewById(R.id.listview1);
        assertEquals(0f, header.getTranslationY(), 0.5);
        scroll(list, 300, 2);
        // Scrolling down 600 px hides the header by moving it up by the action bar's height.
        assertEquals(-main.getActionBar().getHeight(), header.getTranslationY(), 0.5);
        scroll(list, -150, 4);
        assertEquals(0f, header.getTranslationY(), 0.5);

        List<String> all = listing(() -> { });
        // 25 names with 25 distinct ones show every page was added once and none twice.
        assertEquals(25, all.size());
        assertEquals(25, new HashSet<>(all).size());
        // 25 products: the last grid row, bound to a recycled holder, has no right-hand product.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.column2).getVisibility());
        // Scrolling far up returns to the top, so child 0 and child 1 are the first two rows.
        scroll(list, -10000, 5);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Only a product with a discount shows the MRP label, the struck-through MRP and the
        // percentage.
        assertEquals("Classic Crew Neck Tee\nMRP: \n799\n499\n(38%)\n", AppDriver.text(first.findViewById(R.id.column1)));
        TextView mrp = first.findViewById(R.id.item_prc);
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.ListingRatingBar)).getRating(), 0.01);
        assertEquals(View.VISIBLE, first.findViewById(R.id.wishlist).getVisibility());
        // The second row's product has no discount, so it shows only name and price, and it is out
        // of stock.
        assertEquals("Graphic Print Tee\n699\n", AppDriver.text(second.findViewById(R.id.column1)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.id_out_of_stock).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.id_out_of_stock).getVisibility());
    }

    /** Job 3: sort reloads in the chosen order; list/grid buttons swap the card layout; a pull redraws. */
    @Test
    public void sortReloadsInOrderAndListGridAndPullRedraw() throws Exception {
        listing(this::openTShirts);
        current().getView().findViewById(R.id.SortApplyButton).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing());
        // Choosing Price High to Low closes the dialog and reloads the listing, which listing()
        // pages to its end.
        listing(() -> ((CompoundButton) sort.findViewById(R.id.id_sort_highlow)).performClick());
        assertFalse(sort.isShowing());
        List<Integer> prices = new ArrayList<>();
        for (Product p : main.mListProduct) prices.add(p.getProductPrice());
        assertEquals(25, prices.size());
        // Each price must be at least the next one, so the order is non-increasing; the message
        // prints all prices on failure.
        for (int i = 1; i < prices.size(); i++) assertTrue(prices.toString(), prices.get(i - 1) >= prices.get(i));
        assertEquals("Price High to Low", ((TextView) current().getView().findViewById(R.id.id_listing_sortbyname)).getText().toString());

        View view = current().getView();
        RecyclerView list = view.findViewById(R.id.listview1);
        assertTrue(list.getAdapter() instanceof RecycleGridAdapter);
        // The grid puts two products in a row, so 25 products make 13 rows (12 full and one half).
        assertEquals(13, list.getAdapter().getItemCount());
        view.findViewById(R.id.button_listing).performClick();
        AppDriver.settle(200);
        assertTrue(list.getAdapter() instanceof RecyclerSingleAdapter);
        // The list layout shows one product per row, so its count equals the 25 products.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_griding).getVisibility());
        assertTrue(AppDriver.text(list.getChildAt(0)).startsWith("Oversized Tee\n"));
        // Scrolling down eight times makes the list reuse row views, which the loop below checks.
        scroll(list, 300, 8);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A recycled row shows the discount of its own product, and none for a product without one.
            Product p = main.mListProduct.get(list.getChildAdapterPosition(list.getChildAt(i)));
            assertEquals(p.getProductDiscount() > 0 ? "(" + p.getProductDiscount() + "%)" : "",
                    AppDriver.text(list.getChildAt(i), R.id.productItemDiscount));
        }
        scroll(list, -10000, 3);

        SwipeRefreshLayout swipe = view.findViewById(R.id.listing_swipe_refresh);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Pulling down 600 px from near the top edge starts the refresh spinner.
        drag(swipe, swipe.getWidth() / 2f, 5, 600);
        assertTrue(swipe.isRefreshing());
        // The spinner's settle animation (which calls the listener) needs real frames; run its end here.
        SwipeRefreshLayout.OnRefreshListener pulled = field(swipe, "mListener");
        pulled.onRefresh();
        AppDriver.idleUntil("the refresh to end", () -> !swipe.isRefreshing());
        assertTrue(list.getAdapter() instanceof RecyclerSingleAdapter);
        // A refresh redraws with the same adapter instance, keeping the list layout and its 25
        // products.
        assertSame(before, list.getAdapter());
        assertEquals(25, list.getAdapter().getItemCount());

        view.findViewById(R.id.button_griding).performClick();
        AppDriver.settle(200);
        assertTrue(list.getAdapter() instanceof RecycleGridAdapter);
    }

    /** Job 4: the server's facets for the category; a ticked brand filters the listing; Clear resets it. */
    @Test
    public void filterByBrandAndClear() throws Exception {
        listing(this::openTShirts);
        View filter = openFilter();
        assertTrue(AppDriver.text(filter.findViewById(R.id.id_left_filter)).startsWith("Brand\nColor\nSize\nDiscount\nPrice\n"));
        ViewGroup right = filter.findViewById(R.id.id_right_filter);
        // Brand is the group shown first, so the right pane lists the brand values.
        assertEquals("Urbanloom\nCottonfield\nTrailwise\nNorthpeak\n", AppDriver.text(right));
        tap(filter, "Size");
        assertEquals("S\nM\nL\nXL\n", AppDriver.text(right));
        tap(filter, "Brand");
        tick(right, "Urbanloom");
        tick(right, "Cottonfield");
        // Ticking Urbanloom a second time unticks it, leaving only Cottonfield, whose id is what
        // mBrandId holds.
        tick(right, "Urbanloom");
        assertEquals("3", main.mBrandId);
        View apply = filter.findViewById(R.id.FilterApplyButton);
        assertEquals(Arrays.asList("Everyday Pique Polo", "Striped Tee", "Slim Fit Tee", "Scoop Neck Tee",
                "Colour Block Tee", "Marl Tee"), listing(apply::performClick));

        filter = openFilter();
        // Reopening the filter shows the Cottonfield tick still set.
        assertTrue(checkBox(filter.findViewById(R.id.id_right_filter), "Cottonfield").isChecked());
        // Clear drops the brand, so the listing returns to all 25 products.
        assertEquals(25, listing(filter.findViewById(R.id.FilterClearButton)::performClick).size());

        // Back from the listing goes to home.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // it used to crash
        AppDriver.idleUntil("home", () -> current() instanceof HomeFragment);
    }

    /** Job 4 mend: a moved price range filters the listing and is shown again when the filter reopens. */
    @Test
    public void filterPriceRangeFiltersTheListing() throws Exception {
        listing(this::openTShirts);
        View filter = openFilter();
        tap(filter, "Price");
        RangeSeekBar<?> bar = rangeBar(filter);
        // The bar starts at the category's price range, 300 to 1200.
        assertEquals(300, bar.getSelectedMinValue());
        assertEquals(1200, bar.getSelectedMaxValue());
        // Pressing at the right edge and moving left by two thirds of the width pulls the upper
        // thumb down, to a value between 500 and 700.
        drag(bar, bar.getWidth() - 1, bar.getHeight() / 2f, -bar.getWidth() * 2 / 3f);
        int max = bar.getSelectedMaxValue().intValue();
        assertTrue(String.valueOf(max), max > 500 && max < 700);
        List<String> names = listing(filter.findViewById(R.id.FilterApplyButton)::performClick);
        assertTrue(names.contains("Slim Fit Tee"));
        assertFalse(names.contains("Everyday Pique Polo"));
        // Every listed product must cost at most the chosen upper bound.
        for (Product p : main.mListProduct) assertTrue(p.getProductName(), p.getProductPrice() <= max);

        filter = openFilter();
        tap(filter, "Price");
        // The reopened filter shows the upper bound chosen before.
        assertEquals(max, rangeBar(filter).getSelectedMaxValue());
    }

    /** Job 4: a feature value filters the listing also where a fixed group (here Size) is missing. */
    @Test
    public void filterByFeatureWithoutSizes() throws Exception {
        // The category behind tile 4 has five products and no Size group, while its feature groups
        // follow the fixed ones.
        assertEquals(5, listing(() -> main.findViewById(R.id.id_home_cat4).performClick()).size());
        View filter = openFilter();
        String groups = AppDriver.text(filter.findViewById(R.id.id_left_filter));
        assertEquals("Brand\nColor\nDiscount\nPrice\nWarranty\nBattery\nStorage\n", groups);
        tap(filter, "Warranty");
        tick(filter.findViewById(R.id.id_right_filter), "1 Year");
        tick(filter.findViewById(R.id.id_right_filter), "6 Months");
        // Ticking 1 Year again unticks it, leaving 6 Months as the only feature value.
        tick(filter.findViewById(R.id.id_right_filter), "1 Year");
        assertEquals("6 Months", main.mFeature);
        assertEquals(Arrays.asList("Slim Power Bank 10000 mAh"), listing(filter.findViewById(R.id.FilterApplyButton)::performClick));
    }

    /** Job 4 rule: filters that no product matches leave an empty listing and "No more products!". */
    @Test
    public void filterMatchingNothingShowsNoMoreProducts() throws Exception {
        assertEquals(CASUAL_SHIRTS, listing(() -> openFromDrawer("Men", "Men Clothing", "Casual Shirts")));
        View filter = openFilter();
        tick(filter.findViewById(R.id.id_right_filter), "Northpeak");
        tap(filter, "Discount");
        // Northpeak together with 50% and above matches no product in this category.
        tick(filter.findViewById(R.id.id_right_filter), "50% and above");
        assertEquals(new ArrayList<String>(), listing(filter.findViewById(R.id.FilterApplyButton)::performClick));
        RecyclerView list = current().getView().findViewById(R.id.listview1);
        assertEquals(0, list.getChildCount());
        // With no products, the paging progress bar must be hidden and the list holds no rows.
        assertEquals(View.GONE, current().getView().findViewById(R.id.id_listing_progress).getVisibility());
    }

    /** Job 3 mends: paging goes on after a pull redraw and after a page that failed; a failed category answer still lists. */
    @Test
    public void listingPagesOnAfterARedrawAFailedPageAndAFailedCategoryAnswer() throws Exception {
        openTShirts();
        AppDriver.idleUntil("the first page", () -> current() instanceof ListingRecyclerFragment
                && main.mListProduct.size() >= 12);
        SwipeRefreshLayout swipe = current().getView().findViewById(R.id.listing_swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener pulled = field(swipe, "mListener");
        pulled.onRefresh();
        AppDriver.idleUntil("the refresh to end", () -> !swipe.isRefreshing());
        // After a pull redraw, paging still reaches all 25 products without duplicates.
        assertEquals(25, new HashSet<>(listing(() -> { })).size());

        AtomicInteger failed = new AtomicInteger();
        // Every page request except the first, whose pid is "0", fails and is counted.
        ShopServer.Route page = failing("productdetails/productlisting2", r -> !"0".equals(r.field("pid")), failed);
        try {
            home();
            main.findViewById(R.id.id_home_cat1).performClick();
            AppDriver.idleUntil("a listing", () -> current() instanceof ListingRecyclerFragment);
            RecyclerView list = current().getView().findViewById(R.id.listview1);
            // Scrolling keeps asking for the next page until at least one request has failed.
            AppDriver.idleUntil("a failed page", () -> {
                list.scrollBy(0, 2000);
                return failed.get() > 0;
            });
            AppDriver.settle(500);
            int asked = failed.get();
            AppDriver.settle(1500);
            // No request arrives in 1.5 s without a scroll, so a failed page is not retried on its
            // own.
            assertEquals(asked, failed.get());   // asked again on a scroll, not over and over by itself
        } finally {
            routes().put("productdetails/productlisting2", page);
        }
        List<String> men = listing(() -> { });
        assertTrue(men.size() > 24);
        assertEquals(men.size(), new HashSet<>(men).size());
        // A null entry marks the loading row, so none may remain once paging ends.
        assertFalse(men.contains(null));

        // Every category-children request fails, yet the listing must match the one loaded while
        // that answer worked.
        ShopServer.Route children = failing("prolistpi/allchild", r -> true, new AtomicInteger());
        try {
            home();
            assertEquals(men, listing(() -> main.findViewById(R.id.id_home_cat1).performClick()));
        } finally {
            routes().put("prolistpi/allchild", children);
        }
    }

    /** Job 2 mend: while the next page is on its way, the grid's last row is the loading row. */
    @Test
    public void gridShowsTheLoadingRowWhileAPageLoads() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        ShopServer.Route page = routes().get("productdetails/productlisting2");
        routes().put("productdetails/productlisting2", r -> {
            // Later pages wait up to 5 s for the latch, so the loading row stays in the list while
            // the test looks at it.
            if (!"0".equals(r.field("pid"))) answer.await(5, TimeUnit.SECONDS);
            return page.handle(r);
        });
        try {
            openTShirts();
            // A null in mListProduct is the marker for a page being loaded.
            AppDriver.idleUntil("the next page asked", () -> main.mListProduct.contains(null));
            RecyclerView list = current().getView().findViewById(R.id.listview1);
            RecyclerView.Adapter<?> grid = list.getAdapter();
            // A holder is built for the last item's view type, so the check does not depend on
            // which rows are laid out.
            View last = grid.createViewHolder(list, grid.getItemViewType(grid.getItemCount() - 1)).itemView;
            assertNotNull(last.findViewById(R.id.progressBar1));
        } finally {
            // The latch is released before the route is restored, so a waiting server thread
            // answers instead of running out its 5 s.
            answer.countDown();
            routes().put("productdetails/productlisting2", page);
        }
    }

    /** Job 3 mend: a sort dialog closed without a choice leaves the listing's categories as they were. */
    @Test
    public void dismissedSortKeepsTheCategories() throws Exception {
        listing(() -> main.findViewById(R.id.id_home_cat2).performClick());
        String categories = main.mCatId;
        // Categories opened from tile 2 start with id 2 followed by its children.
        assertTrue(categories, categories.startsWith("2,"));
        current().getView().findViewById(R.id.SortApplyButton).performClick();
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle();
        assertEquals(categories, main.mCatId);

        // A sort dialog dismissed before the category answer came still lets that answer load the list.
        CountDownLatch answer = new CountDownLatch(1);
        ShopServer.Route children = routes().get("prolistpi/allchild");
        // The category answer is held back until the sort dialog has been opened and cancelled.
        routes().put("prolistpi/allchild", r -> {
            answer.await(5, TimeUnit.SECONDS);
            return children.handle(r);
        });
        try {
            home();
            main.findViewById(R.id.id_home_cat2).performClick();
            AppDriver.idleUntil("a listing", () -> current() instanceof ListingRecyclerFragment);
            current().getView().findViewById(R.id.SortApplyButton).performClick();
            ShadowDialog.getLatestDialog().cancel();
        } finally {
            answer.countDown();
            routes().put("prolistpi/allchild", children);
        }
        // Once released, that answer must still fill the listing.
        AppDriver.idleUntil("the listing", () -> !main.mListProduct.isEmpty());
    }

    /** Job 4 mend: a filter whose data failed to come asks again when it is opened again, instead of showing another category's. */
    @Test
    public void filterWithoutDataAsksAgainWhenReopened() throws Exception {
        main.findViewById(R.id.id_home_cat1).performClick();
        AppDriver.idleUntil("a listing", () -> current() instanceof ListingRecyclerFragment);
        // Opening the filter here loads filter data for another category, which the later filter
        // must not show.
        openFilter();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CASUAL_SHIRTS, listing(() -> openFromDrawer("Men", "Men Clothing", "Casual Shirts")));
        ShopServer.Route filters = failing("prolistpi/filterdata", r -> true, new AtomicInteger());
        try {
            // Both attempts get no filter data, so each must show empty groups; the second shows
            // that a failed load is asked for again.
            for (int i = 0; i < 2; i++) {
                current().getView().findViewById(R.id.ListingFilterApplyButton).performClick();
                AppDriver.idleUntil("the filter's answer", () -> current() instanceof FilterFragment
                        && !ShadowDialog.getLatestDialog().isShowing());
                assertEquals("", AppDriver.text(current().getView().findViewById(R.id.id_left_filter)));
                main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                AppDriver.idleUntil("the listing", () -> current() instanceof ListingRecyclerFragment);
            }
        } finally {
            routes().put("prolistpi/filterdata", filters);
        }
        // After the route is restored, reopening loads this category's own brands.
        assertEquals("Northpeak\nCottonfield\n", AppDriver.text(openFilter().findViewById(R.id.id_right_filter)));
    }

    // ---- helpers ----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, ShopServer.Route> routes() throws Exception {
        // The server's route map is private, so it is read by reflection; changes to it take
        // effect on the next request.
        return field(AppDriver.server(), "routes");
    }

    /** Makes the server answer an error (500) where the request matches, as a failing server would, counting them; returns the route to put back. */
    private static ShopServer.Route failing(String key, Predicate<ShopServer.Req> when, AtomicInteger count) throws Exception {
        ShopServer.Route route = routes().get(key);
        routes().put(key, r -> {
            // The increment always yields a positive number, so the condition is just the
            // predicate, while every failed request is counted.
            if (when.test(r) && count.incrementAndGet() > 0) throw new IllegalStateException("server failure");
            return route.handle(r);
        });
        // The caller gets the original route back to restore in a finally block.
        return route;
    }

    private Fragment current() {
        // Idling first lets pending fragment transactions run, so the fragment returned is the one
        // on screen.
        AppDriver.idle();
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private void home() {
        main.findViewById(R.id.id_main_homeimg).performClick();
        // Home counts as shown once its category rows are built.
        AppDriver.idleUntil("home", () -> ((ViewGroup) main.findViewById(R.id.id_home_category)).getChildCount() > 0);
    }

    private void openTShirts() {
        openFromDrawer("Men", "Men Clothing", "T-Shirts");
    }

    private void openFromDrawer(String... path) {
        main.findViewById(R.id.id_main_homedrawer).performClick();
        // The drawer needs a moment to open before its items can be tapped.
        AppDriver.settle(200);
        // Each name is tapped in order, so each level expands before the next is looked for.
        for (String name : path) tap(main.findViewById(R.id.linear_listview), name);
    }

    /** Does what opens a listing, scrolls it until the server has no more products, and returns their names. */
    private List<String> listing(Runnable open) {
        // The toast is reset so an earlier "No more products!" cannot end the wait at once.
        ShadowToast.reset();
        open.run();
        AppDriver.idleUntil("a listing", () -> current() instanceof ListingRecyclerFragment);
        RecyclerView list = current().getView().findViewById(R.id.listview1);
        AppDriver.idleUntil("the end of the listing", () -> {
            list.scrollBy(0, -1); // a scroll that moves, also when the last page arrived with the list at its end
            list.scrollBy(0, 2000);
            return "No more products!".equals(ShadowToast.getTextOfLatestToast());
        });
        // A short settle lets the last page's work end before the products are read.
        AppDriver.settle(200);
        List<String> names = new ArrayList<>();
        for (Product p : main.mListProduct) names.add(p.getProductName());
        return names;
    }

    private static void scroll(RecyclerView list, int dy, int times) {
        for (int i = 0; i < times; i++) {
            list.scrollBy(0, dy);
            // A pause after each step lets scroll-driven work, such as page requests and header
            // moves, run.
            AppDriver.settle(100);
        }
        AppDriver.settle(400);
    }

    private View openFilter() {
        current().getView().findViewById(R.id.ListingFilterApplyButton).performClick();
        AppDriver.idleUntil("the filter", () -> current() instanceof FilterFragment
                && ((ViewGroup) current().getView().findViewById(R.id.id_left_filter)).getChildCount() > 0);
        return current().getView();
    }

    /** Draws the window for a while, so that animations driven by drawing (the drawer's slide) run. */
    private void drawFrames() {
        View root = main.getWindow().getDecorView();
        // A bitmap the window's size gives draw() a canvas; 20 frames 30 ms apart let the slide
        // finish.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            AppDriver.settle(30);
            root.draw(new Canvas(bitmap));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared by the runtime class itself.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static RangeSeekBar<?> rangeBar(View filter) {
        // Returns the first RangeSeekBar in the right pane, which appears once the Price group is
        // shown.
        ViewGroup right = filter.findViewById(R.id.id_right_filter);
        for (int i = 0; i < right.getChildCount(); i++) {
            if (right.getChildAt(i) instanceof RangeSeekBar) return (RangeSeekBar<?>) right.getChildAt(i);
        }
        throw new AssertionError("no price bar");
    }

    /** Presses at (x, y), moves by dy (or dx for a bar) and lifts, as a finger would. */
    private static void drag(View v, float x, float y, float by) {
        // A RangeSeekBar is dragged sideways; any other view is dragged vertically.
        boolean sideways = v instanceof RangeSeekBar;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The move is split into ten equal steps; with by = 600 the points are 60, 120, up to
            // 600 px from the start, 10 ms apart.
            float d = by * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    sideways ? x + d : x, sideways ? y : y + d, 0));
        }
        float d = by;
        // The finger lifts at the full distance, 120 ms after pressing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, sideways ? x + d : x, sideways ? y : y + d, 0));
        AppDriver.idle();
    }

    /** Taps the shown text (the nearest clickable view holding it). */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("'" + text + "' is not shown", v);
        while (!v.hasOnClickListeners() && !(v instanceof CompoundButton)) v = (View) v.getParent();
        v.performClick();
        AppDriver.idle();
    }

    private static void tick(ViewGroup right, String label) {
        checkBox(right, label).performClick();
    }

    private static CompoundButton checkBox(ViewGroup right, String label) {
        View text = find(right, label);
        assertNotNull("'" + label + "' is not shown", text);
        // The label's parent is a RelativeLayout whose child at index 1 is the checkbox of that
        // label.
        return (CompoundButton) ((RelativeLayout) text.getParent()).getChildAt(1);
    }

    private static View find(View v, String text) {
        // Hidden or gone subtrees are skipped, so only text on screen can be found; the search is
        // depth-first and returns the first match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
