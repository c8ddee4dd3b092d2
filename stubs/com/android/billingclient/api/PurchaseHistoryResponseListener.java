/* Stand-in for Google Play Billing's PurchaseHistoryResponseListener (the library's 2.x API is not served here). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
