/*
 * Stand-in for the WiFi analytics SDK's WKConfig (the SDK is not served here): it logs the
 * configuration it is given and its init under the tag WKData.
 */
package com.wifi.openapi;

import android.content.Context;
import android.util.Log;

public class WKConfig {
    private final String appId;
    private final String channelId;
    private boolean overSea;

    private WKConfig(String appId, String channelId) {
        this.appId = appId;
        this.channelId = channelId;
    }

    public static WKConfig build(Context context, String appId, String aesKey, String aesIv, String md5Key, String channelId) {
        return new WKConfig(appId, channelId);
    }

    public WKConfig setOverSea(boolean overSea) {
        this.overSea = overSea;
        return this;
    }

    public void init() {
        Log.i("WKData", "init, appId: " + appId + ", channelId: " + channelId + ", overSea: " + overSea);
    }
}
