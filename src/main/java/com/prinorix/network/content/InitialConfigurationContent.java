/*
 * Wraps the start-up answer. A missing message list becomes an empty one, and the user is handed
 * out as an Optional that is empty when the answer had none.
 */
package com.prinorix.network.content;

import com.prinorix.entity.UserInfo;
import com.prinorix.entity.message.Message;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

/**
 * The start-up answer: {"user": <user of the sent token, or null>, "messages": [...]}.
 */
public class InitialConfigurationContent {
    private final UserInfo user;
    private final List<Message> messages;

    public InitialConfigurationContent(UserInfo user, List<Message> messages) {
        this.user = user;
        this.messages = messages != null ? messages : new ArrayList<>();
    }

    public Optional<UserInfo> getUserInfo() {
        return Optional.ofNullable(user);
    }
}
