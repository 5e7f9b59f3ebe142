package com.dratetro.workgroup.gui.admin.wgservices;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Configuration utility <code>AbstractAdminMenuItem</code> implementation.
 * 
 */
public class ConfigurationUtilityMenuItem extends AbstractAdminMenuItem
{
	/**
	 * Constructor.
	 */
	public ConfigurationUtilityMenuItem()
	{
		// The title is looked up once at construction; a later locale change does not update it.
		super( AdminLocalization.getInstance().getString
			( "com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityMenuItem.title" ) );
	}
	
	/**
	 * Create the menu item screen on first display of this menu item by the user.
	 * @return the menu item detail screen
	 */
	public Component createScreen()
		throws CommandFailedException
	{
		// The screen is built lazily, so a failure to build it surfaces as CommandFailedException
		// at first display rather than when the menu is assembled.
		return new ConfigurationUtilityScreen();
	}

	/**
	 * Get the icon.
	 */
	@Override
	public Icon getLargeIcon()
	{
		return AdminResources.getIcon( "admin.ICON_SERVER" );
	}
}
