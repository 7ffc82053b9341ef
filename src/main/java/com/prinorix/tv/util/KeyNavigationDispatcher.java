/*
 * Turns key events from a view into calls on a KeyNavigationCallback, and returns the callback's
 * answer as whether the key was consumed.
 */
package com.prinorix.tv.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Maps key presses (on key down) to the callback; other keys are not handled.
 */
public class KeyNavigationDispatcher implements View.OnKeyListener {

    private final KeyNavigationCallback callback;

    public KeyNavigationDispatcher(KeyNavigationCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events are never passed on; a held key sends repeated ACTION_DOWN events, so the
        // callback can be called again and again.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return callback.onNavigationUp(v);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return callback.onNavigationDown(v);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return callback.onNavigationLeft(v);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return callback.onNavigationRight(v);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Android sets the long-press flag only on a repeated down event, so a held select
                // key first calls onElementAction and later onElementActionLongPress.
                return event.isLongPress() ? callback.onElementActionLongPress(v) : callback.onElementAction(v);
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return callback.onActionPlayPause(v);
            case KeyEvent.KEYCODE_MENU:
                return callback.onActionMenu(v);
            case KeyEvent.KEYCODE_CAPTIONS:
                return callback.onCaptionsPressed(v);
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                return callback.onAudioTrackPressed(v);
            case KeyEvent.KEYCODE_BACK:
                return callback.onNavigationBack(v);
            default:
                // False lets the view or other listeners handle the key.
                return false;
        }
    }
}
