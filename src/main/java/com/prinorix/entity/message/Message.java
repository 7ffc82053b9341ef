package com.prinorix.entity.message;

import java.io.Serializable;

/**
 * A message from the backend ("messages" of the init and messages answers), shown for a context
 * (a section name or "launch").
 */
public class Message implements Serializable {
    private String id;
    private String context;
    private String title;
    private String text;
    private String buttonText;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * What is stored locally about the messages of one context: when one was last shown and in
     * which session.
     */
    public static class MessageConfiguration implements Serializable {
        private long lastShownMillis;
        private int lastShownSession;

        public void setLastShownMillis(long lastShownMillis) {
            this.lastShownMillis = lastShownMillis;
        }

        public int getLastShownSession() {
            return lastShownSession;
        }

        public void setLastShownSession(int lastShownSession) {
            this.lastShownSession = lastShownSession;
        }
    }
}
