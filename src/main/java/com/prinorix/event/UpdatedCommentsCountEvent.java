package com.prinorix.event;

/**
 * A comment was added to (added = true) or removed from the post with this id.
 */
public class UpdatedCommentsCountEvent {
    private final String postId;
    private final boolean added;

    public UpdatedCommentsCountEvent(String postId, boolean added) {
        this.postId = postId;
        this.added = added;
    }
}
