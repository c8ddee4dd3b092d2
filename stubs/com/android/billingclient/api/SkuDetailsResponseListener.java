/* Stand-in for Google Play Billing's SkuDetailsResponseListener (the library's 2.x API is not served here). */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
