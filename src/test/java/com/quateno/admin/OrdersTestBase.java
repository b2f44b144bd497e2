package com.quateno.admin;


import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the orders the way the app does and reads what their screens show.
 */
abstract class OrdersTestBase extends ShopAppTestBase {

    Orders openOrders() {
        logInAsSeedUser();
        MainActivity main = startApp();
        click(main.findViewById(R.id.exList), "Orders");
        return follow(main, Orders.class);
    }

    /** The order numbers of the list's rows, as the adapter draws them. */
    static List<String> shown(ListView list) {
        return column(list, R.id.order_id);
    }

    /** The statuses of the list's rows. */
    static List<String> statuses(ListView list) {
        return column(list, R.id.order_status);
    }

    private static List<String> column(ListView list, int id) {
        List<String> ids = new ArrayList<>();
        OrderListAdapter adapter = (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return ids;
    }
}
