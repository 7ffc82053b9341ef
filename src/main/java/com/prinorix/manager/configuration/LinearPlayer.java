package com.prinorix.manager.configuration;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.plist.PListField;

/**
 * The linear (always-on) player of the video header: the id of what it plays, or the object itself once known.
 */
public class LinearPlayer extends BaseConfigEntity {

    @PListField("current_id")
    private String currentId;

    private CODESContentObject currentObject;

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public CODESContentObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(CODESContentObject currentObject) {
        this.currentObject = currentObject;
    }
}
