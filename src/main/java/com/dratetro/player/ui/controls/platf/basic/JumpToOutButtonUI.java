/*
 * Draws a jump-to-out button: the upper half of an ellipse holding a right-pointing arrow that
 * ends at a bracket mark.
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

@SuppressWarnings("serial")
public class JumpToOutButtonUI extends AbstractControlButtonUI {

    public JumpToOutButtonUI(JButton button) {
        super(button);
    }

    public static ComponentUI createUI(JComponent c) {
        return new JumpToOutButtonUI((JButton)c);
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    public Shape getBorderShape() {
    	Rectangle componentRect = getComponentRect();
        
    	Rectangle2D ellipseRect = new Rectangle2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
        // Extent +180 from three o'clock sweeps over the top, so only the upper half is painted
        // and reacts to the mouse.
        Shape arc = new Arc2D.Float(ellipseRect,  0, 180, Arc2D.PIE);
        
    	return arc; 
    }
    
    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
    	
    	// Bracket strokes are 1 pixel thick below a width of 30 and 2 pixels from 30 up.
    	int sw = width < 30 ? 1 : 2;
    	// For a 24x24 area at (3, 3): sw = 1, px0 = 11, pHeight = 6, py0 = 8 and pWidth = 4. The
    	// shaft fills x 11 to 13 between y 10 and 12, and the head's base is at x 13 with its tip
    	// at (17, 11).
    	int px0 = x + width / 2 - width / 5, pHeight = height / 4, py0 = y + height / 4 - pHeight / 4, pWidth = width / 5;
    	graphics.fillPolygon(new Polygon(new int[]{px0, px0 + pWidth / 2, px0 + pWidth / 2, px0}, new int[]{py0 + pHeight / 2 + 1, py0 + pHeight / 2 + 1, py0 + pHeight / 2 - 1, py0 + pHeight / 2 - 1}, 4));
    	
    	px0 += pWidth / 2;
    	graphics.fillPolygon(new Polygon(new int[]{px0, px0 + 4, px0}, new int[]{py0 + pHeight / 4, py0 + pHeight / 2, py0 + pHeight * 3 / 4}, 3));
    	
    	// The bracket starts 5 + sw pixels past the head's base, at x 19 in the example. Its bar
    	// runs over x 18 to 19, from y 8 to 14, with caps reaching right to x 20, so it opens away
    	// from the arrow.
    	px0 += 5 + sw;
    	graphics.fillPolygon(new Polygon(new int[]{px0 - sw, px0 + sw, px0 + sw, px0, px0, px0 + sw, px0 + sw, px0 - sw}, new int[]{py0, py0, py0 + sw, py0 + sw, py0 + pHeight - sw, py0 + pHeight - sw, py0 + pHeight, py0 + pHeight}, 8));
    }
}
