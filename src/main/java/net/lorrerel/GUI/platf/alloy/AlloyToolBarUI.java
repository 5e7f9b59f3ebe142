/*
 * Alloy toolbar UI that attaches a ToolBarNavigationHandler to each installed toolbar and destroys
 * it on uninstall.
 */
package net.lorrerel.GUI.platf.alloy;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.ToolBarNavigationHandler;

public class AlloyToolBarUI extends com.incors.plaf.alloy.AlloyToolBarUI {

    private ToolBarNavigationHandler navigationHandler;

    public static ComponentUI createUI(JComponent c) {
        return new AlloyToolBarUI();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // The cast assumes installUI only receives a JToolBar.
        navigationHandler = new ToolBarNavigationHandler((JToolBar) c);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        // uninstallUI must follow installUI on the same instance, since the handler is created
        // there.
        navigationHandler.destroy();
        navigationHandler = null;
    }

}
