/*
 * Builds an admin detail screen with host control tabs and an apply button beneath them. Pressing
 * the button disables it and runs the tabs' apply step in an AdminSwingWorker started from the
 * click handler. Completion shows a localized success dialog; an exception goes to handleError,
 * which logs and shows a localized error. The button is re-enabled in both cases. Errors while
 * building the screen take the same handleError path, so the constructor itself reports rather
 * than throws.
 */
package com.dratetro.workgroup.gui.admin.wgservices;

import com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

/**
 * HostControlPanel control detail screen.
 * 
 */
public class HostControlPanelScreen extends AbstractAdminScreen
{
	/** Parent admin menu item. */
	private final AdminMenuItem adminMenuItem;

	/**
	 * Constructor.
	 * @param adminMenuItem admin menu item of this screen
	 */
	protected HostControlPanelScreen( final HostControlPanelMenuItem adminMenuItem )
	{
		this.adminMenuItem = adminMenuItem;
		initComponents();
	}
	
	/**
	 * Build detail screen.
	 */
	private void initComponents()
	{
		setLayout( new BorderLayout() );		
		try
		{
			final HostControlPanelComponent.HostControlTabs controlTabs = new HostControlPanelComponent.HostControlTabs();
			add( controlTabs.makeTabPanelHolder() );
			
			JPanel buttonPanel = new JPanel( new BorderLayout() );
			
			final JButton ok = new JButton
				( AdminLocalization.getInstance().getString
				  ( "com.dratetro.workgroup.gui.admin.wgservices.HostControlPanelScreen.button.apply.text" ) );
			ok.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Disabling first keeps a second click from starting another apply while one
					// is running; both finished and handleException turn it back on.
					ok.setEnabled( false );
	
					(new AdminSwingWorker<Void>( adminMenuItem, HostControlPanelScreen.this )
					{
						/**
						 * Work on a non-UI thread.
						 */
						protected Void construct( ResponseHandler responseHandler )
							throws Exception
						{
							controlTabs.apply();
							return null;
						}
	
						/**
						 * Finished all work - bring up a dialog and tidy up.
						 */
						public void finished() 
						{
					        ShowMessageDialogInvoker.handleSuccess( HostControlPanelScreen.this,
							        			AdminLocalization.getInstance().getString
							        				( "com.dratetro.workgroup.gui.admin.wgservices.HostControlPanelScreen.successMessage" ) );
							
							ok.setEnabled( true );
						}

						/**
						 * Show an exception message.
						 */
						protected void handleException( Throwable ex )
						{
							HostControlPanelScreen.this.handleError( ex );
							ok.setEnabled( true );
						}
					}).start();
				}
			});
			// The empty 6-pixel border keeps the button off the panel edges, and placing it EAST
			// right-aligns it at its natural size.
			buttonPanel.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
			buttonPanel.add( ok, BorderLayout.EAST );
			add( buttonPanel, BorderLayout.SOUTH );
		}
		catch ( Exception e )
		{
			// A failure here leaves whatever was added before the exception in place and shows an
			// error dialog instead of throwing.
			handleError( e );
		}
	}
	
	/**
	 * Handle error.
	 */
	private void handleError( Throwable e )
	{
		// The throwable becomes both the message format argument and the cause; the result is
		// logged and shown in a dialog rather than rethrown.
		Object[] objects =
		{ e };
		CommandFailedException cfe = CommandFailedException.format( AdminLocalization.getInstance(),
			"com.dratetro.workgroup.gui.admin.wgservices.HostControlPanelScreen.errorMessage",
			objects );
		cfe.initCause( e );
		Log.write( cfe );
		ShowMessageDialogInvoker.handleException( cfe );
	}
}
