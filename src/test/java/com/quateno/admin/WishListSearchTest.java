package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WishListSearchTest extends ShopAppTestBase {

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    private static void assertOpensProduct(View item, android.app.Activity from, String id) {
        item.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    private void removeFirst(WishList wishList, RecyclerView list) {
        laidOut(list).getChildAt(0).findViewById(R.id.imageViewOptions).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        waitForRequests();
    }

    @Test
    public void wishlistFromTheDrawerShowsOpensAndRemoves() {
        logInAsSeedUser();
        MainActivity main = startApp();
        click(main.findViewById(R.id.exList), "Wishlist");
        WishList wishList = follow(main, WishList.class);
        RecyclerView list = laidOut((RecyclerView) wishList.findViewById(R.id.catList));
        assertEquals("[Silk Saree, INR 2199.00, INR 2499.00, 12% off, Embroidered Kurti, INR 749.00]", texts(list).toString());
        assertOpensProduct(list.getChildAt(1), wishList, "5");

        removeFirst(wishList, list);
        assertEquals(1, laidOut(list).getChildCount());
        assertTrue(texts(list).contains("Embroidered Kurti"));
        WishList reopened = Robolectric.buildActivity(WishList.class).setup().get();
        waitForRequests();
        assertEquals(1, laidOut((RecyclerView) reopened.findViewById(R.id.catList)).getChildCount());

        removeFirst(reopened, (RecyclerView) reopened.findViewById(R.id.catList));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.catList).getVisibility());
    }

    private SearchResultActivity openSearch() {
        MainActivity main = startApp();
        SearchView searchView = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        return follow(main, SearchResultActivity.class);
    }

    private static SearchView searchView(SearchResultActivity search) {
        return (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void searchSuggestsWhileTypingThenShowsTheGrid() throws Exception {
        SearchResultActivity search = openSearch();
        searchView(search).setQuery("kur", false);
        Thread.sleep(500);
        waitForRequests();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView suggestions = laidOut((RecyclerView) popup.getContentView().findViewById(R.id.rv));
        assertEquals("[Cotton Kurta, Embroidered Kurti]", texts(suggestions).toString());

        ((TextView) searchView(search).findViewById(android.support.v7.appcompat.R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRequests();
        assertFalse(popup.isShowing());
        RecyclerView grid = laidOut((RecyclerView) search.findViewById(R.id.searchItemList));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("[Cotton Kurta, 399.00]", texts(grid).subList(0, 2).toString());
        assertTrue(texts(grid).contains("Embroidered Kurti"));
        assertOpensProduct(grid.getChildAt(0), search, "1");
    }

    @Test
    public void searchWithNoMatchShowsNoResults() throws Exception {
        SearchResultActivity search = openSearch();
        searchView(search).setQuery("qwzx", true);
        Thread.sleep(500);
        waitForRequests();
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResults).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchItemList).getVisibility());
        assertEquals("No product found, please try something else.", ShadowToast.getTextOfLatestToast());
    }

    private static ArrayList<ProductDetail> products() {
        // title, price, discounted price, stock
        String[][] rows = {{"Apple", "300", "null", "5"}, {"Banana", "100", "null", "2"}, {"Cherry", "500", "50", "0"}};
        ArrayList<ProductDetail> list = new ArrayList<>();
        for (String[] row : rows) {
            ProductDetail p = new ProductDetail();
            p.setProd_id(row[0]);
            p.setTitle(row[0]);
            p.setPrice(row[1]);
            p.setDiscount(row[2]);
            p.setStock(row[3]);
            p.setImages(new String[]{"p.png"});
            list.add(p);
        }
        return list;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String filtered(RecyclerView.Adapter adapter, int sort, boolean inStock, float min, float max) {
        if (adapter instanceof WishlistRVAdapter) {
            ((WishlistRVAdapter) adapter).setFilter(sort, inStock, min, max);
        } else if (adapter instanceof SearchListRecyclerViewAdapter) {
            ((SearchListRecyclerViewAdapter) adapter).setFilter(sort, inStock, min, max);
        } else {
            ((SearchListRecyclerViewAdapterPoppup) adapter).setFilter(sort, inStock, min, max);
        }
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.prod_name)).getText().toString());
        }
        return titles.toString();
    }

    @Test
    public void searchAdaptersSortAndFilterByPriceAndStockOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new SearchListRecyclerViewAdapter(products(), context), new SearchListRecyclerViewAdapterPoppup(products(), context))) {
            // 0 title descending, 1 ascending, 2 price descending, 3 ascending; no filter unless asked
            assertEquals("[Cherry, Banana, Apple]", filtered(adapter, 0, false, 0, 0));
            assertEquals("[Apple, Banana, Cherry]", filtered(adapter, 1, false, 0, 0));
            assertEquals("[Cherry, Apple, Banana]", filtered(adapter, 2, false, 0, 0));
            assertEquals("[Banana, Apple, Cherry]", filtered(adapter, 3, false, 0, 0));
            // both ends of the range count; out of stock goes
            assertEquals("[Banana, Apple]", filtered(adapter, 3, true, 100, 500));
            assertEquals("[Apple]", filtered(adapter, 3, true, 101, 300));
        }
        for (int i = 0; i < 2; i++) { // equal prices keep their order
            ArrayList<ProductDetail> list = products();
            list.get(0).setPrice("100");
            RecyclerView.Adapter<?> adapter = i == 0 ? new SearchListRecyclerViewAdapter(list, context) : new SearchListRecyclerViewAdapterPoppup(list, context);
            assertEquals("[Apple, Banana, Cherry]", filtered(adapter, 3, false, 0, 0));
        }
    }

    @Test
    public void wishlistAdapterSortsByShownPriceAndFiltersByListPriceAndStockWhenAsked() {
        WishlistRVAdapter adapter = new WishlistRVAdapter(products(), RuntimeEnvironment.getApplication());
        assertEquals("[Apple, Banana, Cherry]", filtered(adapter, 0, false, 0, 1000));
        assertEquals("[Cherry, Banana, Apple]", filtered(adapter, 1, false, 0, 1000));
        assertEquals("[Cherry, Banana, Apple]", filtered(adapter, 2, false, 0, 1000));
        assertEquals("[Apple, Banana, Cherry]", filtered(adapter, 3, false, 0, 1000));
        assertEquals("[Banana, Apple]", filtered(adapter, 2, false, 100, 300));
        assertEquals("[Banana, Apple]", filtered(adapter, 2, true, 0, 1000));
    }
}
