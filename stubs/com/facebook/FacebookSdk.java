/* Stand-in for the Facebook SDK's FacebookSdk (the SDK is not served here): keeps the application context. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static final String TAG = "FacebookSdk";

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize: " + applicationContext.getPackageName());
    }
}
