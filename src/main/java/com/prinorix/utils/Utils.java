package com.prinorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.prinorix.app.Common;

import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

public final class Utils {

    private Utils() {
    }

    /**
     * @return The string resource with this name, or the name itself when there is none
     */
    public static String getStringByName(Context context, String name) {
        if (context == null || name == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    public static int convertDpToPixels(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * @return The color with its alpha multiplied by the factor
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @return true when the color's perceived brightness is below one half
     */
    public static boolean isDark(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static void applyFont(TextView view, FontManager.Font font, int color) {
        if (view == null || font == null) {
            return;
        }
        view.setTypeface(font.getTypeFace());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        view.setTextColor(color);
    }

    /**
     * Sets a {@link TransitionDrawable} as the view's background at once; the image at the URL fades in
     * once loaded.
     */
    public static void setBackground(Context context, View view, String url) {
        if (view == null) {
            return;
        }
        TransitionDrawable background = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.TRANSPARENT)});
        background.setId(1, 1);
        view.setBackground(background);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        background.setDrawableByLayerId(1, new BitmapDrawable(context.getResources(), bitmap));
                        background.startTransition(300);
                    });
                }
            } catch (Exception e) {
                Timber.w("background %s not loaded: %s", url, e.getMessage());
            }
        }).start();
    }

    /** Applies the font with its own color. */
    public static void applyFont(TextView view, FontManager.Font font) {
        if (font != null) {
            applyFont(view, font, font.getColor());
        }
    }

    /** @return The given percent of the screen height, in pixels */
    public static int percentFromScreenHeight(float percent) {
        return Math.round(Resources.getSystem().getDisplayMetrics().heightPixels * percent / 100f);
    }

    /** @return The given percent of the screen width, in pixels */
    public static int percentFromScreenWidth(float percent) {
        return Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * percent / 100f);
    }

    /**
     * Parses "#RRGGBB" or, with 8 digits, "#RRGGBBAA" (alpha last) when the app uses that scheme
     * (Common.IS_USE_RRGGBBAA_COLOR_SCHEME), else "#AARRGGBB".
     */
    public static int parseColor(String color) {
        if (Common.IS_USE_RRGGBBAA_COLOR_SCHEME && color.length() == 9 && color.startsWith("#")) {
            color = "#" + color.substring(7) + color.substring(1, 7);
        }
        return Color.parseColor(color);
    }

    public static void applyFontWithSize(TextView view, FontManager.Font font, int size) {
        if (view == null || font == null) {
            return;
        }
        view.setTypeface(font.getTypeFace());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * @return The drawable resource with this name, or 0 for none
     */
    public static int getDrawableResId(Context context, String name) {
        if (context == null || android.text.TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * @return The seconds as "m:ss", or "h:mm:ss" from an hour on
     */
    public static String stringForTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(java.util.Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
