package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.interfaces.AvGetWorkspaceListCmd;
import com.dratetro.workgroup.abplugins.mm.MMClient;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.Component;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.AuthenticationProvider;
import net.lorrerel.JXDK.commands.GetAuthenticationProviderConfigurationCommand;
import net.lorrerel.JXDK.commands.UnityConfiguration;
import net.lorrerel.common.Log;

/**
 * Helper functions for resolving information about remote workgroups.
 * 
 */
public class WorkgroupUtil
{
	public static final String WORKGROUP_ALIENBRAIN = "Alienbrain";
	public static final String WORKGROUP_MEDIAMANAGER = "MediaManager";
	public static final String WORKGROUP_TRANSFERMANAGER = "TransferManager";
	public static final String WORKGROUP_UNKNOWN = "Unknown";
	public static final String WORKGROUP_REMOTE_SEARCH_PLUGIN = "RemoteSearchPlugin";
	
	/**
	 * The logger is named after the nested RemoteWorkgroupInfo class, not WorkgroupUtil; logging
	 * configuration must use that name.
	 */
	private static final Logger LOG = Logger.getLogger(RemoteWorkgroupInfo.class.getName());

	/**
	 * Remote workgroup info we store here.
	 */
	public static class RemoteWorkgroupInfo
	{
		// workspaces found on the remote workgroup
		public List workspaces = new LinkedList();

		/**
		 * workspaces (unc style) found on the remote workgroup, incl the server
		 * name
		 */
		public List uncWorkspaces = new LinkedList();

		// remote workgroup type, one of Alienbrain, MediaManager,
		// TransferManager, Unknown
		public String workgroupType = "Unknown";

		// TM servername
		public String transferManagers = "";
		
		// Alienbrain project we store
		public ProjectNode alienBrainProject = null;
	}

	/**
	 * Resolves the workgroup info (type, transfer managers, workspaces) for
	 * the given server using an already existing project node.
	 * 
	 * @param serverName --
	 *            servername we want to get information for
	 * @param remoteProject --
	 *            Alienbrain project node used to query the workgroup, must
	 *            not be null
	 * @return -- detailed workgroup info (server, type, if some tm is
	 *         necessary, etc)
	 * @throws CommandFailedException
	 */
	public static RemoteWorkgroupInfo getWorkspaceWorkgroupInfo(String serverName, ProjectNode remoteProject) throws CommandFailedException {
		RemoteWorkgroupInfo rwi = createRemoteWorkgroupInfo(serverName);
		return getWorkspaceWorkgroupInfo(rwi, serverName, remoteProject);
	}
	
	private static RemoteWorkgroupInfo createRemoteWorkgroupInfo(String servername) {
		RemoteWorkgroupInfo rwi = new RemoteWorkgroupInfo();
		// Asks the server for its type with a network round trip, which may end up calling
		// TMHelper.checkConnectivity.
		rwi.workgroupType = getWorkgroupType(servername);
		rwi.alienBrainProject = null;
		return rwi;
	}
	
	private static RemoteWorkgroupInfo getWorkspaceWorkgroupInfo(RemoteWorkgroupInfo rwi, String servername, ProjectNode remoteProject) throws CommandFailedException
    {
		
        
		if (remoteProject == null) throw new NullPointerException("remoteProject");
		
        String projectpath = servername;
        rwi.alienBrainProject = remoteProject;
        try {
            // A missing TM property is normal and yields an empty list. An interruption leaves the
            // existing value in place. Any other failure aborts the whole lookup.
            rwi.transferManagers = TmUtil.getTMWorkgroupReceiversList(remoteProject); // throws PropertyNotSetException if no TM prop was set
        } catch (PropertyNotSetException pnse) {
            rwi.transferManagers = "";
        } catch (InterruptedCommandException ice) { 
            // interrupted: continue without transfer managers
        } catch (Exception e) {
                Object[] objects = { projectpath, e };
                throw CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.abplugins.util.WorkgroupUtil.LoginError", objects);
                
        }
        
        List<String> isisServers; 
        try {
            // A failure to reach the central project or read its configuration is only logged; the
            // lookup goes on as if no ISIS servers were configured.
            ProjectNode centralProject = getCentralProject(rwi.alienBrainProject); // resolved server node
            isisServers = getIsisServerNames(centralProject); // throws CommandFailedException
            
		}
        catch (CommandFailedException ex) {
            Log.writeError("WorkgroupUtil.getWorkgroupInfo, error login to the server node or getting centralProject node. Server: '"+servername+"'");
			isisServers = new ArrayList<String>();
		}

		// An empty server name queries the project's own workspace list once. The list must be
		// mutable, since getIsisServerNames may return the configuration's own list.
		if (isisServers.isEmpty()){
		    // legacy (unity)
		    isisServers.add("");
		}
		
		try {
		    for (String isis : isisServers) {
		        
		        AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();
		        workspaceCmd.setServerName(isis);
		        
		        List<AvGetWorkspaceListCmd.Result> resultList = workspaceCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, remoteProject); // TODO handle interruption
		    
		        for (AvGetWorkspaceListCmd.Result result : resultList) {
		    		// only workspaces with write permission
		    		if (2 == result.getPermission()){
		    			rwi.workspaces.add(result.getWorkspaceName());
		    		}
		    		// Produces \\server\workspace, for example \\isis1\Media.
		    		rwi.uncWorkspaces.add("\\\\"+result.getServerName()+"\\"+result.getWorkspaceName());
		    	}
		    }
		} catch (Exception e) {
			Log.writeError("WorkgroupUtil.getWorkgroupInfo, Error retrieving workspace list from configuration node for '"+projectpath+"'");
        	Log.write(e);
        	// Any failure for any server discards the workspaces collected so far, because the
        	// exception replaces the partly filled rwi.
        	throw new CommandFailedException(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.util.WorkgroupUtil.WorkspaceError", new Object[] { projectpath }), e);
        }

		return rwi;
    }

    private static ProjectNode getCentralProject(ProjectNode alienBrainProject) throws CommandFailedException {
        try {
            // Logs in to the server with the project's own credentials before reading its central
            // project.
            ServerNode serverNode = alienBrainProject.getServerNode(alienBrainProject.getAuthentification());
            if (serverNode == null) throw new CommandFailedException("Couldn't resolve server node: " + alienBrainProject.getServerName());
            serverNode.login(ResponseHandler.NULL_RESPONSE_HANDLER); // TODO handle interruption
            return serverNode.getCentralProjectNode();
        } catch (OperationVetoException ovex) {
            throw new CommandFailedException(ovex);
        }
    }
    
    private static List<String> getIsisServerNames(ProjectNode centralProject) throws CommandFailedException {
        
        try {
            final GetAuthenticationProviderConfigurationCommand getCmd = GetAuthenticationProviderConfigurationCommand.create(AuthenticationProvider.UNITY);
            final UnityConfiguration config = (UnityConfiguration)getCmd.executeGetConfiguration(ResponseHandler.NULL_RESPONSE_HANDLER, centralProject); // TODO handle interruption
            // A null server list is returned as a new empty list so the caller can add to it.
            if(config.getUnityServers() == null){
                return new ArrayList<String>();
            }
            else{
                return config.getUnityServers();
            }
            
        } catch (OperationVetoException ex) {
           // Only the cause is kept, so the veto exception itself is absent from the stack trace.
           throw new CommandFailedException(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Resolving a remote workgroup info (servername, type) by getting some
     * important values. This values are: <br>
     * - is it an Avid Workgroup or not):
     * 
     * TODO: note we do not need to know how many projects, etc are on this or
     *       that ABSrv node, what products license servers are avail, etc. 
     * 
     * @param servername --
     *            servername we want to get information for
     * @param auth --
     *            the users authentication for the given Alienbrain server
     * @param component --
     *            in case a password repair is necessary, we may show logon
     *            dialog, needs a component reference
     * @return -- detailed workgroup info (server, type, if some tm is
     *         necessary, etc)
     * @throws CommandFailedException
     */
	public static RemoteWorkgroupInfo getWorkgroupInfo(String servername, UserAuthentification auth, Component component) throws CommandFailedException
	{
		return getWorkgroupInfo(servername, auth, null, component);
	}

	/**
	 * Resolving a remote workgroup info (servername, type) by getting some
	 * important values. This values are: <br>
	 * - is it an Avid Workgroup or not):
	 * 
	 * TODO: note we do not need to know how many projects, etc are on this or
	 *       that ABSrv node, what products license servers are avail, etc. 
	 * 
	 * @param servername --
	 *            servername we want to get information for
	 * @param auth --
	 *            the users authentication for the given Alienbrain server
	 * @param parent --
	 *            parent node if this Alienbrain project comes from some node
	 *            (i.e. from a logged in Alienbrain server)
	 * @param component --
	 *            in case a password repair is necessary, we may show logon
	 *            dialog, needs a component reference
	 * @return -- detailed workgroup info (server, type, if some tm is
	 *         necessary, etc)
	 * @throws CommandFailedException
	 */
	public static RemoteWorkgroupInfo getWorkgroupInfo(String servername, UserAuthentification auth, Node parent, Component component) throws CommandFailedException
	{
		String projectname = "";
		String projectpath = servername;
		// "server:project" splits at the first colon. A colon at index 0 is not treated as a
		// separator, so the whole string stays the server name.
		int separator = servername.indexOf(':');

		if (separator > 0)
		{
			projectname = servername.substring(separator + 1, servername.length());
			servername = servername.substring(0, separator);
		}

		RemoteWorkgroupInfo rwi = createRemoteWorkgroupInfo(servername);
		
		// connect to the Alienbrain server and retrieve server name list
		if (rwi.workgroupType.equals(WORKGROUP_ALIENBRAIN))
		{
			// A missing project part falls back to the default project name.
			if (projectname.length() <= 0)
				projectname = "AvidWG";

			Project project = null;
			ProjectNode remoteProject = null;
			try
			{
				// create a new Project object
				project = new Project(InetAddress.getByName(servername), servername, projectname);

				// create a new ProjectNode, which handles all
				// communication with the project
				remoteProject = new ProjectNode(project, auth, parent);
				rwi.alienBrainProject = remoteProject;
				
			}
			catch (Exception e)
			{
				Object[] objects = { projectpath, e };
				throw CommandFailedException.format(GuiLocalization.getInstance(),
						"com.dratetro.workgroup.abplugins.util.WorkgroupUtil.ConnectError", objects);
			}

			try
			{
				// we must insist that we get an Avid license class
				// otherwise all Avid functionality will be disabled
				remoteProject.setLicenseClass("121");
				remoteProject.login();
			} catch (AuthentificationFailedException afe) {
                
                boolean success = false;

                // With no component there is no retry dialog: the failed login is accepted and the
                // workspace lookup below runs on the unauthenticated node.
                if (component != null) {

                    // Loops until login succeeds or the user cancels. A new Project and
                    // ProjectNode are built on each attempt so the newly entered credentials are
                    // used.
                    for (;;) {
                        
                        LOG.log(Level.INFO, "WorkgroupUtil.getWorkgroupInfo() -  login to to remote workgroup" + remoteProject.getDisplayName());
                        final SimpleLogonDialog logonDialog = new SimpleLogonDialog(remoteProject, false);
                        if(logonDialog.showDialog(component) != JOptionPane.OK_OPTION){
                            break; // cancel options
                        }
                        
                        try {
                            // create a new Project object
                            project = new Project(InetAddress.getByName(servername), servername, projectname);
                            // create a new ProjectNode, which handles all communication with the project
                            remoteProject = new ProjectNode(project, logonDialog.getAuthentication(), parent);
                            rwi.alienBrainProject = remoteProject;
                            
                            // we must insist that we get an Avid license class
                            // otherwise all Avid functionality will be disabled
                            remoteProject.setLicenseClass("121");
                            remoteProject.login();
                            success = true;
                            break;
                        } catch(AuthentificationFailedException e){
                            // password is still wrong
                            ShowMessageDialogInvoker.handleException(e);
                        } catch (ServerCommandFailedException e) {
                            // login failed, but may be retried
                            if(e.getErrorCode() == -1986461647){
                                ShowMessageDialogInvoker.handleException(e);
                            }
                            else{
                                throw e;
                            }
                        } catch (Exception e) {
                            Object[] objects = { projectpath, e };
                            throw CommandFailedException.format(GuiLocalization.getInstance(),
                                    "com.dratetro.workgroup.abplugins.util.WorkgroupUtil.ConnectError", objects);
                        }
                    }
                }
                // On a cancelled or skipped login, transferManagers is reset;
                // getWorkspaceWorkgroupInfo still runs and may fail there.
                if(!success){
                    rwi.transferManagers = "";
                }
			} catch (InterruptedCommandException ice) { 
			    // interrupted: continue with the workspace lookup
			} catch (Exception e) {
					Object[] objects = { projectpath, e };
					throw CommandFailedException.format(GuiLocalization.getInstance(),
							"com.dratetro.workgroup.abplugins.util.WorkgroupUtil.LoginError", objects);
			}
			
			// The server name passed here has the project part stripped; the original
			// "server:project" string is used only in error messages.
			return getWorkspaceWorkgroupInfo(rwi, servername, remoteProject);
			
		} else if (rwi.workgroupType.equals(WorkgroupUtil.WORKGROUP_MEDIAMANAGER))
		{
			// getting TM server name
			MMClient mmClient = new MMClient();

			try
			{
				rwi.transferManagers = mmClient.getTMServerName(servername);
				if (rwi.transferManagers == null)
					rwi.transferManagers = "";

				// next we need to get the workspace list
				String[] workspaces = mmClient.getWorkspaces(servername, auth.getUserName());

				List workspaceList = new LinkedList();
				for (int j = 0; j < workspaces.length; ++j)
				{
					// Null and empty entries returned by the server are dropped.
					if (workspaces[j] != null && !workspaces[j].equals(""))
						workspaceList.add(workspaces[j]);
				}
				rwi.workspaces = workspaceList;

			} catch (CommandFailedException cfe)
			{
				// ignored, the workgroup info is returned as far as resolved
			}

		} else if (rwi.workgroupType.equals(WorkgroupUtil.WORKGROUP_TRANSFERMANAGER))
		{
			// the server name is the TM
			rwi.transferManagers = servername;
		}

		return rwi;
	}

   /**
     * Resolving a remote workgroup type by getting some important values. These
     * values are:
     * - is it an Avid Workgroup or not
     * 
     * @param servername -- servername we want to get the type for
     * 
     * @return -- Alienbrain, MediaManager, TransferManager, Unknown
     */
	public static String getWorkgroupType(String servername)
	{
		String wgType = WORKGROUP_UNKNOWN;

            // check if it is a MM workgroup
            MMClient mmClient = new MMClient();

            try {
                // Queries the server a second time for the "4.0" check; each call is a separate
                // request.
                if (mmClient.getWGVersion(servername).equals("5.0")) {
                    // Alienbrain
                    wgType = WORKGROUP_ALIENBRAIN;
                } else if (mmClient.getWGVersion(servername).equals("4.0")) {
                    // MediaManager
                    wgType = WORKGROUP_MEDIAMANAGER;
                }

            } catch (CommandFailedException cfe) {
                // check if it is a TM workgroup
                try {
                    // Any failure, including TMHelper not being loaded, leaves the type Unknown.
                    if (TMHelper.checkConnectivity(servername))
                        wgType = WORKGROUP_TRANSFERMANAGER;
                    // The MediaManager failure is logged even when the TM check succeeds.
                    LOG.log(Level.SEVERE, "", cfe);
                } catch (Throwable tmThrowable) {
                    // cannot check, the type stays unknown
                }
            }

		return wgType;
	}
	

}
