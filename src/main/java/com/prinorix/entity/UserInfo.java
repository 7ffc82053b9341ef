package com.prinorix.entity;

/**
 * The signed-in user. The JSON "name" is the screen name; "expires" is the token's time to live in seconds.
 */
public class UserInfo extends CODESContentObject {
    private String username;
    private String email;
    private String avatar;
    private String authToken;
    private int expires;

    @Override
    public ObjectType getType() {
        return ObjectType.USER;
    }

    public String getUsername() {
        return username;
    }

    public String getScreenName() {
        return getName();
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthToken() {
        return authToken;
    }

    public int getExpires() {
        return expires;
    }
}
