package com.prinorix.settings;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;

import java8.util.Optional;

/**
 * Developer overrides. All are off in this build.
 */
public class DebugSettings {

    private static final DebugSettings INSTANCE = new DebugSettings();

    private String testVideoUrl;
    private boolean enable360Video;
    private CODESObject testCellItem;
    private String testRowTitleLink;
    private CODESContentObject testRowTitleReferenceObject;

    public static DebugSettings get() {
        return INSTANCE;
    }

    /**
     * @return The URL every video plays instead of its own, or null
     */
    public String getTestVideoUrl() {
        return testVideoUrl;
    }


    /**
     * @return Whether every video is played as a 360 video
     */
    public boolean isEnable360Video() {
        return enable360Video;
    }


    /**
     * @return An item put in front of every row's content
     */
    public Optional<CODESObject> getTestCellItem() {
        return Optional.ofNullable(testCellItem);
    }


    /**
     * @return The link a row title opens instead of the row's own
     */
    public Optional<String> getTestRowTitleLink() {
        return Optional.ofNullable(testRowTitleLink);
    }


    /**
     * @return The object a row title opens instead of the row's own
     */
    public Optional<CODESContentObject> getTestRowTitleReferenceObject() {
        return Optional.ofNullable(testRowTitleReferenceObject);
    }

}
