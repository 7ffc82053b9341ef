/*
 * Radio station content entity, built for the JSON type "station" through ObjectType.STATION.
 */
package com.prinorix.entity;

public class RadioStation extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.STATION;
    }
}
