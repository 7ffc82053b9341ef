package com.prinorix.entity;

/**
 * Marks objects that can be kept in the recently watched list.
 */
public interface RecentlyViewedItem {
}
