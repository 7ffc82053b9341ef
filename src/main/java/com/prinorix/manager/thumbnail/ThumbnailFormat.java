package com.prinorix.manager.thumbnail;

import java.io.Serializable;

/**
 * A thumbnail shape such as "16x9": its aspect ratio and how many thumbnails fit in a grid row.
 */
public class ThumbnailFormat implements Serializable {
    private final int width;
    private final int height;
    private final int itemsPerRowCount;

    /**
     * @return The aspect ratio of the default format, 16x9.
     */
    public static float getDefaultAspectRatio() {
        return ThumbnailFormatFactory.create(ThumbnailFormatFactory.DEFAULT_FORMAT).getAspectRatio();
    }

    ThumbnailFormat(int width, int height, int itemsPerRowCount) {
        this.width = width;
        this.height = height;
        this.itemsPerRowCount = itemsPerRowCount;
    }

    /**
     * @return width / height, e.g. 1.78 for 16x9
     */
    public float getAspectRatio() {
        return width / (float) height;
    }

    public int getItemsPerRowCount() {
        return itemsPerRowCount;
    }

    /**
     * @return The thumbnail size in a row: 160dp wide (110dp for tall formats) times the scale; in a
     * grid, the display width shared by the items of a grid row, less 24dp of margins.
     */
    public com.prinorix.utils.Size getRowSizePx(float scaleFactor, boolean inGrid) {
        android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        int sizeWidth = inGrid
                ? metrics.widthPixels / itemsPerRowCount - Math.round(24 * metrics.density)
                : Math.round((width >= height ? 160 : 110) * metrics.density * scaleFactor);
        return new com.prinorix.utils.Size(sizeWidth, Math.round(sizeWidth / getAspectRatio()));
    }
}
