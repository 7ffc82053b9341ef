package com.prinorix.network;

import com.prinorix.network.exception.DataRequestException;

/**
 * The result of a request: either the parsed data or the error.
 */
public class ResponseContainer<T> {
    private final T data;
    private final DataRequestException error;

    public ResponseContainer(T data) {
        this.data = data;
        this.error = null;
    }

    public ResponseContainer(DataRequestException error) {
        this.data = null;
        this.error = error;
    }

    public T getData() throws DataRequestException {
        if (error != null) throw error;
        return data;
    }
}
