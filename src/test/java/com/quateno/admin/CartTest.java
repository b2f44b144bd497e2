/*
 * Drives the cart screen from product pages and from a seeded stored cart, checking line texts,
 * totals, promo codes, the quantity dialog, wholesale tiers, the store discount, category minimums
 * and checkout. The helpers open a product through MainActivity.viewProduct and take the started
 * screen through follow, apply a promo by typing it and clicking the apply view, and change a line
 * through its quantity dialog. Each helper that makes the cart talk to the server waits for
 * pending requests before the test reads the screen. Most tests begin with startApp; the last
 * instead writes cartJson and builds CartActivity directly.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends ShopAppTestBase {

    /**
     * Only the id is passed; the product screen is whatever activity viewProduct starts, handed
     * back through follow.
     */
    private ProductDetailActivity openProduct(MainActivity main, String id) {
        main.viewProduct(id);
        return follow(main, ProductDetailActivity.class);
    }

    /**
     * Buy now goes straight to the cart, so the cart holds this product at quantity 1 plus
     * anything added earlier.
     */
    private CartActivity buyNow(MainActivity main, String id) {
        ProductDetailActivity product = openProduct(main, id);
        product.findViewById(R.id.buy_now).performClick();
        return follow(product, CartActivity.class);
    }

    private String text(CartActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /**
     * The promo is sent by clicking textView3. waitForRequests lets the promo check answer before
     * totals or toasts are read.
     */
    private void applyPromo(CartActivity cart, String code) {
        ((EditText) cart.findViewById(R.id.editPromo)).setText(code);
        cart.findViewById(R.id.textView3).performClick();
        waitForRequests();
    }

    /** Taps the cart line, presses plus (minus when negative) as often as asked in the quantity dialog, then the button. */
    private void changeLine(CartActivity cart, int position, int plus, int button) {
        // Clicking a row with a null view opens that line's quantity dialog, which is then taken
        // as the latest dialog shown.
        cart.listView.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < Math.abs(plus); i++) {
            dialog.findViewById(plus > 0 ? R.id.plus : R.id.minus).performClick();
        }
        // The positive button keeps the new quantity. The negative button removes the line, as the
        // second changeLine call in the first test shows by dropping the list to one row.
        dialog.getButton(button).performClick();
        waitForRequests();
    }

    @Test
    public void cartShowsTheLinesAndTotalTakesPromoCodesAndChangesQuantities() {
        MainActivity main = startApp();
        ProductDetailActivity kurta = openProduct(main, "1"); // Red, M: 399.00 of 499.00
        kurta.findViewById(R.id.add_to_cart).performClick();
        kurta.findViewById(R.id.add_to_cart).performClick();
        CartActivity cart = buyNow(main, "3"); // 899.00

        List<String> lines = texts(cart.listView);
        // Kurta prices are per line: 2 x 499.00 = 998.0 list and 2 x 399.00 = 798.0 discounted.
        // The shirt has no discount, so it shows only 899.0.
        assertEquals("[Cotton Kurta, INR 998.0, INR 798.0, Qty: 2, Red, M, Buy 5 or more and get 10% off, "
                + "Linen Shirt, INR 899.0, Qty: 1, Buy 3 or more and get 5% off]", lines.toString());
        // The total counts discounted prices where there are any: 798.0 + 899.0 = 1697.0.
        assertEquals("INR 1697.0", text(cart, R.id.textView5_1));

        applyPromo(cart, "MADEUP");
        assertEquals("Invalid promo code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.promolayout).getVisibility());
        // SAVE10 takes 10%: 1697.0 x 0.9 = 1527.30, shown with two decimals in tvAfterPromo.
        applyPromo(cart, "SAVE10");
        assertEquals("INR 1527.30", text(cart, R.id.tvAfterPromo));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.promolayout).getVisibility());

        changeLine(cart, 1, 20, DialogInterface.BUTTON_POSITIVE); // 21 shirts, 20 in stock
        assertTrue(ShadowToast.showedToast("No stock left"));
        // Removing the kurta leaves 899.0, and the promo stays applied: 899.0 x 0.9 = 809.10.
        changeLine(cart, 0, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, cart.listView.getAdapter().getCount());
        assertEquals("INR 899.0", text(cart, R.id.textView5_1));
        assertEquals("INR 809.10", text(cart, R.id.tvAfterPromo));

        // Buy more reopens the product of the line still in the cart, id 3.
        cart.findViewById(R.id.buy_more).performClick();
        Intent back = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("3", back.getStringExtra("id"));
    }

    @Test
    public void checkoutPostsTheCartAndEmptiesItOnceTheOrderIsPlaced() {
        MainActivity main = startApp();
        CartActivity cart = buyNow(main, "3");
        applyPromo(cart, "SAVE10");
        cart.findViewById(R.id.checkout).performClick();
        PaymentWebview payment = follow(cart, PaymentWebview.class);

        // total_price is the amount before the promo, 899.0. The code goes separately as
        // promo_code, and the items are sent as JSON between items= and &source=app.
        String postData = payment.getIntent().getStringExtra("postData");
        assertTrue(postData, postData.startsWith("total_price=899.0&total_items=1&username=demostore&promo_code=SAVE10&items={"));
        assertTrue(postData, postData.contains("\"title\":\"Linen Shirt\"") && postData.contains("\"final_price\":899"));
        assertTrue(postData, postData.endsWith("}&source=app"));
        String page = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Order placed successfully"));
        // After the success page, the stored cart is an empty JSON array.
        assertEquals("[]", prefs().getString("cartJson", null));
    }

    @Test
    public void wholesaleTiersAndStoreDiscountComeFromTheServerAndTheCartIsStored() {
        MainActivity main = startApp();
        logInAsSeedUser();
        CartActivity cart = buyNow(main, "3"); // tier: 3 or more, 5% off
        // Two presses of plus make 3 shirts, which meets the tier of 3 or more.
        changeLine(cart, 0, 2, DialogInterface.BUTTON_POSITIVE);

        List<String> line = texts(cart.listView);
        // 3 x 899 = 2697, less 5% = 2562.15, so the line starts with 2562.1.
        assertTrue(line.toString(), line.get(1).startsWith("INR 2562.1") && line.get(1).endsWith(" (5.0%) off"));
        // The line total of 2562.15 passes 2000, so the store discount applies: 2562.15 x 0.95 =
        // 2434.04.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.discountlayout).getVisibility());
        assertEquals("INR 2434.04", text(cart, R.id.tvAfterDiscount)); // store level 5% at 2000
        assertEquals("Congratulations, you availed 5% discount", text(cart, R.id.discount_precentage));
        applyPromo(cart, "SAVE10"); // 10% of the total after discount
        // 2434.04 x 0.9 rounds to 2190.64. Only the start is compared, so any text after the
        // figure is not checked.
        assertTrue(text(cart, R.id.tvAfterDiscount).startsWith("INR 2190.64"));
        ((EditText) cart.findViewById(R.id.editPromo)).setText("");
        // Once the code is cleared, pressing OK with no change recomputes the total without the
        // promo. With a logged-in user, it also stores the cart on the server, and the tag's log
        // says saved.
        changeLine(cart, 0, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("INR 2434.04", text(cart, R.id.tvAfterDiscount));
        assertTrue(ShadowLog.getLogsForTag("store-cart resonse").get(0).msg.contains("saved"));

        // One shirt less gives 2 x 899 = 1798.0. That is below the tier, and under 2000 no store
        // discount shows either.
        changeLine(cart, 0, -1, DialogInterface.BUTTON_POSITIVE); // below the tier
        assertEquals("INR 1798.0", text(cart, R.id.textView5_1));
        assertEquals(View.GONE, cart.findViewById(R.id.discountlayout).getVisibility());
        cart.findViewById(R.id.checkout).performClick();
        PaymentWebview payment = follow(cart, PaymentWebview.class);
        // The order number is read from the success page and used with the account email to track
        // the order. The order page shows the 1798.0 that was charged.
        Matcher placed = Pattern.compile("order number is (\\d+)")
                .matcher(shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertTrue(placed.find());
        track(main, placed.group(1), "asha@example.com");
        UpdateOrder order = follow(main, UpdateOrder.class);
        assertEquals("[Total: INR 1798.0]", texts(order.findViewById(R.id.order_total)).toString());
    }

    @Test
    public void minimumOrderOfACategoryBlocksCheckoutUnderItsCap() {
        MainActivity main = startApp();
        // One item at 150 is under the Fruits minimum of 200, so checkout shows an alert and
        // starts nothing.
        CartActivity cart = buyNow(main, "12"); // Fruits, 150.00 each, minimum 200
        cart.findViewById(R.id.checkout).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Min Order Value is Rs. 200/- for 'Fruits'"));
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Two items make 300, which clears the minimum, so checkout opens the payment page.
        changeLine(cart, 0, 1, DialogInterface.BUTTON_POSITIVE);
        cart.findViewById(R.id.checkout).performClick();
        assertEquals(PaymentWebview.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalCountsDiscountedPricesAndOptionChargesAndPromosAreRefusedOrRemoved() {
        // The first line has discounted_price 110 and options_charge 15 at quantity 2. The second
        // has an empty discounted_price and price 60. COD is 1 for both.
        prefs().edit().putString("local_currency", "INR").putString("cartJson", "["
                + "{\"id\":14,\"variant_id\":\"-1\",\"cat_id\":\",22\",\"bank\":\"true\",\"title\":\"Green Cardamom\",\"COD\":1,\"moq\":\"null\","
                + "\"ws_discount_price\":\"\",\"discounted_price\":\"110\",\"price\":\"120\",\"options_charge\":\"15\","
                + "\"options\":\"[{\\\"option\\\":{\\\"name\\\":\\\"Gift wrap\\\",\\\"type\\\":\\\"text\\\"},\\\"value\\\":\\\"yes\\\"}]\",\"hash\":\"14_-1\",\"quantity\":2,\"image\":\"\"},"
                + "{\"id\":13,\"variant_id\":\"-1\",\"cat_id\":\",22\",\"bank\":\"true\",\"title\":\"Turmeric Powder\",\"COD\":1,\"moq\":\"null\","
                + "\"ws_discount_price\":\"\",\"discounted_price\":\"\",\"price\":\"60\",\"options_charge\":\"0\","
                + "\"options\":\"[]\",\"hash\":\"13_-1\",\"quantity\":1,\"image\":\"\"}]").commit();
        CartActivity.cart_changed = true; // the cart is read again on resume, under one progress dialog
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitForRequests();
        // Reading the cart on resume clears the static flag, and every dialog shown along the way,
        // the progress dialog included, ends up dismissed.
        assertFalse(CartActivity.cart_changed);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }

        assertEquals("INR 310.0", text(cart, R.id.textView5_1)); // 2 x (110 + 15) + 60
        // The options charge is shown per line: 2 x 15 = 30.0.
        assertTrue(texts(cart.listView).contains("Extra charges:  INR 30.0"));
        // FLAT100 is refused because the 310 total is under its 500 minimum.
        applyPromo(cart, "FLAT100");
        assertEquals("Minimum order value for this code is 500", ShadowToast.getTextOfLatestToast());
        applyPromo(cart, "SAVE10");
        // 310 x 0.9 = 279.00.
        assertEquals("INR 279.00", text(cart, R.id.tvAfterPromo));
        ((EditText) cart.findViewById(R.id.editPromo)).setText("SAVE1");
        assertEquals("Promo code removed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.promolayout).getVisibility());

        cart.listView.performItemClick(null, 1, 1); // an empty discounted price counts as none
        // With no discounted price, the dialog shows the list price of 60.
        assertEquals("INR 60.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prod_price)).getText().toString());
    }
}
