package com.dratetro.workgroup.gui.admin.wgservices;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;

/**
 * HostControlPanel <code>AbstractAdminMenuItem</code> implementation.
 * 
 */
public class HostControlPanelMenuItem extends AbstractAdminMenuItem
{
	/**
	 * Constructor.
	 */
	public HostControlPanelMenuItem()
	{
		super( AdminLocalization.getInstance().getString
			( "com.dratetro.workgroup.gui.admin.wgservices.HostControlPanelMenuItem.title" ) );
	}
	
	/**
	 * Create the menu item screen on first display of this menu item by the user.
	 * @return the menu item detail screen
	 */
	public Component createScreen()
	{
		// Passing this menu item lets the background worker of the screen report against its
		// parent item.
		return new HostControlPanelScreen( this );
	}

	/**
	 * Get the icon.
	 */
	@Override
	public Icon getLargeIcon()
	{
		// Shares the server icon with the configuration utility item.
		return AdminResources.getIcon( "admin.ICON_SERVER" );
	}
}
