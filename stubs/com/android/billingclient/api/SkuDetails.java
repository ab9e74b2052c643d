// A plain stand-in for Play Billing's SkuDetails, written for this project: a product's id. The
// stand-in BillingClient offers no product, so it never makes one.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
