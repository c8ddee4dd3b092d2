/*
 * Bridges a Unity game to Google Sign-In and Play Billing, reporting outcomes as JSON status
 * messages sent through UnityPlayer.UnitySendMessage to the object named by UnityObjectName. Start
 * has to run first: it captures the Unity activity, attaches a retained headless fragment so the
 * sign-in result returns through onActivityResult, and builds the sign-in client and the
 * BillingManager. Sign-in state lives in the static user, which SignIn or handleSignInResult sets
 * and failure or sign-out clears, and the getters read it. A purchase goes through purchase, which
 * queries SKU details and starts the flow; payResultListener then caches the purchases as a JSON
 * array that Unity hands back to Consume, which consumes or acknowledges each entry. Checkout,
 * success, cancel and failure events also go to FacebookHelpers, AppsFlyerHelpers and WkHelpers,
 * with iap2fee prices replacing store prices for listed SKUs.
 */
package com.lornerix.signin2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lornerix.signin2.util.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless fragment with no view: it exists so that startActivityForResult and onActivityResult
 * can carry the sign-in intent through the Unity activity. Most state is static, so it is shared
 * by every instance.
 */
public class GoogleHelpers extends Fragment {
    /**
     * Request code that tags the sign-in intent, so onActivityResult can tell its result apart
     * from other activity results.
     */
    private static final int RC_SIGN_IN = 9001;

    public static final String TAG = "GoogleHelpers";

    /**
     * Name of the Unity object that receives every UnitySendMessage from this class. The callback
     * strings below are the method names invoked on that object, and they must match the Unity
     * side exactly.
     */
    public static String UnityObjectName = "_GoogleHelpersGO";
    public static String OnSignInCallback = "OnGoogleSignIn";
    public static String OnSignOutCallback = "OnGoogleSignOut";
    public static String OnRealNameCallback = "OnGoogleRealName";
    public static String OnAccessRevokedCallback = "OnGoogleAccessRevoked";
    public static String OnPayCallback = "OnGooglePay";
    public static String OnAcknowledgeCallback = "OnGoogleAcknowledge";
    public static String OnConsumeCallback = "OnGoogleConsume";
    public static String OnMessageCallback = "OnGoogleMessage";
    public static String OnExitCallback = "OnGoogleExit";

    /**
     * Activity captured in Start. Sign-in, billing setup and the task listeners all run against
     * it, so it must be set before any of them is used.
     */
    private static Activity mainUnityPlayerActivity;
    /**
     * Gate read by SignIn and isConnected. Nothing in this class changes it after its initializer,
     * so it stays true.
     */
    private static boolean bInitial = true;
    private static String mChannelId = "google";
    /**
     * Snapshot of the signed-in account. Non-null means signed in, and isConnected and every
     * getter rely on that.
     */
    private static GoogleOnlineUser user;
    private static BillingManager mBillingManager;
    private static GoogleSignInClient mGoogleSignInClient;

    public static GoogleHelpers Instance;
    /**
     * Returns the instance Start attached once Start has run. Before that it creates a bare
     * instance, which Start replaces unconditionally.
     */
    public static synchronized GoogleHelpers getInstance() {
        if( Instance == null ) {
            Instance = new GoogleHelpers();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment across activity re-creation, so a pending sign-in result still
        // reaches the same object and its listener fields.
        setRetainInstance(true);
    }

    /**
     * Entry point called from Unity. The order matters: the activity is captured first because
     * both the fragment transaction and buildGoogleApiClient need it. The fragment is added so
     * that SignIn can use startActivityForResult. commit is asynchronous, so the fragment attaches
     * on a later main-thread pass.
     */
    public static void Start(){
        Instance = new GoogleHelpers();
        mainUnityPlayerActivity = UnityPlayer.currentActivity;
        mainUnityPlayerActivity.getFragmentManager().beginTransaction().add(Instance, "GoogleHelpers").commit();

        Instance.buildGoogleApiClient();
    }

    // Build the sign-in client and the billing manager
    private void buildGoogleApiClient() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail() // 请求用户的电子邮箱地址:
            .build();

        // Build a GoogleSignInClient with the options specified by mGso.
        mGoogleSignInClient = GoogleSignIn.getClient(mainUnityPlayerActivity, mGso);

        // payResultListener is an instance field initialized at construction, so it is already
        // non-null here. It is the only place in this class that receives purchase, consume and
        // acknowledge outcomes.
        mBillingManager = new BillingManager(mainUnityPlayerActivity, payResultListener);
        // Goes to the generic OnMessageCallback rather than a result callback. It only tells Unity
        // that setup was issued.
        logUnityMessage("Start Google");
    }

    /**
     * Destroys the billing manager and nulls it, so that later purchase, Consume and analytics
     * calls take their null-manager branches instead of using a destroyed client.
     */
    public static void oDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }

    /**
     * Stays empty until getGAID's worker thread finishes, and stays empty if the lookup fails.
     */
    public static String GAID = "";
    // 在后台线程中获取GAID
    public static void getGAID(final Context context){
        // The advertising-ID lookup blocks on Play services and throws IllegalStateException on
        // the main thread, so it runs on its own thread. Callers cannot tell when GAID becomes
        // available.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // On success the ID is stored here and also forwarded to ReferrerHelpers.
                    GAID = advertisingIdInfo.getId();
                    Log.i(TAG, "GAID: " + GAID);
                    ReferrerHelpers.SetGAID(GAID);
                } catch (IOException |IllegalStateException|GooglePlayServicesNotAvailableException|GooglePlayServicesRepairableException e) {
                    // Error connecting to Google Play services; GAID stays unset.
                }
            }
        };
        thread.start();
    }

    public String GetChannelId(){
        return mChannelId;
    }

    /**
     * Every branch reports through OnSignInCallback except the one that launches the sign-in UI,
     * whose outcome arrives later in handleSignInResult.
     */
    public void SignIn(){
        // Check if there is an existing signed-in Account
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mainUnityPlayerActivity);
        // An account cached by an earlier sign-in is reused silently, so the sign-in UI appears
        // only when no account is cached.
        if( account != null ) {
            Log.i(TAG, "account: " + account.toString());

            // Signed in successfully, show authenticated UI.
            String id = account.getId();
            // The options built in buildGoogleApiClient do not request an ID token, so this value
            // may be null. GetAccessToken returns it as is.
            String idToken = account.getIdToken();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            Uri photoUrl = account.getPhotoUrl();

            Log.i(TAG, "id: " + id);
            Log.i(TAG, "idToken present: " + (idToken != null));
            Log.i(TAG, "email: " + email);
            Log.i(TAG, "displayName: " + displayName);
            Log.i(TAG, "photoUrl: " + photoUrl);

            // Replacing user here makes isConnected true, which unlocks the getters.
            user = new GoogleOnlineUser(id, idToken, email, displayName);

            String json = Shared.jsonMessage(Shared.ST_OK, "SignIn success");
            sendUnityMessage(OnSignInCallback, json);

            // AppsFlyer统计
            AppsFlyerHelpers.LogLogin();

        } else if( bInitial && mGoogleSignInClient != null ) {
            // start sign-in flow.
            if( !isConnected() ) {
                // Launched from the fragment, so the result comes back to this fragment's
                // onActivityResult tagged with RC_SIGN_IN.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            } else {
                // No cached account was found, but user is already set from earlier. This is
                // reported as success without relaunching the UI.
                String json = Shared.jsonMessage(Shared.ST_OK, "SignIn already connected");
                sendUnityMessage(OnSignInCallback, json);
            }
        } else {
            // Reached when there is no sign-in client, which is the case before Start has built
            // one.
            String json = Shared.jsonMessage(Shared.ERROR_SIGN_IN_FAILED, "SignIn: Session is null");
            sendUnityMessage(OnSignInCallback, json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Only the sign-in request is handled; results with other request codes are ignored after
        // the super call.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.i(TAG, "handleSignInResult, isComplete: " + completedTask.isComplete() + ", isSuccessful: " + completedTask.isSuccessful() + ", isCanceled: " + completedTask.isCanceled());

        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch below with the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.i(TAG, "account: " + account.toString());

            // Signed in successfully, show authenticated UI.
            String id = account.getId();
            String idToken = account.getIdToken();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            Uri photoUrl = account.getPhotoUrl();

            Log.i(TAG, "id: " + id);
            Log.i(TAG, "idToken present: " + (idToken != null));
            Log.i(TAG, "email: " + email);
            Log.i(TAG, "displayName: " + displayName);
            Log.i(TAG, "photoUrl: " + photoUrl);

            user = new GoogleOnlineUser(id, idToken, email, displayName);

            String json = Shared.jsonMessage(Shared.ST_OK, "SignIn success");
            sendUnityMessage(OnSignInCallback, json);

            // AppsFlyer统计
            AppsFlyerHelpers.LogLogin();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            String status = "signInResult:failed code=" + e.getStatusCode();
            Log.w(TAG, status);
            // Clearing user makes isConnected false, so every getter returns null after a failed
            // attempt.
            user = null;

            String json = Shared.jsonMessage(Shared.ERROR_SIGN_IN_FAILED, status);
            sendUnityMessage(OnSignInCallback, json);
        }
    }

    /**
     * Signing out only proceeds when user is set; otherwise Unity receives a log message and no
     * OnSignOutCallback.
     */
    public void SignOut(){
        if( isConnected() ) {
            Log.i(TAG, "onLogout");
            if( mGoogleSignInClient != null ) {
                // Passing the activity ties the listener to it. The outcome is reported only from
                // logoutListener.
                mGoogleSignInClient.signOut().addOnCompleteListener(mainUnityPlayerActivity, logoutListener);
            } else {
                // Without a client there is nothing to sign out of remotely, so only the local
                // user is cleared before reporting success.
                user = null;
                String json = Shared.jsonMessage(Shared.ST_OK, "SignOut success");
                sendUnityMessage(OnSignOutCallback, json);
            }
        } else {
            logUnityMessage("Cannot sign out when not signed in.");
        }
    }

    /**
     * Does not touch user, so isConnected and the getters keep their values after a revoke.
     */
    public void RevokeAccess(){
        if( mGoogleSignInClient != null ) {
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(mainUnityPlayerActivity, revokeAccessListener);
        } else {
            String json = Shared.jsonMessage(Shared.ST_OK, "RevokeAccess success");
            sendUnityMessage(OnAccessRevokedCallback, json);
        }
    }

    public void VerifyRealName(){
        String json = Shared.jsonMessage(Shared.ERROR_REAL_NAME_FAILED_AND_RESUME, "无信息");
        sendUnityMessage(OnRealNameCallback, json);
    }

    /**
     * Never inspects task, so it reports success whatever the task's outcome. It clears user, so
     * the getters return null afterwards.
     */
    OnCompleteListener<Void> logoutListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            user = null;
            String json = Shared.jsonMessage(Shared.ST_OK, "SignOut success");
            sendUnityMessage(OnSignOutCallback, json);
        }
    };

    /**
     * Like logoutListener, it reports success without checking the task result.
     */
    OnCompleteListener<Void> revokeAccessListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            String json = Shared.jsonMessage(Shared.ST_OK, "RevokeAccess success");
            sendUnityMessage(OnAccessRevokedCallback, json);
        }
    };

    /**
     * Exit revokes access rather than only signing out, then reports through OnExitCallback. Like
     * RevokeAccess, it leaves user set.
     */
    public void Exit(){
        if( mGoogleSignInClient != null ) {
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(mainUnityPlayerActivity, exitListener);
        } else {
            String json = Shared.jsonMessage(Shared.ST_OK, "Exit success");
            sendUnityMessage(OnExitCallback, json);
        }
    }

    OnCompleteListener<Void> exitListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            String json = Shared.jsonMessage(Shared.ST_OK, "Exit success");
            sendUnityMessage(OnExitCallback, json);
        }
    };

    /**
     * Signed in means the gate is on and a user snapshot exists. Nothing else is checked against
     * the sign-in client.
     */
    private boolean isConnected(){ return bInitial && user != null; }
    public String GetOpenId(){
        // The inner null check repeats the one in isConnected; either way a missing user yields
        // null.
        return (isConnected()) ? ((user != null) ? user.getId() : null) : null;
    }

    public String GetAccessToken(){
        // Returns the ID token, not an OAuth access token. It is null when not signed in or when
        // the account carries no ID token.
        return (isConnected()) ? ((user != null) ? user.getIdToken() : null) : null;
    }

    public String GetNickname(){
        return (isConnected()) ? ((user != null) ? user.getDisplayName() : null) : null;
    }

    public String GetEmail() {
        return (isConnected()) ? ((user != null) ? user.getEmail() : null) : null;
    }

    public String GetAccountInfo(){ return null; }

    public void OpenRealName(){}

    /**
     * Sends a named event to both FacebookHelpers and AppsFlyerHelpers. Names match
     * case-insensitively, and unknown names are only logged. A null name throws
     * NullPointerException at the first comparison.
     */
    public void SetData(String name, String value){
        if (name.equalsIgnoreCase("register")) {
            FacebookHelpers.LogCompletedRegistration();
            AppsFlyerHelpers.LogCompletedRegistration();
        } else if (name.equalsIgnoreCase("levelup")) {
            FacebookHelpers.LogAchievedLevel(value);
            AppsFlyerHelpers.LogAchievedLevel(value);
        } else if (name.equalsIgnoreCase("tutorialcompletes")) {
            FacebookHelpers.LogCompletedTutorial();
            AppsFlyerHelpers.LogCompletedTutorial();
        } else if (name.equalsIgnoreCase("unlock")) {
            FacebookHelpers.LogUnlockedAchievement(value);
            AppsFlyerHelpers.LogUnlockedAchievement(value);
        } else if (name.equalsIgnoreCase("rate")) {
            // value must parse as a double, for example "4.5" gives 4.5. Non-numeric text throws
            // NumberFormatException and null throws NullPointerException, before either helper is
            // called.
            double score = Double.valueOf(value);
            FacebookHelpers.LogRate(score);
            AppsFlyerHelpers.LogRate(score);
        }

        Log.i(TAG, String.format("key: %s, value: %s", name, value));
    }

    private void sendUnityMessage(String callback, String message){
        // Delivery depends on the Unity side having an object named UnityObjectName with a method
        // named callback.
        UnityPlayer.UnitySendMessage(UnityObjectName, callback, message);
    }

    private void logUnityMessage(String message){
        UnityPlayer.UnitySendMessage(UnityObjectName, OnMessageCallback, message);
    }

    /**
     * Falls back to Unity's current activity when Start has not yet captured one.
     */
    private void showToast(final String message){
        if (mainUnityPlayerActivity == null) {
            mainUnityPlayerActivity = UnityPlayer.currentActivity;
        }
        Toast.makeText(mainUnityPlayerActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Single receiver for billing outcomes. Each outcome becomes one Unity message on
     * OnPayCallback or OnConsumeCallback, plus analytics calls.
     */
    BillingManager.BillingUpdatesListener payResultListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            Log.i(TAG, "onBillingClientSetupFinished");
        }

        // attach is the array element that Consume passed in, and orderId is the value Consume
        // parsed from that element's purchase JSON.
        @Override
        public void onConsumeFinished(String purchaseToken, int result, String sku, String attach/*unity*/, String orderId) {
            Log.i(TAG, "onConsumeFinished, token: " + purchaseToken + ", result: " + result + ", attach: " + attach);
            // On success the attach string is echoed back as the message, so Unity can match the
            // result to the entry it submitted. Purchase analytics are logged only on this path.
            if( result == BillingClient.BillingResponseCode.OK ) {
                String message = Shared.jsonMessage(Shared.ST_OK, attach);
                sendUnityMessage(OnConsumeCallback, message);

                // AppsFlyer统计
                logPurchasedAfterConsume(sku, orderId);

                // 微游统计: 支付成功(消耗)
                WkHelpers.LogPaySuccess(orderId);
            } else if( result == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ){
                // Each failure code gets its own text but the same ERROR_PAY_FAILED status. Every
                // failure branch also logs to WkHelpers with the order ID.
                String message = String.format("Billing API version is not supported for the type requested: %d", result);
                Log.e(TAG, message);
                String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, message);
                sendUnityMessage(OnConsumeCallback, json);
                // 微游统计: 支付失败
                WkHelpers.LogPayError(orderId, message);
            } else if( result == BillingClient.BillingResponseCode.DEVELOPER_ERROR ){
                String message = String.format("Invalid arguments provided to the API: %d", result);
                Log.e(TAG, message);
                String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, message);
                sendUnityMessage(OnConsumeCallback, json);
                // 微游统计: 支付失败
                WkHelpers.LogPayError(orderId, message);
            } else if( result == BillingClient.BillingResponseCode.ITEM_NOT_OWNED ){
                String message = String.format("Failure to consume since item is not owned: %d", result);
                Log.e(TAG, message);
                String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, message);
                sendUnityMessage(OnConsumeCallback, json);
                // 微游统计: 支付失败
                WkHelpers.LogPayError(orderId, message);
            }  else {
                String message = String.format("Consume failed: %d", result);
                Log.e(TAG, message);
                String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, message);
                sendUnityMessage(OnConsumeCallback, json);
                // 微游统计: 支付失败
                WkHelpers.LogPayError(orderId, message);
            }
        }

        // Reports through OnConsumeCallback, the same callback as consumption, so Unity receives
        // subscription and consumable completions on one handler. Unlike a successful consume, it
        // logs no purchase event.
        @Override
        public void onAcknowledgeFinished(String token, int result, String sku, String attach/*unity*/, String orderId) {
            Log.i(TAG, "onAcknowledgeFinished, token: " + token + ", result: " + result + ", attach: " + attach);
            if( result == BillingClient.BillingResponseCode.OK ) {
                String message = Shared.jsonMessage(Shared.ST_OK, attach);
                sendUnityMessage(OnConsumeCallback, message);
            } else {
                String message = String.format("Acknowledge failed: %d", result);
                Log.e(TAG, message);
                String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, message);
                sendUnityMessage(OnConsumeCallback, json);
            }
        }

        @Override
        public void onQueryPurchasesFinished(List<Purchase> purchases) {
            // init is true for purchases found by a query and false for those from a live update.
            // The flag is copied into each JSON entry so Unity can tell them apart.
            process_purchases(purchases, true);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            process_purchases(purchases, false);
        }

        // Builds one {json, signature, init} entry per purchase and sends the whole array through
        // OnPayCallback. The same string is cached for GetCachedPurchaseData and is what Consume
        // expects back. The saved order, SKU, data and signature fields are overwritten for each
        // purchase, so afterwards they hold the last one. With an empty list the fields keep their
        // previous values and Unity receives "[]".
        private void process_purchases(List<Purchase> purchases, boolean init){
            JSONArray jsonArray = new JSONArray();
            for (Purchase purchase : purchases){
                String orderId = purchase.getOrderId();
                String sku = purchase.getSku();
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                boolean autoRenewing = purchase.isAutoRenewing();
                boolean acknowledged = purchase.isAcknowledged();

                Log.i(TAG, "orderId: " + orderId);
                Log.i(TAG, "sku: " + sku);
                Log.i(TAG, "autoRenewing: " + autoRenewing);
                Log.i(TAG, "acknowledged: " + acknowledged);
                Log.i(TAG, "originalJson: " + originalJson);
                Log.i(TAG, "signature: " + signature);

                // 保存数据
                mOrderNo = orderId;
                mSku = sku;
                mPurchaseData = originalJson;
                mSignature = signature;

                // A JSONException drops only this entry from the array. The saved fields above
                // have already been updated for it.
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("json", originalJson);
                    jsonObject.put("signature", signature);
                    jsonObject.put("init", init);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                }
            }

            // 通知调用者
            mCachedPurchaseData = jsonArray.toString();
            Log.i(TAG, "mCachedPurchaseData: " + mCachedPurchaseData);
            String json = Shared.jsonMessage(Shared.ST_OK, mCachedPurchaseData);
            sendUnityMessage(OnPayCallback, json);

            // Checkout is reported once, for the last purchase only, using the saved SKU and order
            // ID.
            logPayStart(mSku, mOrderNo);
        }

        // If no purchase update arrived after purchase cleared the fields, the order ID logged to
        // WkHelpers is empty.
        @Override
        public void onPurchasesCancelled() { //取消支付时回调
            String msg = "Pay canceled";
            String json = Shared.jsonMessage(Shared.ERROR_PAY_CANCELED, msg);
            sendUnityMessage(OnPayCallback, json);

            // 微游统计: 取消
            WkHelpers.LogPayCancel(mOrderNo);
        }

        @Override
        public void onPurchasesFailed(int code) { //失败时回调
            String msg;
            // BILLING_UNAVAILABLE and SERVICE_DISCONNECTED share one message. Any code not listed
            // falls to default, which embeds the number; code 6, for example, gives "Unable to buy
            // item, Error response code: 6".
            switch(code){
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    msg = "You dont have google play services installed, or you have to update it.";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    msg = "Network connection is down";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    msg = "You dont have google play services installed, or you have to update it.";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    msg = "Failure to purchase since item is already owned";
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    msg = "The item you requested is not available for purchase.";
                    break;
                default:
                    msg = "Unable to buy item, Error response code: " + code;
                    break;
            }

            Log.e(TAG, msg);

            String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, msg);
            sendUnityMessage(OnPayCallback, json);

            // 微游统计: 支付失败
            WkHelpers.LogPayError(mOrderNo, msg);
        }
    };

    // 仅供外部sdk测试使用，unity中需调用Pay(string sku)
    public void PayTest(){
        // This SKU is a key in iap2fee, so its checkout report uses the mapped fee of 99, that is
        // 0.99 USD.
        Pay("com.wifi.sjdhh.1points");
    }

    // 消耗品(消耗后可以继续购买)
    public void Pay(String sku){
        // INAPP items are later consumed by Consume, which lets the same SKU be bought again.
        purchase(sku, BillingClient.SkuType.INAPP);
    }

    // 仅供外部sdk测试使用，unity中需调用Subscriptions(string sku)
    public void SubscriptionsTest(){
        // This SKU is not in iap2fee, so its analytics use the store price and currency.
        Subscriptions("com.lornerix.seatradeking.dy1day7");
    }

    // 订阅(订阅后不能再继续购买，需取消订阅，否则无法购买)
    public void Subscriptions(String sku){
        // SUBS items are acknowledged rather than consumed in Consume, so they remain owned.
        purchase(sku, BillingClient.SkuType.SUBS);
    }

    /**
     * Clears the previous purchase's cached data first, so the getters and GetCachedPurchaseData
     * never return a stale order during the new flow. The flow's outcome arrives later through
     * payResultListener.
     */
    private void purchase(String sku/*产品ID*/, String type/*INAPP:应用内购买, SUBS:订阅*/){
        // 清空
        clearPurchaseData();

        // A destroyed or never-built manager is reported as a payment failure instead of throwing.
        if( mBillingManager == null ) {
            String msg = "You dont have google play services installed, or you have to update it.";
            String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, msg);
            sendUnityMessage(OnPayCallback, json);
            return;
        }

        // type is compared case-insensitively with SUBS, and a subscription also needs device
        // support, which BillingManager reports.
        if( type.equalsIgnoreCase(BillingClient.SkuType.SUBS) && !mBillingManager.areSubscriptionsSupported() ){
            String msg = "Subscriptions are not supported.";
            String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, msg);
            sendUnityMessage(OnPayCallback, json);
            return;
        }

        // The query takes a list, but only one SKU is ever put in it.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        mBillingManager.querySkuDetailsAsync(type, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                Log.i(TAG, "onSkuDetailsResponse, responseCode: " + responseCode);
                // Only the first details entry is used. An OK response with an empty list, or any
                // failure code other than SERVICE_DISCONNECTED, sends nothing to Unity.
                if( responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null ){
                    if( skuDetailsList.size() > 0 ) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        mBillingManager.initiatePurchaseFlow(skuDetails);
                    }
                } else if( responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ){
                    String msg = "Play Store service is not connected now - potentially transient state.";
                    Log.e(TAG, msg);
                    String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, msg);
                    sendUnityMessage(OnPayCallback, json);
                }
            }
        });
    }

    // 测试
    public void ConsumeTest(){
        // Feeds back the cached array from the last purchase update, which is exactly the format
        // Consume parses.
        Consume(mCachedPurchaseData);
    }

    /**
     * Takes the JSON array string from GetCachedPurchaseData, or from OnPayCallback, and handles
     * each entry in order. Each billing call is asynchronous, and its result returns through
     * payResultListener carrying the entry as attach.
     */
    public void Consume(String purchaseDataJson/*调用GetCachedPurchaseData获取的json数组字符串*/){
        // Reports on OnPayCallback, not OnConsumeCallback, when there is no billing manager.
        if( mBillingManager == null ) {
            String msg = "You dont have google play services installed, or you have to update it.";
            String json = Shared.jsonMessage(Shared.ERROR_PAY_FAILED, msg);
            sendUnityMessage(OnPayCallback, json);
            return;
        }
        // TextUtils.isEmpty covers both null and "". The notice goes to the generic message
        // callback, so no consume result follows.
        if( TextUtils.isEmpty(purchaseDataJson) ){
            logUnityMessage("Input is null.");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(purchaseDataJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString returns "" when the key is missing. The JSONObject constructor then
                // rejects "" with JSONException, which ends the loop.
                String jsonStr = jsonObject.optString("json");
                jsonStr = jsonStr.trim();

                JSONObject json = new JSONObject(jsonStr);
                String orderId = json.optString("orderId");
                String sku = json.optString("productId");
                Boolean autoRenewing = json.optBoolean("autoRenewing");
                // acknowledged defaults to true when absent, so a subscription without the field
                // is reported as already acknowledged instead of being sent to Play.
                Boolean acknowledged = json.optBoolean("acknowledged", true);
                // The token is read from "token", falling back to "purchaseToken", the key a Play
                // purchase's original JSON uses.
                String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                Log.i(TAG, "orderId: " + orderId);
                Log.i(TAG, "sku: " + sku);
                Log.i(TAG, "autoRenewing: " + autoRenewing);
                Log.i(TAG, "acknowledged: " + acknowledged);
                Log.i(TAG, "purchaseToken: " + purchaseToken);

                // attach is the whole array element. It is carried through the billing call and
                // echoed to Unity on completion.
                String attach = jsonObject.toString();
                Log.i(TAG, "attach: " + attach);

                Boolean isSubscriptions = mBillingManager.isSubscriptions(sku);
                Log.i(TAG, "isSubscriptions: " + isSubscriptions);
                // Subscriptions are acknowledged, not consumed, so they stay owned. Everything
                // else is consumed and can be bought again.
                if( isSubscriptions ){
                    if( !acknowledged ) {
                        mBillingManager.acknowledgePurchase(purchaseToken, sku, attach, orderId);
                    } else {
                        // 已确认过的订阅，直接回调成功，不用真正向google请求
                        payResultListener.onAcknowledgeFinished(purchaseToken, BillingClient.BillingResponseCode.OK, sku, attach, orderId);
                    }
                } else {
                    // Consumption success triggers logPurchasedAfterConsume in onConsumeFinished,
                    // so purchase analytics depend on this call.
                    mBillingManager.consumeAsync(purchaseToken, sku, attach, orderId);
                }
            }
        } catch (JSONException e) {
            // A parse failure stops processing at that element. Entries before it have already
            // been dispatched, and Unity gets no callback for the rest.
            e.printStackTrace();
        }
    }

    /**
     * Details of the last purchase reported by process_purchases. clearPurchaseData resets all of
     * them to empty before each new flow.
     */
    private String mOrderNo = "";
    private String mSku = "";
    private String mPurchaseData = "";
    private String mSignature = "";
    /**
     * Holds the array string that process_purchases built and sent most recently.
     */
    private String mCachedPurchaseData = ""; // json格式数组

    // google商品库中的商品号及对应的价格
    public static Map<String, Integer> iap2fee = new HashMap<String, Integer>() {{
        // Fees are in US cents. logPayStart and logPurchasedAfterConsume divide by 100 and report
        // USD, so 999 becomes 9.99. Listed SKUs override the store price only in these analytics
        // reports; the map is not used when starting a purchase.
        put("com.lornerix.oceantradekings.1points", 99);
        put("com.lornerix.oceantradekings.50points", 99);
        put("com.lornerix.oceantradekings.500points", 999);
        put("com.lornerix.oceantradekings.1500points", 2999);
        put("com.lornerix.oceantradekings.2500points", 4999);
        put("com.lornerix.oceantradekings.5000points", 9999);
        put("com.lornerix.oceantradekings.10000points", 19999);
        put("com.lornerix.oceantradekings.280points", 1999);
        put("com.lornerix.oceantradekings.180points", 3999);
        put("com.lornerix.oceantradekings.480points", 8999);
        put("com.lornerix.oceantradekings.20000points", 39999);
        put("com.lornerix.oceantradekings.49points", 99);
        put("com.lornerix.oceantradekings.490points", 999);
        put("com.lornerix.oceantradekings.1490points", 2999);
        put("com.lornerix.oceantradekings.2490points", 4999);
        put("com.lornerix.oceantradekings.4990points", 9999);
        put("com.lornerix.oceantradekings.9990points", 19999);
        put("com.lornerix.oceantradekings.19990points", 39999);
        put("com.lornerix.oceantradekings.40points", 199);
        put("com.lornerix.oceantradekings.5880points", 8999);
        put("com.lornerix.oceantradekings.600xianshi1", 99);
        put("com.lornerix.oceantradekings.1800xianshi1", 349);
        put("com.lornerix.oceantradekings.3000xianshi1", 499);
        put("com.lornerix.oceantradekings.600xinshou1", 99);
        put("com.lornerix.oceantradekings.1800xinshou1", 349);
        put("com.lornerix.oceantradekings.3000xinshou1", 499);
        put("com.lornerix.oceantradekings.6800xinshou1", 999);
        put("com.lornerix.oceantradekings.12800xinshou1", 1999);
        put("com.lornerix.oceantradekings.25800xinshou1", 3999);
        put("com.lornerix.oceantradekings.64800xinshou1", 9999);
        put("com.hhbyen.1points", 99);
        put("com.hhbyen.49points", 99);
        put("com.hhbyen.490points", 999);
        put("com.hhbyen.1490points", 2999);
        put("com.hhbyen.2490points", 4999);
        put("com.hhbyen.4990points", 9999);
        put("com.hhbyen.9990points", 19999);
        put("com.hhbyen.19990points", 39999);
        put("com.hhbyen.50points", 99);
        put("com.hhbyen.500points", 999);
        put("com.hhbyen.1500points", 2999);
        put("com.hhbyen.2500points", 4999);
        put("com.hhbyen.5000points", 9999);
        put("com.hhbyen.10000points", 19999);
        put("com.hhbyen.20000points", 39999);
        put("com.hhbyen.40points", 199);
        put("com.hhbyen.280points", 1999);
        put("com.hhbyen.180points", 3999);
        put("com.hhbyen.480points", 8999);
        put("com.hhbyen.5880points", 8999);
        put("com.hhbyen.600xinshou1", 99);
        put("com.hhbyen.1800xinshou1", 349);
        put("com.hhbyen.3000xinshou1", 499);
        put("com.hhbyen.6800xinshou1", 999);
        put("com.hhbyen.12800xinshou1", 1999);
        put("com.hhbyen.25800xinshou1", 3999);
        put("com.hhbyen.64800xinshou1", 9999);
        put("com.wifi.sjdhh.1points", 99);
        put("com.wifi.sjdhh.49points", 99);
        put("com.wifi.sjdhh.490points", 999);
        put("com.wifi.sjdhh.1490points", 2999);
        put("com.wifi.sjdhh.2490points", 4999);
        put("com.wifi.sjdhh.4990points", 9999);
        put("com.wifi.sjdhh.9990points", 19999);
        put("com.wifi.sjdhh.19990points", 39999);
        put("com.wifi.sjdhh.50points", 99);
        put("com.wifi.sjdhh.500points", 999);
        put("com.wifi.sjdhh.1500points", 2999);
        put("com.wifi.sjdhh.2500points", 4999);
        put("com.wifi.sjdhh.5000points", 9999);
        put("com.wifi.sjdhh.10000points", 19999);
        put("com.wifi.sjdhh.20000points", 39999);
        put("com.wifi.sjdhh.40points", 199);
        put("com.wifi.sjdhh.280points", 1999);
        put("com.wifi.sjdhh.180points", 3999);
        put("com.wifi.sjdhh.480points", 8999);
        put("com.wifi.sjdhh.5880points", 8999);
        put("com.wifi.sjdhh.600xinshou1", 99);
        put("com.wifi.sjdhh.1800xinshou1", 349);
        put("com.wifi.sjdhh.3000xinshou1", 499);
        put("com.wifi.sjdhh.6800xinshou1", 999);
        put("com.wifi.sjdhh.12800xinshou1", 1999);
    }};

    /**
     * Called only at the start of purchase, so data from a purchase query stays available until
     * the next flow begins.
     */
    private void clearPurchaseData(){
        // 清空
        mOrderNo = "";
        mSku = "";
        mPurchaseData = "";
        mSignature = "";
        mCachedPurchaseData = "";
    }

    /**
     * These return the last purchase's fields, or empty strings after clearPurchaseData.
     */
    public String GetOrderNo(){ return mOrderNo; }
    public String GetPurchaseData(){ return mPurchaseData; }
    public String GetSignature(){ return mSignature; }
    public String GetCachedPurchaseData(){ return mCachedPurchaseData; }

    /**
     * Queries the SKU's store details again to report the start of checkout to three analytics
     * helpers. The query is asynchronous, so the reports come after process_purchases has
     * returned. Nothing is reported without a billing manager.
     */
    void logPayStart(String sku, final String orderId) {
        if( mBillingManager == null ) {
            return;
        }

        // The string getSkuDetails returns is used as the SKU type of the query.
        String type = mBillingManager.getSkuDetails(sku);

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        mBillingManager.querySkuDetailsAsync(type, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                Log.i(TAG, "onSkuDetailsResponse, responseCode: " + responseCode);
                if( responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null ){
                    for(SkuDetails skuDetails : skuDetailsList){
                        String price = skuDetails.getPrice();
                        String title = skuDetails.getTitle();
                        long priceAmountMicros = skuDetails.getPriceAmountMicros();
                        // Converts the store price from micros to cents: 990000 micros / 10000 =
                        // 99. The cast and the integer division drop any fraction below a cent.
                        int fee = (int)(priceAmountMicros / 10000);

                        // The same price in currency units: 990000 / 1000000.0 = 0.99.
                        double purchaseAmount = priceAmountMicros / 1000000.0;
                        String currencyCode = skuDetails.getPriceCurrencyCode();

                        // For listed SKUs the mapped cents replace the store values. Fee 349 gives
                        // 3.49 and currency USD, and the price is formatted to two decimals in the
                        // default locale, such as "US$3.49".
                        if( iap2fee.containsKey(sku) ){
                            fee = iap2fee.get(sku);
                            purchaseAmount = fee / 100.0;
                            currencyCode = "USD";
                            price = String.format("US$%.2f", purchaseAmount);
                        }

                        Log.i(TAG, "PayStart ... purchaseAmount: " + purchaseAmount + ", currencyCode: " + currencyCode + ", quantity: 1, sku: " + sku + ", orderId: " + orderId + ", price: " + price + ", title: " + title);

                        // Quantity is always 1 in these reports, one per details entry returned.
                        FacebookHelpers.LogInitiatedCheckout(purchaseAmount, currencyCode, 1, sku, title);

                        // AppsFlyer统计
                        AppsFlyerHelpers.LogInitiatedCheckout(purchaseAmount, currencyCode, 1, sku, title);

                        // 微游
                        WkHelpers.LogPayStart(orderId, fee, currencyCode, title, 1);
                    }
                } else if( responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ){
                    // Only logged: this analytics query sends no Unity message on failure.
                    String msg = "Play Store service is not connected now - potentially transient state.";
                    Log.e(TAG, msg);
                }
            }
        });
    }

    // 仅在消耗成功后调用
    void logPurchasedAfterConsume(String sku, final String orderId) {
        // Mirrors logPayStart but reports a completed purchase, to FacebookHelpers and
        // AppsFlyerHelpers only. Without a billing manager nothing is reported.
        if( mBillingManager == null ) {
            return;
        }

        String type = mBillingManager.getSkuDetails(sku);

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        mBillingManager.querySkuDetailsAsync(type, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                Log.i(TAG, "onSkuDetailsResponse, responseCode: " + responseCode);
                if( responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null ){
                    for(SkuDetails skuDetails : skuDetailsList){
                        String price = skuDetails.getPrice();
                        String title = skuDetails.getTitle();
                        long priceAmountMicros = skuDetails.getPriceAmountMicros();

                        double purchaseAmount = priceAmountMicros / 1000000.0;
                        String currencyCode = skuDetails.getPriceCurrencyCode();

                        if( iap2fee.containsKey(sku) ){
                            // Here fee is a double, so the division is floating point: 1999 gives
                            // 19.99 USD.
                            double fee = iap2fee.get(sku);
                            purchaseAmount = fee / 100.0;
                            currencyCode = "USD";
                            price = String.format("US$%.2f", purchaseAmount);
                        }

                        Log.i(TAG, "purchaseAmount: " + purchaseAmount + ", currencyCode: " + currencyCode + ", quantity: 1, sku: " + sku + ", orderId: " + orderId + ", price: " + price + ", title: " + title);

                        // The order ID comes from the consumed purchase, so each successful
                        // consume is reported once per details entry returned.
                        FacebookHelpers.LogPurchased(purchaseAmount, currencyCode, 1, sku, orderId);

                        // AppsFlyer统计
                        AppsFlyerHelpers.LogPurchased(purchaseAmount, currencyCode, 1, sku, orderId);
                    }
                } else if( responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ){
                    String msg = "Play Store service is not connected now - potentially transient state.";
                    Log.e(TAG, msg);
                }
            }
        });
    }
}
