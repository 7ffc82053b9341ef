package com.prinorix.event;

/**
 * A playlist changed; rows that show playlists reload when uiRefreshRequired.
 */
public class PlaylistUpdatedEvent {
    private final boolean uiRefreshRequired;

    public PlaylistUpdatedEvent(boolean uiRefreshRequired) {
        this.uiRefreshRequired = uiRefreshRequired;
    }

    public boolean uiRefreshRequired() {
        return uiRefreshRequired;
    }
}
