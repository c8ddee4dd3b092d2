/*
 * Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (the SDK is not served here): the
 * in-app event parameter names AppsFlyerHelpers sends, with the values the SDK's documentation
 * gives.
 */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String LEVEL = "af_level";
    String DESCRIPTION = "af_description";
    String RATING_VALUE = "af_rating_value";
    String MAX_RATING_VALUE = "af_max_rating_value";
    String PRICE = "af_price";
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String QUANTITY = "af_quantity";
    String PAYMENT_INFO_AVAILABLE = "af_payment_info_available";
    String CURRENCY = "af_currency";
    String REVENUE = "af_revenue";
    String ORDER_ID = "af_order_id";
}
