/*
 * Static UI helpers: a lazily built table of localized tooltips for resolution states, and a way
 * to change the default project that broadcasts a property change to registered listeners. The
 * private constructor leaves DUMMY as the only instance, and its only job is to be the event
 * source for the shared PropertyChangeSupport.
 */
package com.dratetro.workgroup.abplugins.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.MissingResourceException;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class AvUiUtil {
    private static final AvUiUtil DUMMY = new AvUiUtil();

    // Listeners
    private static final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(DUMMY);

    private AvUiUtil() {}

    public static void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public static void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    //Tooltip for all resolution states
    private static Hashtable RESOLUTION_TOOLTIPS;
    private static final String RESOLUTION_TOOLTIPS_PREFIX = "com.dratetro.workgroup.abplugins.resolution.state.";

    /**
     * Synchronized on the class so the table is built once; if a lookup throws
     * MissingResourceException the remaining keys are skipped, and because the table is already
     * non-null they are never retried.
     */
    synchronized public static String getResolutionTooltip(Object value) {
        if (RESOLUTION_TOOLTIPS == null) {
            RESOLUTION_TOOLTIPS = new Hashtable();
            try {
                RESOLUTION_TOOLTIPS.put("online",      GuiLocalization.getInstance().getString(RESOLUTION_TOOLTIPS_PREFIX + "online"));
                RESOLUTION_TOOLTIPS.put("offline",     GuiLocalization.getInstance().getString(RESOLUTION_TOOLTIPS_PREFIX + "offline"));
                RESOLUTION_TOOLTIPS.put("nearonline",  GuiLocalization.getInstance().getString(RESOLUTION_TOOLTIPS_PREFIX + "nearonline"));
                RESOLUTION_TOOLTIPS.put("partial",     GuiLocalization.getInstance().getString(RESOLUTION_TOOLTIPS_PREFIX + "partial"));
                RESOLUTION_TOOLTIPS.put("unknown",     GuiLocalization.getInstance().getString(RESOLUTION_TOOLTIPS_PREFIX + "unknown"));
            } catch (MissingResourceException e) {
                Log.write(e);
            }
        }

        String tooltip = value != null ? (String) RESOLUTION_TOOLTIPS.get(value) : null;
        // Unknown or null values fall back to their string form, e.g. "archived" gives "archived"
        // and null gives "null".
        return tooltip != null ? tooltip : "".intern() + value;
    }

    // set default project
    public static void setDefaultProject(final ProjectNode projectNode) {
        // The old project is read before the new one is stored so the event can report both;
        // PropertyChangeSupport sends nothing when old and new are equal and non-null.
        final ProjectNode oldProject = AvUtil.getDefaultProject();
        Configuration.getInstance().put("com.dratetro.workgroup.default.project", projectNode);

        // Pass the event off to the Swing thread
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                propertyChangeSupport.firePropertyChange("com.dratetro.workgroup.default.project", oldProject, projectNode);
            }
        });
    }

}
