/*
 * Builds every app text style once, in the constructor, from two base typefaces and the theme's
 * text color, and hands them out through getters as immutable Font values. Each typeface is looked
 * up by file name in the assets' fonts folder and falls back to the system default in the wanted
 * style. The theme is read only at construction, so a later theme change shows only in a
 * FontManager built afterwards.
 */
package com.prinorix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;

import java.io.IOException;
import java.util.Arrays;

/**
 * The app's text styles. Typefaces come from "fonts/primary.ttf", "fonts/secondary.ttf" and their
 * "_italic" variants in the assets when present, else from the system; sizes are in dp; the color
 * is the theme's text color (white when unset), red for errors.
 */
public class FontManager {

    /**
     * Sizes in dp: error 12, secondary and banner subtitle 14, primary 16, home row title 18, nav
     * title 20, banner 28.
     */
    private final Font primaryFont;
    private final Font secondaryFont;
    private final Font primaryItalicFont;
    private final Font secondaryItalicFont;
    private final Font navTitleFont;
    private final Font homeRowTitleFont;
    private final Font errorFont;
    private final Font bannerFont;
    private final Font bannerSubFont;

    public FontManager() {
        Context context = App.getInstance();
        // With no theme, text is white.
        int textColor = ConfigurationManager.getTheme().map(Theme::getTextColor).orElse(Color.WHITE);
        // The two base typefaces are loaded once and shared by the fonts built on them.
        Typeface primary = typeface(context, "primary", Typeface.NORMAL);
        Typeface secondary = typeface(context, "secondary", Typeface.NORMAL);

        primaryFont = new Font(primary, 16, textColor);
        secondaryFont = new Font(secondary, 14, textColor);
        // Italics come from their own asset files, falling back to the default typeface in italic
        // style.
        primaryItalicFont = new Font(typeface(context, "primary_italic", Typeface.ITALIC), 16, textColor);
        secondaryItalicFont = new Font(typeface(context, "secondary_italic", Typeface.ITALIC), 14, textColor);
        navTitleFont = new Font(primary, 20, textColor);
        homeRowTitleFont = new Font(primary, 18, textColor);
        // Errors use the secondary typeface but are always red, whatever the theme.
        errorFont = new Font(secondary, 12, Color.RED);
        bannerFont = new Font(primary, 28, textColor);
        bannerSubFont = new Font(secondary, 14, textColor);
    }

    private static Typeface typeface(Context context, String name, int fallbackStyle) {
        String file = name + ".ttf";
        try {
            // Lists the folder and checks the exact file name, e.g. "primary" looks for
            // "primary.ttf" and loads "fonts/primary.ttf".
            String[] fonts = context.getAssets().list("fonts");
            if (fonts != null && Arrays.asList(fonts).contains(file)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            }
        } catch (IOException ignore) {
            // no fonts folder: the system typeface is used
        }
        // Reached when the file is missing or the folder can't be listed.
        return Typeface.create(Typeface.DEFAULT, fallbackStyle);
    }

    public Font getPrimaryFont() {
        return primaryFont;
    }

    public Font getSecondaryFont() {
        return secondaryFont;
    }

    public Font getPrimaryItalicFont() {
        return primaryItalicFont;
    }

    public Font getSecondaryItalicFont() {
        return secondaryItalicFont;
    }

    public Font getNavTitleFont() {
        return navTitleFont;
    }

    public Font getHomeRowTitleFont() {
        return homeRowTitleFont;
    }

    public Font getErrorFont() {
        return errorFont;
    }

    public Font getBannerFont() {
        return bannerFont;
    }

    public Font getBannerSubFont() {
        return bannerSubFont;
    }

    /**
     * An immutable typeface, size and color triple.
     */
    public static class Font {
        private final Typeface typeFace;
        private final int size;
        private final int color;

        public Font(Typeface typeFace, int size, int color) {
            this.typeFace = typeFace;
            this.size = size;
            this.color = color;
        }

        public Typeface getTypeFace() {
            return typeFace;
        }

        /**
         * @return The text size in dp
         */
        public int getSize() {
            return size;
        }

        public int getColor() {
            return color;
        }
    }
}
