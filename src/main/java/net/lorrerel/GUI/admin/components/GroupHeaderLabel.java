package net.lorrerel.GUI.admin.components;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Used as a group header label.
 */
public class GroupHeaderLabel extends AntiAliasLabel
{
	/**
	 * Read once at class load from the current look and feel's Label.font. A later look and feel
	 * change does not update it.
	 */
	public static final Font GROUP_HEADER_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16.0f);
	
	/**
	 * Constructor.
	 * @param labelText text to display
	 */
	public GroupHeaderLabel(String labelText)
	{
		super(labelText);
		setFont(GROUP_HEADER_FONT);
	}
}
