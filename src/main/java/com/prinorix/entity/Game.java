/*
 * Game content entity, built for the JSON type "game" through ObjectType.GAME.
 */
package com.prinorix.entity;

public class Game extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.GAME;
    }
}
