package com.dratetro.editor.ui.geom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.List;

/**
 * Gradients, colour shades and filters used by the editor's painters.
 */
public final class PaintUtils {

	private PaintUtils() {
	}

	/**
	 * Fills the rectangle with a gradient from start to end in the given direction and, when
	 * border is not null, draws its outline in that colour.
	 */
	public static void fillRect(Graphics g, Rectangle r, Color start, Color end, Color border, GradientDirection direction) {
		Graphics2D g2 = (Graphics2D) g;
		// setColor also replaces the paint, so restoring the old paint at the end covers both the
		// gradient and the border colour.
		Paint old = g2.getPaint();
		float x1 = r.x, y1 = r.y, x2 = r.x, y2 = r.y;
		// Both points start at the top left, and each direction moves one of them. A null
		// direction fails with a NullPointerException.
		switch (direction) {
		case LeftToRight: x2 = r.x + r.width; break;
		case RightToLeft: x1 = r.x + r.width; break;
		case BottomToUp: y1 = r.y + r.height; break;
		case UpToBottom: y2 = r.y + r.height; break;
		// The gradient runs from the centre to the right edge and is cyclic, so it mirrors back to
		// the end colour at the left edge. Example: x 0, width 100 gives the start colour at 50
		// and the end colour at 0 and 100.
		case FromCenterOnX: x1 = r.x + r.width / 2f; x2 = r.x + r.width; break;
		case FromCenterOnY: y1 = r.y + r.height / 2f; y2 = r.y + r.height; break;
		}
		// When both points coincide (for example, zero width with LeftToRight), the rectangle is
		// filled plainly with the start colour.
		if (x1 == x2 && y1 == y2) {
			g2.setColor(start);
		} else if (direction == GradientDirection.FromCenterOnX || direction == GradientDirection.FromCenterOnY) {
			g2.setPaint(new java.awt.GradientPaint(x1, y1, start, x2, y2, end, true));
		} else {
			g2.setPaint(new java.awt.GradientPaint(x1, y1, start, x2, y2, end));
		}
		g2.fillRect(r.x, r.y, r.width, r.height);
		if (border != null) {
			g2.setColor(border);
			// drawRect covers width + 1 pixels, so one is taken off to keep the outline inside the
			// rectangle.
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
		g2.setPaint(old);
	}

	/**
	 * A gradient through the colours, spread evenly over the height (vertical) or width of the
	 * bounds.
	 */
	public static Paint createLinearGradient(Rectangle bounds, boolean vertical, List<Color> colors) {
		// LinearGradientPaint needs at least two colours and two distinct points, so one colour or
		// empty bounds give the plain first colour. An empty list fails with an
		// IndexOutOfBoundsException.
		if (colors.size() == 1 || bounds.width <= 0 || bounds.height <= 0) {
			return colors.get(0);
		}
		float[] fractions = new float[colors.size()];
		for (int i = 0; i < fractions.length; i++) {
			// For example, three colours give the fractions 0, 0.5 and 1.
			fractions[i] = (float) i / (fractions.length - 1);
		}
		Point2D start = new Point2D.Float(bounds.x, bounds.y);
		Point2D end = vertical ? new Point2D.Float(bounds.x, bounds.y + bounds.height) : new Point2D.Float(bounds.x + bounds.width, bounds.y);
		return new LinearGradientPaint(start, end, fractions, colors.toArray(new Color[colors.size()]));
	}

	/**
	 * The colour with amount added to each of its red, green and blue parts (negative darkens),
	 * kept within 0..255; alpha stays.
	 */
	public static Color modify(Color color, int amount) {
		return new Color(clamp(color.getRed() + amount), clamp(color.getGreen() + amount),
				clamp(color.getBlue() + amount), color.getAlpha());
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * A box blur over (2 * radius + 1) squared pixels.
	 */
	public static ConvolveOp createBlurFilter(int radius) {
		int size = radius * 2 + 1;
		float[] data = new float[size * size];
		// Every weight is 1 / size². Radius 1 gives a 3×3 kernel of 1/9 each, and radius 0 a 1×1
		// kernel that changes nothing.
		java.util.Arrays.fill(data, 1f / data.length);
		// EDGE_NO_OP copies the border, radius pixels wide, unblurred.
		return new ConvolveOp(new Kernel(size, size, data), ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * An elliptic gradient around (x, y): pointColor in the centre, fading to background at the
	 * radius (horizontal radius.x, vertical radius.y).
	 */
	public static Paint createRoundGradientPaint(double x, double y, Color pointColor, Point2D radius, Color background) {
		// Radii are at least 1: RadialGradientPaint needs a positive radius, and ry / rx must not
		// divide by zero.
		double rx = Math.max(1, radius.getX());
		double ry = Math.max(1, radius.getY());
		AffineTransform transform = new AffineTransform();
		transform.translate(x, y);
		// A circle of radius rx, scaled vertically by ry / rx, becomes the ellipse. Example: rx
		// 20, ry 10 gives a scale of 0.5.
		transform.scale(1, ry / rx);
		return new RadialGradientPaint(new Point2D.Double(0, 0), (float) rx, new Point2D.Double(0, 0), new float[] { 0f, 1f },
				new Color[] { pointColor, background }, RadialGradientPaint.CycleMethod.NO_CYCLE,
				RadialGradientPaint.ColorSpaceType.SRGB, transform);
	}
}
