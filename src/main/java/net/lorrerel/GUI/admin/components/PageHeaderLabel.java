package net.lorrerel.GUI.admin.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Used as a label to delineate the Contents of a page
 */
public class PageHeaderLabel extends AntiAliasLabel
{
	/**
	 * Both values are read once at class load from the current look and feel. A later look and
	 * feel change does not update them.
	 */
	public static final Color PAGE_HEADER_FONT_COLOR = UIManager.getColor("Label.foreground");
	public static final Font  PAGE_HEADER_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 24.0f);
	
	/**
	 * Constructor.
	 * @param labelText text to display
	 */
	public PageHeaderLabel(String labelText)
	{
		super(labelText);
		setFont(PAGE_HEADER_FONT);
		setForeground(PAGE_HEADER_FONT_COLOR);
	}
}
