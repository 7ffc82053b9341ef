package com.prinorix.utils;

/**
 * A width and a height, e.g. an aspect ratio "16:9" or a resolution "1920x1080".
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return The size of "W:H" or "WxH", or null when the text is absent or not of that shape
     */
    public static Size parseSizeIgnoreError(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[:xX]");
        if (parts.length != 2) {
            return null;
        }
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            return width > 0 && height > 0 ? new Size(width, height) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
