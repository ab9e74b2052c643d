// A plain stand-in for Play Billing's PurchasesUpdatedListener, written for this project: the
// stand-in BillingClient never reports a purchase update (no product can be bought).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
