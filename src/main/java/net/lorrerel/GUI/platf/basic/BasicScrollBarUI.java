package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * defaul implementation of {@linkplain javax.swing.plaf.ScrollBarUI}
 * 
 */
public class BasicScrollBarUI extends javax.swing.plaf.basic.BasicScrollBarUI {

	/**
	 * Create a UI.
	 * 
	 * @param c
	 *            a component
	 * @return a UI
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicScrollBarUI();
	}

	/**
	 * Installs the UI and makes the scroll bar non-focusable.
	 */
	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Scroll bars never take keyboard focus, so Tab moves past them.
		c.setFocusable(false);
	}
}
