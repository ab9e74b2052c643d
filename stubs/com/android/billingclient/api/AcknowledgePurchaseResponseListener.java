// A plain stand-in for Play Billing's AcknowledgePurchaseResponseListener, written for this
// project: it receives the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
