// A plain stand-in for Play Billing's PurchaseHistoryRecord, written for this project: the product
// ids of one past purchase. Only a test's call to BillingClient.addPurchaseHistoryRecordForTest
// makes one.
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {

    private final ArrayList<String> skus = new ArrayList<>();

    PurchaseHistoryRecord(String sku) {
        skus.add(sku);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }
}
