package net.lorrerel.GUI.admin.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Simple subclass of JCheckBox which handles text anti-aliasing
 */
public class AntiAliasCheckBox extends JCheckBox
{
	/**
	 * Default constructor.
	 */
	public AntiAliasCheckBox() 
	{
	}

	/**
	 * Constructor
	 * @param icon 
	 * @param selected
	 */
	public AntiAliasCheckBox(Icon icon, boolean selected) 
	{
		super(icon, selected);
	}

	/**
	 * Constructor
	 * @param icon
	 */
	public AntiAliasCheckBox(Icon icon) 
	{
		super(icon);
	}

	/**
	 * Constructor
	 * @param text
	 */
	public AntiAliasCheckBox(String text) 
	{
		super(text);
	}
	/**
	 * Constructor
	 * @param a
	 */
	public AntiAliasCheckBox(Action a) 
	{
		super(a);
	}

	/**
	 * Constructor
	 * @param text
	 * @param selected
	 */
	public AntiAliasCheckBox(String text, boolean selected) 
	{
		super(text, selected);
	}

	/**
	 * Constructor
	 * @param text
	 * @param icon
	 */
	public AntiAliasCheckBox(String text, Icon icon) 
	{
		super(text, icon);
	}

	/**
	 * Constructor
	 * @param text
	 * @param icon
	 * @param selected
	 */
	public AntiAliasCheckBox(String text, Icon icon, boolean selected) 
	{
		super(text, icon, selected);
	}
	
	/**
	 * Paints the component
	 * @param g
	 */
	public void paintComponent(Graphics g)
	{
		// Assumes Swing passes a Graphics2D, which it does for normal component painting.
		Graphics2D g2d = (Graphics2D)g;
		
		// The hint is set on the shared context before super paints, so the UI delegate draws the
		// text with it. When shouldAntiAlias is false, whatever hint g already carries stays in
		// effect.
		if (AntiAliasComponentHelper.shouldAntiAlias(this.getFont()))
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		super.paintComponent(g2d);
	}
}
