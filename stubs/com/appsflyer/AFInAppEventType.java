/*
 * Stand-in for the AppsFlyer SDK's AFInAppEventType (the SDK is not served here): the in-app
 * event names AppsFlyerHelpers sends, with the values the SDK's documentation gives.
 */
package com.appsflyer;

public interface AFInAppEventType {
    String LOGIN = "af_login";
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String LEVEL_ACHIEVED = "af_level_achieved";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
    String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    String RATE = "af_rate";
    String INITIATED_CHECKOUT = "af_initiated_checkout";
    String PURCHASE = "af_purchase";
}
