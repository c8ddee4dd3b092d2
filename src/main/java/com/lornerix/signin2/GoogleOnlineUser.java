package com.lornerix.signin2;

/**
 * Google 登录用户信息
 */
public class GoogleOnlineUser {

    private String id;
    private String idToken;
    private String email;
    private String displayName;

    /**
     * Plain holder of the signed-in account's fields, as GoogleHelpers reads them from the
     * GoogleSignInAccount. Any of them may be null.
     */
    public GoogleOnlineUser(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

}
