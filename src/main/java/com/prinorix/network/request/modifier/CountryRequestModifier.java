package com.prinorix.network.request.modifier;

import com.prinorix.app.App;

import java.util.Map;

/**
 * Tells the backend the network country of the device (two lower-case letters).
 */
public class CountryRequestModifier implements RequestModifier {
    public static final String HEADER_COUNTRY = "X-Country";

    @Override
    public void modify(Map<String, String> parameters, Map<String, String> headers) {
        if (App.getInstance() != null) {
            headers.put(HEADER_COUNTRY, App.getInstance().getNetworkCountry());
        }
    }
}
