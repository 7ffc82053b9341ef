package com.prinorix.network.request.modifier;

import java.util.Map;

/**
 * Changes the parameters or headers of an outgoing API request.
 */
public interface RequestModifier {
    void modify(Map<String, String> parameters, Map<String, String> headers);
}
