/*
 * Book content entity, built for the JSON type "book" through ObjectType.BOOK.
 */
package com.prinorix.entity;

public class Book extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.BOOK;
    }
}
