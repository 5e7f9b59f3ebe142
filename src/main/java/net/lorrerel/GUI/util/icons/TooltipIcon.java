/*
 * Pairs an icon with tooltip text; toString returns that text, and equality and hashing depend on
 * the icon alone.
 */
package net.lorrerel.GUI.util.icons;

import javax.swing.Icon;

public final class TooltipIcon
{
	private Icon icon;
	private String toolTipText;
	
	public TooltipIcon(final Icon icon, final String tooltip)
	{
		this.icon = icon;
		this.toolTipText = tooltip;
	}
	
	public final Icon getIcon()
	{
		return icon;
	}

	public final String getToolTipText()
	{
		return toolTipText;
	}

	public String toString()
	{
		return toolTipText;
	}
	
	public boolean equals(final Object o)
	{
		if(this == o)
			return true;
		if(o == null || o.getClass() != TooltipIcon.class)
			return false;
		// Both icons being the same instance, including both null, counts as equal; the tooltip
		// text never matters.
		if(icon == ((TooltipIcon)o).icon)
			return true;
		if(icon != null && icon.equals(((TooltipIcon)o).icon))
			return true;
		return false;
	}
	
	public int hashCode()
	{
		return icon == null ? 0 : icon.hashCode();
	}

}
