package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.ToolBarNavigationHandler;

/**
 * <p>
 * UI for {@link javax.swing.JToolBar}.
 * </p><p>
 * ToolBarUI is extended with a {@link net.lorrerel.GUI.platf.ToolBarNavigationHandler ToolBarNavigationHandler}
 * installed on the toolbar.
 * </p>
 */
public class BasicToolBarUI extends javax.swing.plaf.basic.BasicToolBarUI {
    
    /**
     * Created for each installed toolbar. It is null while no toolbar is installed.
     */
    private ToolBarNavigationHandler navigationHandler;
    
    public static ComponentUI createUI(JComponent c) {
	return new BasicToolBarUI();
    }
    
    public void installUI(JComponent c) {
	super.installUI(c);
	this.navigationHandler = new ToolBarNavigationHandler((JToolBar)c);
    }
    
    public void uninstallUI(JComponent c) {
	super.uninstallUI(c);
	// Expects installUI to have run. The handler is destroyed and dropped, so a later install
	// creates a new one.
	this.navigationHandler.destroy();
	this.navigationHandler = null;
    }
}
