package com.prinorix.event.tv;

import com.prinorix.entity.CODESContentObject;

/**
 * The selected item of a TV list changed; the footer shows it.
 */
public class UpdateFooterEvent {
    private final CODESContentObject item;

    public UpdateFooterEvent(CODESContentObject item) {
        this.item = item;
    }

    public CODESContentObject getItem() {
        return item;
    }
}
