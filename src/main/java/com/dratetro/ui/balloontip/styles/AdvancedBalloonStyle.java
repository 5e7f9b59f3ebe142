package com.dratetro.ui.balloontip.styles;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * The look of a balloon tip: a rounded box filled with a gradient from fillTop to fillBottom, an
 * outline, a pointer at its bottom left towards the attached component and a shadow below right.
 * As a border it draws the whole balloon, leaving its contents inside.
 */
public class AdvancedBalloonStyle extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/** The height of the pointer below the box. */
	public static final int POINTER_HEIGHT = 10;
	private static final int POINTER_X = 15;
	private static final int POINTER_WIDTH = 10;
	private static final int SHADOW = 3;

	private final int arcWidth;
	private final int arcHeight;
	private final Color fillTop;
	private final Color fillBottom;
	private final Color borderColor;
	private final Color shadowColor;
	private final float shadowOpacity;
	private boolean antiAliasingEnabled;

	public AdvancedBalloonStyle(int arcWidth, int arcHeight, Color fillTop, Color fillBottom, Color borderColor, Color shadowColor, float shadowOpacity) {
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.fillTop = fillTop;
		this.fillBottom = fillBottom;
		this.borderColor = borderColor;
		this.shadowColor = shadowColor;
		this.shadowOpacity = shadowOpacity;
	}

	public void setAntiAliasingEnabled(boolean antiAliasingEnabled) {
		this.antiAliasingEnabled = antiAliasingEnabled;
	}

	/** The x offset of the pointer's tip from the left of the balloon. */
	public int getPointerX() {
		return POINTER_X;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = arcHeight / 2 + 2;
		insets.left = arcWidth / 2 + 4;
		// The bottom inset also covers the pointer and the shadow, so the contents stay inside the
		// box above the pointer.
		insets.bottom = arcHeight / 2 + 2 + POINTER_HEIGHT + SHADOW;
		// For an arcWidth of 20 this gives a left inset of 14 and a right inset of 17, the extra 3
		// leaving room for the shadow.
		insets.right = arcWidth / 2 + 4 + SHADOW;
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// A copy is used so that the rendering hint and the translations never reach the caller's
		// graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		if (antiAliasingEnabled) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		// The shape is shrunk by SHADOW + 1 so that the shadow, shifted by SHADOW, and the outline
		// stay within the bounds. For a width of 100, the shape is 96 wide and the shadow ends at
		// x + 99.
		GeneralPath shape = createShape(x, y, width - SHADOW - 1, height - SHADOW - 1);
		// For a shadow opacity of 0.5 the alpha is 128. An opacity outside 0 to 1 gives an alpha
		// outside 0 to 255, which Color rejects with an IllegalArgumentException.
		Color shadow = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), Math.round(255 * shadowOpacity));
		g2.setColor(shadow);
		// The shadow is filled first so the box covers it, and the translation is undone before
		// the box is drawn.
		g2.translate(SHADOW, SHADOW);
		g2.fill(shape);
		g2.translate(-SHADOW, -SHADOW);
		// The gradient ends near the base of the pointer, and the pointer below it takes
		// fillBottom.
		g2.setPaint(new GradientPaint(x, y, fillTop, x, y + height - POINTER_HEIGHT, fillBottom));
		g2.fill(shape);
		g2.setColor(borderColor);
		g2.draw(shape);
		g2.dispose();
	}

	private GeneralPath createShape(int x, int y, int width, int height) {
		int boxHeight = height - POINTER_HEIGHT;
		GeneralPath path = new GeneralPath(new RoundRectangle2D.Float(x, y, width, boxHeight, arcWidth, arcHeight));
		GeneralPath pointer = new GeneralPath();
		// The pointer starts one pixel inside the box so the union leaves no seam at its base.
		pointer.moveTo(x + POINTER_X, y + boxHeight - 1);
		pointer.lineTo(x + POINTER_X, y + height);
		pointer.lineTo(x + POINTER_X + POINTER_WIDTH, y + boxHeight - 1);
		pointer.closePath();
		// Joining box and pointer into one area means the outline goes around both, with no line
		// across the base of the pointer.
		java.awt.geom.Area area = new java.awt.geom.Area(path);
		area.add(new java.awt.geom.Area(pointer));
		return new GeneralPath(area);
	}

	@Override
	public boolean isBorderOpaque() {
		// The corners, the pointer's surroundings and the shadow leave the background visible.
		return false;
	}
}
