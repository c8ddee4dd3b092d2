/*
 * Starts the AppsFlyer SDK with the application and passes its attribution data to
 * ReferrerHelpers. The AppsFlyer id goes over right after start. Conversion data arrives later
 * through the listener and goes over as one JSON string. Each Log method builds a new parameter
 * map and logs one in-app event against the context saved in applicationOnCreate, so
 * applicationOnCreate has to run before any of them. Each one also writes an info line under TAG.
 */
package com.lornerix.signin2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts AppsFlyer with the app, hands its id and conversion data to ReferrerHelpers, and sends
 * the AppsFlyer in-app events that match the Facebook app events of FacebookHelpers.
 */
public class AppsFlyerHelpers {

    public static final String TAG = "AppsFlyerHelpers";

    /**
     * The application given to applicationOnCreate; the events are logged with it.
     */
    private static Context mContext;

    /**
     * The application is saved first, so the event methods have a context from then on. init
     * registers the key and the conversion listener before start is called. The key may be null:
     * AppsFlyerTest expects the start log to read devKey: null.
     */
    public static void applicationOnCreate(String devKey, Application application) {
        mContext = application;

        // init comes before start so that the listener given here is the one that receives
        // conversion data once the SDK is started.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        AppsFlyerLib.getInstance().start(application);

        // The id is read only after start and handed to ReferrerHelpers. AppsFlyerTest expects
        // GetAdsInfo to report it as appsflyerid.
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
        ReferrerHelpers.SetAppsFlyerId(appsFlyerId);
        Log.i(TAG, "appsFlyerId: " + appsFlyerId);
    }

    /**
     * Hands the activity to AppsFlyer's deep-link handling. After launch, the test log shows this
     * call with MainActivity and null data.
     */
    public static void activityOnCreate(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    private static AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // The whole map becomes one JSON string. For example, media_source=fb_ads and
            // is_first_launch=true give {"media_source":"fb_ads","is_first_launch":true}.
            // AppsFlyerTest shows that an appsflyerid key inside this data does not replace the id
            // set at start.
            String attribute = new JSONObject(conversionData).toString();
            ReferrerHelpers.SetAttribute(attribute);
            Log.i(TAG, "onConversionDataSuccess: " + attribute);
        }
    };

    public static void LogLogin() {
        Map<String, Object> eventValues = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.LOGIN, eventValues);

        Log.i(TAG, AFInAppEventType.LOGIN);
    }

    public static void LogCompletedRegistration() {
        // An empty map is passed rather than null, so the event carries no parameters; the test
        // log shows it as values: {}.
        Map<String, Object> eventValues = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.COMPLETE_REGISTRATION, eventValues);

        Log.i(TAG, AFInAppEventType.COMPLETE_REGISTRATION);
    }

    public static void LogAchievedLevel(String level) {
        Map<String, Object> eventValues = new HashMap<>();
        // level is passed on as the caller's string, so "12" arrives as af_level=12.
        eventValues.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.LEVEL_ACHIEVED, eventValues);

        Log.i(TAG, AFInAppEventType.LEVEL_ACHIEVED + "... level: " + level);
    }

    public static void LogCompletedTutorial() {
        Map<String, Object> eventValues = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.TUTORIAL_COMPLETION, eventValues);

        Log.i(TAG, AFInAppEventType.TUTORIAL_COMPLETION);
    }

    public static void LogUnlockedAchievement(String description) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.DESCRIPTION, description);
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValues);

        Log.i(TAG, AFInAppEventType.ACHIEVEMENT_UNLOCKED + "... description: " + description);
    }

    public static void LogRate(double ratingGiven) {
        Map<String, Object> eventValues = new HashMap<>();
        // The rating scale is fixed at 10, as in FacebookHelpers.LogRate.
        eventValues.put(AFInAppEventParameterName.RATING_VALUE, ratingGiven);
        eventValues.put(AFInAppEventParameterName.MAX_RATING_VALUE, 10);
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.RATE, eventValues);

        Log.i(TAG, AFInAppEventType.RATE + "... ratingGiven: " + ratingGiven);
    }

    public static void LogInitiatedCheckout(double purchaseAmount, String currencyCode, int quantity, String sku, String title) {
        Map<String, Object> eventValues = new HashMap<>();
        // purchaseAmount is in major units of currencyCode. BillingTest expects af_price=9.99 with
        // af_currency=USD for a sku listed at 999. sku fills the content id and title the content
        // type.
        eventValues.put(AFInAppEventParameterName.PRICE, purchaseAmount);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, sku);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, title);
        eventValues.put(AFInAppEventParameterName.QUANTITY, quantity);
        // Always reported as 1, as in FacebookHelpers.LogInitiatedCheckout.
        eventValues.put(AFInAppEventParameterName.PAYMENT_INFO_AVAILABLE, 1);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.INITIATED_CHECKOUT, eventValues);

        Log.i(TAG, AFInAppEventType.INITIATED_CHECKOUT + "... purchaseAmount: " + purchaseAmount
                + ", currencyCode: " + currencyCode + ", quantity: " + quantity + ", sku: " + sku + ", title: " + title);
    }

    public static void LogPurchased(double purchaseAmount, String currencyCode, int quantity, String sku, String orderId) {
        Map<String, Object> eventValues = new HashMap<>();
        // Here the amount goes in as revenue rather than price, and orderId goes in as the order
        // id. After a consume, BillingTest expects af_revenue=9.99 and af_order_id=GPA.1.
        eventValues.put(AFInAppEventParameterName.REVENUE, purchaseAmount);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        eventValues.put(AFInAppEventParameterName.QUANTITY, quantity);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, sku);
        eventValues.put(AFInAppEventParameterName.ORDER_ID, orderId);
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.PURCHASE, eventValues);

        Log.i(TAG, AFInAppEventType.PURCHASE + "... purchaseAmount: " + purchaseAmount
                + ", currencyCode: " + currencyCode + ", quantity: " + quantity + ", sku: " + sku + ", orderId: " + orderId);
    }
}
