package com.prinorix.livedata;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.prinorix.entity.CODESContentObject;

import java8.util.Optional;

/**
 * The item playing now (video, audio, ...); null while nothing plays. getItem reads the latest update at
 * once, observers get it on the main thread, also when its watched position changes.
 */
public class PlayingContentLiveData extends LiveData<CODESContentObject> {
    private static final PlayingContentLiveData INSTANCE = new PlayingContentLiveData();

    private volatile CODESContentObject item;

    private PlayingContentLiveData() {
    }

    public static PlayingContentLiveData instance() {
        return INSTANCE;
    }

    public Optional<CODESContentObject> getItem() {
        return Optional.ofNullable(item);
    }

    public void setCurrentItem(CODESContentObject item) {
        this.item = item;
        update(item);
    }

    public void updateLastWatchedMillis(long millis) {
        CODESContentObject current = item;
        if (current != null) {
            current.setLastWatchedMillis(millis);
            update(current);
        }
    }

    private void update(CODESContentObject value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
