/*
 * Draws a gain button: a circle holding a speaker with a sound-wave arc, crossed by a red X when
 * the button reports mute.
 */
package com.dratetro.player.ui.controls.platf.basic;

import com.dratetro.player.ui.controls.GainButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class GainButtonUI extends AbstractControlButtonUI {
	
	/**
	 * Typed as GainButton so paintSkeleton can read getMute(); the base class field holds the same
	 * button.
	 */
	private GainButton button;
	
	public GainButtonUI(GainButton button) {
		super(button);
		this.button = button;
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new GainButtonUI((GainButton) c);
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	public Shape getBorderShape() {
		Rectangle componentRect = getComponentRect();
		
		Shape circle = new Ellipse2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		
		return circle;
	}
	
	@Override
	public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
		
		// For a 24x24 area at (3, 3), px0 = 16, py0 = 10, pWidth = 8 and pHeight = 12. The speaker
		// is the six points (16, 10), (16, 22), (12, 19), (8, 19), (8, 13), (12, 13): the cone
		// widens from x 12 to the right edge at x 16.
		int px0 = x + width / 2 + 1, py0 = y + height / 3 - 1, pWidth = width / 3, pHeight = height / 2;
		graphics.fillPolygon(new Polygon(new int[] { px0, px0, px0 - pWidth / 2, px0 - pWidth, px0 - pWidth, px0 - pWidth / 2, }, new int[] { py0, py0 + pHeight, py0 + 3 * pHeight / 4, py0 + 3 * pHeight / 4, py0 + pHeight / 4, py0 + pHeight / 4, }, 6));
		
		Rectangle2D arcBounds = new Rectangle2D.Float(px0 - pWidth, py0, 3 * pWidth / 2, pHeight);
		// The arc's bounds are (8, 10, 12, 12), centred on (14, 16); the 60-degree slice from -30
		// to 30 lies to the right of the cone as the sound wave.
		graphics.draw(new Arc2D.Float(arcBounds, -30, 60, Arc2D.OPEN));
		
		// While muted, two 2-pixel-wide red bands cross from (12, 10) to (20, 22) and from (12,
		// 22) to (20, 10). The previous colour is restored afterwards, so the graphics keeps the
		// colour its caller set.
		if (button.getMute()) {
			int sw = 2;
			Color c = graphics.getColor();
			graphics.setColor(new Color(220, 40, 10));
			
			graphics.fillPolygon(new Polygon(new int[] { px0 - pWidth / 2, px0 + pWidth / 2, sw + px0 + pWidth / 2, sw + px0 - pWidth / 2, }, new int[] { py0, py0 + pHeight, py0 + pHeight, py0, }, 4));
			graphics.fillPolygon(new Polygon(new int[] { px0 - pWidth / 2, px0 + pWidth / 2, sw + px0 + pWidth / 2, sw + px0 - pWidth / 2, }, new int[] { py0 + pHeight, py0, py0, py0 + pHeight, }, 4));
			graphics.setColor(c);
		}
	}
}
