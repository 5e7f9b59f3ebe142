package com.dratetro.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane delegate of the Avid look and feel.
 */
public class AvidSplitPaneUI extends BasicSplitPaneUI {

	/**
	 * Swing finds this static factory by reflection; each split pane gets its own delegate.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new AvidSplitPaneUI();
	}
}
