package com.prinorix.manager.configuration;

import java.util.Map;

/**
 * A configured backend request: endpoint relative to the network base URL, HTTP method and parameters.
 */
public interface NetworkRequest {
    String getEndpoint();

    String getMethod();

    Map<String, String> getParameters();

    Map<String, String> getExtendedParameters();
}
