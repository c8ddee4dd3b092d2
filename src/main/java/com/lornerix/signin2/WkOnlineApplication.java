/*
 * Application subclass, extending the multidex base class, that starts the analytics SDKs in
 * onCreate in a fixed order: WK analytics, install referrer, advertising id, Facebook and
 * AppsFlyer.
 */
package com.lornerix.signin2;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class WkOnlineApplication extends MultiDexApplication {
    public static final String TAG = "WkHelpers";

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first, right after super.onCreate; the 0 is only written to the WK init log line.
        WkHelpers.init(this, 0);

        ReferrerHelpers.Init(this);

        GoogleHelpers.getGAID(this);
        Log.i(TAG, "Start Google Advertising ID");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Log.i(TAG, "Start Facebook Analytics");

        AppsFlyerHelpers.applicationOnCreate(AceSecurity.getAppsflyerDevKey(), this);
        Log.i(TAG, "Start AppsFlyer Analytics");
    }
}
