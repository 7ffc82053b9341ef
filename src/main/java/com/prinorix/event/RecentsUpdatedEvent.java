package com.prinorix.event;

/**
 * The recently watched list changed; rows that show it reload.
 */
public class RecentsUpdatedEvent {
}
