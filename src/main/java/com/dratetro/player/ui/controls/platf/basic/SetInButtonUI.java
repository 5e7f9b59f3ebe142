/*
 * Swing UI delegate for a half-disc button whose icon is a bracket opening to the right. The
 * border is the lower half of the component's ellipse, and the icon is an eight-point polygon
 * placed below the vertical middle.
 */
package com.dratetro.player.ui.controls.platf.basic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SetInButtonUI extends AbstractControlButtonUI {

    public SetInButtonUI(JButton button) {
        super(button);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SetInButtonUI((JButton) c);
    }
    
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        
        Rectangle2D ellipseRect = new Rectangle2D.Float(rec.x, rec.y, rec.width, rec.height);
        // A start of 0 with a negative 180-degree extent sweeps clockwise from the right edge
        // through the bottom, giving the lower half as a pie slice.
        Shape arc = new Arc2D.Float(ellipseRect, 0, -180, Arc2D.PIE);

        return arc;
    }

    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        // For example, width 28 gives sw 1 and height 28 gives pHeight 8 and py0 = y + 18, so the
        // bracket spans y + 18 to y + 26.
        int sw = width < 30 ? 1 : 2; // stroke width of the rect

        int px0 = x + width/2;
        int pHeight = height*2/7; 
        int py0 = y + height/2 + pHeight/2;
        int pWidth = width/5;
        
        // The points trace a "[" outline of thickness sw, with its spine from px0 - sw to px0 and
        // its arms reaching px0 + sw.
        graphics.fillPolygon(new Polygon(
                new int[] { px0 + sw, px0 - sw, px0 - sw, px0 + sw, px0 + sw, px0, px0, px0 + sw }, 
                new int[] { py0, py0, py0 + pHeight, py0 + pHeight, py0 + pHeight - sw, py0 + pHeight - sw, py0 + sw, py0 + sw }, 8));
        
    }
    
}
