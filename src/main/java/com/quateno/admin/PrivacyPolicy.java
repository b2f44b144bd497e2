/*
 * Gives ShopPage the Privacy Policy title and the privacy page's address.
 */
package com.quateno.admin;

public class PrivacyPolicy extends ShopPage {
    public PrivacyPolicy() {
        super("Privacy Policy", MainActivity.base_uri + "p/privacy/");
    }
}
