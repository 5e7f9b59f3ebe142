/*
 * Paints a rounded rectangle outline in one color around a component and, when a background color
 * is given, fills it first. Antialiasing is on by default, and the previous hint is put back after
 * painting. The insets grow with the corner radius.
 */
package net.lorrerel.GUI.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A simple {@link Border} with round corners.
 */
public class RoundBorder extends AbstractBorder {
    
	private Color color;
	
	private Color background;
		
	private int radius;
	
	private boolean useAntialiasing = true;
	
	private static Boolean isAntialiasingSupported = null;
			
	public RoundBorder (Color color, int radius) {
		this(color, null, radius);
	}
			
	public RoundBorder (Color color, Color background, int radius) {
		this.color = color;
		this.radius = radius;
		this.background = background;
	}
			
	public boolean isBorderOpaque () {
		return true;
	}
    
    public boolean isUseAntialiasing() {
        return useAntialiasing;
    }

    public void setUseAntialiasing(boolean useAntialiasing) {
        this.useAntialiasing = useAntialiasing;
    }

    public void paintBorder (Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D)g;
        // The earlier hint is saved so that painting leaves the shared Graphics state as it found
        // it.
        Object storedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        if (useAntialiasing) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
		Color oldColor = g.getColor();
		if (background != null) {
			g.setColor(background);
			// The fill starts one pixel in, and the arc sizes are diameters, so a radius of 5
			// gives arcs of 10.
			g.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 
							radius * 2, radius * 2);
		}
		g.setColor(color);
		// Width and height shrink by two so the one-pixel outline stays inside the given area.
		g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 
						radius * 2, radius * 2);
		g.setColor(oldColor);
        if (useAntialiasing) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, storedHint);
        }
    }
		
	public Insets getBorderInsets (Component c) {
		// Integer division, so a radius of 5 gives insets of 2 on every side.
		return new Insets(radius / 2, radius / 2, radius / 2, radius / 2);
	}
}
