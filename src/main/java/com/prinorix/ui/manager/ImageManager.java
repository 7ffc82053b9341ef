package com.prinorix.ui.manager;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads images from URLs into views.
 */
public interface ImageManager {

    void init(Context context);

    void displayImage(String url, ImageView view);

    /** Shows the placeholder while loading and when the image cannot be loaded. */
    void displayImageWithPlaceholder(String url, ImageView view, int placeholderResId);

    /** Shows the image blurred, with the placeholder while loading and on failure. */
    void displayBlurImageWithPlaceholder(String url, ImageView view, int placeholderResId);

    /** Shows the image framed by the theme's content border when that is enabled. */
    void displayImageWithBorder(String url, ImageView view, int placeholderResId);

    /** As {@link #displayImageWithBorder(String, ImageView, int)}, telling the listener the outcome. */
    void displayImageWithBorder(String url, ImageView view, int placeholderResId, ImageLoadingListener listener);

    /** Releases the images held in memory. */
    void stop();
}
