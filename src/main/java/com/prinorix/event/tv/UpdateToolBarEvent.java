package com.prinorix.event.tv;

/**
 * Asks the section toolbars to update.
 */
public class UpdateToolBarEvent {
}
