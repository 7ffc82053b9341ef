/*
 * A Button without all-caps text that holds its form row and draws its background from code.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.prinorix.manager.configuration.forms.RowInForm;

/**
 * The main button of a form: a rounded vertical gradient, another one while disabled.
 */
public class CodesButton extends Button {
    public RowInForm row;

    public CodesButton(Context context) {
        super(context);
        setAllCaps(false);
    }

    public void setBackgroundGradient(int enabledUpper, int enabledLower, int disabledUpper, int disabledLower, float cornerRadius) {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches; the empty set matches
        // anything, so it must come last to serve as the disabled look.
        background.addState(new int[]{android.R.attr.state_enabled}, gradient(enabledUpper, enabledLower, cornerRadius));
        background.addState(new int[]{}, gradient(disabledUpper, disabledLower, cornerRadius));
        setBackground(background);
    }

    /**
     * Looks disabled but stays enabled and focusable (TV).
     */
    public void setShadowed(boolean shadowed) {
        // Only the alpha changes, to half, so the button still takes clicks and focus.
        setAlpha(shadowed ? 0.5f : 1f);
    }

    private static GradientDrawable gradient(int upper, int lower, float cornerRadius) {
        // The upper color sits at the top, fading to the lower one at the bottom.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{upper, lower});
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
