package com.prinorix.event;

/**
 * The user changed (sign-in, sign-out): every section rebuilds its rows.
 */
public class ResetRowsEvent {
}
