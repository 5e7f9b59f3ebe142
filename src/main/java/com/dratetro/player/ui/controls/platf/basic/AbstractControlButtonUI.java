/*
 * Base Swing button delegate that draws each control as two off-screen ARGB layers: a filled,
 * outlined shape from getBorderShape() and an icon from the subclass's paintSkeleton(). paint()
 * first runs the pre-effect steps, which pick colours from the button model (rollover, selected,
 * enabled) and draw a one-pixel-offset grey shadow of the icon. It then paints the shape and icon
 * in those colours and draws the shape layer under the icon layer at the component origin. The
 * same shape also decides hit testing, and all drawing uses the cached area returned by
 * getComponentRect().
 */
package com.dratetro.player.ui.controls.platf.basic;

import com.dratetro.editor.ui.geom.PaintUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

@SuppressWarnings("serial")
public abstract class AbstractControlButtonUI extends BasicButtonUI {
	
	/**
	 * Read from the current look and feel once, when the class is loaded; a later look-and-feel
	 * switch does not change these values.
	 */
	final static Color COLOR_BACKGROUND = UIManager.getColor("Panel.background").darker();
	final static Color COLOR_SELECTED = UIManager.getColor("Table.selectionBackground");
	final static Color COLOR_FOREGROUND = UIManager.getColor("Label.foreground");
	
	/**
	 * paint() reads the model and the size from this button, not from the component argument it is
	 * given.
	 */
	final JButton button;
	
	/**
	 * Drawing area inside the border, built on the first getComponentRect() call and kept for the
	 * life of this delegate.
	 */
	private Rectangle componentRect;
	
	public AbstractControlButtonUI(JButton button) {
		this.button = button;
	}

	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		
		// Non-opaque, so only the painted shape shows and the rest of the rectangle lets the
		// parent show through.
		b.setOpaque(false);
		
		// installProperty leaves the flag alone if client code already set it; rollover has to be
		// on for model.isRollover() to drive the highlight in preApplyBorderEffect.
		LookAndFeel.installProperty(b, "rolloverEnabled", Boolean.TRUE);
		
		// The empty border supplies the insets that getComponentRect() subtracts from the
		// preferred size.
		int inset = getInset();
		b.setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));
	}
	
	/**
	 * Subclasses may override this to change the border width on all four sides.
	 */
	protected int getInset() {
		return 3;
	}
	
	protected Rectangle getComponentRect() {
		// Computed once. With a 30x30 preferred size and the default inset of 3, the rectangle is
		// (3, 3, 24, 24); later changes to the size or border are not picked up.
		if (componentRect == null) {
			Dimension size = getPreferredSize(button);
			Insets insets = button.getInsets();
			int width = (int) size.getWidth() - insets.right - insets.left;
			int height = (int) size.getHeight() - insets.bottom - insets.top;
			int x = insets.left;
			int y = insets.top;
			componentRect = new Rectangle(x, y, width, height);
		}
		return componentRect;
	}
	
	@Override
	public boolean contains(JComponent c, int x, int y) {
		// Hit testing follows the painted shape, so points outside it, such as the empty half of a
		// half-ellipse button, neither press nor roll over the button.
		return getBorderShape().contains(x, y);
	}
	
	/**
	 * Subclasses draw the icon in the graphics' current colour inside the given box; paint() calls
	 * this twice, once offset by a pixel for the shadow and once for the icon.
	 */
	public abstract void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height);
	public abstract Shape getBorderShape();
	
	/**
	 * Fills and outlines getBorderShape(); x, y, width and height only place the gradients. It
	 * reads the colour that preApplyBorderEffect left on the graphics, so it must run after that
	 * step. The fill blends that colour into white around a point three quarters across and four
	 * fifths down. The outline is a 2-pixel stroke, graded from the top-left corner while selected
	 * or pressed and solid otherwise.
	 */
	public void paintBorder(ButtonModel model, Graphics2D graphics, int x, int y, int width, int height) {
		
		Paint contentPaint;
		
		// paint the background
		contentPaint = PaintUtils.createRoundGradientPaint(x + width * 3 / 4, y + height * 4 / 5, graphics.getColor(), new Point2D.Float(width * 3 / 4, height * 3 / 4), Color.white);
		graphics.setPaint(contentPaint);
		graphics.fill(getBorderShape());
		
		Paint borderPaint;
		
		if (model.isSelected() || model.isPressed()) {
			// paint the outline
			borderPaint = PaintUtils.createRoundGradientPaint(x, y, graphics.getColor(), new Point2D.Float(width, height), Color.white);
			graphics.setPaint(borderPaint);
		} else {
			graphics.setPaint(graphics.getColor());
		}
		
		int strokeStrength = 2;
		graphics.setStroke(new BasicStroke(strokeStrength));
		graphics.draw(getBorderShape());
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		
		ButtonModel model = button.getModel();
		
		Graphics2D graphics = (Graphics2D) g;
		
		Rectangle componentRect = getComponentRect();
		
		int radius = 4;
		// The border layer is 3 * radius larger each way than the drawing area. For a 24x24 area
		// at (3, 3) it is 36x36, which holds the shape and its 2-pixel stroke out to x and y 28.
		BufferedImage borderImage = new BufferedImage(componentRect.width + 3 * radius, componentRect.height + 3 * radius, BufferedImage.TYPE_INT_ARGB);
		
		BufferedImage controlImage = new BufferedImage(componentRect.width, componentRect.height, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D borderGraphics = borderImage.createGraphics();
		borderGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Graphics2D controlGraphics = controlImage.createGraphics();
		controlGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Order matters: the pre steps set the colours that paintBorder and paintSkeleton then
		// read from their graphics, and the control pre step draws the shadow before the icon goes
		// on top.
		borderImage = preApplyBorderEffect(model, borderImage, borderGraphics);
		controlImage = preApplyControlEffect(model, controlImage, controlGraphics);
		
		paintBorder(model, borderGraphics, componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		paintSkeleton(controlGraphics, componentRect.x, componentRect.y, componentRect.width, componentRect.height);
		
		borderImage = postApplyBorderEffect(model, borderImage, borderGraphics);
		controlImage = postApplyControlEffect(model, controlImage, controlGraphics);
		
		// Border layer first, icon layer over it, both at the origin, because componentRect
		// already includes the inset offset.
		graphics.drawImage(borderImage, null, 0, 0);
		graphics.drawImage(controlImage, null, 0, 0);
		
		controlGraphics.dispose();
		borderGraphics.dispose();
		graphics.dispose();
	}
	
	private BufferedImage preApplyBorderEffect(ButtonModel model, BufferedImage borderImage, Graphics2D borderGraphics) {
		
		boolean selected = model.isSelected();
		boolean over = model.isRollover();
		boolean enabled = model.isEnabled();
		
		// Highlight colour while enabled and either hovered or selected; background colour
		// otherwise, including every disabled state.
		if (enabled && (over || selected)) {
			borderGraphics.setColor(getSelectedColor());
		} else {
			borderGraphics.setColor(getBackgroundColor());
		}

		return borderImage;
	}
	
	/**
	 * Leaves the image and graphics as they are and returns the same image.
	 */
	private BufferedImage postApplyBorderEffect(ButtonModel model, BufferedImage borderImage, Graphics2D borderGraphics) {
		
		boolean selected = model.isSelected();
		boolean over = model.isRollover();
		boolean enabled = model.isEnabled();

		return borderImage;
	}
	
	private BufferedImage preApplyControlEffect(ButtonModel model, BufferedImage controlImage, Graphics2D controlGraphics) {
		
		boolean selected = model.isSelected();
		boolean over = model.isRollover();
		boolean enabled = model.isEnabled();
		
		Rectangle componentRect = getComponentRect();
		
		// paint a light gray shadow of the control, offset by one pixel
		controlGraphics.setColor(Color.lightGray);
		paintSkeleton(controlGraphics, componentRect.x + 1, componentRect.y + 1, componentRect.width, componentRect.height);
		
		// Icon colour: background when disabled, selection colour when selected, label foreground
		// otherwise; rollover alone does not change it.
		if (!enabled) {
			controlGraphics.setColor(getBackgroundColor());
		} else if (selected) {
			controlGraphics.setColor(getSelectedColor());
		} else {
			controlGraphics.setColor(getForegroundColor());
		}
		
		return controlImage;
	}
	
	/**
	 * Returns the image it was given, with nothing drawn.
	 */
	private BufferedImage postApplyControlEffect(ButtonModel model, BufferedImage controlImage, Graphics2D graphics) {
		
		boolean selected = model.isSelected();
		boolean over = model.isRollover();
		boolean enabled = model.isEnabled();
		
		return controlImage;
	}
	
	/**
	 * Builds a filter that gives every pixel with non-zero alpha the given colour's hue at full
	 * saturation and 0.9 brightness, keeping that pixel's alpha. Pixels with zero alpha come back
	 * untouched. Only alpha survives from the source, so all visible pixels end up with one RGB
	 * value and differ only in transparency.
	 */
	public static ImageFilter getImageColorFilter(final Color color) {
		ImageFilter imageFilter = new RGBImageFilter() {
			
			// The target hue is worked out once per filter, not once per pixel.
			float hue = Color.RGBtoHSB(color.getRGB() >> 16 & 0xff, color.getRGB() >> 8 & 0xff, color.getRGB() & 0xff, null)[0];
			
			@Override
			public int filterRGB(int x, int y, int rgb) {
				
				int alpha = rgb & 0xff000000;
				
				if (alpha == 0x00000000) {
					return rgb;
				} else {
					float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
					
					hsb[0] = hue;
					hsb[1] = 1.0f;
					hsb[2] = 0.9f;
					
					// HSBtoRGB returns an opaque value, so its alpha byte is masked off and the
					// source alpha is put back.
					return (alpha | Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00ffffff);
				}
			}
		};
		
		return imageFilter;
	}
	
	Color getSelectedColor() {
		return COLOR_SELECTED;
	}
	
	Color getBackgroundColor() {
		return COLOR_BACKGROUND;
	}
	
	Color getForegroundColor() {
		return COLOR_FOREGROUND;
	}
	
	private static final Dimension DEFAULT_SIZE = new Dimension(30, 30);
	
	private Dimension lastValidDimension;
	
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Defers to the component, so the button needs an explicitly set preferred size; without
		// one, JComponent asks the UI delegate for it, which leads back here.
		return c.getPreferredSize();
	}
}
