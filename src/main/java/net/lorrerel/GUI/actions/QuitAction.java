/*
 * Swing action that ends the application: the constructor sets icons, enables the action and takes
 * an accelerator from look-and-feel defaults when one exists, and actionPerformed finds the window
 * owning the event source and passes it to the application's exit routine.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;

/**
 * Quits the application.
 */
public class QuitAction extends AbstractGUIAction {

    /** Icon resource (overwrites action framework default) */
    protected static final String ICON_RESOURCE = "images/icon_exit.png";

    /** Large icon resource (overwrites action framework default) */
    protected static final String LARGE_ICON_RESOURCE = "images/icon_exit_large.png";

    public QuitAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setEnabled(true);

        setShowsDialog(false);

        // The accelerator is looked up in UIManager defaults under this key; when none is
        // registered the action keeps no accelerator.
        KeyStroke defaultKey = (KeyStroke) UIManager.get("QuitAction.acceleratorKey");
        if (defaultKey != null) {
            setAcceleratorKey(defaultKey);
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Parent stays null when the event source is not an AWT component, and exit then receives
        // null.
        Window parent = null;
        if (actionEvent.getSource() instanceof Component) {
            parent = DialogUtilities.getWindow((Component) actionEvent.getSource());
        }

        Application.getInstance().exit(parent);
    }
}
