/*
 * Mirrors property changes of an action onto the one menu item each listener was made for: assign
 * registers a listener on the action, and each later event is copied to the item while it still
 * exists. The item is not kept alive by the action, and the first event after the item is
 * collected unregisters the listener.
 */
package net.lorrerel.GUI.eventhandler;

import java.awt.MenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

import net.lorrerel.GUI.util.WeakTargetListener;

/**
 * Keeps a menu item (Swing or AWT) in step with the name, enabled state and icon of its action.
 * The item is held weakly; once it is gone the listener removes itself from the action.
 */
public class ActionPropertyChangeListener extends WeakTargetListener implements PropertyChangeListener {

    private final Action action;

    /**
     * Private, so instances come only from the two assign methods, and the target is therefore
     * always a JMenuItem or an AWT MenuItem, which the cast in propertyChange relies on.
     */
    private ActionPropertyChangeListener(Action action, Object item) {
        super(item);
        this.action = action;
    }

    public static void assign(Action action, JMenuItem item) {
        action.addPropertyChangeListener(new ActionPropertyChangeListener(action, item));
    }

    public static void assign(Action action, MenuItem item) {
        action.addPropertyChangeListener(new ActionPropertyChangeListener(action, item));
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object target = getTarget();
        if (target == null) {
            action.removePropertyChangeListener(this);
            return;
        }
        String name = e.getPropertyName();
        if (target instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) target;
            // The enabled state is read from the action itself, not from the event's new value; an
            // icon is replaced only on items that already show one.
            if ("enabled".equals(name))
                item.setEnabled(action.isEnabled());
            else if (Action.NAME.equals(name))
                item.setText((String) e.getNewValue());
            else if (Action.SMALL_ICON.equals(name) && item.getIcon() != null)
                item.setIcon((Icon) e.getNewValue());
        }
        else {
            MenuItem item = (MenuItem) target;
            if ("enabled".equals(name))
                item.setEnabled(action.isEnabled());
            else if (Action.NAME.equals(name))
                item.setLabel((String) e.getNewValue());
        }
    }
}
