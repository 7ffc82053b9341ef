package com.prinorix.playback;

/**
 * How the player is shown: inline in a screen, or over the whole screen.
 */
public final class VideoSizeFormat {
    public static final int INLINE = 0;
    public static final int FULL_SCREEN = 1;

    private VideoSizeFormat() {
    }

    public static boolean fullScreenMode(int videoSizeFormat) {
        return videoSizeFormat == FULL_SCREEN;
    }
}
