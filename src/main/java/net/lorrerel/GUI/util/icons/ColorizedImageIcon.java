/*
 * Shows the inner icon recoloured to the hue of a given color, over a blurred glow of the same
 * hue, built lazily by the proxy base class. createImage combines two filtered images: a
 * hue-shifted copy at the inner icon's size, and a blurred, fully saturated silhouette on a canvas
 * 12 pixels wider and taller.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;

public class ColorizedImageIcon extends AbstractProxyImageIcon {
	private final Color color;

	public ColorizedImageIcon(Icon icon, Color color) {
		this(icon, color, null);
	}

	public ColorizedImageIcon(Icon icon, Color color, Color shadingColor) {
		super(icon);
		if (color == null) {
			throw new NullPointerException("color");
		}
		this.color = color;
	}

	protected Image createImage(Component c, Graphics g) {
		int radius = 6;
		Image image = getColoredImage();
		Image glowImage = getBluredColoredImage(radius);

		BufferedImage bufferedImage = new BufferedImage(getInner().getIconWidth() + (radius * 2), getInner().getIconHeight() + (radius * 2),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = bufferedImage.createGraphics();

		// The glow is drawn first so the recoloured icon covers it; both start at the canvas
		// origin.
		graphics.drawImage(glowImage, 0, 0, null);
		graphics.setComposite(AlphaComposite.SrcOver);
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();

		return bufferedImage;
	}

	private Image getBluredColoredImage(int radius) {
		BufferedImage glow = new BufferedImage(getInner().getIconWidth() + (radius * 2), getInner().getIconHeight() + (radius * 2),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = glow.createGraphics();
		getInner().paintIcon(null, graphics, 0, 0);
		graphics.dispose();

		glow = IconUtilities.blurImage(glow, radius);

		ImageFilter imageFilter = new RGBImageFilter() {
			// Only the hue of the chosen color is kept; pure blue (0, 0, 255) gives about 0.667
			// and pure red gives 0.
			float hue = Color.RGBtoHSB((color.getRGB() >> 16) & 0xFF, (color.getRGB() >> 8) & 0xFF, (color.getRGB() & 0xFF), null)[0];

			public int filterRGB(int x, int y, int rgb) {
				// Only pixels with alpha 0 pass unchanged; all others keep their alpha and take
				// the new colour.
				int alpha = rgb & 0xFF000000;
				if (alpha == 0x00) {
					// transparent pixel
					return rgb;
				}

				float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb & 0xFF), null);
				hsb[0] = hue; // set hue
				hsb[1] = 1; // full saturation
				// Every visible glow pixel gets the same colour whatever its source colour; with
				// blue that is about (0, 0, 230), so only the blurred alpha shapes the glow.
				hsb[2] = 0.9f;
				return (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF) | alpha;
			}
		};

		ImageProducer prod = new FilteredImageSource(glow.getSource(), imageFilter);

		return Toolkit.getDefaultToolkit().createImage(prod);
	}

	private Image getColoredImage() {
		BufferedImage bufferedImage = new BufferedImage(getInner().getIconWidth(), getInner().getIconHeight(), BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = bufferedImage.createGraphics();
		getInner().paintIcon(null, graphics, 0, 0);
		graphics.dispose();

		ImageFilter imageFilter = new RGBImageFilter() {
			float hue = Color.RGBtoHSB((color.getRGB() >> 16) & 0xFF, (color.getRGB() >> 8) & 0xFF, (color.getRGB() & 0xFF), null)[0];

			public int filterRGB(int x, int y, int rgb) {
				int alpha = rgb & 0xFF000000;
				if (alpha == 0x00) {
					// transparent pixel
					return rgb;
				}
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = (rgb & 0xFF);
				// With a red hue, pure white becomes (204, 102, 102).
				if (r == 0xFF && g == 0xFF && b == 0xFF) {
					// pure white gets a light tint of the hue
					return (Color.HSBtoRGB(hue, 0.5f, 0.8f) & 0x00FFFFFF) | alpha;
				}

				float[] hsb = Color.RGBtoHSB(r, g, b, null);
				// Mid gray (128, 128, 128) has saturation 0 and hue 0, so with a red hue it
				// becomes (128, 26, 26) at unchanged brightness; a faint tint whose hue exceeds
				// 0.1 keeps its low saturation and stays nearly gray.
				if (hsb[1] < 0.1f && hsb[0] <= 0.1f) {
					// give nearly gray pixels enough saturation to take the hue
					hsb[1] = 0.8f;
				}
				hsb[0] = hue; // set hue
				return (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF) | alpha;
			}
		};

		ImageProducer prod = new FilteredImageSource(bufferedImage.getSource(), imageFilter);

		return Toolkit.getDefaultToolkit().createImage(prod);
	}

	/**
	 * Equality and hash use the inner icon and the color.
	 */
	public int hashCode() {
		return this.getInner().hashCode() ^ color.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof ColorizedImageIcon) {
			ColorizedImageIcon other = (ColorizedImageIcon) obj;
			return other.getInner().equals(getInner()) && other.color.equals(color);
		} else {
			return false;
		}
	}

}
