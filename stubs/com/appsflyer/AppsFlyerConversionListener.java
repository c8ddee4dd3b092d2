/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (the SDK is not served here): only
 * the callback the stand-in AppsFlyerLib calls, with the conversion data of the install.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);
}
