/*
 * Terms and Conditions page: base_uri plus "p/terms/", fetched and shown by ShopPage.
 */
package com.quateno.admin;

public class TnC extends ShopPage {
    public TnC() {
        super("Terms and Conditions", MainActivity.base_uri + "p/terms/");
    }
}
