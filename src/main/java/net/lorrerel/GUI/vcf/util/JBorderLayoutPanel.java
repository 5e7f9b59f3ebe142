/*
 * Wraps a BorderLayout panel so that each of the five regions holds at most one component, set
 * through its setter, with one field per region mirroring what is shown. Setters add through a
 * private helper that briefly raises a flag, and the overridden protected addImpl rejects any add
 * made while the flag is down, so plain add calls fail. The remove overrides and removeAll keep
 * the fields in step with the real children.
 */
package net.lorrerel.GUI.vcf.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Simple panel which uses {@link BorderLayout}. Components are placed with the setter methods;
 * adding components directly throws an {@link UnsupportedOperationException}.
 * 
 */
public class JBorderLayoutPanel extends JPanel {

    private Component center;

    private Component east;

    private Component west;

    private Component north;

    private Component south;

    /**
     * Raised only for the duration of one add in the private helper; the finally block lowers it
     * again even if the add throws.
     */
    private boolean allowed = false;

    /**
     * Constructor.
     */
    public JBorderLayoutPanel() {
        super(new BorderLayout());
    }

    public JBorderLayoutPanel(int hgap, int vgap) {
        super(new BorderLayout(hgap, vgap));
    }

    public void setNorth(Component comp) {
        // Passing null removes the current north component and leaves the region empty, since the
        // helper skips null components.
        if (comp != north) {
            // The field is set after the add, because adding a component that sits in another
            // region first removes it there, and remove clears whichever field holds it.
            if (north != null) remove(north);
            addImpl(BorderLayout.NORTH, comp);
            north = comp;
        }
    }

    public void setSouth(Component comp) {
        if (comp != south) {
            if (south != null) remove(south);
            addImpl(BorderLayout.SOUTH, comp);
            south = comp;
        }
    }

    public void setCenter(Component comp) {
        if (comp != center) {
            if (center != null) remove(center);
            center = comp;
            addImpl(BorderLayout.CENTER, comp);
        }
    }

    public void setEast(Component comp) {
        if (comp != east) {
            if (east != null) remove(east);
            addImpl(BorderLayout.EAST, comp);
            east = comp;
        }
    }

    public void setWest(Component comp) {
        if (comp != west) {
            if (west != null) remove(west);
            addImpl(BorderLayout.WEST, comp);
            west = comp;
        }
    }

    public Component getCenter() {
        return center;
    }

    public Component getEast() {
        return east;
    }

    public Component getWest() {
        return west;
    }

    public Component getNorth() {
        return north;
    }

    public Component getSouth() {
        return south;
    }

    /**
     * Looks up the component before removing it so the matching region field can be cleared; an
     * index out of range throws from getComponent before any field changes.
     */
    public void remove(int index) {
        Component comp = getComponent(index);
        removeUpdate(comp);
        super.remove(index);
    }

    public void remove(Component comp) {
        removeUpdate(comp);
        super.remove(comp);
    }

    public void removeAll() {
        east = null;
        west = null;
        north = null;
        south = null;
        center = null;
        super.removeAll();
    }

    /**
     * Clears the internal reference which points to the component being removed.
     * 
     * @param comp a Component.
     */
    private void removeUpdate(Component comp) {
        // Compares by identity, so a component not held in any region leaves every field
        // untouched.
        if (comp == east) {
            east = null;
        } else if (comp == west) {
            west = null;
        } else if (comp == south) {
            south = null;
        } else if (comp == north) {
            north = null;
        } else if (comp == center) {
            center = null;
        }
    }

    private void addImpl(String location, Component comp) {
        if(comp != null) {
            allowed = true;
            try {
                add(location,comp);
            } finally {
                allowed = false;
            }
        }
    }

    /**
     * Container's add methods all route through here, so this is the single gate for every
     * insertion into the panel.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        if (!allowed) throw new UnsupportedOperationException("Please use setter methods instead.");
        super.addImpl(comp, constraints, index);
    }

}
