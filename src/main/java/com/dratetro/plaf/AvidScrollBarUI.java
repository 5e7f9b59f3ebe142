package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyScrollBarUI;

/**
 * Scroll bar delegate of the Avid look and feel.
 */
public class AvidScrollBarUI extends AlloyScrollBarUI {
}
