/*
 * Draws a fast-forward button: the lower half of an ellipse holding two right-pointing triangles
 * side by side below its centre.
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
public class FastForwardButtonUI extends AbstractControlButtonUI {
	
	public FastForwardButtonUI(JButton button) {
		super(button);
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new FastForwardButtonUI((JButton) c);
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	public Shape getBorderShape() {
		Rectangle componentRect = getComponentRect();
		
		Rectangle2D ellipseRect = new Rectangle2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		// Extent -180 sweeps clockwise from three o'clock, so only the lower half is painted and
		// reacts to the mouse.
		Shape arc = new Arc2D.Float(ellipseRect, 0, -180, Arc2D.PIE);
		
		return arc;
	}
	
	@Override
	public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
		
		// Starts at width / 7 left of centre rather than width / 6. For a 24x24 area at (3, 3),
		// the first triangle has its base at x 12, from y 19 to 23, and its tip at (16, 21); the
		// second starts at x 16.
		int px0 = x + width / 2 - width / 7, py0 = y + height / 2 + height / 6, pWidth = width / 6, pHeight = height / 6;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0, }, new int[] { py0, py0 + pHeight / 2, py0 + pHeight, }, 3));
		
		px0 += width / 6;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0, }, new int[] { py0, py0 + pHeight / 2, py0 + pHeight, }, 3));
	}
}
