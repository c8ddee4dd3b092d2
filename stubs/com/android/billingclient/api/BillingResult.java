/* Stand-in for Google Play Billing's BillingResult (the library's 2.x API is not served here): a response code. */
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    private BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public static class Builder {
        private int mResponseCode;

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(mResponseCode);
        }
    }
}
