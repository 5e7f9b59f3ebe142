package net.lorrerel.GUI.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Border that draws a 1-pixel outline and a translucent fill, with colours and alpha read from
 * UIManager by default.
 */
class RubberbandBorder implements Border {

    private static final Insets BORDER_INSETS = new Insets(1, 1, 1, 1);
    private Color backgroundColor = UIManager.getColor("RubberbandBorder.backgroundColor");
    private Color borderColor = UIManager.getColor("RubberbandBorder.borderColor");
    /**
     * Unboxing throws a NullPointerException if the look and feel defines no
     * "RubberbandBorder.alpha" value.
     */
    private float alpha = (Float) UIManager.get("RubberbandBorder.alpha");

    /**
     * Creates a instance using the default colors, and
     * alpha value.
     *
     */
    public RubberbandBorder() {
    }

    /**
     * Creates a instance using the passed color, 
     * for both the background and border color.
     *
     */
    public RubberbandBorder(Color color, float alpha) {
        this(color, color, alpha);
    }

    /**
     * Creates a instance using the passed colors, 
     * respectively for border and background.
     *
     */
    public RubberbandBorder(Color borderColor, Color backgroundColor, float alpha) {
        // Alpha must lie in 0..1, the range accepted by AlphaComposite.
        if (alpha < 0f || alpha > 1.0f) {
            throw new IllegalArgumentException("alpfa has illegal value: " + alpha);
        }

        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.alpha = alpha;
    }

    //--------------------------------------------------------
    /**
     * This method implements the Border interface's abstract 
     * method getBorderInsets()
     */
    public Insets getBorderInsets(Component c) {
        return BORDER_INSETS;
    }

    //--------------------------------------------------------
    /**
     * This method implements the Border interface's abstract 
     * method isBorderOpaque()
     */
    public boolean isBorderOpaque() {
        return false;
    }

    //--------------------------------------------------------
    /**
     * This method implements the Border interface's abstract 
     * method paintBorder()
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        // Draw the border and background with some transparency
        width--;
        height--;

        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(x, y, width, height);
        }

        if (backgroundColor != null) {
            // The fill sits inside the outline: for a 10x10 area the outline covers 0..9 and the
            // fill covers 1..8.
            x = x + 1;
            y = y + 1;
            width = width - 1;
            height = height - 1;

            g.setColor(backgroundColor);

            Graphics2D g2d = (Graphics2D) g;
            Composite old = g2d.getComposite();

            // The fill is drawn at the configured alpha value.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g.fillRect(x, y, width, height); // x, y, width, height
            // The previous composite is restored so later painting on the same Graphics stays
            // opaque.
            g2d.setComposite(old);
        }
    }

}
