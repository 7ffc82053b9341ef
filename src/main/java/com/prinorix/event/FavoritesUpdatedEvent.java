package com.prinorix.event;

/**
 * The favorites changed; rows that show favorites reload.
 */
public class FavoritesUpdatedEvent {
}
