package net.lorrerel.GUI.dialogs.swingInspector;

import java.awt.Component;

/**
 * Shows the details of an inspected Swing component.
 */
public interface ComponentInspector {

    /** The component showing the details of the last inspected component. */
    Component getDisplay();

    /** Shows the details of the component; returns the display. */
    Component inspectComponent(Component c);

    /**
     * Releases what the inspection holds; the table inspector clears its rows.
     */
    void dispose();
}
