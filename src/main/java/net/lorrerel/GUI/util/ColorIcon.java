package net.lorrerel.GUI.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * <p>
 * An icon that draws a fixed size rectangle filled with the given
 * <code>Color</code>.
 * </p>
 * 
 */
public final class ColorIcon implements Icon {

	private final Color color;
	private int rectSize = 8;
	private int height;
	private int width;

	/**
	 * Creates a new <code>ColorIcon</code>.
	 */
	public ColorIcon(Color c) {
		this(c, 18, 18);
	}

	/**
	 * Parameter order is height, then width.
	 */
	public ColorIcon(Color c, int height, int width) {
		this.color = c;
		this.height = height;
		this.width = width;
	}

	/**
	 * Returns the height of this icon.
	 */
	public int getIconHeight() {
		return height;
	}

	/**
	 * Returns the width of this icon.
	 */
	public int getIconWidth() {
		return width;
	}

	/**
	 * Paints a framed rectangle filled with the color, centered in the icon
	 * bounds.
	 */
	public void paintIcon(Component component, Graphics graphics, int x, int y) {

		int h = getIconHeight();
		int w = getIconWidth();

		// Centers the square. Example: the default 18x18 icon with rectSize 8 gives an offset of
		// (18-8)/2 = 5 on each axis.
		y = ((h - rectSize) / 2) + y;
		x = ((w - rectSize) / 2) + x;
		h = rectSize;
		w = rectSize;

		final Color oldColor = graphics.getColor();
		// The frame uses the look-and-feel menu foreground, with black when none is defined.
		Color foreground = UIManager.getColor("MenuItem.foreground");
		if (foreground == null) {
			foreground = Color.black;
		}

		graphics.setColor(foreground);
		graphics.drawRect(x, y, w, h);

		graphics.setColor(color);
		// drawRect with size 8 covers 9 pixels. Starting one pixel in with size 7 fills exactly
		// the inside of the frame.
		graphics.fillRect(x + 1, y + 1, w - 1, h - 1);
		// Restores the caller's color because the Graphics object is shared with other painting
		// code.
		graphics.setColor(oldColor);
	}

	/**
	 * Equality looks only at the color. Icons of different sizes compare equal.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ColorIcon)) {
			return false;
		}
		return this.color.equals(((ColorIcon) obj).color);
	}

}
