/*
 * Checks the orders list screen against the test server: orders arriving in pages as the list is
 * scrolled to its end, pull-to-refresh starting again from the first page, the empty view and its
 * retry icon, the adapter's text and status filters, and the loading row below the orders. The
 * tests reach the screen through OrdersTestBase.openOrders and read order numbers through shown.
 * useServer keeps the server field and the "shop.server" system property in step. The paging tests
 * use a short screen so that the first page does not fill it.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

public class OrdersTest extends OrdersTestBase {

    @Test
    @Config(qualifiers = "w360dp-h320dp-xhdpi") // a short screen: the first page does not fit
    public void ordersPageInAtTheEndOfTheListAndATapOpensTheOrder() {
        Orders orders = openOrders();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        // Five orders come with the first page.
        assertEquals(List.of("# 100001", "# 100002", "# 100003", "# 100004", "# 100005"), shown(list));

        // Selecting the last row asks for the next page, which brings the two remaining orders,
        // seven in all.
        scrollToEnd(list);
        assertEquals(List.of("# 100001", "# 100002", "# 100003", "# 100004", "# 100005", "# 100006", "# 100007"), shown(list));

        // Position 6 is the seventh order, 100007, and the tap opens UpdateOrder for a result with
        // that order as a parcelable extra.
        list.performItemClick(null, 6, 6);
        Intent next = shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals(UpdateOrder.class.getName(), next.getComponent().getClassName());
        assertEquals("100007", next.<com.quateno.admin.DataBase.Orders>getParcelableExtra("order").getOid());
    }

    @Test
    @Config(qualifiers = "w360dp-h320dp-xhdpi")
    public void pullToRefreshStartsAfreshAndPagingAppendsOnlyNewOrders() throws Exception {
        Orders orders = openOrders();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        scrollToEnd(list);
        assertEquals(7, shown(list).size());

        SwipeRefreshLayout swipe = orders.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener is read
        // by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForRequests();
        assertFalse(swipe.isRefreshing());
        // The refresh replaces the seven rows with a fresh first page of five.
        assertEquals(5, shown(list).size());

        scrollToEnd(list); // now the new orders are appended to the shown ones
        assertEquals(List.of("# 100001", "# 100002", "# 100003", "# 100004", "# 100005", "# 100006", "# 100007"), shown(list));
        scrollToEnd(list); // the last page: nothing more is asked for
        assertEquals(7, shown(list).size());
    }

    @Test
    public void noOrdersShowTheEmptyViewWhoseIconRetries() throws Exception {
        ShopServer full = server;
        // Copies the seed file with its "orders" replaced by an empty array into a temp file and
        // starts a second server on it; port 0 lets it take any free port.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/server/seed.json")), "UTF-8"));
        Path empty = Files.createTempFile("seed", ".json");
        Files.write(empty, seed.put("orders", new JSONArray()).toString().getBytes("UTF-8"));
        useServer(ShopServer.start(0, empty.toString()));
        Orders orders = openOrders();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.empty_items).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.listView_myProducts).getVisibility());

        // The empty server is stopped and the full one is put back before logging in again, so the
        // retry finds orders.
        server.stop();
        useServer(full);
        logInAsSeedUser();
        // Tapping the icon in the empty view loads again, which hides the empty view and shows the
        // orders.
        orders.findViewById(R.id.empty_exclaimation).performClick();
        waitForRequests();
        assertEquals(View.GONE, orders.findViewById(R.id.empty_items).getVisibility());
        assertTrue(shown((ListView) orders.findViewById(R.id.listView_myProducts)).contains("# 100001"));
    }

    @Test
    public void adapterFiltersByServerIdAndEmailWordsAndByWholeStatus() {
        Orders orders = openOrders();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        OrderListAdapter adapter = orders.adapter;

        // Every word has to match: "2" together with the email word keeps only 100002, and
        // replacing the email word with one no order has leaves nothing.
        adapter.setFilter("2 ASHA@");
        assertShown(list, "# 100002");
        adapter.setFilter("2 nobody@");
        assertShown(list);
        adapter.setFilterType("Initiated");
        assertShown(list, "# 100001", "# 100007");
        // A partial status matches nothing, so the status is compared as a whole; an empty one
        // brings back all seven orders.
        adapter.setFilterType("initiate");
        assertShown(list);
        adapter.setFilterType("");
        assertEquals(7, adapter.getCount());
    }

    @Test
    public void theLoadingRowOpensNothingAfterALoadOrAFailedOne() {
        Orders orders = openOrders();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        // The last adapter position is the loading row below the orders, and a tap on it starts no
        // activity.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // the row below the orders
        assertNull(shadowOf(orders).getNextStartedActivity());

        // With the server stopped, a new Orders screen gets no orders and shows the
        // slow-connection toast; row 0 is then the loading row, which also opens nothing.
        server.stop();
        Orders failed = Robolectric.buildActivity(Orders.class).setup().get();
        waitForRequests();
        assertEquals("Your connection is too slow, Please try again later", ShadowToast.getTextOfLatestToast());
        ((ListView) failed.findViewById(R.id.listView_myProducts)).performItemClick(null, 0, 0);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /**
     * Sets the field and the "shop.server" property together, pointing the property at the new
     * server's port on the loopback address.
     */
    private void useServer(ShopServer next) {
        server = next;
        System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last row brings the list to its end, and waitForRequests lets any page
        // request it starts finish.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitForRequests();
    }

    /** Waits for the filter, which publishes its result through the main looper. */
    private void assertShown(ListView list, String... ids) {
        // Polls for up to 3000 ms until the rows equal ids, then asserts once more, so a timeout
        // fails with both lists shown.
        long end = System.currentTimeMillis() + 3000;
        while (!shown(list).equals(List.of(ids)) && System.currentTimeMillis() < end) {
            waitForRequests();
        }
        assertEquals(List.of(ids), shown(list));
    }
}
