/*
 * Stand-in for the WiFi analytics SDK's WKDataExt (the SDK is not served here): it logs each
 * event with its values under the tag WKData.
 */
package com.wifi.data.open;

import android.util.Log;

public class WKDataExt {
    private static void log(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            sb.append(sb.length() == event.length() ? ": " : ", ").append(value);
        }
        Log.i(WKData.TAG, sb.toString());
    }

    public static void onRegister(String provider, String userId) {
        log("onRegister", provider, userId);
    }

    public static void onProfileSignIn(String provider, String userId) {
        log("onProfileSignIn", provider, userId);
    }

    public static void onProfileSignOff() {
        log("onProfileSignOff");
    }

    public static void newRole(String roleId) {
        log("newRole", roleId);
    }

    public static void loginRole(String roleId) {
        log("loginRole", roleId);
    }

    public static void setCurrentServerId(String serverId) {
        log("setCurrentServerId", serverId);
    }

    public static void onPayStart(String orderId, int currency, String currencyType, String itemName, int currentLevelId, int itemNumber) {
        log("onPayStart", orderId, currency, currencyType, itemName, currentLevelId, itemNumber);
    }

    public static void onPaySuccess(String orderId) {
        log("onPaySuccess", orderId);
    }

    public static void onPayCancel(String orderId) {
        log("onPayCancel", orderId);
    }

    public static void onPayError(String orderId, String label) {
        log("onPayError", orderId, label);
    }

    public static void onReward(int virtualCurrencyAmount, String reason) {
        log("onReward", virtualCurrencyAmount, reason);
    }

    public static void onPurchase(String item, int itemNumber, int virtualCurrencyAmount) {
        log("onPurchase", item, itemNumber, virtualCurrencyAmount);
    }

    public static void onUse(String item, int itemNumber) {
        log("onUse", item, itemNumber);
    }
}
