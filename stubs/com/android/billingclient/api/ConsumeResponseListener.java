/* Stand-in for Google Play Billing's ConsumeResponseListener (the library's 2.x API is not served here). */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
