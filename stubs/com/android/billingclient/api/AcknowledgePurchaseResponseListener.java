/* Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the library's 2.x API is not served here). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
