package com.prinorix.network.exception;

/**
 * A request that failed: the HTTP status (or -1 when no answer arrived) and a message that is never null.
 */
public class DataRequestException extends Exception {
    private final int statusCode;

    public DataRequestException(int statusCode, String message) {
        super(message != null ? message : "Request failed (" + statusCode + ")");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
