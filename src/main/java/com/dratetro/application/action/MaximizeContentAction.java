package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractSelectableAction;

/**
 * Action to maximize the content area. The action is a toggle button.
 * 
 */
public class MaximizeContentAction extends AbstractSelectableAction implements PropertyChangeListener {

    /**
     * Constructor. Creates the action and registers the action as listener the property of the
     * content maximizing.
     * 
     */
    public MaximizeContentAction() {
        super();

        setEnabled(true);
        // Uses the platform menu shortcut modifier, so the accelerator follows the platform's
        // usual shortcut key.
        int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_4, modifier, false));

        // The application keeps a reference to this action until dispose removes it again; without
        // dispose the action is never released.
        EditorApplication.getInstance().addPropertyChangeListener(this);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void dispose() {
        super.dispose();
        EditorApplication.getInstance().removePropertyChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("fullScreen")) {
            // Re-reads the state from the application rather than the event's new value, so the
            // toggle always shows what the application holds.
            setSelected(EditorApplication.getInstance().isFullSceen());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setSelected(boolean newValue) {
        // The item event fires before the application state changes, so listeners that call
        // isSelected at that point still see the previous value.
        fireItemEvent();

        EditorApplication mgr = EditorApplication.getInstance();
        mgr.setFullSceen(newValue);

    }

    /**
     * {@inheritDoc}
     */
    public boolean isSelected() {
        return EditorApplication.getInstance().isFullSceen();
    }
}
