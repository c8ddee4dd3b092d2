/*
 * Receives the install-referrer broadcast and passes its "referrer" extra, or null if the intent
 * or extra is absent, to ReferrerHelpers.Install. It then hands the same broadcast to Google
 * Analytics' CampaignTrackingReceiver.
 */
package com.lornerix.signin2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class GoogleReceiver extends BroadcastReceiver {

    public static final String TAG = "ReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = null;

        if (intent != null) {
            referrer = intent.getStringExtra("referrer");
        }

        Log.i(TAG, "referrer: " + referrer);

        ReferrerHelpers.Install(referrer);

        new CampaignTrackingReceiver().onReceive(context, intent);
    }

}
