/*
 * Produces a grayscale copy of a wrapped icon. createImage paints the inner icon into an ARGB
 * buffer. It then either converts the buffer to the gray color space or, when a positive lighten
 * value was given, runs a per-pixel filter that averages the channels and pushes the result toward
 * white. Equality and hashing depend only on the inner icon.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;

public class GrayedImageIcon extends AbstractProxyImageIcon {
	private static final long serialVersionUID = 3258125856131330864L;

	private final float lightenValue;
	
	public GrayedImageIcon(Icon inner) {
		// The value -1 is not positive, so this constructor always takes the plain color-space
		// conversion path.
		this(inner, -1f);
	}

	public GrayedImageIcon(Icon inner, float lightenvalue) {
		super(inner);

		this.lightenValue = lightenvalue;
	}

	protected Image createImage(Component component, Graphics g) {
		// The buffer is sized from the inner icon, and the icon is painted at the origin so every
		// pixel lands inside it.
		BufferedImage img = new BufferedImage(getInner().getIconWidth(), getInner().getIconHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = img.createGraphics();
		getInner().paintIcon(component, graphics, 0, 0);
		graphics.dispose();
		
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		ColorConvertOp op = new ColorConvertOp(cs, null);
		if (lightenValue > 0f) {
			return getModifiedImage(img, lightenValue);
		} else {
			return op.filter(img, null);
		}
	}

	/**
	 * Each pixel becomes an equal-channel gray that keeps its alpha; the lighten value acts as a
	 * percentage of the remaining distance to white.
	 */
	private Image getModifiedImage(BufferedImage image, final float lightenValue) {
		final ImageFilter imageFilter = new RGBImageFilter() {
			public int filterRGB(int x, int y, int rgb) {
				float brightness = (((rgb >> 16) & 0xff) / 255f + ((rgb >> 8) & 0xff) / 255f + (rgb & 0xff) / 255f) / 3f;
				float alpha = ((rgb >> 24) & 0xff) / 255f;
				// Example: brightness 0.4 with lightenValue 50 gives 0.4 + 0.6 / 2 = 0.7, about
				// 178 per channel; with 100 or more the result reaches or is capped at 1, which is
				// white.
				float lightness = Math.min(1f, brightness + (1f - brightness) / (100f / lightenValue)) ;
				int rgbval = ((int)(alpha * 255) << 24) | ((int) (lightness * 255) << 16) | ((int) (lightness * 255) << 8) | (int) (lightness * 255);
				return rgbval;
			}
		};

		ImageProducer prod = new FilteredImageSource(image.getSource(), imageFilter);
		return Toolkit.getDefaultToolkit().createImage(prod);
	}
	
	@Override
	public int hashCode() {
		return getInner().hashCode();
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;

		// An exact class match is required, so subclass instances never compare equal to this
		// class.
		if (o == null || o.getClass() != GrayedImageIcon.class)
			return false;
		
		GrayedImageIcon that = (GrayedImageIcon)o;
		return this.getInner().equals(that.getInner());
	}
}
