/*
 * Turns on text anti-aliasing for the label when AntiAliasComponentHelper accepts its font, then
 * paints as a plain JLabel.
 */
package net.lorrerel.GUI.admin.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label whose text is drawn anti-aliased when its font is large or bold enough.
 */
public class AntiAliasLabel extends JLabel {

    public AntiAliasLabel() {
    }

    public AntiAliasLabel(String text) {
        super(text);
    }

    public AntiAliasLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The hint is set on the Graphics passed in, so it is still set after the label is
        // painted.
        if (AntiAliasComponentHelper.shouldAntiAlias(getFont()))
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paintComponent(g2d);
    }
}
