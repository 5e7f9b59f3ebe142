/*
 * Paints a 16 by 16 square box holding a minus sign, and adds a vertical bar that turns it into a
 * plus while the button is not selected. Selection and rollover are read from the button model.
 * The square and both signs are built into one path and stroked twice, wide in the rim colour and
 * then narrow in the fill colour. All drawing happens on a copy of the caller's graphics.
 */
package com.dratetro.editor.ui.platf.basic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

class ExpandCollapsedIcon implements Icon {
    private final int height = 16;
    private final int width = 16;
    
    public ExpandCollapsedIcon() {
        super();
    }
    
    @Override
    public void paintIcon(final Component c, final Graphics graphics, final int x, final int y) {
        boolean expanded = false;
        // Starts as true, so a component that is not a button gets the rollover colours: a white
        // fill with a black rim.
        boolean rollOver = true;
        
        if (c instanceof AbstractButton) {
            final AbstractButton botton = (AbstractButton)c;
            final ButtonModel model = botton.getModel();
            expanded = model.isSelected();
            
            rollOver = model.isRollover();
        }
        Color backgroudColor = !rollOver ? Color.BLACK : Color.WHITE;
        Color borderColor = !rollOver ? Color.WHITE : Color.BLACK;
        
        final int border = 4;
        final int height = getIconHeight() - (2 * border);
        final int width = getIconWidth() - (2 * border);
        
        // At offset (0,0) the square spans (4,4) to (12,12) and its centre is (8,8); with the
        // 2-pixel gap both bars run from 6 to 10.
        final int x1 = x + border;
        final int y1 = y + border;
        
        final int gap = 2;
        final int x2 = x1 + width / 2;
        final int y2 = y1 + height / 2;
        
        final GeneralPath path = new GeneralPath();
        // rectangle
        path.moveTo(x1, y1);
        path.lineTo(x1 + width, y1);
        path.lineTo(x1 + width, y1 + height);
        path.lineTo(x1, y1 + height);
        path.lineTo(x1, y1);
        if (!expanded) {
            // draw |
            path.moveTo(x2, y1 + gap);
            path.lineTo(x2, y1 + height - gap);
        }
        // draw -
        path.moveTo(x1 + gap, y2);
        path.lineTo(x1 + width - gap, y2);
        
        // Drawing happens on a copy made by create(), so the colour and stroke set below do not
        // reach the caller's graphics.
        Graphics2D g2 = (Graphics2D)graphics.create();
        final Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        final Stroke stroke = g2.getStroke();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        {
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(borderColor);
            g2.draw(path);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(backgroudColor);
            g2.draw(path);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        g2.setStroke(stroke);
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
