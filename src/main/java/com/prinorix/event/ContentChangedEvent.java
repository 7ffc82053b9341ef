/*
 * Immutable event pairing a content object with whether it was added or removed; both values are
 * fixed at construction.
 */
package com.prinorix.event;

import com.prinorix.entity.CODESContentObject;

/**
 * A content object was added (added = true) or removed.
 */
public class ContentChangedEvent {
    /**
     * False means the content was removed; the boolean allows no other state.
     */
    private final boolean added;
    private final CODESContentObject content;

    public ContentChangedEvent(boolean added, CODESContentObject content) {
        this.added = added;
        this.content = content;
    }

    public boolean isAdded() {
        return added;
    }

    public CODESContentObject getContent() {
        return content;
    }
}
