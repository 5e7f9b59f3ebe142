package com.dratetro.extensions.search;

/**
 * Handed to a configuration view: the host configuration the view fills in.
 */
public class ConfigurationContext {

    /**
     * Every context starts with its own empty configuration, which the view then fills.
     */
    private final HostConfiguration configuration = HostConfiguration.create();

    public HostConfiguration getConfiguration() {
        return configuration;
    }
}
