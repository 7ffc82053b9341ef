/*
 * Audio content entity, built for the JSON type "audio" through ObjectType.AUDIO.
 */
package com.prinorix.entity;

public class Audio extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.AUDIO;
    }
}
