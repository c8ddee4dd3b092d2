/*
 * Defines integer status codes and wraps a code and a message as a JSON string such as
 * {"status":5,"message":"x"}. ST_OK is 0, and the error codes run from 1 to 17.
 */
package com.lornerix.signin2;

import org.json.JSONException;
import org.json.JSONObject;

public class Shared {
    public static final int ST_OK = 0;
    public static final int ERROR_CONNECTION_SUSPENDED = 1;
    public static final int ERROR_CONNECTION_FAILED = 2;
    public static final int ERROR_RESOLUTION_EXCEPTION = 3;
    public static final int ERROR_SIGN_IN_CANCELED = 4;
    public static final int ERROR_SIGN_IN_FAILED = 5;
    public static final int ERROR_SIGN_OUT_FAILED = 6;
    public static final int ERROR_REVOKE_ACCESS_FAILED = 7;
    public static final int ERROR_PAY_CANCELED = 8;
    public static final int ERROR_PAY_FAILED = 9;
    public static final int ERROR_DOWNLOAD_FAILED = 10;
    public static final int ERROR_EXIT_CANCEL = 11;
    public static final int ERROR_REAL_NAME_SUCCESS_AND_FCM = 12;
    public static final int ERROR_REAL_NAME_FAILED_AND_RESUME = 13;
    public static final int ERROR_REAL_NAME_FAILED_AND_STOP = 14;
    public static final int ERROR_CHECK_UPDATE_FAILED = 15;
    public static final int ERROR_SHARE_CANCELED = 16;
    public static final int ERROR_SHARE_FAILED = 17;

    /**
     * put with an int and a non-null name does not throw, so this catch is not expected to run. A
     * null errorMessage removes the key, giving {"status":code}.
     */
    public static String jsonMessage(int errorCode, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", errorCode);
            jsonObject.put("message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
