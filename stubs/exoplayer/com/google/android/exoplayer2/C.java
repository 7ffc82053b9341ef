// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.C): only the constants the project uses.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    /** The Widevine DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
