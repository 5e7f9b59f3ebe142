/*
 * Combines two icons into one image: the inner icon held by the proxy base class is painted at the
 * origin and icon2 is painted over it, either at the given position or at the origin when no
 * position was given. The reported size is the larger width and the larger height of the two
 * icons, and createImage paints both into a fresh transparent ARGB image of that size. Equality
 * and hashing use both icons but not the position.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * icon1 draw, then icon2
 *
 */
public class OverlayIcon extends AbstractProxyImageIcon
{
	private static final long serialVersionUID = 3689069560229672248L;
	private final Icon icon2;
	private final Point position;
	/**
	 * Creates an overlay icon with icon2 centered on icon1
	 */
	public static OverlayIcon createCenteredOverlayIcon(final Icon icon1, final Icon icon2)
	{
		// Integer division centres the overlay, for example (32 - 16) / 2 = 8; an overlay wider
		// than the base gives a negative offset.
		final int x = (icon1.getIconWidth() - icon2.getIconWidth()) / 2;
		final int y = (icon1.getIconHeight() - icon2.getIconHeight()) / 2;
		return new OverlayIcon(icon1, icon2, new Point(x, y));
	}
	
	public OverlayIcon(final Icon icon1, final Icon icon2)
	{
		// A null position makes createImage paint icon2 at the origin.
		this(icon1, icon2, null);
	}
	
	public OverlayIcon(final Icon icon1, final Icon icon2, final Point position)
	{
		super(icon1);
		if (icon2 == null)
			throw new NullPointerException("icon2");
		this.icon2 = icon2;
		this.position = position;
		// Image updates of an ImageIcon overlay then reach the same proxy observer as the inner
		// icon.
		if(icon2 instanceof ImageIcon)
		{
			// Route image updates of the overlay through the proxy observer
			((ImageIcon)icon2).setImageObserver(getProxyImageObserver());
		}
	}

	public int getIconWidth()
	{
		// The position offset is not added here, so a 32-wide base with a 16-wide overlay at x =
		// 20 still reports 32.
		return Math.max(getInner().getIconWidth(), getInner2().getIconWidth());
	}

	public int getIconHeight()
	{
		return Math.max(getInner().getIconHeight(), getInner2().getIconHeight());
	}
	
	protected Image createImage(final Component c, final Graphics g)
	{
		// The ARGB type keeps every pixel that neither icon covers transparent.
		final BufferedImage bufferedImage = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2 = bufferedImage.createGraphics();
		getInner().paintIcon(c, g2, 0, 0);
		if(position != null)
			getInner2().paintIcon(c, g2, position.x, position.y);
		else
			getInner2().paintIcon(c, g2, 0, 0);
		g2.dispose();
		return bufferedImage;
	}

	protected final Icon getInner2()
	{
		return icon2;
	}
	
	public int hashCode()
	{
		// Position is left out, so overlays that differ only in position hash and compare as
		// equal.
		return getInner().hashCode() ^ icon2.hashCode();
	}
	
	public boolean equals(final Object o)
	{
		if(this == o)
			return true;
		if(o == null || o.getClass() != OverlayIcon.class)
			return false;
		return (getInner().equals(((OverlayIcon)o).getInner())
				&& icon2.equals(((OverlayIcon)o).icon2));
	}
	
	public String toString()
	{
		return "OverlayIcon[" + getInner() + ", " + icon2 + ", " + position + "]";
	}

}
