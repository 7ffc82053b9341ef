package com.prinorix.event;

/**
 * Asks the navigation to clear its notification badge.
 */
public class ClearNotificationsEvent {
}
