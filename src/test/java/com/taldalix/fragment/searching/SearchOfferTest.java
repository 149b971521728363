/*
 * Robolectric tests that drive MainActivity through the home search box, the action-bar search,
 * the offer zone and the End of Year sale, checking what each screen shows and which products it
 * loads. Each test gets a fresh activity from setUp. The helpers carry most of the flow:
 * openActionBarSearch reaches the search screen from a category listing, and results runs an
 * opening action, waits for the given result fragment, scrolls until the end-of-list toast and
 * reads names from main.mListProduct. The tap and find helpers locate views by their visible text,
 * so the tests depend on labels, not view ids.
 */
package com.taldalix.fragment.searching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.fragment.other.FilterFragment;
import com.taldalix.fragment.other.OfferFragment;
import com.taldalix.fragment.other.WinterFragment;
import com.taldalix.model.Product;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.stubs.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5: search from the home box and the action bar, the offers screen and the End of Year sale. */
@RunWith(RobolectricTestRunner.class)
public class SearchOfferTest {

    /**
     * The activity under test, replaced in every setUp; helpers read its fragment manager, shared
     * product list, menu and search box.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // These statics outlive an activity, so they are blanked before each start; otherwise user
        // values left by an earlier test in the same JVM would carry into this one.
        MainActivity.mUserId = MainActivity.mUserRegId = MainActivity.email = "";
        main = (MainActivity) AppDriver.start();
    }

    /** Job 1: typed text lists products and brands; a brand pick lists that brand's products, sortable. */
    @Test
    public void homeSearchBoxSuggestsAndABrandPickListsItsProducts() throws Exception {
        ((EditText) main.findViewById(R.id.id_home_searchBox)).setText("tee");
        ListView suggestions = main.findViewById(R.id.id_home_listview);
        // The suggestions arrive asynchronously, so the test waits for the list to become visible
        // before reading it.
        AppDriver.idleUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // While suggestions show, the home content is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.id_home_layout).getVisibility());
        // Only the head of the list is pinned, so later suggestions can change without breaking
        // the test.
        assertTrue(AppDriver.text(suggestions).startsWith("Classic Crew Neck Tee\nUrbanloom\nGraphic Print Tee\nTrailwise\n"));

        // The view is captured before the tap because the results screen replaces the home screen;
        // the reference still lets its background be checked afterwards.
        View trailwise = find(suggestions, "Trailwise");
        assertEquals(Arrays.asList("Graphic Print Tee", "Henley Tee", "Longline Tee", "Baseball Tee", "Mandarin Tee",
                "Linen Blend Tee", "Thermal Tee"), results(SearchingRecycleList.class, () -> tap(suggestions, "Trailwise")));
        assertTrue("the tapped brand is highlighted", highlighted(trailwise));

        // The sort button opens a dialog, which ShadowDialog returns as the latest dialog.
        current().getView().findViewById(R.id.SortApplyButton).performClick();
        View lowHigh = ShadowDialog.getLatestDialog().findViewById(R.id.id_sort_lowhigh);
        // These are the same seven products as above, only reordered by ascending price.
        assertEquals(Arrays.asList("Longline Tee", "Mandarin Tee", "Thermal Tee", "Henley Tee", "Baseball Tee",
                "Linen Blend Tee", "Graphic Print Tee"), results(SearchingRecycleList.class, lowHigh::performClick));
        // The listing's label names the sort that was just applied.
        assertEquals("Price Low to High", ((TextView) current().getView().findViewById(R.id.id_listing_sortbyname)).getText().toString());
    }

    /** Job 2: the action-bar search shows the top categories, then typed suggestions; a pick lists it. */
    @Test
    public void actionBarSearchShowsTopCategoriesAndSuggestions() throws Exception {
        View search = openActionBarSearch();
        ListView suggestions = search.findViewById(R.id.id_search_listview);
        // The search box belongs to the activity, not to the fragment, so text is set through
        // main.mEditTextSearch.
        main.mEditTextSearch.setText("phone");
        AppDriver.idleUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // Category matches come first, then products, each followed by its brand line.
        assertEquals("Smartphones\nHeadphones\nZenvolt Z5 Smartphone 128 GB\nZenvolt\nZenvolt Z3 Smartphone 64 GB\nZenvolt\n"
                + "Wireless Over Ear Headphones\nZenvolt\n", AppDriver.text(suggestions));
        // Once typed suggestions show, the top-category list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.id_searchtop_listview).getVisibility());

        // Captured before the tap so the highlight can be checked once the results screen is open.
        View smartphones = find(suggestions, "Smartphones");
        assertEquals(Arrays.asList("Zenvolt Z5 Smartphone 128 GB", "Zenvolt Z3 Smartphone 64 GB"),
                results(SearchingRecycleList.class, () -> tap(suggestions, "Smartphones")));
        assertTrue("the tapped suggestion is highlighted", highlighted(smartphones));
    }

    /**
     * Job 2 slip: filtering search results brings search results back, and Back leaves them as search results.
     * The tapped top category is the one highlighted; the search screen, opened again, watches the box once.
     */
    @Test
    public void filteringSearchResultsKeepsSearchResults() throws Exception {
        View search = openActionBarSearch();
        // This is the watcher count on the shared box before any navigation; it is compared after
        // the screen is reopened.
        int watchers = shadowOf(main.mEditTextSearch).getWatchers().size();
        View tShirts = find(search.findViewById(R.id.id_searchtop_listview), "T-Shirts");
        // This is the unfiltered baseline of 25 T-Shirts.
        assertEquals(25, results(SearchingRecycleList.class, () -> tap(search.findViewById(R.id.id_searchtop_listview), "T-Shirts")).size());
        assertTrue("the tapped category is highlighted", highlighted(tShirts));
        current().getView().findViewById(R.id.ListingFilterApplyButton).performClick();
        // The filter panel fills asynchronously, so the test waits until its right-hand column has
        // rows.
        AppDriver.idleUntil("the filter", () -> current() instanceof FilterFragment
                && ((ViewGroup) current().getView().findViewById(R.id.id_right_filter)).getChildCount() > 0);
        View filter = current().getView();
        ((ViewGroup) find(filter.findViewById(R.id.id_right_filter), "Cottonfield").getParent()).getChildAt(1).performClick();
        // Applying the filter must reopen SearchingRecycleList rather than a plain listing, now
        // with 6 of the 25.
        assertEquals(6, results(SearchingRecycleList.class, filter.findViewById(R.id.FilterApplyButton)::performClick).size());

        // Back is delivered through the activity's onKeyDown, as a hardware key would be.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idleUntil("home, as from any search results", () -> current() instanceof HomeFragment);

        openActionBarSearch();
        // Reopening must not register another text watcher on the box, so the count stays equal.
        assertEquals(watchers, shadowOf(main.mEditTextSearch).getWatchers().size());
    }

    /** Job 2 slips: after a pull to refresh, in grid and in list view, the results still page to their end. */
    @Test
    public void refreshedSearchResultsPageToTheirEnd() throws Exception {
        View search = openActionBarSearch();
        // First run: the refresh is done in grid view, and paging must still reach all 25.
        assertEquals(25, results(SearchingRecycleList.class, () -> {
            tap(search.findViewById(R.id.id_searchtop_listview), "T-Shirts");
            refreshFirstPage(false);
        }).size());

        // The search is reopened from scratch for the list-view run.
        View again = openActionBarSearch();
        // A one-element array lets the anonymous observer count, since a captured local must be
        // effectively final.
        int[] told = {0};
        assertEquals(25, results(SearchingRecycleList.class, () -> {
            tap(again.findViewById(R.id.id_searchtop_listview), "T-Shirts");
            refreshFirstPage(true);
            ((RecyclerView) current().getView().findViewById(R.id.listview1)).getAdapter()
                    .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        // The observer is registered after the refresh, so it counts only
                        // notifications from pages loaded while results scrolls.
                        @Override
                        public void onChanged() {
                            told[0]++;
                        }
                    });
        }).size());
        // If no change was ever reported, the pages loaded after the refresh never reached the
        // displayed list.
        assertTrue("the list shown is told of the next pages", told[0] > 0);
    }

    /** Job 1 slip: a pick hides the suggestions, so the first Back leaves the results. */
    @Test
    public void firstBackAfterAHomeSearchPickLeavesTheResults() {
        ((EditText) main.findViewById(R.id.id_home_searchBox)).setText("tee");
        ListView suggestions = main.findViewById(R.id.id_home_listview);
        AppDriver.idleUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // The pick is tapped directly, without the results helper, because only the Back behaviour
        // is under test.
        tap(suggestions, "Trailwise");
        AppDriver.idleUntil("the results", () -> current() instanceof SearchingRecycleList);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A single Back must reach home; if the suggestions were still up, Back would presumably
        // close them first.
        AppDriver.idleUntil("home", () -> current() instanceof HomeFragment);
    }

    /** A search that matches nothing: the home box gives the home screen back; the top list stays and works. */
    @Test
    public void searchMatchingNothingListsNoSuggestions() throws Exception {
        EditText box = main.findViewById(R.id.id_home_searchBox);
        box.setText("tee");
        ListView suggestions = main.findViewById(R.id.id_home_listview);
        AppDriver.idleUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // An extra suffix on a matching text must empty the suggestions.
        box.setText("teeqx");
        AppDriver.idleUntil("no suggestions", () -> suggestions.getVisibility() == View.GONE);
        // With no suggestions, the home content is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_home_layout).getVisibility());

        View search = openActionBarSearch();
        main.mEditTextSearch.setText("teeqx");
        // A fixed wait is used because nothing visible changes when the list stays hidden.
        AppDriver.settle(1500);
        assertEquals(View.GONE, search.findViewById(R.id.id_search_listview).getVisibility());
        // The top list still works after a search with no match.
        assertEquals(Arrays.asList("Anti Skid Yoga Mat"),
                results(SearchingRecycleList.class, () -> tap(search.findViewById(R.id.id_searchtop_listview), "Yoga Mats")));
    }

    /** Job 3 and its mend: an offer image lists its own category (not the one open before) at that discount. */
    @Test
    public void offerImageListsItsCategoryAtThatDiscount() throws Exception {
        // Opening category tile 3 first makes it the category that was open before, which the
        // offer image must not reuse.
        assertEquals(Arrays.asList("Dino Print Boys Tee", "Floral Party Frock"),
                results(ListingRecyclerFragment.class, () -> main.findViewById(R.id.id_home_cat3).performClick()));
        home();
        openDrawerItem("OFFER ZONE");
        assertTrue(current() instanceof OfferFragment);
        View offer = current().getView();
        ViewGroup images = offer.findViewById(R.id.id_offer_layoutscroll);
        // The offer images load asynchronously, so the test waits for the first one.
        AppDriver.idleUntil("offer images", () -> images.getChildCount() > 0);
        assertEquals("Men\nWomen\nKids\nElectronics\nHome Decor\nSports\n", AppDriver.text(offer.findViewById(R.id.id_discat_lout)));
        // Only the end of the coupon image URL is checked, so the server base may vary.
        assertTrue(((NetworkImageView) offer.findViewById(R.id.layout_offerCoupon)).getImageURL().endsWith("/coupon_banner.png"));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.id_toggle1).getVisibility());

        // A discount is picked first, then a category; both narrow the images shown.
        tap(offer, "30% Off");
        tap(offer, "Women");
        // This waits for exactly one row whose second image is visible.
        AppDriver.idleUntil("two offer images", () -> images.getChildCount() == 1
                && images.getChildAt(0).findViewById(R.id.id_offer_imageview2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.id_toggle5).getVisibility());
        View accessories = images.getChildAt(0).findViewById(R.id.id_offer_imageview2);
        List<String> names = results(ListingRecyclerFragment.class, accessories::performClick);
        assertEquals(Arrays.asList("Vegan Leather Tote", "Analog Steel Watch"), names);
        // Every loaded product must carry at least the 30 percent that was picked.
        for (Product p : main.mListProduct) assertTrue(p.getProductDiscount() >= 30);

        current().getView().findViewById(R.id.SortApplyButton).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // For this listing the discount sort is hidden.
        assertEquals(View.GONE, sort.findViewById(R.id.id_sort_discount).getVisibility());
    }

    /** Job 4 and its mends: sale tabs and banners; a banner lists its category with the filters and order of its link. */
    @Test
    public void endOfYearBannerListsWithItsFilters() throws Exception {
        openDrawerItem("End of Year Sale");
        assertTrue(current() instanceof WinterFragment);
        View sale = current().getView();
        ViewGroup banners = sale.findViewById(R.id.id_winter_lout);
        // The banners load asynchronously, so the test waits for them.
        AppDriver.idleUntil("sale banners", () -> banners.getChildCount() > 0);
        assertEquals("Winter Wear\nGadgets\n", AppDriver.text(sale.findViewById(R.id.id_discat_lout)));
        assertEquals(2, banners.getChildCount());

        tap(sale, "Gadgets");
        // Each sale tab changes the number of banners: 1 for Gadgets, 2 for Winter Wear.
        assertEquals(1, banners.getChildCount());
        tap(sale, "Winter Wear");
        assertEquals(2, banners.getChildCount());

        View women = banners.getChildAt(0).findViewById(R.id.id_offer_imageview2);
        assertEquals(Arrays.asList("Printed Cotton Kurta", "Ruffle Sleeve Top", "Wrap Midi Dress"),
                results(ListingRecyclerFragment.class, women::performClick));
        // The sort label comes from the banner's link rather than from a choice the user made.
        assertEquals("Discount", ((TextView) current().getView().findViewById(R.id.id_listing_sortbyname)).getText().toString());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private Fragment current() {
        // Idling first lets pending fragment transactions commit, so the lookup sees the screen
        // that was just opened.
        AppDriver.idle();
        return main.getFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private void home() {
        main.findViewById(R.id.id_main_homeimg).performClick();
        // Home counts as ready once its category tiles are filled.
        AppDriver.idleUntil("home", () -> ((ViewGroup) main.findViewById(R.id.id_home_category)).getChildCount() > 0);
    }

    private void openDrawerItem(String name) {
        main.findViewById(R.id.id_main_homedrawer).performClick();
        // Idling lets the drawer open before its list is searched for the item.
        AppDriver.idle();
        tap(main.findViewById(R.id.linear_listview), name);
    }

    /** From a category listing (search is hidden on home), the action-bar search with its top categories. */
    private View openActionBarSearch() {
        // Search is hidden on home, so the path goes home, then to the first category listing.
        home();
        main.findViewById(R.id.id_home_cat1).performClick();
        // The listing's pages fill the activity's shared product list, so they are let in before the search starts.
        AppDriver.idleUntil("a listing", () -> current() instanceof ListingRecyclerFragment
                && main.mListProduct.size() > 0 && !main.mListProduct.contains(null));
        // After a short pause, the test again waits until no entry of the shared list is null, in
        // case another page started loading after the first check.
        AppDriver.settle(300);
        AppDriver.idleUntil("the listing's pages", () -> !main.mListProduct.contains(null));
        // The search action must be offered on a category listing.
        assertTrue(main.mMenu.findItem(R.id.action_search).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppDriver.idleUntil("the search screen", () -> current() instanceof SearchingFragment);
        assertEquals(View.VISIBLE, main.mEditTextSearch.getVisibility());
        View search = current().getView();
        ListView top = search.findViewById(R.id.id_searchtop_listview);
        AppDriver.idleUntil("top categories", () -> top.getChildCount() > 0);
        // This pins the top categories that the tests later tap by name.
        assertEquals("T-Shirts\nDresses\nSmartphones\nHeadphones\nYoga Mats\n", AppDriver.text(top));
        return search;
    }

    /** Waits for the first page of results, switches to list view if asked, and pulls to refresh. */
    private void refreshFirstPage(boolean listView) {
        // The first page must be in before the refresh, so that the refresh replaces loaded data.
        AppDriver.idleUntil("the first page", () -> current() instanceof SearchingRecycleList && main.mListProduct.size() > 0);
        View view = current().getView();
        // Without this click the results stay in their default view, so the grid case takes this
        // path with false.
        if (listView) view.findViewById(R.id.button_listing).performClick();
        SwipeRefreshLayout swipe = view.findViewById(R.id.listing_swipe_refresh);
        try {
            // SwipeRefreshLayout keeps its listener in a private field with no public trigger, so
            // reflection calls onRefresh directly.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh(); // what a pull ends in
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
        // The next step must not start while the refresh is still running.
        AppDriver.idleUntil("the refresh to end", () -> !swipe.isRefreshing());
    }

    private boolean highlighted(View v) {
        // A background that is not a ColorDrawable counts as not highlighted.
        return v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == main.getResources().getColor(R.color.bg_color);
    }

    /** Does what opens the result screen, scrolls it until the server has no more products, and returns their names. */
    private List<String> results(Class<? extends Fragment> screen, Runnable open) {
        // Clearing toasts keeps an end-of-list toast from an earlier call from ending this wait at
        // once.
        ShadowToast.reset();
        open.run();
        AppDriver.idleUntil("the results", () -> screen.isInstance(current()));
        // Every result screen is expected to have its list under the id listview1.
        RecyclerView list = current().getView().findViewById(R.id.listview1);
        AppDriver.idleUntil("the end of the results", () -> {
            list.scrollBy(0, -1); // a scroll that moves, also when the last page arrived with the list at its end
            list.scrollBy(0, 2000);
            // The loop ends only when the latest toast is the end-of-list text, so a screen that
            // never shows it keeps the wait going.
            return "No more products!".equals(ShadowToast.getTextOfLatestToast());
        });
        // The pause lets the last page's entries land in the shared list.
        AppDriver.settle(200);
        List<String> names = new ArrayList<>();
        // Names come from the activity's shared list, not from the adapter, so they cover every
        // page loaded so far.
        for (Product p : main.mListProduct) names.add(p.getProductName());
        return names;
    }

    /** Taps the shown text (the nearest clickable view holding it). */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("'" + text + "' is not shown", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // The pause lets the click's asynchronous work start before the caller goes on.
        AppDriver.settle(300);
    }

    private static View find(View v, String text) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only an exact, full-text match counts, so "Tee" does not match "Classic Crew Neck Tee".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
