/* Stand-in for Google Play services' ApiException (Play services are not served here): a failed
   call with its status code (e.g. 12501, sign-in cancelled). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
