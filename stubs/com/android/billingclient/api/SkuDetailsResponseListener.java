// A plain stand-in for Play Billing's SkuDetailsResponseListener, written for this project: it
// receives the products to buy, always none here.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
