package com.prinorix.network.request;

import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.manager.configuration.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the request configured under a name ("requests" of the configuration). A name that is not
 * configured falls back to the endpoint of the same name with the method the caller gives.
 */
public class DefaultRequestProvider {
    private final Map<String, Request> requests;

    public DefaultRequestProvider(Map<String, Request> requests) {
        this.requests = requests != null ? requests : new HashMap<>();
    }

    public NetworkRequest getRequest(String name, String defaultMethod) {
        Request request = requests.get(name);
        if (request != null && request.isValid()) return request;
        return new ApiRequest(name, defaultMethod);
    }
}
