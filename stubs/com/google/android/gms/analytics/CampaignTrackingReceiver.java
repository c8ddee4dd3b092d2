/* Stand-in for Google Analytics' CampaignTrackingReceiver (Analytics is not served here nor
   rebuilt): it only logs the install referrer it receives. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "CampaignTracking";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = (intent != null) ? intent.getStringExtra("referrer") : null;
        Log.i(TAG, "campaign referrer: " + referrer);
    }
}
