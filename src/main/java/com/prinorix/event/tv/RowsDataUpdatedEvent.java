package com.prinorix.event.tv;

/**
 * The rows of the TV section got new data.
 */
public class RowsDataUpdatedEvent {
}
