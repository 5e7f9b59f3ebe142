// Stand-in for the Alloy look and feel's com.incors.plaf.alloy.dq (its window title pane, holding the window buttons).
package com.incors.plaf.alloy;

import javax.swing.JComponent;

public class dq extends JComponent {
}
