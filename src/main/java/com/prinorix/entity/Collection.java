/*
 * Collection content entity, built for the JSON type "collection" through ObjectType.COLLECTION.
 */
package com.prinorix.entity;

public class Collection extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.COLLECTION;
    }
}
