package com.prinorix.event;

import com.prinorix.entity.UserInfo;

/**
 * The user registered and is signed in. The user info comes from the server answer.
 */
public class UserRegisteredEvent {
    private final String userName;
    private final String password;
    private final UserInfo userInfo;

    public UserRegisteredEvent(String userName, String password, UserInfo userInfo) {
        this.userName = userName;
        this.password = password;
        this.userInfo = userInfo;
    }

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
