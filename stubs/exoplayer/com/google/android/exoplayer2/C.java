// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.C): only the constants the project uses.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    /** An unset time or position. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types, as Util.inferContentType gives them. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Track (and renderer) types. */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    /** The Widevine DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
