// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Timeline): the windows of the prepared media.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException("Empty timeline");
        }
    };

    public abstract int getWindowCount();

    /** Fills the given window with the window at the index and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public static final class Window {
        public boolean isSeekable;
        /** Whether the window may still grow, as a live stream does. */
        public boolean isDynamic;
    }
}
