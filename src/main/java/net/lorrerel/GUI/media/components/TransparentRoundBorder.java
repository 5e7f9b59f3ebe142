/*
 * A rounded, translucent black fill painted over the whole area a component's border is given, at
 * the opacity the alpha sets; its insets keep the component's content 6 pixels in from each edge.
 */
package net.lorrerel.GUI.media.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A rounded, translucent dark background behind a component shown over a video; the alpha (0..1)
 * sets how much of the video shows through.
 */
public class TransparentRoundBorder extends AbstractBorder {

    private static final int ARC = 12;

    private static final int INSET = 6;

    private float alpha;

    public TransparentRoundBorder(float alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(float alpha) {
        // Clamps to 0..1, the range AlphaComposite.getInstance accepts without throwing. For
        // example, 1.4 is stored as 1 and -0.2 as 0.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public float getAlpha() {
        return alpha;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Works on a copy of the graphics, so the hint, composite and color set here do not leak
        // into the caller's painting; dispose releases the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2.setColor(Color.BLACK);
        // One pixel less in each direction keeps the outline inside the given bounds.
        g2.fillRoundRect(x, y, width - 1, height - 1, ARC, ARC);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(INSET, INSET, INSET, INSET);
    }

    public boolean isBorderOpaque() {
        // False because the fill is translucent, so Swing must still paint what lies beneath it.
        return false;
    }
}
