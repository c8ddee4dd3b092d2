/* Stand-in for Google Play Billing's PurchaseHistoryRecord (the library's 2.x API is not served here): the
 * purchase's original JSON and signature; the project reads none of its members. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String mOriginalJson;
    private final String mSignature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }
}
