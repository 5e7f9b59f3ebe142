package com.dratetro.extensions;

import java.awt.Component;

import net.lorrerel.GUI.vcf.ViewFactory;

/**
 * Opens views in the view containers of the application.
 */
public interface ViewService {

    /**
     * Asks the view container registered for locationId to add a view created by the factory.
     *
     * @param comp the component that asks (its window is searched first)
     * @return false when no container took the view
     */
    boolean newView(Component comp, ViewFactory factory, Object locationId, boolean selectView);
}
