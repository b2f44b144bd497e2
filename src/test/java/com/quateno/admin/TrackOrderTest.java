package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrackOrderTest extends OrdersTestBase {

    @Test
    public void aRealIdWithItsEmailOpensTheOrderAndAnUnknownOneShowsAnError() {
        MainActivity main = startApp();
        track(main, "100003", "asha@example.com");
        UpdateOrder update = follow(main, UpdateOrder.class);
        assertEquals("Order # 100003", texts(update.findViewById(R.id.order_number)).get(0));
        assertEquals("Status: Payment_pending", texts(update.findViewById(R.id.order_status)).get(0));

        track(main, "100003", "ravi@example.com");
        assertEquals("Something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theDialogChecksTheIdAndTheEmailBeforeAsking() {
        MainActivity main = startApp();
        track(main, "1000", "asha@example.com");
        assertEquals("Please enter a valid order id", ShadowToast.getTextOfLatestToast());
        track(main, "100003", "asha@example");
        assertEquals("Please enter a valid email id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
