/*
 * Starts the app through its launcher path and checks the drawer and the currency saved on start:
 * Home first, then the parent categories in their order, a policy entry, and INR in the Users
 * preferences.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends ShopAppTestBase {

    @Test
    public void launcherOpensHomeWithTheShopsCategoriesInTheDrawer() {
        MainActivity main = startApp();

        List<String> drawer = texts(main.findViewById(R.id.exList));
        assertEquals("Home", drawer.get(0));
        // parents by their order: Electronics 1, Clothing 2, Groceries 3
        assertEquals(drawer.subList(1, 4).toString(), "[Electronics, Clothing, Groceries]");
        assertTrue(drawer.contains("Privacy Policy"));
        // The empty default makes a missing key fail the comparison rather than throw.
        assertEquals("INR", RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE).getString("local_currency", ""));
    }
}
