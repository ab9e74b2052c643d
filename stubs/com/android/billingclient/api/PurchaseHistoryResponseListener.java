// A plain stand-in for Play Billing's PurchaseHistoryResponseListener, written for this project:
// it receives the purchase history, which holds nothing unless a test adds a record.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
