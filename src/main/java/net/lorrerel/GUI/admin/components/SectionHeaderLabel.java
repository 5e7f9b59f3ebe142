package net.lorrerel.GUI.admin.components;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Used as a section header label.
 */
public class SectionHeaderLabel extends AntiAliasLabel
{
	/**
	 * Read once at class load from the current look and feel's Label.font. A later look and feel
	 * change does not update it.
	 */
	public static final Font SECTION_HEADER_FONT  = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16.0f);
	
	/**
	 * Constructor.
	 * @param labelText text to display
	 */
	public SectionHeaderLabel(String labelText)
	{
		super(labelText);
		setFont(SECTION_HEADER_FONT);
	}
}
