/*
 * Widens an icon with transparent padding on its left and right without changing its height as
 * computed here. The width is the inner width plus both pads, and createImage paints the inner
 * icon shifted right by the left pad into a transparent ARGB image of that width. Equality and
 * hashing look at the inner icon and the left pad only.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import net.lorrerel.common.ToStringHelper;

public class SpaceIcon extends AbstractProxyImageIcon{
	private static final long serialVersionUID = 3690198762949851445L;
	private final int additionalPixelsLeft;
	private final int additionalPixelsRight;
	
	public SpaceIcon(final int additionalPixelsLeft, final Icon icon)
	{
		this(additionalPixelsLeft, 0, icon);
	}
	public SpaceIcon(final int additionalPixelsLeft, final int additionalPixelsRight, final Icon icon)
	{
		super(icon);
		// Negative pads are rejected, while zero is allowed and leaves that side unpadded.
		if(additionalPixelsLeft < 0)
			throw new IllegalArgumentException("additionalPixelsLeft = " + additionalPixelsLeft);

		if(additionalPixelsRight < 0)
			throw new IllegalArgumentException("additionalPixelsRight = " + additionalPixelsRight);
		this.additionalPixelsLeft = additionalPixelsLeft;
		this.additionalPixelsRight = additionalPixelsRight;
	}

	public int getIconWidth()
	{
		// For example, a 16-pixel icon with 4 on the left and 2 on the right gives 22.
		return getInner().getIconWidth() + additionalPixelsLeft + additionalPixelsRight;
	}
	
	/**
	 * Creates the image that is being proxied for by this icon
	 * 
	 * @param c
	 *            the Component
	 * @param g
	 *            the Graphics object
	 * @return the Image
	 */
	protected Image createImage(final Component c, final Graphics g)
	{
		final BufferedImage bufferedImage = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2 = bufferedImage.createGraphics();
		// Painting at x = additionalPixelsLeft leaves the left columns transparent, and the right
		// pad is the unpainted space past the inner width.
		getInner().paintIcon(c, g2, additionalPixelsLeft, 0);
		g2.dispose();
		return bufferedImage;
	}
	
	public int hashCode()
	{
		// The right pad is not part of the hash or of equals, so icons that differ only in their
		// right pad are equal.
		return getInner().hashCode() + additionalPixelsLeft;
	}
	
	public boolean equals(final Object o)
	{
		if(this == o)
			return true;
		if(o == null || o.getClass() != SpaceIcon.class || ((SpaceIcon)o).additionalPixelsLeft != additionalPixelsLeft)
			return false;
		return ((SpaceIcon)o).getInner().equals(getInner());
	}
	
	public String toString()
	{
		return new ToStringHelper(this)
			.append("additionalPixelsLeft", additionalPixelsLeft)
			.append("icon", getInner())
			.toString();
	}
}
