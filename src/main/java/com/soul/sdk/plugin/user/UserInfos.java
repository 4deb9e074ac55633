/*
 * Holds the logged-in user's id and token passed to the login listener; in ChannelSdkTest they
 * have 16 and 32 characters.
 */
package com.soul.sdk.plugin.user;

public class UserInfos {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
