package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.UIUtilities;

/**
 * UI implementation of {@link javax.swing.plaf.RootPaneUI} for non ui specific in order to set
 * global keyboard actions used by {@link UIUtilities}
 *
 */
public class BasicRootPaneUI extends javax.swing.plaf.basic.BasicRootPaneUI {

	/**
	 * Create a UI.
	 * 
	 * @param c
	 *            a component
	 * @return a UI
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicRootPaneUI();
	}

	@Override
	protected void installKeyboardActions(JRootPane root) {
		super.installKeyboardActions(root);
		// The shared keyboard actions are added on top of the standard root pane bindings.
		// Uninstalling removes them the same way.
		UIUtilities.installDefaultKeyboardActions(root);
	}

	@Override
	protected void uninstallKeyboardActions(JRootPane root) {
		super.uninstallKeyboardActions(root);
		UIUtilities.uninstallDefaultKeyboardActions(root);
	}
}
