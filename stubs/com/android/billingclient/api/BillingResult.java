// A plain stand-in for Play Billing's BillingResult, written for this project: the response code
// (one of BillingClient.BillingResponseCode) that the stand-in BillingClient answers with.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the code is kept; Play Billing's BillingResult also carries a debug message,
     * getDebugMessage.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
