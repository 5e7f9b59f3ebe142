package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.events.AuthentificationVetoException;

/**
 * A command resolving a collection of <code>RemoteHost</code> information to
 * servers in the workspace. If a server cannot be resolved the command
 * will try it to create a new <code>ProjectNode</code> for it in the workspace.
 * <p>
 * If an <code>UserAuthentificationHandler</code> is set it will ask the handler
 * to get the <code>UserAuthentification</code> for each server whose logon failed.
 * </p>
 * <p>
 * If no <code>UserAuthentification</code> is specified (means that the user is optionally
 * already logged in) or the implementing class of the <code>UserAuthentificationHandler</code>
 * return a wrong logon information the <code>ProjectNode</code>will go into the logonFailed map.
 * </p>
 * <p>
 * The command allows to trigger a new logon sequence per server by providing an <code>UserAuthentificationHandler</code>.
 * If set the handler will be triggered each time one or more <code>ProjectNode</code> exist
 * which can not be connected. The process of calling the handler will be repeated until no
 * failed logon remains.
 * </p> 
 */
public class ResolveRemoteHostsCmd implements Command<ResolveRemoteHostsCmd.Result> {
	
	/**
	 * Stored as given, not copied; later changes to the caller's collection are seen during
	 * execute.
	 */
	private final Collection<RemoteHost> remoteHostList;
	private UserAuthentification authentification;
	private UserAuthentificationHandler handler;
	
	private static final String PREFIX = "com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd.";
	private Logger logger=Logger.getLogger("ResolveRemoteHostsCmd");
	
    /**
     *
     * @param items a collection of non null <code>RemoteHost</code>
     * @throws NullPointerException if items == null
     * @throws NullPointerException if items contains null
     * @throws ClassCastException if items contains is not assignable to <code>RemoteHost</code>
     */
	public ResolveRemoteHostsCmd(Collection<RemoteHost> items) {
		if (items == null) {
			throw new NullPointerException("items");
		}
		// Contains(null) may itself throw NullPointerException for collections that reject null
		// lookups.
		if (items.contains(null)) {
			throw new NullPointerException("items contains null value");
		}
			
		this.remoteHostList = items;
	}
	
	private static String localize(String key, Object... params) {
		return GuiLocalization.getInstance().formatMessage(PREFIX + key, 
				params);
	}

	public void setUserAuthentificationHandler(UserAuthentificationHandler handler)
	{
		this.handler = handler;
	}
	
	public UserAuthentificationHandler getUserAuthentificationHandler()
	{
		return handler;
	}
	
	public void setUserAuthentification(UserAuthentification authentification)
	{
		this.authentification = authentification;
	}
	
	public UserAuthentification getUserAuthentification()
	{
		return this.authentification;
	}
	
	private String getOperationID()
	{
		return "ResolveHostList";
	}
	
	public Result execute(ResponseHandler responseHandler, Node node)	throws CommandFailedException, OperationVetoException 
	{
		Result result = new Result();

		responseHandler.fireOperationEvent(node, getOperationID(), true, null, 4);
		try {
			ProjectNode projectNode;
			
			WorkspaceNode workspace = WorkspaceNode.getInstance();
			responseHandler.fireOperationEvent(node, getOperationID(), remoteHostList.size());
			
			for (RemoteHost host:this.remoteHostList) {
				responseHandler.fireOperationEvent(node, getOperationID(), true, localize("ResolveHost", host.getHostName()));
				try {
					// Only Interplay 1.x hosts are resolved
					if (host.getHostClass().equals(RemoteHostClass.INTERPLAY_1x)) {
						projectNode = findProject(responseHandler, workspace, host);
						try {
							// createProject uses the command-level authentification, which may be
							// null when the user is assumed already logged in.
							if (projectNode == null) {
								// Try create project
								projectNode = createProject(responseHandler, workspace, authentification, host);
							}
							if (!projectNode.isConnected()) {
								projectNode.loginAs(authentification);
							}
							
							// A project without a GUID cannot be matched to the remote host, so it
							// is reported as failed for this host.
							if(projectNode.getGUID() == null){
								throw new CommandFailedException("On server " + host.getHostName() + " there is a project " + host.getDatabaseName() +" however it doesn't have a guid.");
							}
							// The GUID is enforced only when the host has one and is not an
							// archive host.
							if(host.getProjectGuid() != null && !projectNode.getGUID().equals(host.getProjectGuid()) && !HostType.ARCHIVE.equals(host.getHostType())){
								throw new CommandFailedException("On server " + host.getHostName() + " there is a project " + host.getDatabaseName() +" however it doesn't have the correct guid: It is not the project originally added as remote workgroup in the Admin client. You might want to remove and re-add it in the Admin client.");
							}
							result.successfulConnected.put(host, projectNode);
						} catch (AuthentificationVetoException ex) {
							// A user cancel aborts the whole command instead of recording only
							// this host.
							logger.log(Level.WARNING, "Authentification  canceld by user");
							throw new OperationVetoException();
						} catch(AuthentificationFailedException ex) {
							logger.log(Level.WARNING, "Authentification failed to RemoteHost [" + host.toString() + "] because of: " + ex.getMessage());
							// These entries are retried with new credentials from the handler
							// after the loop.
							result.logonFailed.put(host, projectNode);
						}
						responseHandler.fireOperationEvent(node, getOperationID(), false, host.getHostName());
					}
					
				} 
				catch (InterruptedCommandException ex) {
					// Interruption is rethrown before the broader CommandFailedException catch so
					// it is never recorded as a host failure.
					throw ex;
				}
				catch (net.lorrerel.JXDK.CommandFailedException ex) { 
					logger.log(Level.WARNING, "Cannot connect to RemoteHost [" + host.toString() + "] because of: " + ex.getMessage());
					result.exception.put(host, ex);
				}
			}
			
			// we should now give the logon failed project to the handler and see if he might resolve this
			logonUserHandler(result);
		}
		finally {
			// Closes the operation opened above even when a veto or failure leaves early.
			responseHandler.fireOperationEvent(null, null, false);
		}
	
		return result;
	}

	private void logonUserHandler(Result result) throws CommandFailedException, OperationVetoException {
		Map<RemoteHost, ProjectNode> logonFailed = result.logonFailed;
		
		// we should now give the logon failed project to the handler and see if he might resolve this
		if (this.handler != null && !logonFailed.isEmpty()) {
			ProjectNode project;
			// Repeats until every failed host has logged in or been skipped; a handler that never
			// returns entries for the remaining hosts keeps this loop running.
			while (!logonFailed.isEmpty()) {
				List<AuthentificationInfo> infoList = handler.getUserAuthentifications(result.getLogonFailed(), result.getSuccessfulConnected());
				for (AuthentificationInfo info: infoList) {
					RemoteHost host = info.getRemoteHost();
					try {
						// Null for a host the handler returned that is not in logonFailed; loginAs
						// on it would then throw.
						project = logonFailed.get(host);
						if (!info.isSkiped()) {
							project.loginAs(info.getUserAuthentificationh());
							result.successfulConnected.put(host, project);
						}
						else {
							String msg = "RemoteHost skipped by user: {0}";
							logger.log(Level.FINEST, msg, host);
							result.skiped.put(host, project);
						}
						// Removed only on success or skip; a failed retry stays for the next
						// round.
						logonFailed.remove(host);
					} catch(AuthentificationFailedException ex) {
						String msg = "Authentification failed to RemoteHost [{0}] because of: {1}";
						logger.log(Level.WARNING, msg, new Object[] {host.toString(), ex.getMessage()});
					}
				}
			}
		}
	}
	
	private ProjectNode findProject(ResponseHandler responseHandler, WorkspaceNode ws, RemoteHost host) throws OperationVetoException, CommandFailedException
	{
		FindProjectCommand findCmd = new FindProjectCommand(host, getOperationID());
		try {
			// The visitor stops the walk by throwing ProjectSearchFinishedException, so reaching
			// the end of the walk means no match.
			ws.children().foreach(responseHandler, findCmd);			
		} catch (ProjectSearchFinishedException ex)
		{
			return findCmd.getProject();
		}

		return null;
	}
	
	private ProjectNode createProject(ResponseHandler responseHandler, WorkspaceNode workspace, UserAuthentification auth, RemoteHost host) throws OperationVetoException, CommandFailedException {
		try {
			// Without a database name the project is named "AvidWG".
			String pName = host.getDatabaseName() == null ? "AvidWG":host.getDatabaseName();
			InetAddress addr = InetAddress.getByName(host.getHostName());
			Project project = new Project(addr, host.getHostName(), pName);
			project.setServerType(ServerNodeFactory.detectServerType(host.getHostName(), auth));
			if (workspace != null) {
				// Here may also throw an OperationVetoException if the user wants.
				return workspace.addProject(responseHandler, project, auth);
			}
			else {
				// without a workspace, create a detached project node
				return new ProjectNode(project, null);
			}			
		} catch (UnknownHostException ex) {
			throw new CommandFailedException(ex);
		}
	}
	
	/**
	 * Each resolved Interplay 1.x host ends in one map: connected, logon failed, skipped or
	 * exception. Getters return read-only views.
	 */
	public static class Result {
		Map<RemoteHost, ProjectNode> successfulConnected = new HashMap<RemoteHost, ProjectNode>();
		Map<RemoteHost, ProjectNode> logonFailed = new HashMap<RemoteHost, ProjectNode>();
		Map<RemoteHost, CommandFailedException> exception = new HashMap<RemoteHost, CommandFailedException>();
		Map<RemoteHost, ProjectNode> skiped = new HashMap<RemoteHost, ProjectNode>();
		public Result() {
			
		}
		
		public Map<RemoteHost, ProjectNode> getSuccessfulConnected() {
			return Collections.unmodifiableMap(successfulConnected);
		}
		
		public Map<RemoteHost, ProjectNode> getLogonFailed() {
			return Collections.unmodifiableMap(logonFailed);
		}
		
		public Map<RemoteHost, ProjectNode> getSkiped() {
			return Collections.unmodifiableMap(skiped);
		}
		
		public Map<RemoteHost, CommandFailedException> getException() {
			return Collections.unmodifiableMap(exception);
		}
	}
	
	/**
	 * An interface to get <code>AuthentificationInfo</code> for all <code>ProjectNode</code>
	 * which cannot connect with the current <code>UserAuthentification</code> set on the <code>ResolveRemoteHostCmd</code>.
	 * <p>
	 * The implementing class should return a list of <code>AuthentificationInfo</code> which informs the <code>ResolveRemoteHostsCmd</code>
	 * if the user want to skip a <code>ProjectNode</code> and/or connect with a different <code>UserAuthentification</code>.
	 * </p>
	 */
	public static abstract class UserAuthentificationHandler {
		/**
		* Returns the <code>AuthentificationInfo</code> for the logon failed projects. To create an <code>AuthentificationInfo</code> object
		* call <code>createAuthentificationInfo(RemoteHost host, boolean skip, UserAuthentification auth)</code>. In the first loop the parameter
		* <code>logonFailed</code> contains all projects which first attemp to connect with <code>ResolveRemoteHostCmd.getUserAuthentification()</code>
		* failed. From the second loop on it will know only the ones which still not succeeded to logon. The parameter
		* <code>successfulConnected</code> contains all projects connected so far.
		* 
		* @param logonFailed a map of all projects that could not connect to the server with the given <code>UserAuthentification</code>. 
		* @param successfulConnected a map of all projects that are already connected.
		* @return a list of <code>AuthentificationInfo</code> for all or the user skiped projects.
		* @throws OperationVetoException if the user wants to stop the logon sequence at all.
		*/
		public abstract List<AuthentificationInfo> getUserAuthentifications(Map<RemoteHost, ProjectNode> logonFailed, 
				Map<RemoteHost, ProjectNode> successfulConnected)
			throws OperationVetoException, CommandFailedException;

		/**
		 * Ctreates an <code>AuthentificationInfo</code> object with the specified properties.
		 * @param host <code>RemoteHost</code>
		 * @param skip whether the host should be skipped
		 * @param auth <code>UserAuthentification</code>
		 * @return an <code>AuthentificationInfo</code> object.
		 */
		public AuthentificationInfo createAuthentificationInfo(RemoteHost host, boolean skip, UserAuthentification auth)
		{
			return new AuthentificationInfo(host, skip, auth);
		}
	}
	
	/**
	 * A container class which contains the <code>UserAuthentification</code> for the
	 * project. The skip flag indicates that the <code>ProjectNode</code> should be skiped.
	 */
	public static class AuthentificationInfo
	{
		private final boolean skip;
		private final UserAuthentification auth;
		private final RemoteHost host;
		
		AuthentificationInfo(RemoteHost host, boolean skip, UserAuthentification auth)
		{
			if (host == null) {
				throw new NullPointerException("host");
			}
			
			// The message says "if skip true", but the check requires auth only when skip is
			// false.
			if (!skip && auth == null) {
				throw new IllegalArgumentException("auth must be non null if skip true");
			}
				
			this.skip = skip;
			this.auth = auth;
			this.host = host;
		}
		
		public boolean isSkiped() {
			return skip;
		}
		
		public UserAuthentification getUserAuthentificationh() {
			return auth;
		}
		
		public RemoteHost getRemoteHost() {
			return host;
		}
	}
	
	private static class FindProjectCommand extends AbstractVisitorCommand<Void>
	{
		private final RemoteHost host;
		private ProjectNode project;
		private String id;
		private Project testProject;
		
		public FindProjectCommand(RemoteHost host, String id)
		{
			this.host = host;
			this.id = id;
		}
		
		public ProjectNode getProject()
		{
			return this.project;
		}

		@Override
		public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException {
			
			getHandler().fireOperationEvent(project, id, true, localize("ResolveHost", host.getHostName()));
			
			if (project != null && checkProject(project, host)) {
				this.project = project;
				throw new ProjectSearchFinishedException();
			}
			getHandler().fireOperationEvent(project, id, false);
		}

		/**
		 * Built once per search and reused for every project visited, so the host name is resolved
		 * only once.
		 */
		private Project getTestProject() throws UnknownHostException, OperationVetoException {
			if (testProject == null) {
				InetAddress adr = InetAddress.getByName(host.getHostName());
				testProject = new Project(adr, adr.getHostName(), host.getDatabaseName());
				testProject.setServerName(host.getHostName());
				testProject.setServerType(Project.ServerType.ALIENBRAIN);
			}
			
			return testProject;
		}
		
		private boolean checkProject(ProjectNode projectNode, RemoteHost host) throws CommandFailedException, OperationVetoException {
			ProjectGUID guid = projectNode.getGUID();
			
			// Only check the name if we don't have the guid
			if (guid == null || host.getProjectGuid() == null) {
				try {
					Project project = getTestProject();
					
					if (!project.equals(projectNode.getProject())) {
						return false;
					}
					
					return true;
				} catch (UnknownHostException ex) {
					throw new CommandFailedException(ex);
				}
			}
			else if (guid.equals(host.getProjectGuid())) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Used as control flow to break out of the workspace visit once a match is found.
	 */
	static class ProjectSearchFinishedException extends OperationVetoException
	{
		
	}
}
