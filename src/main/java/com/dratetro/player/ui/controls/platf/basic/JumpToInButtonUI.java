/*
 * Draws a jump-to-in button: the upper half of an ellipse holding a bracket mark with a
 * left-pointing arrow ending just right of it.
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
public class JumpToInButtonUI extends AbstractControlButtonUI {
	
	public JumpToInButtonUI(JButton button) {
		super(button);
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new JumpToInButtonUI((JButton) c);
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	public Shape getBorderShape() {
		Rectangle componentRect = getComponentRect();
		
		Rectangle2D ellipseRect = new Rectangle2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		// Extent +180 sweeps counter-clockwise from three o'clock over the top, so only the upper
		// half is painted and hit.
		Shape arc = new Arc2D.Float(ellipseRect, 0, 180, Arc2D.PIE);
		
		return arc;
	}
	
	@Override
	public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
		
		// Bracket strokes are 1 pixel thick below a width of 30 and 2 pixels from 30 up.
		int sw = width < 30 ? 1 : 2;
		// For a 24x24 area at (3, 3): sw = 1, px0 = 13, pHeight = 6, py0 = 8 and pWidth = 4. The
		// bracket is a bar over x 13 to 14, from y 8 to 14, with caps reaching left to x 12 at top
		// and bottom. The arrow head runs from x 19 back to its tip at (15, 11), with a shaft over
		// x 19 to 21.
		int px0 = x + width / 2 - width / 12, pHeight = height / 4, py0 = y + height / 4 - pHeight / 4, pWidth = width / 5;
		graphics.fillPolygon(new Polygon(new int[] { px0 - sw, px0 + sw, px0 + sw, px0 - sw, px0 - sw, px0, px0, px0 - sw, }, new int[] { py0, py0, py0 + pHeight, py0 + pHeight, py0 + pHeight - sw, py0 + pHeight - sw, py0 + sw, py0 + sw, }, 8));
		
		px0 += 5 + sw;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 - 4, px0, }, new int[] { py0 + pHeight / 4, py0 + pHeight / 2, py0 + pHeight * 3 / 4, }, 3));
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth / 2, px0 + pWidth / 2, px0 }, new int[] { py0 + pHeight / 2 + 1, py0 + pHeight / 2 + 1, py0 + pHeight / 2 - 1, py0 + pHeight / 2 - 1, }, 4));
	}
}
