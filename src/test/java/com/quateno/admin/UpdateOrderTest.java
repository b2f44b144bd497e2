package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quateno.admin.DataBase.Orders;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateOrderTest extends OrdersTestBase {

    @Test
    public void orderDetailShowsTheOrderAndACancelRequestMarksItsRow() {
        com.quateno.admin.Orders orders = openOrders();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        list.performItemClick(list.getChildAt(0), 0, 0);
        UpdateOrder update = follow(orders, UpdateOrder.class);

        List<String> shown = texts(update.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Order # 100001", "Status: Initiated", "Payment: Cod",
                "Total: INR 419.0", "Cotton Kurta", "INR 499.0", "INR 399.0", "Red, M", "Extra charges:  INR 20.0")));
        click(update.findViewById(R.id.order_items), "View options");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("Gift wrap", "Yes")));

        update.findViewById(R.id.cancel_order).performClick();
        waitForRequests();
        assertEquals("Cancel request sent", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        shadowOf(orders).receiveResult(update.getIntent(), Activity.RESULT_OK, null);
        waitForRequests();
        assertEquals("Cancel-request", statuses(list).get(0));
    }

    @Test
    public void onlyOpenOrdersCanBeCancelledAndARefusalShowsTheServersError() {
        for (String status : List.of("initiated", "processing", "payment_pending", "dispatched", "completed", "cancelled", "cancel-request")) {
            boolean open = List.of("initiated", "processing", "payment_pending").contains(status);
            assertEquals(status, open ? View.VISIBLE : View.GONE, open(status, "4").findViewById(R.id.cancel_order).getVisibility());
        }
        // The list still shows order 4 (dispatched at the server) as initiated.
        UpdateOrder stale = open("initiated", "4");
        stale.findViewById(R.id.cancel_order).performClick();
        waitForRequests();
        assertEquals("This order can not be cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());
    }

    private UpdateOrder open(String status, String serverId) {
        Orders order = new Orders();
        order.setOid("10000" + serverId);
        order.setServerid(serverId);
        order.setOrderstatus(status);
        order.setPaymethod("cod");
        order.setTotalorder("1134.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateOrder.class).putExtra("order", order);
        return Robolectric.buildActivity(UpdateOrder.class, intent).setup().get();
    }
}
