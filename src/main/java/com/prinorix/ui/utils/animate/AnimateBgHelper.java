/*
 * Keeps the transition drawables of several backgrounds and drives them together on the main
 * thread.
 */
package com.prinorix.ui.utils.animate;

import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cross-fades the app's backgrounds (background, tool bar, tab bar) together. The easter egg flashes them
 * to their second layer and back a few times.
 */
public class AnimateBgHelper {

    private static final int FADE_MILLIS = 300;
    private static final int EASTER_EGG_FLASHES = 3;

    private final List<TransitionDrawable> drawables = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaces the list, skipping null drawables so the loops below need no checks.
     */
    public void setDrawables(List<TransitionDrawable> drawables) {
        this.drawables.clear();
        for (TransitionDrawable drawable : drawables) {
            if (drawable != null) {
                this.drawables.add(drawable);
            }
        }
    }

    public void easterEgg() {
        // Cancels any flashes still pending, so calling again restarts the sequence instead of
        // overlapping it.
        handler.removeCallbacksAndMessages(null);
        // Posts 2 × 3 = 6 steps, one every 300 ms at 0, 300 through 1500 ms; even steps fade to
        // the second layer and odd ones fade back.
        for (int i = 0; i < EASTER_EGG_FLASHES * 2; i++) {
            final boolean forward = i % 2 == 0;
            handler.postDelayed(() -> {
                for (TransitionDrawable drawable : drawables) {
                    if (forward) {
                        drawable.startTransition(FADE_MILLIS);
                    } else {
                        drawable.reverseTransition(FADE_MILLIS);
                    }
                }
            }, (long) i * FADE_MILLIS);
        }
    }
}
