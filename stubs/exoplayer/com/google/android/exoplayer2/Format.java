// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Format): a media format, as far as the project reads it.
package com.google.android.exoplayer2;

public final class Format {

    public final String id;
    public final String sampleMimeType;
    /** The ISO 639 language code, or null. */
    public final String language;

    public Format(String id, String sampleMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + language + ")";
    }
}
