package com.prinorix.manager;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.AppConfiguration;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.plist.PListMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.stream.StreamSupport;
import timber.log.Timber;

/**
 * Loads the app configuration (the asset property list) and gives access to it. One load fills
 * the static state that the static getters read.
 */
public class ConfigurationManager {

    public static final String CONFIGURATION_ASSET = "configuration.plist";

    /**
     * Actions that earn or cost gamification points.
     */
    public enum Gamification {
        COMMENT
    }

    private static AppConfiguration configuration;

    public ConfigurationManager() {
    }

    /**
     * Reads the configuration from the app assets, synchronously.
     */
    public void loadConfiguration(Context context) {
        try (InputStream in = context.getAssets().open(CONFIGURATION_ASSET)) {
            NSObject root = PropertyListParser.parse(in);
            AppConfiguration loaded = PListMapper.map(root, AppConfiguration.class);
            for (Section section : listOf(loaded.getSections())) {
                for (Row row : listOf(section.getItems())) {
                    row.setSection(section.getSection());
                }
            }
            configuration = loaded;
            Timber.d("Configuration loaded: %d sections", getSections().size());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + CONFIGURATION_ASSET, e);
        }
    }

    public AppConfiguration getConfig() {
        return configuration;
    }

    public static Optional<Constants> getConstants() {
        return Optional.ofNullable(configuration).map(AppConfiguration::getConstants);
    }

    public static Optional<Theme> getTheme() {
        return Optional.ofNullable(configuration).map(AppConfiguration::getTheme);
    }

    public static Optional<Network> getNetwork() {
        return Optional.ofNullable(configuration).map(AppConfiguration::getNetwork);
    }

    public static boolean isDeviceAuthentication() {
        return getConstants().map(Constants::isDeviceAuthentication).orElse(false);
    }

    /**
     * @return The top-level sections in configured order (an ArrayList; empty before loading).
     */
    public static List<Section> getSections() {
        return configuration != null ? new ArrayList<>(listOf(configuration.getSections())) : new ArrayList<>();
    }

    /**
     * @return The top-level section with this name.
     */
    public static Optional<Section> getSection(String name) {
        return StreamSupport.stream(getSections())
                .filter(section -> section.getSection().equalsIgnoreCase(name))
                .findFirst();
    }

    /**
     * @return The section with this name: a top-level one, or else one nested as a row detail.
     */
    public static Optional<Section> findSection(String name) {
        return findSection(getSections(), name);
    }

    private static Optional<Section> findSection(List<Section> sections, String name) {
        for (Section section : sections) {
            if (section.getSection().equalsIgnoreCase(name)) return Optional.of(section);
        }
        for (Section section : sections) {
            List<Section> details = new ArrayList<>();
            for (Row row : listOf(section.getItems())) {
                if (row.getDetail() != null) details.add(row.getDetail());
            }
            Optional<Section> found = details.isEmpty() ? Optional.empty() : findSection(details, name);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    /**
     * @return The form with this name (e.g. "login"), or null.
     */
    public static Form findForm(String name) {
        if (configuration == null || configuration.getForms() == null) return null;
        return configuration.getForms().get(name);
    }

    /**
     * @return The video configured as the header of this section.
     */
    public static Optional<Video> getSectionVideoHeader(Section section) {
        return Optional.ofNullable(section)
                .map(Section::getHeaderVideo)
                .filter(object -> object instanceof Video)
                .map(object -> (Video) object);
    }

    public static boolean isLinearVideo(Optional<? extends CODESObject> object) {
        return isLinearVideo(object.orElse(null));
    }

    public static boolean isLinearVideo(CODESObject object) {
        return object instanceof Video && ((Video) object).checkVideoType(Video.VIDEO_TYPE_LINEAR);
    }

    /**
     * Gives the text of the view the theme's shadow (radius, offset, color at the theme opacity).
     */
    public static void setShadowLayer(TextView view) {
        getTheme().ifPresent(theme -> {
            int radius = theme.getShadowRadius() != null ? theme.getShadowRadius() : 0;
            float offset = theme.getShadowOffsetPx() != null ? theme.getShadowOffsetPx() : 0f;
            int color = theme.getShadowColor() != null ? theme.getShadowColor() : Color.BLACK;
            float opacity = theme.getShadowOpacity() != null ? theme.getShadowOpacity() : 1f;
            view.setShadowLayer(radius, offset, offset,
                    Color.argb(Math.round(opacity * 255), Color.red(color), Color.green(color), Color.blue(color)));
        });
    }

    private static <T> List<T> listOf(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }
}
