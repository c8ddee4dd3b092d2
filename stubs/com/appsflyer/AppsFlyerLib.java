/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (the SDK is not served here): the members
 * AppsFlyerHelpers calls. It keeps the dev key and conversion listener given at init, makes the
 * AppsFlyer id once per app and keeps it in SharedPreferences, and logs start, deep-link hand-off
 * and in-app events under the tag AppsFlyer. The attribution service is not rebuilt: conversion
 * data reaches the listener only through deliverConversionData, the test's hook.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS_NAME = "appsflyer-data";
    private static final String KEY_UID = "AF_UID";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        Log.i(TAG, "init, devKey: " + devKey + ", listener: " + (conversionListener != null));
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start, devKey: " + devKey + ", uid: " + getAppsFlyerUID(context));
    }

    /**
     * Made on the first call as "<millis>-<random number>" and kept in the app's
     * SharedPreferences, so later calls (and later runs) return the same id.
     */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData, activity: " + activity.getClass().getName()
                + ", data: " + activity.getIntent().getData());
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent: " + eventName + ", values: " + eventValues);
    }

    /**
     * The test's hook (nothing in src/main calls it): stands in for the attribution service's
     * answer. Posts conversionData to the listener given at init on the main looper, as the SDK
     * answers asynchronously; does nothing but log when no listener was given.
     */
    public static void deliverConversionData(final Map<String, Object> conversionData) {
        final AppsFlyerConversionListener listener = instance.conversionListener;
        if (listener == null) {
            Log.i(TAG, "deliverConversionData: no conversion listener");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(conversionData);
            }
        });
    }
}
