/*
 * Paints an optional base icon and then, when a colour is set, a filled strip across the bottom of
 * the same area; without a base icon the area is 16 by 16.
 */
package net.lorrerel.GUI.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A menu icon with a colour bar painted along its bottom edge, over a base icon.
 */
public class ColorMenuIcon implements Icon {

    private static final int BAR_HEIGHT = 4;

    private final Icon icon;

    private Color color;

    public ColorMenuIcon(Icon icon) {
        this.icon = icon;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null)
            icon.paintIcon(c, g, x, y);
        if (color != null) {
            // The graphics colour is restored after filling, so later painting with the same
            // Graphics is unaffected.
            Color old = g.getColor();
            g.setColor(color);
            // For a 16-pixel-high icon at y = 0, the strip covers rows 12 to 15.
            g.fillRect(x, y + getIconHeight() - BAR_HEIGHT, getIconWidth(), BAR_HEIGHT);
            g.setColor(old);
        }
    }

    public int getIconWidth() {
        return icon != null ? icon.getIconWidth() : 16;
    }

    public int getIconHeight() {
        return icon != null ? icon.getIconHeight() : 16;
    }
}
