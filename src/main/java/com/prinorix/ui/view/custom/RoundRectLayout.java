/*
 * Clips a frame and its children to a rounded outline whose radius comes from cornerRadius, and
 * draws any border as a transparent foreground with the same radius. Each setter stores its value
 * and then refreshes what depends on it: the outline, the border or the layout. A positive aspect
 * ratio turns one exact side into an exact size for the other before the children are measured.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame with rounded corners, an optional border and shadow. With an aspect ratio (width / height)
 * the free side follows the fixed one. A selected item gets a border when that is supported.
 */
public class RoundRectLayout extends FrameLayout {

    /**
     * Width divided by height; zero or below leaves measuring untouched.
     */
    private double aspectRatio;
    private int cornerRadius;
    private int borderColor;
    private int borderPx;
    private boolean supportSelectedBorder = true;

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The provider reads cornerRadius each time it is asked, so a new radius only takes effect
        // after invalidateOutline.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateOutline();
        // Rebuilt so the border's corners keep matching the clipped outline.
        updateBorder();
    }

    public void setBorderPx(int color, int px) {
        this.borderColor = color;
        this.borderPx = px;
        updateBorder();
    }

    public void setShadow(int color, int radiusPx) {
        setElevation(radiusPx);
        // Shadow colors need API 28; on earlier versions only the elevation applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            setOutlineSpotShadowColor(color);
            setOutlineAmbientShadowColor(color);
        }
    }

    public void setSupportSelectedBorder(boolean supportSelectedBorder) {
        this.supportSelectedBorder = supportSelectedBorder;
        updateBorder();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateBorder();
    }

    private void updateBorder() {
        boolean selectedBorder = supportSelectedBorder && isSelected();
        // A selected item's border is at least 4 px and white: borderPx 2 gives a 4 px stroke,
        // while borderPx 6 keeps 6.
        int px = selectedBorder ? Math.max(borderPx, 4) : borderPx;
        if (px <= 0) {
            setForeground(null);
            return;
        }
        GradientDrawable border = new GradientDrawable();
        // The transparent fill leaves only the stroke drawn over the children.
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(cornerRadius);
        border.setStroke(px, selectedBorder ? Color.WHITE : borderColor);
        setForeground(border);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // Width is checked first, so when both sides are exact the height is recomputed; e.g.
            // ratio 1.5 and width 300 give height 200.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                int height = (int) Math.round(MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                // E.g. ratio 1.5 and an exact height of 180 give width 270.
                int width = (int) Math.round(MeasureSpec.getSize(heightMeasureSpec) * aspectRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
