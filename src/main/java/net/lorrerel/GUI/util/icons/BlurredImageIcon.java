/*
 * Shows a translucent, blurred copy of the inner icon, drawn into an enlarged ARGB canvas and
 * cached by the proxy base class.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class BlurredImageIcon extends AbstractProxyImageIcon {
	private int radius = 6;
	
	private float alpha = 0.55f;
	
	public BlurredImageIcon(Icon icon) {
		super(icon);
	}
	
	public BlurredImageIcon(Icon icon, int radius, float alpha) {
		this(icon);
		this.radius = radius;
		this.alpha = alpha;
	}


	protected Image createImage(Component c, Graphics g) {
		// Create the buffered image - note we add spaces for the shadow
		BufferedImage bufferedImage = new BufferedImage(getInner().getIconWidth() + (radius * 2), getInner().getIconHeight() + (radius * 2),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D graphics = bufferedImage.createGraphics();

		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		// The inner icon is painted at the top-left with the given alpha; a 16x16 icon with radius
		// 6 sits in a 28x28 canvas before blurring.
		getInner().paintIcon(null, graphics, 0, 0);

		graphics.dispose();

		bufferedImage = IconUtilities.blurImage(bufferedImage, radius);

		return bufferedImage;
	}

	/**
	 * Equality and hash use only the inner icon and the radius, so icons that differ just in alpha
	 * compare equal.
	 */
	public int hashCode() {
		return getInner().hashCode() ^ radius;
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof BlurredImageIcon) {
			BlurredImageIcon other = (BlurredImageIcon) obj;
			return other.getInner().equals(getInner()) && other.radius == radius;
		} else {
			return false;
		}
	}
}
