package com.prinorix.settings;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;

import java8.util.Optional;

/**
 * Developer overrides. All are off in this build.
 */
public class DebugSettings {

    private static final DebugSettings INSTANCE = new DebugSettings();

    public static DebugSettings get() {
        return INSTANCE;
    }

    /**
     * @return The URL every video plays instead of its own, or null
     */
    public String getTestVideoUrl() {
        return null;
    }

    /**
     * @return Whether every video is played as a 360 video
     */
    public boolean isEnable360Video() {
        return false;
    }

    /**
     * @return An item put in front of every row's content
     */
    public Optional<CODESObject> getTestCellItem() {
        return Optional.empty();
    }

    /**
     * @return The link a row title opens instead of the row's own
     */
    public Optional<String> getTestRowTitleLink() {
        return Optional.empty();
    }

    /**
     * @return The object a row title opens instead of the row's own
     */
    public Optional<CODESContentObject> getTestRowTitleReferenceObject() {
        return Optional.empty();
    }
}
