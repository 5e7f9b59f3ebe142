/*
 * Paints a 16 by 16 cross icon for a button: black with a white rim normally, red with a white rim
 * on rollover, and faded when disabled. The public paintIcon reads the button model, clears a
 * reusable ARGB buffer and sets a 20 percent alpha composite for a disabled button. It then hands
 * the buffer's graphics to the private paintIcon, which strokes both diagonals twice. The finished
 * buffer is copied onto the caller's graphics at the requested spot.
 */
package com.dratetro.editor.ui.platf.basic;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;

class DeleteIcon implements Icon {
    private int iconWidth = 16;
    private int iconHeight = 16;
    /**
     * Drawing buffer reused by each paint call, fixed at 16 by 16 pixels.
     */
    private BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    
    @Override
    public void paintIcon(final Component c, final Graphics graphics, final int x, final int y) {
        Color backgroundColor = Color.BLACK;
        Color borderColor = Color.WHITE;
        boolean isEnabled = true;
        // Components other than buttons keep the defaults: enabled and not rolled over.
        if (c instanceof AbstractButton) {
            isEnabled = ((AbstractButton)c).getModel().isEnabled();
            if (isEnabled && ((AbstractButton)c).getModel().isRollover()) {
                backgroundColor = new Color(230, 0, 0);
                borderColor = Color.WHITE;
            }
        }
        Graphics2D g2 = image.createGraphics();
        g2.setBackground(new Color(0, 0, 0, 0));
        // The buffer still holds the previous paint, so it is reset to transparent pixels first;
        // clearRect uses the background colour set just above.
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
        // With the default size the width is 16 - 8 = 8, so the strokes run from (4,4) to (12,12)
        // and from (12,4) to (4,12).
        final int width = iconWidth - (2 * border);
        final int height = iconHeight - (2 * border);
        
        final int x1 = x + border;
        final int x2 = x + width + border;
        final int y1 = y + border;
        final int y2 = y + height + border;
        
        GeneralPath shape = new GeneralPath();
        shape.moveTo(x1, y1);
        shape.lineTo(x2, y2);
        
        shape.moveTo(x2, y1);
        shape.lineTo(x1, y2);
        
        final Object value = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Color color = g.getColor();
        {
            // The 5-pixel stroke in the rim colour is covered by a 3-pixel stroke in the fill
            // colour, leaving a 1-pixel rim on each side of the cross.
            g.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(borderColor);
            g.draw(shape);
            g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(backgroundColor);
            g.draw(shape);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, value);
        g.setColor(color);
    }
    
    public int getIconWidth() {
        return iconWidth;
    }
    
    public void setIconWidth(final int iconWidth) {
        this.iconWidth = iconWidth;
    }
    
    public int getIconHeight() {
        return iconHeight;
    }
    
    public void setIconHeight(final int iconHeight) {
        this.iconHeight = iconHeight;
    }
}
