/*
 * Stand-in for the WiFi analytics SDK's WKData (the SDK is not served here): it logs each page
 * event under the tag WKData.
 */
package com.wifi.data.open;

import android.util.Log;

public class WKData {
    static final String TAG = "WKData";

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd: " + page);
    }
}
