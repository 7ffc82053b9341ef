package com.prinorix.ui.base.rows;

import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.manager.configuration.Row;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Notes, while its row fragment is paused, an update of the row's favorites, recents or playlists,
 * so the fragment refreshes once when it resumes. While resumed the fragment handles the events
 * itself.
 */
public class UpdateEventListener {

    private final Row row;
    private boolean paused = true;
    private boolean refreshRequired;

    UpdateEventListener(Row row) {
        this.row = row;
    }

    void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    void stop() {
        EventBus.getDefault().unregister(this);
    }

    void onResume() {
        paused = false;
    }

    void onPause() {
        paused = true;
    }

    /**
     * @return Whether an update was noted since the last call; the note is cleared.
     */
    boolean refreshRequired() {
        boolean required = refreshRequired;
        refreshRequired = false;
        return required;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesUpdated(FavoritesUpdatedEvent e) {
        note(row != null && row.containsFavorites());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentsUpdated(RecentsUpdatedEvent e) {
        note(row != null && row.containsRecents());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistUpdated(PlaylistUpdatedEvent e) {
        note(row != null && row.containsPlaylists() && e.uiRefreshRequired());
    }

    private void note(boolean relevant) {
        if (paused && relevant) {
            refreshRequired = true;
        }
    }
}
