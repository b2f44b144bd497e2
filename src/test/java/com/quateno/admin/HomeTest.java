/*
 * Walks the home screen, the drawer, the sub-category list and the category product grid of a
 * started app, checking what each shows and where taps lead. Most taps go through tap, which
 * clicks the view with the given text and then settles: it waits for pending requests and idles
 * the main looper 100 ms so answers reach the views. Some tests add categories to the stub server
 * before startApp so that the drawer or paging changes. Sorting and filtering go through the
 * floating menu helper, and grid reads the product names of the rows laid out in the current
 * fragment.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, drawer, sub-categories, the category grid and its sort and filter menu, from the app's start.
 */
public class HomeTest extends ShopAppTestBase {

    /**
     * Category.cat_visible is static, so it is reset before each test to keep one test's grid
     * state out of the next.
     */
    @Before
    public void resetStatics() {
        Category.cat_visible = false;
    }

    @Test
    public void homeShowsBannersRowsAndFeaturedCategoriesAndOpensCategoriesAndSocialPages() {
        MainActivity main = startApp();
        settle();
        View home = main.findViewById(R.id.flContent);
        assertFalse(main.findViewById(R.id.activity_main_rfab).isShown()); // the sort and filter button belongs to a grid
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
        // A TreeSet drops repeats and sorts its entries. Four steps therefore give each distinct
        // link once, whatever banner the slider starts on.
        Set<String> banners = new TreeSet<>();
        for (int i = 0; i < 4; i++, slider.moveNextPosition(false)) { // it cycles on its own too
            banners.add(slider.getCurrentSlider().getBundle().getString("slider_link"));
        }
        assertEquals("[https://demoshop.example/category/1/clothing/, https://demoshop.example/product/1/cotton-kurta/, https://www.example.org/sale]", banners.toString());
        assertEquals("[Clothing, Electronics, Women, Phones]", texts(home.findViewById(R.id.catListHeader)).toString());
        List<String> rows = texts(home.findViewById(R.id.catList));
        assertEquals(Arrays.asList("Featured Products", "View all", "Cotton Kurta", "INR 399.00", "INR 499.00", "20% off"), rows.subList(0, 6));
        assertTrue(rows.containsAll(Arrays.asList("Kurtas", "Embroidered Kurti", "Spices", "Turmeric Powder")));
        assertEquals(10, Collections.frequency(rows, "View all")); // no row for Electronics, Accessories, Groceries

        // The first View all belongs to the Featured Products row, so that list opens with its
        // title.
        tap(home.findViewById(R.id.catList), "View all");
        assertEquals("Featured Products", title(main));
        main.onBackPressed();
        tap(home.findViewById(R.id.catList), "Spices");
        assertEquals("Spices", title(main));
        main.onBackPressed();
        settle();
        // Back on home, the title is the app name, compared ignoring case.
        assertTrue(title(main).equalsIgnoreCase(main.getString(R.string.app_name)));

        // Each social icon starts an ACTION_VIEW intent for its page, checked in this order.
        int[] icons = {R.id.facebook, R.id.twitter, R.id.insta};
        String[] pages = {"https://www.facebook.com/sampleshop", "https://twitter.com/sample_shop", "http://instagram.com/_u/sampleshop"};
        for (int i = 0; i < icons.length; i++) {
            home.findViewById(icons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void bannerLinksEndingInTheirIdOpenTheCategoryAndTheProduct() {
        MainActivity main = startApp();
        settle();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.catList);
        BaseSliderView banner = ((SliderLayout) main.findViewById(R.id.slider)).getCurrentSlider();
        // The link is changed in the banner's bundle, and the click handler is called directly.
        // The trailing number 5 opens the Women category, and a product link starts the product
        // screen with id 2.
        banner.getBundle().putString("slider_link", "https://demoshop.example/category/5/");
        ((CatListRecyclerViewAdapter) rows.getAdapter()).onSliderClick(banner);
        settle();
        assertEquals("Women", title(main));
        banner.getBundle().putString("slider_link", "https://demoshop.example/product/2/");
        ((CatListRecyclerViewAdapter) rows.getAdapter()).onSliderClick(banner);
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void homeAsksForTheNextPageOfCategoriesOnceWhileItLoads() {
        for (int id = 50; id < 59; id++) { // 21 categories: a second page of one
            server.addCategory(id, "Extra " + id, null, 9);
        }
        MainActivity main = startApp();
        settle();
        View scroll = main.findViewById(R.id.nestedScrollView);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.catList);
        // Scrolling to the end, back to the top and to the end again before the next page arrives
        // adds only one row, so a second request is not made while the first is loading.
        int firstPage = rows.getAdapter().getItemCount();
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000); // at the end again before the page has come
        settle();
        assertEquals(firstPage + 1, rows.getAdapter().getItemCount());
    }

    @Test
    public void drawerListsParentsByOrderExpandsLevelsAndOpensCategories() {
        MainActivity main = startApp();
        View drawer = main.findViewById(R.id.exList);
        assertEquals("[Home, Electronics, Clothing, Groceries, Change Password, My Addresses, Track Order, Orders, Wishlist, "
                + "Share app with friends, Testimonial, Contact/Feedback, Terms and Conditions, Cancellation and Refund, Privacy Policy]", texts(drawer).toString());
        // Expanding a parent inserts its children right after it, so Women's child Kurtas sits
        // before Men.
        expand(drawer, "Clothing");
        expand(drawer, "Women");
        assertEquals("[Clothing, Women, Kurtas, Men, Groceries]", texts(drawer).subList(2, 7).toString());

        // A category with no children, Kurtas, opens its grid straight away. Groceries has
        // children, so it opens a sub-category list that begins with View all.
        tap(drawer, "Kurtas");
        assertEquals("Kurtas", title(main));
        assertEquals("[Cotton Kurta, Embroidered Kurti]", grid(main).toString());
        tap(drawer, "Men");
        assertEquals("Men", title(main));
        assertEquals(5, grid(main).size());
        tap(drawer, "Groceries");
        assertEquals("[View all Groceries, Fruits, Spices]", texts(main.findViewById(R.id.sub_cat_list)).toString());

        // Without a login, these entries only show a toast and start no activity.
        for (String entry : new String[]{"Change Password", "My Addresses", "Orders", "Wishlist"}) {
            tap(drawer, entry);
            assertEquals("Login First", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void drawerOrderRuleLowerOrderFirstEqualOrdersKeepArrival() {
        // Lower order comes first. Deals 0 leads; Toys 1 follows Electronics 1, and Books 2
        // follows Clothing 2, because equal orders keep the order of arrival.
        server.addCategory(2, "Books", null, 2);
        server.addCategory(40, "Toys", null, 1);
        server.addCategory(41, "Deals", null, 0);
        MainActivity main = startApp();
        assertEquals("[Home, Deals, Electronics, Toys, Clothing, Books, Groceries]", texts(main.findViewById(R.id.exList)).subList(0, 7).toString());
    }

    @Test
    public void subCategoriesOpenTheirGridsAndBackReturnsWithTheParentsTitle() {
        MainActivity main = startApp();
        tap(main.findViewById(R.id.exList), "Clothing");
        assertEquals("Clothing", title(main));
        assertEquals("[View all Clothing, Women, Men]", texts(main.findViewById(R.id.sub_cat_list)).toString());
        tap(main.findViewById(R.id.sub_cat_list), "Women");
        assertEquals("Women", title(main));
        assertEquals("[Cotton Kurta, Embroidered Kurti, Silk Saree, Printed Dress, Yoga Leggings]", grid(main).toString());

        // The first back leaves the Women grid for the Clothing list with its title. The second
        // returns home, where the sub-category list is gone.
        main.onBackPressed();
        settle();
        assertEquals("Clothing", title(main));
        assertNotNull(main.findViewById(R.id.sub_cat_list));
        main.onBackPressed();
        settle();
        assertTrue(title(main).equalsIgnoreCase(main.getString(R.string.app_name)));
        assertNull(main.findViewById(R.id.sub_cat_list));
    }

    @Test
    public void categoryGridShowsTwoColumnsPagesOnScrollOpensProductsAndSaysNoResults() {
        // Toys has order 4 and no products, which is used at the end to reach the empty grid.
        server.addCategory(30, "Toys", null, 4);
        MainActivity main = openClothing(startApp());
        RecyclerView list = (RecyclerView) main.currentFragment.getView().findViewById(R.id.catList);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The grid starts with a page of 10. Scrolling to the bottom loads the eleventh product,
        // Hooded Sweatshirt.
        assertEquals(10, grid(main).size());
        main.currentFragment.getView().findViewById(R.id.nestedScrollView).scrollTo(0, 100000);
        settle();
        assertEquals(11, grid(main).size());
        assertEquals("Hooded Sweatshirt", grid(main).get(10));

        // grid reads the children in order, so a name's index is also its child position.
        list.getChildAt(grid(main).indexOf("Silk Saree")).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));

        tap(main.findViewById(R.id.exList), "Toys");
        tap(main.findViewById(R.id.sub_cat_list), "View all Toys");
        assertEquals("[No products found]", texts(main.currentFragment.getView().findViewById(R.id.noResults)).toString());
    }

    @Test
    public void floatingMenuSortsThenFiltersByAttributeAndClearAndBackRestore() {
        MainActivity main = startApp();
        expand(main.findViewById(R.id.exList), "Clothing");
        tap(main.findViewById(R.id.exList), "Women");
        assertTrue(main.findViewById(R.id.activity_main_rfab).isShown());
        // Each sort reloads the grid, and the first product shows the new order.
        menu(main, "Popular", R.id.PhtoPl);
        assertEquals("Silk Saree", grid(main).get(0));
        menu(main, "Alphabetical", R.id.AtoZ);
        assertEquals("Cotton Kurta", grid(main).get(0));
        menu(main, "Price", R.id.HtoL);
        assertEquals("Silk Saree", grid(main).get(0));

        // Option 0 opens the filter panel without picking anything in a dialog.
        menu(main, "Filter", 0);
        View filter = main.findViewById(R.id.attr_list);
        assertEquals("[Color, Red, Blue, Green, Fabric, Cotton, Silk]", texts(filter).toString());
        // Checking Red and applying closes the panel and leaves the three red products.
        find(filter, "Red").performClick();
        tap(main.findViewById(R.id.flContent), "Apply");
        assertNull(main.findViewById(R.id.attr_list));
        assertEquals("[Cotton Kurta, Embroidered Kurti, Printed Dress]", grid(main).toString());

        // Reopening the filter keeps Red checked, and Clear brings back all five products.
        menu(main, "Filter", 0);
        assertTrue(((CheckBox) find(main.findViewById(R.id.attr_list), "Red")).isChecked());
        tap(main.findViewById(R.id.flContent), "Clear");
        assertEquals(5, grid(main).size());
        // Back first closes an open filter panel, leaving the grid and its five products as they
        // were.
        menu(main, "Filter", 0);
        main.onBackPressed();
        settle();
        assertNull(main.findViewById(R.id.attr_list));
        assertTrue(main.findViewById(R.id.activity_main_rfab).isShown());
        assertEquals(5, grid(main).size());
        // The next back removes the grid fragment and shows home. On home, the first back does not
        // finish the activity and the second does.
        main.onBackPressed();
        settle();
        assertFalse(main.currentFragment.isAdded());
        assertTrue(title(main).equalsIgnoreCase(main.getString(R.string.app_name)));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sortCodesAndAttributeQueryReachTheProductUrl() {
        MainActivity main = openClothing(startApp());
        // Each row holds the menu label, the option id in the sort dialog, and the order_by code
        // expected in the product URL.
        Object[][] sorts = {{"Popular", R.id.PhtoPl, "rv"}, {"Popular", R.id.PLtoPH, "-rv"}, {"Alphabetical", R.id.AtoZ, "t"},
                {"Alphabetical", R.id.ZtoA, "-t"}, {"Price", R.id.LtoH, "p"}, {"Price", R.id.HtoL, "-p"}};
        for (Object[] sort : sorts) {
            menu(main, (String) sort[0], (Integer) sort[1]);
            // The ampersand on both sides keeps t from matching -t and p from matching -p.
            assertTrue(Category.next_url, Category.next_url.contains("&order_by=" + sort[2] + "&"));
        }
        menu(main, "Filter", 0);
        // Red, Blue and Green appear in the query as attribute values 11, 12 and 13, joined by
        // commas.
        for (String value : new String[]{"Red", "Blue", "Green"}) {
            find(main.findViewById(R.id.attr_list), value).performClick();
        }
        tap(main.findViewById(R.id.flContent), "Apply");
        assertTrue(Category.next_url, Category.next_url.contains("&attrs_v__in=11,12,13&"));
        menu(main, "Filter", 0);
        tap(main.findViewById(R.id.flContent), "Clear");
        assertFalse(Category.next_url, Category.next_url.contains("attrs_v__in"));
    }

    /**
     * Opens Clothing from the drawer and then its View all entry, which gives the full Clothing
     * grid used for paging and sort checks.
     */
    private MainActivity openClothing(MainActivity main) {
        tap(main.findViewById(R.id.exList), "Clothing");
        tap(main.findViewById(R.id.sub_cat_list), "View all Clothing");
        return main;
    }

    /** Opens a floating menu entry; for a sort, picks the option with the given id in its dialog. */
    private void menu(MainActivity main, String label, int option) {
        // The floating button opens the menu. The entry is then tapped by its label, and for a
        // sort the chosen option is clicked in the dialog that appears, followed by a settle.
        main.findViewById(R.id.activity_main_rfab).performClick();
        tap(main.findViewById(R.id.activity_main_rfal), label);
        if (option != 0) {
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
            settle();
        }
    }

    /**
     * The plus icon sits in the row that holds the entry's text, so it is found from that text
     * view's parent.
     */
    private void expand(View drawer, String name) {
        ((View) find(drawer, name).getParent()).findViewById(R.id.img_plus).performClick();
    }

    private void tap(View root, String text) {
        click(root, text);
        settle();
    }

    /**
     * Pending requests are awaited first, and the looper is then idled so their callbacks update
     * the views.
     */
    private void settle() {
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * String.valueOf turns a null title into the text null instead of throwing.
     */
    private static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /** The product names of the grid on screen. */
    private static List<String> grid(MainActivity main) {
        // Only rows laid out as children are read, so counts are of rows the list has created.
        ViewGroup list = (ViewGroup) main.currentFragment.getView().findViewById(R.id.catList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.prod_name)).getText().toString());
        }
        return names;
    }
}
