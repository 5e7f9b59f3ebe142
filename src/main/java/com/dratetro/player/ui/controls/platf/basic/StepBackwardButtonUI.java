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
 * Paints the step backward button on the upper half disk: a left pointing triangle followed by a
 * bar.
 */
public class StepBackwardButtonUI extends AbstractControlButtonUI {

    /**
     * FIXME : transform the constructor to protected, so that delegate 
     * UI code can not instantiate ui on client components. This may be more
     * efficient than having a static field to manage UI.
     * @param button
     */
    public StepBackwardButtonUI(JButton button) {
        super(button);
    }
        
    public static ComponentUI createUI(JComponent c) {
        return new StepBackwardButtonUI((JButton) c);
    }
    
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }
    
    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        
        Rectangle2D ellipseRect = new Rectangle2D.Float(rec.x, rec.y, rec.width, rec.height);
        // Extent 180 sweeps counter-clockwise from 0 degrees, giving the upper half of the
        // ellipse.
        Shape arc = new Arc2D.Float(ellipseRect, 0, 180, Arc2D.PIE);

        return arc;
    }
    
    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        // Draw the start back icon
        int px0 = x + width/2 - width/8;
        // The icon starts a quarter down so it sits inside the upper half disk; for height 48, py0
        // = y + 12 and pHeight 8.
        int py0 = y + height/4;
        int pWidth = width/6;
        int pHeight = height/6;
        graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0 + pWidth }, 
                new int[] { py0 + pHeight/2, py0, py0 + pHeight }, 3 ));
        // Places the 2 pixel bar one pixel right of the triangle's flat side.
        px0 += pWidth + 1;
        graphics.fillPolygon(new Polygon(new int[] { px0, px0 + 2, px0 + 2, px0 }, 
                new int[] { py0, py0, py0+pHeight, py0+pHeight }, 4 ));
    }

}
