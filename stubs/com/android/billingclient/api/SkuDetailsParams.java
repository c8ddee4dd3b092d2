/* Stand-in for Google Play Billing's SkuDetailsParams (the library's 2.x API is not served here): the SKU ids and
 * their type. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> mSkusList;
    final String mType;

    private SkuDetailsParams(List<String> skusList, String type) {
        mSkusList = skusList;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mType;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mType);
        }
    }
}
