/*
 * Builds an admin detail screen that shows one configuration-service component filling a border
 * layout, and builds it eagerly from the constructor.
 */
package com.dratetro.workgroup.gui.admin.wgservices;

import com.dratetro.workgroup.gui.components.ConfigurationServiceComponentWrapper;

import java.awt.BorderLayout;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.Log;

/**
 * Configuration Utility control detail screen.
 * 
 */
public class ConfigurationUtilityScreen extends AbstractAdminScreen
{
	/**
	 * Constructor.
	 */
	protected ConfigurationUtilityScreen()
		throws CommandFailedException
	{
		initComponents();
	}
	
	/**
	 * Build detail screen.
	 */
	private void initComponents()
		throws CommandFailedException
	{
		setLayout( new BorderLayout() );		
		try
		{
			add( new ConfigurationServiceComponentWrapper( AdminLocalization.getInstance() ) );
		}
		catch ( Exception e )
		{
			Object[] objects =
			{ e };
			// Any failure is wrapped in a localized CommandFailedException, carrying the original
			// as format argument and cause, then logged and rethrown, so creating the screen fails
			// instead of yielding an empty one.
			CommandFailedException cfe = CommandFailedException.format( AdminLocalization.getInstance(),
				"com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.errorMessage",
				objects );
			cfe.initCause( e );
			Log.write( cfe );
			throw cfe;
		}
	}
}
