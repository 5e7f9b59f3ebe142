/*
 * Draws a fast-backward button: the lower half of an ellipse holding two left-pointing triangles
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
public class FastBackwardButtonUI extends AbstractControlButtonUI {
	
	public FastBackwardButtonUI(JButton button) {
		super(button);
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new FastBackwardButtonUI((JButton) c);
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	public Shape getBorderShape() {
		Rectangle componentRect = getComponentRect();
		
		Rectangle2D ellipseRect = new Rectangle2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		// Start 0 with extent -180 sweeps clockwise from three o'clock through six o'clock, giving
		// the lower half; clicks in the upper half miss the button.
		Shape arc = new Arc2D.Float(ellipseRect, 0, -180, Arc2D.PIE);
		
		return arc;
	}
	
	@Override
	public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
		
		// For a 24x24 area at (3, 3), the first triangle has its tip at (11, 21) and its base from
		// (15, 19) to (15, 23). The second is shifted 4 pixels right, with its tip at (15, 21),
		// touching the first one's base.
		int px0 = x + width / 2 - width / 6, py0 = y + height / 2 + height / 6, pWidth = width / 6, pHeight = height / 6;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0 + pWidth, }, new int[] { py0 + pHeight / 2, py0, py0 + pHeight, }, 3));
		
		px0 += width / 6;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0 + pWidth, }, new int[] { py0 + pHeight / 2, py0, py0 + pHeight, }, 3));
	}
}
