package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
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

    /** Opens Track Order from the drawer, fills it in and taps Track. */
    private void track(MainActivity main, String id, String email) {
        click(main.findViewById(R.id.exList), "Track Order");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.email_id)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequests();
    }
}
