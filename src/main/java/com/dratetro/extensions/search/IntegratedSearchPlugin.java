package com.dratetro.extensions.search;

import java.util.Collection;

/**
 * A search plugin: searches of remote hosts shown in the search view, and the view that configures
 * such a host.
 */
public interface IntegratedSearchPlugin {

    /**
     * Its views fill in a HostConfiguration through their ConfigurationContext.
     */
    ConfigurationViewFactory getConfigurationFactory();

    Collection<InnerSearchViewFactory> getSearchFactories();
}
