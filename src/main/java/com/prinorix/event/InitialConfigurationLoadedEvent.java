package com.prinorix.event;

import com.prinorix.network.content.InitialConfigurationContent;

/**
 * The start-up answer ("init") arrived; null when it could not be loaded.
 */
public class InitialConfigurationLoadedEvent {
    private final InitialConfigurationContent configuration;

    public InitialConfigurationLoadedEvent(InitialConfigurationContent configuration) {
        this.configuration = configuration;
    }

    public InitialConfigurationContent getConfiguration() {
        return configuration;
    }
}
