// Stand-in for the Alloy look and feel's com.incors.plaf.alloy.AlloyTabbedPaneUI, over Swing's BasicTabbedPaneUI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class AlloyTabbedPaneUI extends BasicTabbedPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new AlloyTabbedPaneUI();
	}
}
