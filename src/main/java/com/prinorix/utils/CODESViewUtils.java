package com.prinorix.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;

import java8.util.Optional;

public final class CODESViewUtils {

    private CODESViewUtils() {
    }

    /**
     * Dims the view while it is pressed. Clicks still reach the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyPressedEffect(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });
    }

    /**
     * Loads the image at the URL into the view; nothing happens for a null view or an empty URL.
     */
    public static void setImage(ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            App.graph().imageManager().displayImage(url, view);
        }
    }

    public static void setMargins(View view, int margin) {
        setMargins(view, margin, margin, margin, margin);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setMarginEnd(View view, int margin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMarginEnd(margin);
            view.requestLayout();
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The header of a section with a header video is as wide as the display, at 16:9; a section
     * without one has none (height 0).
     */
    public static Size headerVideoSize(Section section, Optional<Theme> theme) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        boolean hasHeader = ConfigurationManager.getSectionVideoHeader(section).isPresent();
        return new Size(width, hasHeader ? width * 9 / 16 : 0);
    }

    /**
     * Gives the header container the height of the section's header.
     */
    public static void updateVideoHeader(Section section, View container, Optional<Theme> theme) {
        if (container != null && container.getLayoutParams() != null) {
            container.getLayoutParams().height = headerVideoSize(section, theme).getHeight();
            container.requestLayout();
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * A soft dark shadow so the text reads over images.
     */
    public static void setDefaultShadowLayer(TextView view) {
        if (view != null) {
            view.setShadowLayer(2f, 1f, 1f, Color.argb(160, 0, 0, 0));
        }
    }

    /**
     * Sets the background color of the root's child with the id, if there is one.
     */
    public static void setBackgroundColor(View root, int viewId, int color) {
        View view = root != null ? root.findViewById(viewId) : null;
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
