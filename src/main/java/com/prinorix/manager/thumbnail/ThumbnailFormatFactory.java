package com.prinorix.manager.thumbnail;

import timber.log.Timber;

public class ThumbnailFormatFactory {
    public static final String DEFAULT_FORMAT = "16x9";

    /**
     * @param format "WIDTHxHEIGHT", e.g. "16x9" or "2x3"
     * @return The format, or null when format is missing or malformed.
     */
    public static ThumbnailFormat create(String format) {
        if (format == null) return null;
        String[] parts = format.toLowerCase().split("x");
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            if (width <= 0 || height <= 0) return null;
            // Wide thumbnails fit two to a grid row, square and tall ones three.
            return new ThumbnailFormat(width, height, width > height ? 2 : 3);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Timber.w("Unknown thumbnail format: %s", format);
            return null;
        }
    }
}
