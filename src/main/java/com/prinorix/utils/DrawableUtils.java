package com.prinorix.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.CompoundButton;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Tints the button's check mark: checked, unchecked and disabled colors.
     */
    public static void setTint(CompoundButton button, int checkedColor, int normalColor, int disabledColor) {
        button.setButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{disabledColor, checkedColor, normalColor}));
    }

    public static Drawable getRoundDrawable(int fillColor, float cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A gradient from the start to the end color: left to right when horizontal, else top to bottom.
     */
    public static Drawable getGradientDrawable(int startColor, int endColor, boolean horizontal) {
        return new GradientDrawable(horizontal ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});
    }

    /**
     * A progress bar drawable: the progress in the color over a track in the secondary color.
     */
    public static Drawable generateProgressDrawable(int color, int secondaryColor) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(secondaryColor),
                new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
