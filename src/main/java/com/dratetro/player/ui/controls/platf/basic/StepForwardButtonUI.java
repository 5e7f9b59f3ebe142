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

/**
 * Paints the step forward button on the upper half disk: a bar followed by a right pointing
 * triangle.
 */
public class StepForwardButtonUI extends AbstractControlButtonUI {

    
    /**
     * FIXME : transform the constructor to protected, so that delegate 
     * UI code can not instantiate ui on client components. This may be more
     * efficient than having a static field to manage UI.
     * @param button
     */
    public StepForwardButtonUI(JButton button) {
        super(button);
    }
            
    public static ComponentUI createUI(JComponent c) {
        return new StepForwardButtonUI((JButton) c);
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        
        Rectangle2D ellipseRect = new Rectangle2D.Float(rec.x, rec.y, rec.width, rec.height);
        // Extent 180 gives the upper half, the same as the step backward button.
        Shape arc = new Arc2D.Float(ellipseRect, 0, 180, Arc2D.PIE);

        return arc;
    }

    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        // Draw the start forward icon
        int px0 = x + width/2 - width/20;
        int py0 = y + height/4;
        int pWidth = width/6;
        int pHeight = height/6;
        graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0 }, 
                new int[] { py0, py0 + pHeight/2, py0 + pHeight }, 3 ));
        // The bar starts 3 pixels left of the triangle base and is 2 wide, so one pixel separates
        // them.
        px0 -= 3;
        graphics.fillPolygon(new Polygon(new int[] { px0, px0 + 2, px0 + 2, px0 }, 
                new int[] { py0, py0, py0+pHeight, py0+pHeight }, 4 ));
    }

}
