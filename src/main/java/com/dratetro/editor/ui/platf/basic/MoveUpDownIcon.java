/*
 * Paints a 16 by 16 double-chevron icon pointing up or down. It is black with a white rim
 * normally, inverted on rollover and faded when disabled. The public paintIcon reads the button
 * model, clears a reusable ARGB buffer and sets a 20 percent alpha composite for a disabled
 * button. The private paintIcon then strokes the path from createShape twice, and the buffer is
 * copied onto the caller's graphics.
 */
package com.dratetro.editor.ui.platf.basic;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;

class MoveUpDownIcon implements Icon {
    
    private final int height = 16;
    private final int width = 16;
    /**
     * Direction fixed at construction; it selects which chevron pair createShape builds.
     */
    private final boolean up;
    /**
     * Buffer reused by each paint call, fixed at 16 by 16 pixels.
     */
    private BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    
    public MoveUpDownIcon(final boolean up) {
        super();
        this.up = up;
    }
    
    public boolean isUp() {
        return up;
    }
    
    @Override
    public void paintIcon(final Component c, final Graphics graphics, final int x, final int y) {
        Color backgroundColor = Color.BLACK;
        Color borderColor = Color.WHITE;
        boolean isEnabled = true;
        if (c instanceof AbstractButton) {
            isEnabled = ((AbstractButton)c).getModel().isEnabled();
            if (isEnabled && ((AbstractButton)c).getModel().isRollover()) {
                backgroundColor = Color.WHITE;
                borderColor = Color.BLACK;
            }
        }
        Graphics2D g2 = image.createGraphics();
        g2.setBackground(new Color(0, 0, 0, 0));
        // Reset to transparent first, since the buffer still holds the previous paint.
        g2.clearRect(0, 0, image.getWidth(), image.getHeight());
        if (!isEnabled) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        }
        paintIcon(g2, 0, 0, backgroundColor, borderColor);
        g2.dispose();
        graphics.drawImage(image, x, y, null);
    }
    
    private void paintIcon(final Graphics2D g, final int x, final int y, final Color backgroundColor, final Color borderColor) {
        final int border = 4;
        final int heightBorder = 4;
        final int width = getIconWidth() - (2 * border);
        // Both sizes come to 16 - 8 = 8, so the shape starts at (4,4) in an 8 by 8 box, and the
        // second chevron reaches 5 pixels below it.
        final int height = getIconHeight() - (2 * heightBorder);
        
        final int x1 = x + border;
        final int y1 = y + heightBorder;
        
        Shape shape = createShape(x1, y1, width, height, up);
        final Object value = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Color color = g.getColor();
        {
            // A 4-pixel stroke in the rim colour under a 2-pixel stroke in the fill colour leaves
            // a 1-pixel rim on each side.
            g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(borderColor);
            g.draw(shape);
            g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(backgroundColor);
            g.draw(shape);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, value);
        g.setColor(color);
    }
    
    private Shape createShape(final int x, final int y, final int width, final int height, final boolean up) {
        final GeneralPath path = new GeneralPath();
        final int offset = 5;
        
        // For up, with the 8 by 8 box at (4,4), the first chevron is (4,8)-(8,4)-(12,8). The
        // second is the same chevron 5 pixels lower: (4,13)-(8,9)-(12,13).
        if (up) {
            path.moveTo(x, y + height / 2);
            path.lineTo(x + width / 2, y);
            path.lineTo(x + width, y + height / 2);
            
            path.moveTo(x, y + height / 2 + offset);
            path.lineTo(x + width / 2, y + offset);
            path.lineTo(x + width, y + height / 2 + offset);
        } else {
            // DOWN
            path.moveTo(x, y);
            path.lineTo(x + width / 2, y + height / 2);
            path.lineTo(x + width, y);
            
            path.moveTo(x, y + offset);
            path.lineTo(x + width / 2, y + height / 2 + offset);
            path.lineTo(x + width, y + offset);
        }
        return path;
    }
    
    @Override
    public int getIconWidth() {
        return width;
    }
    
    @Override
    public int getIconHeight() {
        return height;
    }
}
