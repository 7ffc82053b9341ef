package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * The "network" entry: where the backend is and how media URLs are signed.
 */
public class Network extends BaseConfigEntity {

    @PListField("base_url")
    private String baseUrl;

    @PListField("signing_key")
    private String signingKey;

    /**
     * @return The backend URL that request endpoints are relative to, ending with "/".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return The key media URLs are signed with, or null when they are not signed.
     */
    public String getSigningKey() {
        return signingKey;
    }

    @Override
    public boolean isValid() {
        return baseUrl != null;
    }
}
