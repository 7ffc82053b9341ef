/*
 * Immutable event carrying the user name and password of the sign-in together with the user info
 * from the server; the constructor fixes all three values and getters only read them back.
 */
package com.prinorix.event;

import com.prinorix.entity.UserInfo;

/**
 * The user signed in. The user info comes from the server answer.
 */
public class UserAuthenticatedEvent {
    private final String userName;
    private final String password;
    private final UserInfo userInfo;

    public UserAuthenticatedEvent(String userName, String password, UserInfo userInfo) {
        this.userName = userName;
        this.password = password;
        this.userInfo = userInfo;
    }

    /**
     * The getter is spelled getUsername with a lower-case n, while the field is userName.
     */
    public String getUsername() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
