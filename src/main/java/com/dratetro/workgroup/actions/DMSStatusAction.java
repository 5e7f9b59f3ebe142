/*
 * Opens a DMS status popup through a class loaded by reflection from the plugin class loader, so
 * the action only works when that class was found when this class was initialized. On the
 * selection path, actionPerformed hands the first selected node to a background job. That job
 * reads the host, user name and encrypted password from the node's project, then calls
 * launchWindow when it finishes. The showWindow overload that takes arguments fills those fields
 * directly and calls launchWindow. launchWindow packs the settings into a map and invokes the
 * static dmsStatusPopup method reflectively with the focused frame.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvProjectNodeFilter;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

@SuppressWarnings("serial")
public class DMSStatusAction extends AbstractNodeSelectionAction
{
	private static final String ICON_RESOURCE = "images/icon_dms_status.png";
	private static final String LARGE_ICON_RESOURCE = "images/icon_dms_status_large.png";
	/**
	 * Stays null when the static block fails to load the class; every entry point and the enable
	 * filter test it before use.
	 */
	private static Class dmsClass;

	/**
	 * These fields start as empty strings, and initSettings keeps that rule by mapping null
	 * arguments to empty strings.
	 */
	private String mUsername = "";
	private String mPassword = "";
	private String mHostname = "";
	/**
	 * Written by getSettings during the background job; mProject is also used to name the project
	 * in its error messages.
	 */
	private UserAuthentification mAuth = null;
	private ProjectNode mProject = null;

	static {
		// Runs once when the class is initialized; the true argument also initializes the loaded
		// class. A failure is only logged, and dmsClass stays null.
		try {
			// load DMS jar here
			dmsClass = Class.forName("com.dratetro.dms.admin_ui.util.plugin.PluginUtils", true,
					PluginClassLoader.getInstance());
		} catch( Exception ex ) {
			Log.writeError("ERROR: DMSStatusAction::static, Caught exception loading PluginUtils");
			Log.write( ex );
		} //catch
	}

	/** Run the DMS Status pop up */
	public static void showWindow(){
		if(dmsClass == null){
			showDMSLibsMissingMessage();
			return;
		}

		try
		{
			DMSStatusAction action = new DMSStatusAction();
			// Passes a null event; actionPerformed does not read the event and takes the first
			// node from the current selection instead.
			action.actionPerformed(null);
		}
		catch( Throwable e )
		{
			Log.writeError( "ERROR: DMSStatusAction::showWindow Caught exception creating and opening dialog" );
			Log.write( e );
		}

	}

	/**
	 * Runs the DMS Status pop up with the given settings, without checking
	 * for a selected node
	 */
	public static void showWindow(String hostname, String username, String password)
	{
		if(dmsClass == null){
			showDMSLibsMissingMessage();
			return;
		}
		try
		{
			DMSStatusAction action = new DMSStatusAction();
			// This path skips getSettings, so the given values are used as they are and no project
			// login is checked.
			action.initSettings(hostname, username, password);
			action.launchWindow();
		}
		catch( Throwable e )
		{
			Log.writeError( "ERROR: DMSStatusAction::showWindow Caught exception creating and opening dialog" );
			Log.write( e );
		}
	}

	protected void initSettings(String hostname, String username, String password)
	{
		mHostname = (hostname == null) ? "" : hostname;
		mUsername = (username == null) ? "" : username;
		mPassword = (password == null) ? "" : password;
	}

	public DMSStatusAction()
	{
		super( ICON_RESOURCE, LARGE_ICON_RESOURCE, -1 );
		setShowsDialog( true );
	}

	@Override
	protected String getNameLocalizationKey()
	{
		return "com.dratetro.workgroup.actions.DMSStatusAction.Name";
	}

	@Override
	protected String getMnemonicLocalizationKey()
	{
		return "com.dratetro.workgroup.actions.DMSStatusAction.Mnemonic";
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		// Rejects every node while the class is missing, which keeps the action disabled; no
		// property keys need to be prefetched for it.
		NodeFilter loadedFilter = new NodeFilter() {

			public boolean accept(Node node)
			{
				return dmsClass != null;
			}

			public Collection getKeys()
			{
				return Prefetchable.NO_KEYS_NEEDED;
			}
		};

		// Accepts folder, link and file nodes but rejects history, virtual and deleted-items
		// folder nodes.
		ClassNodeFilter classFilter = new ClassNodeFilter( FolderNode.class );
		classFilter.accept( LinkNode.class );
		classFilter.accept( FileNode.class );
		classFilter.reject( HistoryNode.class );
		classFilter.reject( VirtualNode.class );
		classFilter.reject( DeletedItemsFolderBaseNode.class );

		AvProjectNodeFilter projectNodeFilter = new AvProjectNodeFilter( classFilter );

		NodeFilter enableFilter = Filters.and( loadedFilter, projectNodeFilter );
		// Search nodes are excluded on top of the loaded-class and node-type checks.
		enableFilter = Filters.and( enableFilter, Filters.not( SearchUtilities.SEARCH_NODE_FILTER ) );

		return( new NodeFilterEnableChecker( enableFilter, false ) );
	} //createEnableChecker


	public void actionPerformed( ActionEvent e )
	{
		// Only the first selected node is used; reading its settings talks to the project, so that
		// work is done in LaunchWindowJob rather than here.
		Node node = getSelectedNodes().get( 0 );
		assert node != null : "node is null";

		LaunchWindowJob job = new LaunchWindowJob(node);
		job.start();
	}

	public void launchWindow()
	{
		if(dmsClass == null){
			showDMSLibsMissingMessage();
			return;
		}

		try
		{

			// These four string keys are the only settings handed to the popup; RunAsPlugin is
			// always the string "true".
			HashMap params = new HashMap();

			params.put( "Hostname", mHostname );
			params.put( "Username", mUsername );
			params.put( "Password", mPassword );
			params.put( "RunAsPlugin", "true" );

			Class[] argclasses = { Frame.class, HashMap.class };
			// getDeclaredMethod finds only a method declared on that class itself with exactly the
			// parameter types Frame and HashMap; the null target passed to invoke requires it to
			// be static.
			Method m = dmsClass.getDeclaredMethod( "dmsStatusPopup", argclasses );

			Object[] argvals = {
				SelectionManager.getInstance().getFocusedFrame(), params
			};
			m.invoke( null, argvals );
		}
		catch( Throwable err )
		{
			// Any failure is reported with one localized message, whether it is a missing method
			// or an exception thrown inside the popup that invoke wraps.
			AvPluginUtils.handleError( "ERROR: DMSStatusAction::launchWindow, Caught exception.",
				GuiLocalization.getInstance().getString( "com.dratetro.workgroup.actions.DMSStatusAction.Exception" ), err );
		}

	}

	/**
	 * Returns true only when the project is connected and has a non-empty DMSBrokerHost property.
	 * On each failure it reports the error itself and returns false, so the caller only has to
	 * skip the launch.
	 */
	private boolean getSettings(Node node)
	{

		try
		{
			mProject = JXDKUtilities.getProjectNode( node );
			if ( !mProject.isConnected() )
			{
				AvPluginUtils.handleError( "ERROR: DMSStatusAction::getSettings, User is not logged into project node: " + mProject.getProjectName(),
					GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.DMSStatusAction.LoginError", new Object[] { mProject.getProjectName() } ),
					null );
				return( false );
			}

			mAuth = mProject.getAuthentification();
			mUsername = mAuth.getUserName();
			// The encrypted password, not a plain one, is what reaches the popup map.
			mPassword = mAuth.getEncryptedPassword();

			mHostname = InterplayUtil.getAvidConfigurationPropertyValue( mProject, "DMSBrokerHost" );
			// A property that is set but empty is treated like a missing one: a value of ""
			// produces the same host property error.
			if ( ( mHostname == null ) || ( mHostname.length() <= 0 ) )
			{
				AvPluginUtils.handleError( "ERROR: DMSStatusAction::getSettings, Invalid DMSBrokerHost property \"" + mHostname + "\" for project " + mProject.getProjectName(),
					GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.DMS.HostPropertyError", new Object[] { mProject.getProjectName(), mProject.getServerName() } ),
					null );
				return( false );
			}

		}
		catch( PropertyNotSetException err )
		{
			// Raised when the project has no DMSBrokerHost property; the user sees the same
			// localized host error as for an empty value.
			AvPluginUtils.handleError( "ERROR: DMSStatusAction::getSettings, Caught exception retrieving DMSBrokerHost property from project: " + mProject.getProjectName(),
				GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.DMS.HostPropertyError", new Object[] { mProject.getProjectName(), mProject.getServerName() } ),
				null );
			return( false );
		}
		catch( Exception err )
		{

			AvPluginUtils.handleError( "ERROR: DMSStatusAction::getSettings, Caught exception",
					GuiLocalization.getInstance().getString( "com.dratetro.workgroup.actions.DMSStatusAction.Exception" ), err );
			return( false );
		}


		return( true );
	}

	private static void showDMSLibsMissingMessage()
	{
		// Wraps the localized text in a CommandFailedException so the shared dialog invoker can
		// display it.
		ShowMessageDialogInvoker.handleException(new CommandFailedException(
				GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.DMSStatusAction.DMSLibrariesMissing")));
	}
	
	/**
	 * construct runs getSettings in the background, and finished then launches the window only if
	 * those settings were read.
	 */
	private class LaunchWindowJob extends AvidSwingWorker<Boolean>
	{
		private final Node node;
		
		public LaunchWindowJob(Node node)
		{
			this.node = node;
		}
		
		@Override
		public Boolean construct() throws Exception
		{
			return getSettings(node);
		}

		@Override
		public void finished()
		{
			// get returns the Boolean produced by construct.
			Boolean settingsExist = get();
			if(settingsExist)
				launchWindow();
		}
	}
}
