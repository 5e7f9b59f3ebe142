// Stand-in for the Alloy look and feel's com.incors.plaf.alloy.AlloyRootPaneUI, over Swing's BasicRootPaneUI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRootPaneUI;

public class AlloyRootPaneUI extends BasicRootPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new AlloyRootPaneUI();
	}
}
