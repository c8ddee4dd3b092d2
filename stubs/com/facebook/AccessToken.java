/* Stand-in for the Facebook SDK's AccessToken (the SDK is not served here): the current token of the
 * signed-in account. It also keeps that account's name and email, which GraphRequest answers /me from. */
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expiresAt;

    // The signed-in account's data, as the service holds it.
    final String accountName;
    final String accountEmail;

    /**
     * expiresAt is in milliseconds since the epoch.
     */
    public AccessToken(String token, String userId, long expiresAt, String accountName, String accountEmail) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
        this.accountName = accountName;
        this.accountEmail = accountEmail;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
