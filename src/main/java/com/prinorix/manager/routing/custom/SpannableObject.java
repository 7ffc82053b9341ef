package com.prinorix.manager.routing.custom;

import java.io.Serializable;

/**
 * A spannable route: the endpoint to load and the raw JSON of the tapped span.
 */
public class SpannableObject implements Serializable {
    private final String endpoint;
    private final String jsonString;

    public SpannableObject(String endpoint, String jsonString) {
        this.endpoint = endpoint;
        this.jsonString = jsonString;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getJsonString() {
        return jsonString;
    }
}
