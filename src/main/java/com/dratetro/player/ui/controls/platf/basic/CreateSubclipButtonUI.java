/*
 * Draws a subclip button: a rounded-rectangle shape whose icon is a film frame with an arrow
 * rising from its top edge.
 */
package com.dratetro.player.ui.controls.platf.basic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class CreateSubclipButtonUI extends AbstractControlButtonUI {
	
	public CreateSubclipButtonUI(JButton button) {
		super(button);
	}
	
	/**
	 * Swing calls this factory when it installs the delegate; the component must be a JButton or
	 * the cast fails.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new CreateSubclipButtonUI((JButton) c);
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	public Shape getBorderShape() {
		Rectangle componentRect = getComponentRect();
		// Corner arcs are 4 pixels wide and high; this shape is also what the base class uses for
		// hit testing.
		return new RoundRectangle2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height, 4, 4);
	}
	
	@Override
	public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
		
		// For a 24x24 area at (3, 3), pWidth and pHeight are 8, so the frame is an 8x8 box at (11,
		// 14) and the strip a 4x6 box at (13, 15). The shaft fills x 14 to 16 from y 14 up to y
		// 10, and the head is the triangle (12, 11), (14, 7), (16, 11).
		int pWidth = width / 3;
		int px0 = x + width / 2 - pWidth / 2;
		int pHeight = height / 3;
		int py0 = y + height / 2 - 1;
		
		// draw film border
		graphics.drawRect(px0, py0, pWidth, pHeight);
		
		// draw film strip
		graphics.drawRect(px0 + pWidth / 2 - 2, py0 + 1, 4, pHeight - 2);
		
		// draw an arrow shaft on top of the border
		px0 += pWidth / 2 - 1;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0, px0 + 2, px0 + 2 }, new int[] { py0, py0 - pHeight / 2, py0 - pHeight / 2, py0 }, 4));
		
		// draw the arrow head
		px0 -= 2;
		py0 -= pHeight / 2 - 1;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth / 4, px0 + pWidth / 2,
		}, new int[] { py0, py0 - pHeight / 2, py0, }, 3));
	}
}
