/*
 * Extends the Alloy root pane UI so each root pane also gets the application's default keyboard
 * actions from UIUtilities, installed and removed alongside the parent's. A NullPointerException
 * raised while the parent handles a property change is logged at FINE rather than passed on.
 */
package net.lorrerel.GUI.platf.alloy;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.UIUtilities;

public class AlloyRootPaneUI extends com.incors.plaf.alloy.AlloyRootPaneUI {

    static private final Logger LOG = Logger.getLogger(AlloyRootPaneUI.class.getName());

    public static ComponentUI createUI(JComponent c) {
        return new AlloyRootPaneUI();
    }

    protected void installKeyboardActions(JRootPane root) {
        // Parent bindings go in first, and the shared defaults are added after them.
        super.installKeyboardActions(root);
        UIUtilities.installDefaultKeyboardActions(root);
    }

    protected void uninstallKeyboardActions(JRootPane root) {
        super.uninstallKeyboardActions(root);
        UIUtilities.uninstallDefaultKeyboardActions(root);
    }

	public void propertyChange(PropertyChangeEvent evt) {
		try {
			super.propertyChange(evt);
		} catch (NullPointerException ex) {
			// the look and feel may throw here; the exception is only logged
			LOG.log(Level.FINE, "Workaround for UDevC00081214 triggered", ex);
		}
	}

}
