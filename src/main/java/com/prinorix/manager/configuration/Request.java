/*
 * Carries one named backend request and serves it through NetworkRequest. An entry without an
 * endpoint fails isValid, and an unset method reads as "GET".
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.util.Map;

/**
 * One named request of the "requests" entry of the configuration, e.g. "login".
 */
public class Request extends BaseConfigEntity implements NetworkRequest {

    @PListField("endpoint")
    private String endpoint;

    @PListField("method")
    private String method;

    @PListField(value = "parameters", mapOf = String.class)
    private Map<String, String> parameters;

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getMethod() {
        return method != null ? method : "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public Map<String, String> getExtendedParameters() {
        // Entries from the plist carry no extended parameters, so this always returns null.
        return null;
    }

    @Override
    public boolean isValid() {
        return endpoint != null;
    }
}
