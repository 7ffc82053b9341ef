/*
 * Result of a paged list request: it holds either one DataContent page of items or the request
 * error.
 */
package com.prinorix.network;

import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;

/**
 * The result of a list request.
 */
public class ContentResponseContainer<T> extends ResponseContainer<DataContent<T>> {

    public ContentResponseContainer(DataContent<T> data) {
        super(data);
    }

    public ContentResponseContainer(DataRequestException error) {
        super(error);
    }
}
