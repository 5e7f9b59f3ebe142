// Stand-in for the Alloy look and feel's com.incors.plaf.alloy.AlloyToolBarUI, over Swing's BasicToolBarUI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

public class AlloyToolBarUI extends BasicToolBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new AlloyToolBarUI();
	}
}
