/* Stand-in for the Facebook SDK's AppEventsLogger (the SDK is not served here): analytics are not sent;
 * each event is written to the log under TAG with its value and parameters. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    public static final String TAG = "FacebookAppEvents";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp: " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event: " + eventName + ", parameters: " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event: " + eventName + ", value: " + valueToSum + ", parameters: " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "event: " + AppEventsConstants.EVENT_NAME_PURCHASED + ", value: " + purchaseAmount
                + ", currency: " + currency.getCurrencyCode() + ", parameters: " + parameters);
    }
}
