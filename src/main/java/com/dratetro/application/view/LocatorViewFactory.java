/*
 * Factory for the frame locator view: one ViewInfo is built in the constructor and returned by
 * every getViewInfo call, and each createView call builds a new LocatorView.
 */
package com.dratetro.application.view;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;

/**
 * Creates the LocatorView.
 */
public class LocatorViewFactory implements ViewFactory {

    private final ViewInfo info;

    public LocatorViewFactory() {
        info = new ViewInfo("Frame Locators");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.vcf.ViewFactory#getViewInfo()
     */
    public ViewInfo getViewInfo() {
        return info;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.vcf.ViewFactory#createView(net.lorrerel.GUI.vcf.ViewContext)
     */
    public View createView(final ViewContext context) {
        // The context is not used; every call yields a separate view that registers its own media
        // listener.
        return new LocatorView();
    }

}
