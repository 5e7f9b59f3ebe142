package com.dratetro.plaf.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

/**
 * Paints the whole area of its component with a gradient from colorA to colorB, top to bottom
 * ({@link SwingConstants#VERTICAL}) or left to right ({@link SwingConstants#HORIZONTAL}). It takes
 * no space of its own.
 */
public class GradientBackgroundBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final int orientation;
	private final Color colorA;
	private final Color colorB;

	public GradientBackgroundBorder(int orientation, Color colorA, Color colorB) {
		this.orientation = orientation;
		this.colorA = colorA;
		this.colorB = colorB;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Without both colours nothing is painted, and isBorderOpaque reports false.
		if (colorA == null || colorB == null) {
			return;
		}
		// Paints on a copy so the paint set here does not stay on the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		if (orientation == SwingConstants.VERTICAL) {
			g2.setPaint(new GradientPaint(x, y, colorA, x, y + height, colorB));
		} else {
			g2.setPaint(new GradientPaint(x, y, colorA, x + width, y, colorB));
		}
		g2.fillRect(x, y, width, height);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// No insets, so the gradient lies under the component's contents rather than around them.
		insets.top = insets.left = insets.bottom = insets.right = 0;
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		// Opaque only when both colours are fully opaque, since Swing may then skip painting what
		// lies beneath.
		return colorA != null && colorB != null && colorA.getAlpha() == 255 && colorB.getAlpha() == 255;
	}
}
