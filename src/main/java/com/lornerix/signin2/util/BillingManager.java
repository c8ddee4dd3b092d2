/*
 * Wraps the Play Billing library's BillingClient for a single Activity. The constructor builds the
 * client with this object as the purchase listener and starts a connection; once setup succeeds,
 * it tells the listener and loads the existing purchases. Every public request is packed into a
 * Runnable and passed through executeServiceRequest, which runs it at once while connected or
 * otherwise after a fresh connection attempt. Results from the purchase flow and from purchase
 * queries land in mPurchases and are reported through BillingUpdatesListener. mSkuMap remembers
 * each product's type so a later result can be classed as a subscription or an in-app item.
 * Consume and acknowledge results come back with the caller's sku, attach and order values.
 */
package com.lornerix.signin2.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintain connection to
 * it through BillingClient and cache temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Becomes null after destroy succeeds; onQueryPurchasesFinished checks for that before using
     * results.
     */
    @Nullable
    private BillingClient mBillingClient;
    /**
     * Created lazily by the first consumeAsync call. Tokens are only ever added, never removed, so
     * a repeated consume of the same real token is skipped for the lifetime of this manager.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Holds the response code of the most recent setup attempt; it stays at -1 until the first
     * connection callback finishes.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    // Is setup done?
    private boolean mIsServiceConnected;
    /**
     * Single receiver for every outcome this class reports: setup, purchases, failures,
     * cancellations, consumes and acknowledgements.
     */
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final Activity mActivity;
    /**
     * Rebuilt on each successful query, since it is cleared first and then filled through
     * handlePurchase. Purchase-flow results are appended without clearing.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Maps sku to product type ("inapp" or "subs"); a later put for the same sku replaces the
     * earlier type.
     */
    private Map<String, String> mSkuMap = new HashMap<>();

    // This is the key for in-app products.
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        /**
         * token and result come from the library, while sku, attach and order are the values the
         * caller gave consumeAsync, passed back unchanged.
         */
        void onConsumeFinished(String token, int result, String sku, String attach, String order);

        /**
         * Same pairing as onConsumeFinished, using the values given to acknowledgePurchase.
         */
        void onAcknowledgeFinished(String token, int result, String sku, String attach, String order);

        /**
         * Receives the list delivered by the library after handlePurchase has recorded each
         * purchase in it.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * result is either a library response code or BILLING_MANAGER_NOT_INITIALIZED when the
         * service disconnects.
         */
        void onPurchasesFailed(int result);

        /**
         * Also fired for an OK response that carries a null or empty purchase list.
         */
        void onPurchasesCancelled();

        /**
         * Called only from queryPurchases, only on an OK in-app result with at least one purchase;
         * the list may include subscriptions merged in.
         */
        void onQueryPurchasesFinished(List<Purchase> purchases);
    }

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * The connection is started from inside the constructor, so the listener must be ready to
     * receive callbacks as soon as construction begins.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The library requires enablePendingPurchases before build(). Setting this object as the
        // listener routes every purchase-flow result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();

                // Notifying the listener that billing client is ready
                Log.d(TAG, "Setup successful. Querying inventory.");

                // mIsServiceConnected was set to true just before this Runnable runs, so
                // queryPurchases executes immediately instead of starting another connection.
                queryPurchases();
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // Three outcomes: OK with purchases reports them, OK with none or USER_CANCELED counts as
        // a cancellation, and any other code is passed on as a failure.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Records each purchase in mPurchases before the listener sees the list.
                    handlePurchase(purchase);
                }
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            } else {
                Log.i(TAG, "billing is canceled");
                mBillingUpdatesListener.onPurchasesCancelled();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            mBillingUpdatesListener.onPurchasesCancelled();
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            // The raw library code is forwarded so the listener can tell the failure causes apart.
            mBillingUpdatesListener.onPurchasesFailed(responseCode);
        }
    }

    /**
     * Start a purchase or subscription replace flow
     * 可以升级或者降级订阅订单
     */
    public void initiatePurchaseFlow(final String skuId, final String productType) {
        // A null oldSkus means the flow buys a product outright rather than replacing an existing
        // subscription.
        initiatePurchaseFlow(skuId, null, productType);
    }

    /**
     * Builds a minimal SkuDetails locally from a JSON object with only productId and type. For
     * example, skuId "gem_100" with type "inapp" produces {"productId":"gem_100","type":"inapp"}.
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String productType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", skuId);
                    jsonObject.put("type", productType);
                    String jsonString = jsonObject.toString();

                    SkuDetails skuDetails = new SkuDetails(jsonString); //这个SkuDetails不是从后台去请求的

                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setOldSkus(oldSkus).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);

        // The sku type is recorded right away, even though the flow itself may run later after a
        // reconnect, so the type is already known when the purchase result arrives.
        addSkuDetails(skuId, productType);
    }

    /**
     * Variant for SkuDetails already obtained from querySkuDetailsAsync, sent to the billing flow
     * as is.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow.");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);

        addSkuDetails(skuDetails);
    }

    public Context getContext() {
        // The Activity passed to the constructor also serves as the Context for the billing flow.
        return mActivity;
    }

    /**
     * Clean up billing manager. Should be called when your Activity is destroyed
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // The connection is ended and the client set to null only when the client reports ready;
        // otherwise the client reference is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Clears the stored purchases, then replays the query result through onPurchasesUpdated
        // with a synthetic OK code. The listener therefore sees onPurchasesUpdated here, not
        // onQueryPurchasesFinished.
        mPurchases.clear();

        List<Purchase> ps = result.getPurchasesList();
        if (ps != null && ps.size() > 0) {
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), ps);
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // Asked directly of the client without going through executeServiceRequest. A null result
        // is treated as ERROR, and only OK counts as supported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        int responseCode = BillingClient.BillingResponseCode.ERROR;
        if (billingResult != null) {
            responseCode = billingResult.getResponseCode();
        }
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        // Queries in-app purchases, then subscriptions when the device supports them, and merges
        // both into one list. It records each sku's type along the way and finally reports the
        // list and rebuilds mPurchases.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // queryPurchases returns its result directly, so everything below runs in sequence
                // inside the Runnable rather than in a callback.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                if (purchasesResult == null) {
                    Log.e(TAG, "Querying purchases is null");
                } else {
                    List<Purchase> pur = purchasesResult.getPurchasesList();
                    int purn = pur != null ? pur.size() : 0;
                    Log.i(TAG, "Querying purchases result code: " + purchasesResult.getResponseCode() + " res: " + purn);

                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && (pur != null && pur.size() > 0)) {
                        for (Purchase iap : pur) {
                            // Stores each owned in-app sku's type so getSkuDetails and
                            // isSubscriptions can classify it later.
                            addSkuDetails(iap.getSku(), BillingClient.SkuType.INAPP);
                        }
                    }

                    // The subscription query runs whenever subscriptions are supported, even if
                    // the in-app query failed.
                    if (areSubscriptionsSupported()) {
                        //重新查询订阅订单
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                        if (subscriptionResult == null) {
                            Log.e(TAG, "Querying subscriptions is null");
                        } else {
                            List<Purchase> purs = subscriptionResult.getPurchasesList();
                            int n = purs != null ? purs.size() : 0;
                            Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + n);

                            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (purs != null && purs.size() > 0) {
                                    for (Purchase iap : purs) {//自动订阅
                                        // Owned subscriptions are marked "subs" in mSkuMap, which
                                        // makes isSubscriptions return true for them.
                                        addSkuDetails(iap.getSku(), BillingClient.SkuType.SUBS);
                                    }

                                    // Merge the subscriptions into the in-app purchases list
                                    if (purchasesResult.getPurchasesList() != null) {
                                        // Appends the subscriptions to the in-app result's list so
                                        // one list carries both. When that list is null,
                                        // subscriptions are left out of what is reported.
                                        purchasesResult.getPurchasesList().addAll(purs);
                                    }
                                }
                            } else {
                                Log.e(TAG, "Got an error response trying to query subscription purchases");
                            }
                        }
                    } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                    } else {
                        Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }

                    // Reporting depends only on the in-app response code: a failed subscription
                    // query still reports the in-app purchases, and a failed in-app query reports
                    // nothing.
                    if (mBillingClient != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Query inventory was successful.");
                        mPurchases.clear();
                        List<Purchase> ps = purchasesResult.getPurchasesList();

                        if (ps != null && ps.size() > 0) {
                            for (Purchase pu : ps) {
                                handlePurchase(pu);
                            }
                            // With zero purchases no callback is made, but mPurchases was still
                            // cleared just above.
                            mBillingUpdatesListener.onQueryPurchasesFinished(ps);
                        }
                    }
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Starts up BillingClient setup process
     *
     * @param executeOnSuccess - another operation that would be executed after startService
     *                         succeeds
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new state listener with the client. The same callback handles the
        // first connection and every later reconnect started by executeServiceRequest.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before executeOnSuccess runs, so any request that Runnable issues
                    // through executeServiceRequest executes immediately.
                    mIsServiceConnected = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // On failure, executeOnSuccess is dropped rather than retried; the caller
                    // learns of it only through onPurchasesFailed.
                    mBillingUpdatesListener.onPurchasesFailed(billingResponseCode);
                }

                // Stored after executeOnSuccess has run. During the constructor's first Runnable,
                // getBillingClientResponseCode still returns -1.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next request go through startServiceConnection
                // again.
                mIsServiceConnected = false;
                mBillingUpdatesListener.onPurchasesFailed(BILLING_MANAGER_NOT_INITIALIZED);
            }
        });
    }

    /**
     * Runs the request at once when the billing service is connected, otherwise after
     * reconnecting.
     */
    private void executeServiceRequest(Runnable runnable) {
        // While connected, the Runnable runs synchronously on the caller's thread. Otherwise each
        // request starts its own connection attempt and runs only if that setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Skips a token already queued for consumption. The four static test tokens, matched by
     * substring, are exempt and may be consumed again.
     */
    public void consumeAsync(final String purchaseToken, final String sku, final String attach, final String order) {
        // If we've already scheduled to consume this token - no action is needed,
        // except for the static test tokens
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
            // The first token is added in the same step that creates the set.
            mTokensToBeConsumed.add(purchaseToken);
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            // The empty branch lets a repeated test token fall through to the consume request
            // below.
            if (purchaseToken.contains("android.test.purchased")
                    || purchaseToken.contains("android.test.canceled")
                    || purchaseToken.contains("android.test.refunded")
                    || purchaseToken.contains("android.test.item_unavailable")) {

            } else {
                Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
                return;
            }
        } else {
            mTokensToBeConsumed.add(purchaseToken);
        }

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        int responseCode = billingResult.getResponseCode();
                        // The library's token and code are joined with the sku, attach and order
                        // captured from this call.
                        mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode, sku, attach, order);
                    }
                };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Unlike consumeAsync, there is no duplicate check, so each call sends a new acknowledge
     * request.
     */
    public void acknowledgePurchase(final String purchaseToken, final String sku, final String attach, final String order) {


        // Generating Acknowledge Response listener
        final AcknowledgePurchaseResponseListener onAcknowledgeListener =
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        // purchaseToken here is the method argument, since this callback does not
                        // receive the token from the library.
                        mBillingUpdatesListener.onAcknowledgeFinished(purchaseToken, responseCode, sku, attach, order);
                    }
                };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable acknowledgeRequest = new Runnable() {
            @Override
            public void run() {
                // Acknowledge the purchase async
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, onAcknowledgeListener);
            }
        };

        executeServiceRequest(acknowledgeRequest);
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // Passes the library's result and records to the caller's listener
                        // unchanged; the list may be null.
                        listener.onPurchaseHistoryResponse(billingResult, purchaseHistoryRecordList);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                // Both the sku list and the type are required by the params builder; the request
                // covers one product type per call.
                skuDetailsParamsBuilder.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Forwarded as is; the result is not added to mSkuMap here, though
                        // initiatePurchaseFlow(SkuDetails) will add it later.
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    public int getBillingClientResponseCode() {
        // Returns -1 before the first setup completes, then the latest setup response code,
        // including failures.
        return mBillingClientResponseCode;
    }

    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "Got a verified purchase: " + purchase);
        // Only appends to mPurchases, which queryPurchases clears before refilling.
        mPurchases.add(purchase);
    }

    public void addSkuDetails(String sku, String type) {
        // Called before a purchase and after each query, so the most recent type seen for a sku
        // wins.
        mSkuMap.put(sku, type);
    }

    public void addSkuDetails(SkuDetails detail) {
        mSkuMap.put(detail.getSku(), detail.getType());
    }

    public String getSkuDetails(String sku) {
        String type = mSkuMap.get(sku);
        // Unknown skus and empty types default to "inapp". For example, a sku never seen before
        // returns "inapp", while a sku stored as "subs" returns "subs".
        return TextUtils.isEmpty(type) ? BillingClient.SkuType.INAPP : type;
    }

    public Boolean isSubscriptions(String sku) {
        String type = mSkuMap.get(sku);
        if (!TextUtils.isEmpty(type)) {
            // Compared case-insensitively with "subs". An unknown sku returns false, so the boxed
            // result is never null.
            return type.equalsIgnoreCase(BillingClient.SkuType.SUBS);
        } else {
            return false;
        }
    }

    private static final String TAG = "BillingManager";

    /**
     * Reported as the response code before setup completes and passed to onPurchasesFailed when
     * the service disconnects.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
}
