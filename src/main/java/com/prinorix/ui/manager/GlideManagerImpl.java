/*
 * Loads remote images into image views through Glide, with variants that add a placeholder, a
 * blur, a themed border or load callbacks. Each request is started with Glide.with(view), so Glide
 * ties it to the view's lifecycle. The application context stored by init is used only by stop,
 * which clears Glide's memory cache; stop before init does nothing. The border variants style the
 * view first and then start the load.
 */
package com.prinorix.ui.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * {@link ImageManager} over Glide.
 */
public class GlideManagerImpl implements ImageManager {

    /**
     * Holds the application context rather than the one passed in, so the manager keeps no
     * reference to an activity.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void displayImage(String url, ImageView view) {
        Glide.with(view).load(url).into(view);
    }

    @Override
    public void displayImageWithPlaceholder(String url, ImageView view, int placeholderResId) {
        // The same resource shows while loading and replaces a failed load.
        Glide.with(view).load(url).placeholder(placeholderResId).error(placeholderResId).into(view);
    }

    @Override
    public void displayBlurImageWithPlaceholder(String url, ImageView view, int placeholderResId) {
        Glide.with(view).load(url).transform(new BlurTransformation())
                .placeholder(placeholderResId).error(placeholderResId).into(view);
    }

    @Override
    public void displayImageWithBorder(String url, ImageView view, int placeholderResId) {
        // The border styling is set before the load and stays on the view even if the load fails.
        applyBorder(view);
        displayImageWithPlaceholder(url, view, placeholderResId);
    }

    @Override
    public void displayImageWithBorder(String url, ImageView view, int placeholderResId, ImageLoadingListener listener) {
        applyBorder(view);
        // asBitmap makes the listener receive a Bitmap. Both callbacks return false, so Glide
        // still sets the error drawable or the image on the view, and the listener only observes.
        Glide.with(view).asBitmap().load(url).placeholder(placeholderResId).error(placeholderResId)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.onLoadingFailed(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        listener.onLoadingComplete(resource);
                        return false;
                    }
                })
                .into(view);
    }

    @Override
    public void stop() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /**
     * The border is the theme's content border color, drawn as the view's background around a
     * padding of the border thickness.
     */
    private static void applyBorder(ImageView view) {
        // Nothing changes when there is no theme, borders are disabled, or the color or thickness
        // is missing; the view then keeps its earlier background and padding. A thickness of 4
        // pads every side by 4 px, leaving a 4 px frame of the color around the image.
        ConfigurationManager.getTheme()
                .filter(Theme::isContentBorderEnabled)
                .ifPresent(theme -> {
                    Integer color = theme.getContentBorderColor();
                    Integer thickness = theme.getContentBorderThicknessPx();
                    if (color != null && thickness != null) {
                        view.setBackgroundColor(color);
                        view.setPadding(thickness, thickness, thickness, thickness);
                    }
                });
    }

    /**
     * Blurs by shrinking the image eightfold and scaling it back with filtering.
     */
    private static class BlurTransformation extends BitmapTransformation {
        /**
         * A 400×300 image shrinks to 50×37 (the integer division drops the remainder) and is
         * scaled back to 400×300. Math.max keeps a tiny 5×5 image at 1×1, because
         * createScaledBitmap rejects a size of zero.
         */
        private static final int SCALE = 8;
        /**
         * These fixed bytes feed Glide's disk cache key, so blurred results are cached apart from
         * unblurred ones of the same URL.
         */
        private static final byte[] ID = "com.prinorix.ui.manager.GlideManagerImpl.Blur".getBytes(StandardCharsets.UTF_8);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap small = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, toTransform.getWidth() / SCALE), Math.max(1, toTransform.getHeight() / SCALE), true);
            // The result has the input's own size; outWidth and outHeight are not used.
            return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID);
        }

        @Override
        public boolean equals(Object o) {
            // The transformation has no parameters, so all instances are equal and share one hash
            // code; Glide compares these in its cache keys.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }
    }
}
