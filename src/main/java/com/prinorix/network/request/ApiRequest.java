/*
 * Holds an endpoint and HTTP method exactly as given and reports no parameters of either kind, the
 * form DefaultRequestProvider falls back to when nothing usable is configured under a request
 * name.
 */
package com.prinorix.network.request;

import com.prinorix.manager.configuration.NetworkRequest;

import java.util.Map;

/**
 * A request that is not configured: the endpoint named like the request, without parameters.
 */
public class ApiRequest implements NetworkRequest {
    private final String endpoint;
    private final String method;

    public ApiRequest(String endpoint, String method) {
        this.endpoint = endpoint;
        this.method = method;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getParameters() {
        // Both parameter getters return null rather than an empty map, so code reading them must
        // allow for no map at all.
        return null;
    }

    @Override
    public Map<String, String> getExtendedParameters() {
        return null;
    }
}
