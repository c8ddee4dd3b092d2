/* Stand-in for Google Play Billing's BillingClient (the library's 2.x API is not served here) and for the Play Store
 * behind it: the connection answers OK, subscriptions are supported, every SKU is offered at 0 in the currency of the
 * device's locale, and a purchase flow answers USER_CANCELED unless a test called payNextFlow. The store's state
 * (owned purchases, history) is static, so a test resets it with reset(). Asynchronous answers are posted to the main
 * looper, as the library calls back on the main thread. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's state, by purchase token: the owned purchases, every purchase's SKU type, and all purchases made.
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, String> sTypes = new HashMap<>();
    private static final List<Purchase> sHistory = new ArrayList<>();
    private static Purchase sNextPurchase;

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is dropped here, while the library keeps it to bind to the Play Store's
        // billing service.
        return new Builder();
    }

    /** Test hook (tests only, never src/main): the next launchBillingFlow answers paid with this purchase. */
    public static void payNextFlow(Purchase purchase) {
        sNextPurchase = purchase;
    }

    /** Test hook (tests only, never src/main): the store owns this purchase of the SKU type, e.g. before start. */
    public static void addOwnedPurchase(String skuType, Purchase purchase) {
        own(skuType, purchase);
    }

    /** Test hook (tests only, never src/main): forget owned purchases, history and a pending payNextFlow. */
    public static void reset() {
        sOwned.clear();
        sTypes.clear();
        sHistory.clear();
        sNextPurchase = null;
    }

    private static void own(String skuType, Purchase purchase) {
        sOwned.put(purchase.getPurchaseToken(), purchase);
        sTypes.put(purchase.getPurchaseToken(), skuType);
        sHistory.add(purchase);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    // The only feature asked about is subscriptions, which the stand-in store supports.
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : sOwned.values()) {
            if (skuType.equals(sTypes.get(purchase.getPurchaseToken()))) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Locale locale = Locale.getDefault();
        String price = NumberFormat.getCurrencyInstance(locale).format(0);
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.mSkusList) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.mType);
                json.put("title", sku);
                json.put("price", price);
                json.put("price_amount_micros", 0);
                json.put("price_currency_code", Currency.getInstance(locale).getCurrencyCode());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = sNextPurchase;
        sNextPurchase = null;
        if (purchase != null) {
            Log.i(TAG, "Billing flow for " + params.mSkuDetails.getSku() + " answers paid: " + purchase);
            own(params.mSkuDetails.getType(), purchase);
        } else {
            Log.i(TAG, "Billing flow for " + params.mSkuDetails.getSku() + " answers unpaid");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    mListener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
                } else {
                    mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.mPurchaseToken;
        final int responseCode = sOwned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.i(TAG, "Consume " + token + ": " + responseCode);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(responseCode), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.mPurchaseToken;
        Purchase owned = sOwned.get(token);
        final int responseCode = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        if (owned != null) {
            try {
                JSONObject json = new JSONObject(owned.getOriginalJson());
                json.put("acknowledged", true);
                sOwned.put(token, new Purchase(json.toString(), owned.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Log.i(TAG, "Acknowledge " + token + ": " + responseCode);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(responseCode));
            }
        });
    }

    /**
     * Every recorded purchase of the type is returned, repeats of one SKU and consumed ones
     * included, while the library gives only the most recent purchase per SKU.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : sHistory) {
            if (skuType.equals(sTypes.get(purchase.getPurchaseToken()))) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        // Pending purchases are not modelled.
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds a client even without a listener or an enablePendingPurchases call, whereas the
         * 2.x library's build throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
