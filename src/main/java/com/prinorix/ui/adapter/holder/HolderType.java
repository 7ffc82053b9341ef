package com.prinorix.ui.adapter.holder;

/**
 * The kind of item a holder shows.
 */
public enum HolderType {
    ITEM,
    EPISODE,
    VIDEO,
    COMMENT
}
