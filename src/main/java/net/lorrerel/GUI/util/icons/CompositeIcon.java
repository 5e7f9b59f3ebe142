package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.swing.Icon;

/**
 * Composite icon.
 */
public class CompositeIcon extends AbstractProxyImageIcon
{

	/**
	* serialVersionUID
	*/
	private static final long serialVersionUID = 3258125856131330864L;

	/**
	 * Icon two.
	 */
	private final Icon icon2;

	/**
	 * Composite to paint with.
	 */
	private final Composite composite;



	/**
	 * Create a composite icon for the given <code>inner</code> aka icon one.
	 * <br>
	 * The composite context is used to paint icon one onto the background, which is
	 * the original background of <code>Swing</code>.
	 *
	 * @param inner The inner icon for which the icon is returned.
	 * @param context The composite context that composites icon one onto the background.
	 */
	public CompositeIcon(Icon inner, final CompositeContext context)
	{
		this(inner, null, context);
	}


	/**
	 * Create a composite icon for the given <code>inner</code> aka icon one.
	 * <br>
	 * The composite context is used to paint icon one onto the background, which is
	 * the original background of <code>Swing</code>.
	 *
	 * @param icon1 The inner icon for which the icon is returned.
	 * @param context The composite context that composites icon one onto the background.
	 * @param icon2 Icon two.
	 */
	public CompositeIcon(Icon icon1, final Icon icon2, final CompositeContext context)
	{
		// Wraps a fixed context so every createContext call returns the same shared instance
		// regardless of color models.
		this(icon1, icon2, new Composite()
			{
				public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints)
				{
					return context;
				}
			});
	}


	/**
	 * Create a composite icon for the given <code>inner</code> aka icon one.
	 * <br>
	 * The composite is used to paint icon one onto the background, which is
	 * the original background of <code>Swing</code>.
	 *
	 * @param inner The inner icon for which the icon is returned.
	 * @param composite The composite that composites icon one onto the background.
	 */
	public CompositeIcon(Icon inner, Composite composite)
	{
		this(inner, null, composite);
	}


	/**
	 * Create a composite icon for the given <code>inner</code> aka icon one.
	 * <br>
	 * The composite context is used to paint icon one onto the background, which is
	 * the original background of <code>Swing</code>.
	 *
	 * @param icon1 The inner icon for which the icon is returned.
	 * @param icon2 Icon2.
	 * @param composite The composite that composites icon one onto the background.
	 */
	public CompositeIcon(Icon icon1, Icon icon2, Composite composite)
	{
		super(icon1);
		this.icon2 = icon2;
		this.composite = composite;
	}




	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#getIconHeight()
	 */
	@Override
	public int getIconHeight()
	{
		// With a background icon the size follows it, not the inner icon.
		return icon2 == null ? super.getIconHeight() : icon2.getIconHeight();
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#getIconWidth()
	 */
	@Override
	public int getIconWidth()
	{
		return icon2 == null ? super.getIconWidth() : icon2.getIconWidth();
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#createImage(java.awt.Component, java.awt.Graphics)
	 */
	@Override
	protected Image createImage(Component c, Graphics g)
	{
		BufferedImage bufImg = new BufferedImage(getIconWidth(),
				getIconHeight(),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = bufImg.createGraphics();
		// Background icon is painted first with the default composite; the custom composite
		// applies only to the inner icon.
		if (icon2 != null)
		{
			icon2.paintIcon(c, g2d, 0,0);
		}

		g2d.setComposite(composite);

		getInner().paintIcon(c, g2d, 0, 0);
		g2d.dispose();
		return bufImg;
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#setImage(java.awt.Image)
	 */
	@Override
	public void setImage(Image image)
	{
		throw new UnsupportedOperationException("not supported");
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Includes icon2 while equals ignores it; equal objects still get equal hashes only if
		// their icon2 hashes match.
		int i = getInner().hashCode() ^ composite.hashCode();
		return icon2 == null ? i : i ^ icon2.hashCode();
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.AbstractProxyImageIcon#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof CompositeIcon)
		{
			// Composites are compared by identity, so two anonymous wrappers around the same
			// context are unequal.
			return ((CompositeIcon)obj).getInner().equals(getInner())&&
			(((CompositeIcon)obj).composite==composite);
		}
		return false;
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "EffectIcon["+getInner()+"]";
	}

}
