package com.dratetro.player.ui.controls.platf.basic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Paints a play between in and out marks on a circular button: a triangle between two bracket
 * shapes.
 */
public class PlayInOutButtonUI extends AbstractControlButtonUI {

    /**
     * FIXME : transform the constructor to protected, so that delegate 
     * UI code can not instantiate ui on client components. This may be more
     * efficient than having a static field to manage UI.
     * @param button
     */
    public PlayInOutButtonUI(JButton button) {
        super(button);
    }
    
    public static ComponentUI createUI(JComponent c) {
        return new PlayInOutButtonUI((JButton) c);
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }
    
    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        return new Ellipse2D.Float(rec.x, rec.y, rec.width, rec.height);
    }

    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        // Draw the play icon
        int px0 = x + width/2 - width/12;
        int pHeight = height/3;
        int py0 = y + height/2 - pHeight/2;
        // For width 60 and height 60: px0 = x + 25, pHeight 20, py0 = y + 20, pWidth 12.
        int pWidth = width/5;
        
        graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth - 2, px0 }, 
                new int[] { py0, py0 + pHeight/2, py0 + pHeight }, 3 ));
        
        // Bracket thickness grows from 1 to 2 pixels at widths of 30 or more.
        int sw = width < 30 ? 1 : 2; // stroke width of the rect
        // Moves left of the triangle by one pixel plus the stroke for the opening bracket, which
        // opens to the right.
        px0 -= 1 + sw;
        graphics.fillPolygon(new Polygon(
                new int[] { px0 - sw, px0 + sw, px0 + sw, px0 - sw, px0 - sw, px0, px0, px0 - sw }, 
                new int[] { py0, py0, py0 + pHeight, py0 + pHeight, py0 + pHeight - sw, py0 + pHeight - sw, py0 + sw, py0 + sw }, 8));
        
        // Moves right past the triangle tip for the closing bracket, which opens to the left; px0
        // carries the earlier shift, so the order matters.
        px0 += pWidth + 2 + sw;
        graphics.fillPolygon(new Polygon(
                new int[] { px0 - sw, px0 + sw, px0 + sw, px0, px0, px0 + sw, px0 + sw, px0 - sw }, 
                new int[] { py0, py0, py0 + sw, py0 + sw, py0 + pHeight - sw, py0 + pHeight - sw, py0 + pHeight, py0 + pHeight }, 8));
    }

}
