/*
 * Drives the entries of the main screen's drawer list under Robolectric and checks the screens and
 * intents they lead to: shop pages loaded into a WebView, the contact form's checks in order, the
 * testimonials list, the share chooser, launches carrying notification extras, and a refresh that
 * rebuilds the drawer. Each test starts the app through the shared base class and reaches a screen
 * by clicking a drawer label and following the activity it starts. Wherever the app goes to the
 * test server, waitForRequests is called before the result is asserted.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quateno.admin.util.Constants;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class InfoScreensTest extends ShopAppTestBase {

    @Test
    public void pageEntriesShowTheShopsPages() {
        MainActivity main = startApp();
        // Each row pairs a drawer label with the slug of its page, and screens holds the matching
        // activity at the same index; for example, i = 1 clicks "Privacy Policy", expects
        // PrivacyPolicy and a base URL ending in "/p/privacy/".
        String[][] pages = {{"Terms and Conditions", "terms"}, {"Privacy Policy", "privacy"}, {"Cancellation and Refund", "cancellation"}};
        Class<?>[] screens = {TnC.class, PrivacyPolicy.class, CancellationAndRefund.class};
        for (int i = 0; i < pages.length; i++) {
            click(main.findViewById(R.id.exList), pages[i][0]);
            // asSubclass lets follow be typed as ShopPage so every page is read the same way; a
            // screen class that is not a ShopPage fails here with a ClassCastException.
            ShopPage page = follow(main, screens[i].asSubclass(ShopPage.class));
            // The WebView shadow records the last loadDataWithBaseURL call, so the test reads the
            // HTML and base URL the page handed over without rendering anything.
            ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
            assertEquals("https://demoshop.example/p/" + pages[i][1] + "/", shown.baseUrl);
            assertTrue(shown.data.contains(pages[i][0]));
        }
    }

    @Test
    public void feedbackIsCheckedThenPosted() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.exList), "Contact/Feedback");
        ContactActivity contact = follow(main, ContactActivity.class);
        View send = contact.findViewById(R.id.send);
        // With every field empty, the name is reported first; the next sends show that the checks
        // run in the order name, email, message.
        send.performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.name)).setText("Asha");
        ((EditText) contact.findViewById(R.id.email)).setText("asha@example");
        send.performClick();
        // An address with no dot after the @ is still refused, so the email check needs more than
        // an @.
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.email)).setText("asha@example.com");
        send.performClick();
        assertEquals("Please write your message", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.message)).setText("Lovely kurtas");
        send.performClick();
        // Only this send passes all three checks and goes to the server, so the thank-you toast
        // appears once the request has finished.
        waitForRequests();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testimonialsListsTheShopsTestimonials() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.exList), "Testimonial");
        Testimonials testimonials = follow(main, Testimonials.class);
        // The first two texts of the list must be one testimonial's body followed by its
        // attribution line, in that order.
        assertEquals("[Quick delivery and the kurta fits perfectly., - Meera Iyer, Chennai]", texts(testimonials.findViewById(R.id.list)).subList(0, 2).toString());
        assertEquals(6, texts(testimonials.findViewById(R.id.list)).size());
    }

    @Test
    public void shareAppOpensAChooserWithTheStoreLink() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.exList), "Share app with friends");
        // The share entry starts a chooser rather than a screen, and the share intent itself
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the text is fixed, so any message may come before the hosted URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.hosted_url));
    }

    /**
     * Builds a fresh MainActivity whose intent carries one notification extra, takes it through
     * setup and waits for its requests, so callers can inspect its fragments, toasts or the
     * activity it started.
     */
    private MainActivity fromNotification(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForRequests();
        return main;
    }

    @Test
    public void notificationExtrasOpenCategoryProductOrKeepThePromo() {
        startApp();
        boolean subCategories = false;
        // A category extra is handled inside MainActivity by adding a SubCategories fragment, not
        // by starting an activity, so the fragments are scanned for one.
        for (Fragment fragment : fromNotification("cat_from_noti", "1").getSupportFragmentManager().getFragments()) {
            subCategories |= fragment instanceof SubCategories;
        }
        assertTrue(subCategories);

        Intent product = shadowOf(fromNotification("prod_from_noti", "3")).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product id from the extra is passed on under the "id" key.
        assertEquals("3", product.getStringExtra("id"));

        MainActivity main = fromNotification("promo_from_noti", "save10");
        // The lower-case promo value "save10" comes back upper-cased in the toast.
        assertEquals("Promo code SAVE10 is saved for checkout", ShadowToast.getTextOfLatestToast());
        // Writes one cart line straight into the "Users" preferences under "cartJson", where the
        // cart is stored, so the cart screen opened next has a product.
        RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("cartJson",
                "[{\"id\":3,\"variant_id\":\"-1\",\"attr_id\":\"\",\"attr_unit\":\"\",\"attr_value\":\"\",\"cat_id\":\",7\",\"bank\":\"true\","
                        + "\"title\":\"Linen Shirt\",\"COD\":1,\"moq\":\"null\",\"ws_discount_price\":\"\",\"discounted_price\":\"null\",\"price\":\"899.00\","
                        + "\"options_charge\":\"0\",\"options\":\"[]\",\"optionValue1\":\"\",\"optionValue2\":\"\",\"optionValue3\":\"\",\"hash\":\"3\","
                        + "\"quantity\":1,\"image\":\"products/p3.png\"}]").commit();
        // The badge item's action view is what gets the click, so the test clicks that view rather
        // than the menu item.
        MenuItemCompat.getActionView(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.badge)).performClick();
        CartActivity cart = follow(main, CartActivity.class);
        // The promo saved from the notification is filled into the cart's promo field.
        assertEquals("SAVE10", ((EditText) cart.findViewById(R.id.editPromo)).getText().toString());
    }

    @Test
    public void refreshRebuildsTheDrawerWithANewCategory() {
        MainActivity main = startApp();
        // The category is added on the server after the drawer was built, so it can only appear
        // through the refresh.
        server.addCategory(30, "Books", null, 4);
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitForRequests();
        assertTrue(texts(main.findViewById(R.id.exList)).contains("Books"));
    }
}
