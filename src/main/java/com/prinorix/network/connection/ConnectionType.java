/*
 * Connection kinds; the monitor here uses UNDEFINED only before its first check.
 */
package com.prinorix.network.connection;

public enum ConnectionType {
    UNDEFINED, OFFLINE, WIFI, MOBILE, OTHER
}
