package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyRootPaneUI;

/**
 * Root pane delegate of the Avid look and feel.
 */
public class AvidRootPaneUI extends AlloyRootPaneUI {
}
