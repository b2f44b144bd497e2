/*
 * Shop page with the cancellation title and its address under MainActivity.base_uri.
 */
package com.quateno.admin;

public class CancellationAndRefund extends ShopPage {
    public CancellationAndRefund() {
        super("Cancellation and Refund", MainActivity.base_uri + "p/cancellation/");
    }
}
