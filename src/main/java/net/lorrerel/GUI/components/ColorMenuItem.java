package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;

/**
 * A menu entry that is only a swatch of its background colour; the entry under the mouse gets a
 * frame instead of the selection colour.
 */
public class ColorMenuItem extends JMenuItem {

    protected void paintComponent(Graphics g) {
        // No text or icon is painted; the whole item is its background colour.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (isArmed()) {
            g.setColor(Color.BLACK);
            // One pixel smaller so the right and bottom edges fall inside the item.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
