/*
 * Reports a fixed width and height to layouts while painting nothing, so a row without an image
 * keeps the same spacing.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing, to keep space free.
 */
public class BlankIcon implements Icon {

    private final int width;

    private final int height;

    public BlankIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Empty: only the reported size matters.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
