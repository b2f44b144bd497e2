/*
 * Opens products through MainActivity.viewProduct and checks the detail screen: its texts, the
 * struck-through old price, the variant spinner, the image strip and the zoom screen it opens,
 * adding to the cart held as JSON in preferences under "cartJson", buy now, and the wishlist. The
 * zoom screen is fed by static arrays on ProductDetailActivity, which one test reads and then
 * overwrites to build a second zoom screen. Cart contents are checked by parsing that preference
 * string.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailTest extends ShopAppTestBase {

    private ProductDetailActivity openProduct(String id) {
        MainActivity main = startApp();
        main.viewProduct(id);
        return follow(main, ProductDetailActivity.class);
    }

    @Test
    public void productScreenShowsTheProductAndAnImageTapZoomsIt() throws Exception {
        ProductDetailActivity product = openProduct("1");

        // Collecting texts from the root view covers every text on the screen, not only the title.
        List<String> texts = texts(product.findViewById(R.id.title).getRootView());
        assertTrue(texts.contains("Cotton Kurta"));
        assertTrue(texts.contains("INR 399.00"));
        TextView old = (TextView) product.findViewById(R.id.old_price);
        assertEquals("INR 499.00", old.getText().toString());
        // The old price is struck through by a paint flag rather than by its text.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(texts.contains("In stock: 4"));
        assertEquals("Breathable cotton kurta with a straight cut.", ((TextView) product.findViewById(R.id.description)).getText().toString().trim());
        assertEquals(4, ((Spinner) product.findViewById(R.id.variants)).getCount());

        LinearLayout images = (LinearLayout) product.findViewById(R.id.images);
        assertEquals(2, images.getChildCount());
        // Tapping the second image opens the zoom screen on page index 1.
        images.getChildAt(1).performClick();
        ZoomImageActivity zoom = follow(product, ZoomImageActivity.class);
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.container)).getCurrentItem());
        assertEquals("Cotton Kurta", zoom.getSupportActionBar().getTitle());
        // Zoom image paths are turned into absolute URLs on the running server's port under
        // "/media/".
        assertEquals("http://127.0.0.1:" + server.port() + "/media/products/p1b.png", ProductDetailActivity.mainProductZoomImages[1]);

        ImageView picture = (ImageView) ((ViewPager) zoom.findViewById(R.id.container)).getChildAt(1);
        // Tries at most 40 times, sleeping 50 ms and then advancing the main looper 250 ms, until
        // the bitmap reaches the stub picture's width of 64.
        for (int i = 0; i < 40 && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() != 64; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands its results on after a delay
        }
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()); // the stub's picture, not the 48-pixel placeholder
        assertFalse(ShadowToast.showedToast("No zoom image available"));

        // Overwrites the static arrays with an empty first entry and the second image; clone gives
        // the zoom array its own copy, and the screen built next shows a single page.
        ProductDetailActivity.mainProductDescImages = new String[]{"", ProductDetailActivity.mainProductZoomImages[1]};
        ProductDetailActivity.mainProductZoomImages = ProductDetailActivity.mainProductDescImages.clone();
        ZoomImageActivity kept = Robolectric.buildActivity(ZoomImageActivity.class, new Intent().putExtra("id", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) kept.findViewById(R.id.container)).getChildCount()); // the empty entry is no page
    }

    @Test
    public void addToCartMergesTheSameVariantUpToItsStockAndTheBadgeCountsIt() throws Exception {
        ProductDetailActivity product = openProduct("1");
        Spinner variants = (Spinner) product.findViewById(R.id.variants);
        variants.setSelection(1); // Red, L: 419.00 of 519.00, stock 3
        // Four adds with a stock of 3: the first three succeed and the fourth only shows the
        // toast.
        for (int i = 0; i < 4; i++) {
            product.findViewById(R.id.add_to_cart).performClick();
        }
        assertEquals("No more stock left", ShadowToast.getTextOfLatestToast());
        variants.setSelection(0);
        product.findViewById(R.id.add_to_cart).performClick();

        // Two lines, not four: repeated adds of the same variant merge into one line with quantity
        // 3, and variant 0 gets its own line.
        JSONArray cart = new JSONArray(prefs().getString("cartJson", ""));
        assertEquals(2, cart.length());
        JSONObject line = cart.getJSONObject(0);
        // The hash is the product id, an underscore and the variant id, so 1 and 32 give "1_32".
        assertEquals("1_32", line.getString("hash"));
        assertEquals("32", line.getString("variant_id"));
        assertEquals(3, line.getInt("quantity"));
        assertEquals("Red", line.getString("optionValue1"));
        assertEquals("L", line.getString("optionValue2"));
        // The line keeps the full price in "price" and the sale price in "discounted_price".
        assertEquals("519.00", line.getString("price"));
        assertEquals("419.00", line.getString("discounted_price"));
        assertEquals(",6", line.getString("cat_id"));
        assertEquals(1, line.getInt("COD"));
        assertEquals("1_31", cart.getJSONObject(1).getString("hash"));
        // The badge sums quantities, 3 + 1 = 4, rather than counting lines.
        assertEquals("4", ((Button) product.findViewById(R.id.notif_count)).getText().toString());

        // With a stock of 0, buy now only shows a toast, starts nothing and leaves the cart at two
        // lines.
        ProductDetailActivity scarf = openProduct("9"); // stock 0
        scarf.findViewById(R.id.buy_now).performClick();
        assertEquals("Out of stock", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scarf).getNextStartedActivity());
        assertEquals(2, new JSONArray(prefs().getString("cartJson", "")).length());
    }

    @Test
    public void buyNowAddsAndOpensTheCartWithTheCurrentProduct() throws Exception {
        ProductDetailActivity product = openProduct("15");
        product.findViewById(R.id.buy_now).performClick();
        CartActivity cart = follow(product, CartActivity.class);

        assertEquals("15", cart.getIntent().getStringExtra("currentProd"));
        JSONObject line = new JSONArray(prefs().getString("cartJson", "")).getJSONObject(0);
        // A product without variants is stored with variant "-1", so its hash is "15_-1".
        assertEquals("-1", line.getString("variant_id"));
        assertEquals("15_-1", line.getString("hash"));
        assertEquals(0, line.getInt("COD"));
        assertTrue(texts(cart.listView).contains("Nova X2 Smartphone"));
    }

    @Test
    public void wishlistAsksToLogInFirstAndAddsForALoggedInUser() throws Exception {
        ProductDetailActivity product = openProduct("3");
        // Before login the wishlist button only shows "Login First".
        product.findViewById(R.id.add_wishlist).performClick();
        assertEquals("Login First", ShadowToast.getTextOfLatestToast());

        logInAsSeedUser();
        product.findViewById(R.id.add_wishlist).performClick();
        waitForRequests();
        assertEquals("Added to wishlist", ShadowToast.getTextOfLatestToast());
        // Reads user 1's wishlist straight from the server over HTTP to confirm it now holds
        // product 3.
        URLConnection wishlist = new URL("http://127.0.0.1:" + server.port() + "/store/api/v3/wish-list/1/").openConnection();
        assertTrue(Utils.convertInputStreamToString(wishlist.getInputStream()).contains("Linen Shirt"));
    }
}
