package com.lornerix.signin2;

/**
 * The signed-in Facebook user.
 */
public class FacebookOnlineUser {

    private String userId;
    private String token;
    private String name;
    private String email;

    /**
     * Plain holder. name may be empty until the /me answer fills it in, and email is null until
     * then.
     */
    public FacebookOnlineUser(String userId, String token, String name) {
        this.userId = userId;
        this.token = token;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
