// Stand-in for the Alloy look and feel's com.incors.plaf.alloy.AlloyScrollBarUI, over Swing's BasicScrollBarUI.
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class AlloyScrollBarUI extends BasicScrollBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new AlloyScrollBarUI();
	}
}
