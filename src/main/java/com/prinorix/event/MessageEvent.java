package com.prinorix.event;

import com.prinorix.entity.message.Message;

/**
 * A server message that must be shown now.
 */
public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
