package com.prinorix.entity.defines;

import com.prinorix.R;

/**
 * Kinds of objects associated with a video (CODESContentObject.getAssociationType()).
 */
public final class AssociationType {
    public static final String TRAILER = "trailer";
    public static final String CLIP = "clip";
    public static final String FEATURE = "feature";

    private AssociationType() {
    }

    /**
     * @return The string resource naming a download of this kind, or -1 when it cannot be downloaded
     */
    public static int getDownloadSuffix(String type) {
        switch (type) {
            case TRAILER:
                return R.string.download_suffix_trailer;
            case CLIP:
                return R.string.download_suffix_clip;
            case FEATURE:
                return R.string.download_suffix_feature;
            default:
                return -1;
        }
    }
}
