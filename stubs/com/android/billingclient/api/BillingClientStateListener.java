// A plain stand-in for Play Billing's BillingClientStateListener, written for this project: the
// stand-in BillingClient answers setup OK on the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
