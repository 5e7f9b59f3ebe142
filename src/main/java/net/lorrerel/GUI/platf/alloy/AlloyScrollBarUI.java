package net.lorrerel.GUI.platf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The scrollbar UI is tweaked to avoid getting focus.
 */
public class AlloyScrollBarUI extends com.incors.plaf.alloy.AlloyScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new AlloyScrollBarUI();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // Set after super.installUI so the look and feel cannot turn focusability back on.
        c.setFocusable(false);
    }

}
