package com.dratetro.extensions.search;

import net.lorrerel.GUI.vcf.ViewInfo;

/**
 * Creates the configuration view of a search plugin.
 */
public interface ConfigurationViewFactory {

    ViewInfo getViewInfo();

    /**
     * The view writes its input into the configuration of the context given here.
     */
    ConfigurationView createView(ConfigurationContext context);
}
