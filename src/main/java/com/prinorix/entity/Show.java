/*
 * Show content entity, JSON type "show", adding a year kept as text and a Meta block.
 */
package com.prinorix.entity;

public class Show extends CODESContentObject {
    private String year;
    private Meta meta;

    @Override
    public ObjectType getType() {
        return ObjectType.SHOW;
    }

    public String getYear() {
        return year;
    }

    public Meta getMeta() {
        return meta;
    }
}
