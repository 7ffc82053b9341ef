/*
 * Single shared LiveData of LinearPlayer state: updateObject and updateCurrentId each change one
 * field and republish it through update, so callers may be on any thread.
 */
package com.prinorix.livedata;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.LinearPlayer;

/**
 * The state of the linear player of the video header: the object or id it should play next.
 */
public class LinearVideoLiveData extends LiveData<LinearPlayer> {
    private static final LinearVideoLiveData INSTANCE = new LinearVideoLiveData();

    private LinearVideoLiveData() {
    }

    public static LinearVideoLiveData instance() {
        return INSTANCE;
    }

    public void updateObject(CODESContentObject object) {
        LinearPlayer player = current();
        player.setCurrentObject(object);
        update(player);
    }

    public void updateCurrentId(String id) {
        LinearPlayer player = current();
        player.setCurrentId(id);
        update(player);
    }

    /**
     * getValue is null until the first update, so that call builds a new LinearPlayer; later calls
     * change and republish the instance already held.
     */
    private LinearPlayer current() {
        return getValue() != null ? getValue() : new LinearPlayer();
    }

    private void update(LinearPlayer player) {
        // setValue may be called only on the main thread; elsewhere postValue hands the value over
        // to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(player);
        } else {
            postValue(player);
        }
    }
}
