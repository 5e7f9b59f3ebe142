/*
 * Holds the administration GUI's single shared state (the current server, its lock and exclusive
 * access state, and the connected project) and notifies registered listeners when it changes.
 * Writes go through setState on the GUI thread, while the server-command methods assert they run
 * off it and return results for the caller to pass back in. Whenever an exclusive access state is
 * set, a background watcher polls the server until the access is released and then clears that
 * state. A system property can replace the server's exclusive access commands with an in-memory
 * emulation that adds simulated delays and timeouts.
 */
package net.lorrerel.GUI.admin.model;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerInExclusiveAccessModeException;
import net.lorrerel.JXDK.ServerLockedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.AcquireExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.GetExclusiveAccessInfoCommand;
import net.lorrerel.JXDK.commands.GetLockStateCommand;
import net.lorrerel.JXDK.commands.GetServerLicensesCommand;
import net.lorrerel.JXDK.commands.LockCommand;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.commands.ReleaseExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.ServerLicense;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ServerInfo;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;

public final class AdministrationModel {

	private final static Logger LOG = Logger.getLogger(AdministrationModel.class.getName());

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AdministrationModel instance = new AdministrationModel();
	
	/**
	 * Swing's listener list, which stores class and listener pairs in one array that the fire
	 * methods walk backwards.
	 */
	private final EventListenerList listenerList;
	/**
	 * Replaced only through setState, and the GUI-thread getters and setters read and write it on
	 * the GUI thread.
	 */
	private ServerState server;
	private ProjectNode project;
	
	/**
	 * Both access states are compared by identity in setState, so only a new instance counts as a
	 * change, even when it holds equal content.
	 */
	private LockState lockState;
	private ExclusiveAccessInfo exclusiveAccessState;
	
	private boolean shuttingDown;
	
	/**
	 * When false, startExclusiveAccessLockReleaseWatcher returns at once, so no polling happens
	 * even while an exclusive access state is set.
	 */
	private boolean exclusiveAccessLockReleaseWatcherEnabled = true;
	private ExclusiveAccessLockReleaseWatcher exclusiveAccessLockReleaseWatcher;
	/**
	 * Guards the watcher reference across start, stop and the watcher's completion callback, which
	 * can each run from a different call path.
	 */
	private Object exclusiveAccessSync = new Object();
	
	/**
	 * Null unless emulation is enabled; when non-null, the three exclusive access methods answer
	 * from it and never contact the server.
	 */
	private EmulatedExclusiveAccessMode emulatedExclusiveAccessMode;
	
	private AdministrationModel() {
		listenerList = new EventListenerList();
		
		// emulated exclusive access mode, enabled by a system property
		if(Boolean.getBoolean("net.lorrerel.GUI.admin.model.AdministrationModel.emulatedExclusiveAccessModeEnabled")) {
			emulatedExclusiveAccessMode = new EmulatedExclusiveAccessMode();
		}
	}

	public static AdministrationModel getInstance() {
		return instance;
	}

	public ServerNode getServerNode() {
		return server != null ? server.getServerNode() : null;
	}
	
	/**
	 * must only be called from the GUI thread
	 */
	public ServerState getServer() {

		DebugUtilities.assertIsGuiThread();
		
		return server;
	}

	/**
	 * Must only be called from the GUI thread
	 * @param newServerState
	 */
	public void setServer(final ServerState newServerState) {
		setState(newServerState, null, null);
	}
	
	/**
	 * Returns false instead of failing when there is no server or the server state carries no
	 * ServerInfo, since ServerState allows a null info.
	 */
	public boolean hasCapability(final CapabilityType capabilityType) {

		if (server == null) {
			return false;
		}
		
		if (server.getServerInfo() == null) {
			return false;
		}
		
		return server.getServerInfo().getCapabilities().contains(capabilityType);
	}

	/**
	 * Reports the license's available count; getAvailableLicenses subtracts the used count from
	 * this same figure.
	 */
	public int getTotalLicenses(final String type) {
		final ServerLicense license = getLicense(type);
		if (license != null) {
			return license.getAvailableCount();
		}
		return 0;
	}

	/**
	 * Example: an available count of 10 with 3 used returns 7; an unknown license type returns 0,
	 * as does having no server.
	 */
	public int getAvailableLicenses(final String type) {
		final ServerLicense license = getLicense(type);
		if (license != null) {
			return license.getAvailableCount() - license.getUsedCount();
		}
		return 0;
	}
	
	/**
	 * Linear search by exact name over the current server's licenses, returning the first match,
	 * or null when nothing matches or no server is set.
	 */
	public ServerLicense getLicense(String type) {

		if (server != null) {
			for (ServerLicense license : server.getServerLicenses()) {
				if (license.getName().equals(type)) {
					return license;
				}
			}
		}
		return null;
	}
	
	public boolean hasLicense(String type) {

		return getLicense(type) != null;
	}
	
	/**
	 * must only be called from the GUI thread
	 */
	public LockState getLockState() {
		DebugUtilities.assertIsGuiThread();
		return lockState;
	}
	
	/**
	 * must only be called from the GUI thread
	 */
	public ExclusiveAccessInfo getExclusiveAccessState() {
		DebugUtilities.assertIsGuiThread();
		return exclusiveAccessState;
	}
	
	/**
	 * Runs off the GUI thread and returns the lock state read back right after the lock command.
	 * That read uses a fresh ResponseHandler, so the caller's handler sees progress only for the
	 * lock command itself. Exceptions other than a veto propagate to the caller.
	 */
	public LockState lockServer(LockCommand command, ServerNode serverNode, ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		DebugUtilities.assertIsNotGuiThread();
				
		try {
			command.executeLock(responseHandler, serverNode);
			GetLockStateCommand stateCmd = GetLockStateCommand.create();
			return stateCmd.executeGetLockState(new ResponseHandler(), serverNode);
		} catch (OperationVetoException e) {
			// on a veto we still fetch the current lock state
			GetLockStateCommand stateCmd = GetLockStateCommand.create();
			return stateCmd.executeGetLockState(new ResponseHandler(), serverNode);
		} 
	}
	
	/**
	 * An authentication failure while unlocking is swallowed, so the method returns normally;
	 * other command failures and vetoes still propagate.
	 */
	public void unlockServer(String token, ServerNode serverNode, ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		DebugUtilities.assertIsNotGuiThread();
		
		try {
			serverNode.unlockAndLogin(responseHandler, token);
		} catch (AuthentificationFailedException afe) {
			// ignored
		}
	}
	
	/**
	 * @param serverNode
	 * @param responseHandler
	 * @throws net.lorrerel.JXDK.CommandFailedException
	 * @throws OperationVetoException
	 */
	public LockState getLockState(final ServerNode serverNode, final ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {

		DebugUtilities.assertIsNotGuiThread();
		
		// A plain handler, so the state query or login reports no progress to the caller's
		// handler.
		ResponseHandler noProgressHandler = new ResponseHandler();
		// A connected node is asked for its lock state directly; otherwise a login attempt is used
		// to find out whether the server is locked.
		if (serverNode.getConnectionStatus().equals(Connection.Status.CONNECTED)) {
			GetLockStateCommand stateCmd = GetLockStateCommand.create();
			return stateCmd.executeGetLockState(noProgressHandler, serverNode);
		} 
		
		try {
			serverNode.login(noProgressHandler);
			// The login succeeded, so the server is not locked and null is returned.
			return null;
		} catch (ServerLockedException e) {
			return e.getLockState();
		} catch (AuthentificationFailedException afe) {
			// wrong credentials: log out everything on the GUI thread
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					logoutAll(responseHandler);
				}
			});
			throw afe;
		}
	}
	
	public ExclusiveAccessInfo acquireExclusiveAccess(AcquireExclusiveAccessCommand command, ServerNode serverNode, ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		DebugUtilities.assertIsNotGuiThread();
		
		// Emulated path: fires start and end operation events around a 250 ms sleep, records new
		// access info built from the command, and returns the copy the emulation reports, with its
		// remaining timeout.
		if (emulatedExclusiveAccessMode != null) {
			try {
				responseHandler.fireOperationEvent(serverNode, "AcquireExclusiveAccess", true);
				try {
					// An interrupt during this simulated delay is ignored and the emulated acquire
					// goes ahead.
					Thread.sleep(250);
				} catch (InterruptedException ex) {
				}
				ExclusiveAccessInfo exclusiveAccessInfo = new ExclusiveAccessInfo(command.getClientHost() + "," + serverNode.getServerName(), command.getTimeout(), true, serverNode.getAuthentication().getUserName(), command.getComment());
				emulatedExclusiveAccessMode.setExclusiveAccessInfo(exclusiveAccessInfo);
				return emulatedExclusiveAccessMode.getExclusiveAccessInfo();
			} finally {
				responseHandler.fireOperationEvent(serverNode, "AcquireExclusiveAccess", false);
			}
		}
		
		try {
			// After acquiring, the resulting state is read back through the same handler; on a
			// veto the current state is read the same way, so the caller always gets the server's
			// actual exclusive access state.
			command.executeAcquireExclusiveAccess(responseHandler, serverNode);
			GetExclusiveAccessInfoCommand stateCmd = GetExclusiveAccessInfoCommand.create();
			return stateCmd.executeGetExclusiveAccessInfo(responseHandler, serverNode);
		} catch (OperationVetoException e) {
			// on a veto we still fetch the current exclusive access state
			GetExclusiveAccessInfoCommand stateCmd = GetExclusiveAccessInfoCommand.create();
			return stateCmd.executeGetExclusiveAccessInfo(responseHandler, serverNode);
		}
	}
	
	/**
	 * @param serverNode
	 * @param responseHandler
	 * @throws net.lorrerel.JXDK.CommandFailedException
	 * @throws OperationVetoException
	 */
	public ExclusiveAccessInfo getExclusiveAccessState(final ServerNode serverNode, final ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {

		DebugUtilities.assertIsNotGuiThread();
		
		if (emulatedExclusiveAccessMode != null) {
			try {
				responseHandler.fireOperationEvent(serverNode, "GetExclusiveAccessInfo", true);
				try {
					Thread.sleep(250);
				} catch (InterruptedException ex) {
				}
				return emulatedExclusiveAccessMode.getExclusiveAccessInfo();
			} finally {
				responseHandler.fireOperationEvent(serverNode, "GetExclusiveAccessInfo", false);
			}
		}

		// A connected node is queried directly, and a veto there yields null, the same value that
		// means no exclusive access.
		if (serverNode.getConnectionStatus().equals(Connection.Status.CONNECTED)) {
			try {
				final GetExclusiveAccessInfoCommand command = GetExclusiveAccessInfoCommand.create();
				return command.executeGetExclusiveAccessInfo(responseHandler, serverNode);
			} catch (OperationVetoException e) {
				// ignore
				return null;
			}
		} 
		
		// On a node that is not connected, the outcome of a login attempt stands for the state:
		// success or a locked server give null, and a server in exclusive access mode gives the
		// info carried by its exception.
		try {
			ResponseHandler noProgressHandler = new ResponseHandler();
			serverNode.login(noProgressHandler);
			return null;
		} catch (ServerLockedException e) {
			return null;
		} catch (ServerInExclusiveAccessModeException e) {
			return e.getExclusiveAccessInfo();
		} catch (AuthentificationFailedException afe) {
			// wrong credentials: log out everything on the GUI thread
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					logoutAll(responseHandler);
				}
			});
			throw afe;
		}
	}
	
	public ExclusiveAccessInfo releaseExclusiveAccess(ReleaseExclusiveAccessCommand command, ServerNode serverNode, ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		DebugUtilities.assertIsNotGuiThread();
		
		if (emulatedExclusiveAccessMode != null) {
			try {
				responseHandler.fireOperationEvent(serverNode, "ReleaseExclusiveAccess", true);
				try {
					Thread.sleep(250);
				} catch (InterruptedException ex) {
				}
				// Clearing the emulated info also resets its acquire time, so the next read
				// returns null.
				emulatedExclusiveAccessMode.setExclusiveAccessInfo(null);
				return emulatedExclusiveAccessMode.getExclusiveAccessInfo();
			} finally {
				responseHandler.fireOperationEvent(serverNode, "ReleaseExclusiveAccess", false);
			}
		}
		
		try {
			command.executeReleaseExclusiveAccess(responseHandler, serverNode);
			GetExclusiveAccessInfoCommand stateCmd = GetExclusiveAccessInfoCommand.create();
			return stateCmd.executeGetExclusiveAccessInfo(responseHandler, serverNode);
		} catch (OperationVetoException e) {
			// on a veto we still fetch the current exclusive access state
			GetExclusiveAccessInfoCommand stateCmd = GetExclusiveAccessInfoCommand.create();
			return stateCmd.executeGetExclusiveAccessInfo(responseHandler, serverNode);
		}
	}
	
	public Collection<ServerLicense> getServerLicenses(ServerNode serverNode, ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		DebugUtilities.assertIsNotGuiThread();
		
		GetServerLicensesCommand command = GetServerLicensesCommand.create();
		return command.executeGetServerLicenses(responseHandler, serverNode);
	}
	
	/**
	 * Must only be called from the GUI thread
	 * @param newLockState
	 */
	public void setLockState(LockState newLockState) {
		setState(server, newLockState, exclusiveAccessState);
	}
	
	/**
	 * Must only be called from the GUI thread
	 * @param newExclusiveAccessState
	 */
	public void setExclusiveAccessState(ExclusiveAccessInfo newExclusiveAccessState) {
		setState(server, null, newExclusiveAccessState);
	}
	
	/**
	 * Must only be called from the GUI thread
	 * @param newServerState
	 * @param newLockState
	 * @param newExclusiveAccessState
	 */
	public void setState(final ServerState newServerState, LockState newLockState, ExclusiveAccessInfo newExclusiveAccessState) {
		
		DebugUtilities.assertIsGuiThread();

		final ServerState oldServerState = server;
		final LockState oldLockState = lockState;
		final ExclusiveAccessInfo oldExclusiveAccessState = exclusiveAccessState;

		server = newServerState;
		lockState = newLockState;
		exclusiveAccessState = newExclusiveAccessState;
		
		if (oldServerState != newServerState) {
			fireServerChangedEvent();
			stopExclusiveAccessLockReleaseWatcher();
		}

		final boolean lockStateChanged = oldLockState != newLockState;
		final boolean exclusiveAccessStateChanged = oldExclusiveAccessState != newExclusiveAccessState;

		if (lockStateChanged || exclusiveAccessStateChanged) {
			fireServerAccessStateChangedEvent(lockStateChanged, exclusiveAccessStateChanged, oldExclusiveAccessState, newExclusiveAccessState);
			
			if (newExclusiveAccessState != null) {
				startExclusiveAccessLockReleaseWatcher();
			} else {
				stopExclusiveAccessLockReleaseWatcher();
			}
		}
	}
	
	/**
	 * Logs out the previous project when it is replaced by a different instance or by null;
	 * setting the same instance again does nothing to it.
	 */
	public void setProject(final ProjectNode projectNode) {
		
		if (project != null && project != projectNode) {
			project.logout();
		}
		project = projectNode;
	}
	
	public ProjectNode getProjectNode() {
		return project;
	}

	public void addListener(AdministrationModelListener listener) {
		listenerList.add(AdministrationModelListener.class, listener);
	}

	public void removeListener(AdministrationModelListener listener) {
		listenerList.remove(AdministrationModelListener.class, listener);
	}
	
	/**
	 * Acts only on an actual change. Enabling starts the watcher if an exclusive access state is
	 * already set, and disabling stops any running watcher.
	 */
	public void setExclusiveAccessLockReleaseWatcherEnabled(final boolean exclusiveAccessLockReleaseWatcherEnabled) {

		if (this.exclusiveAccessLockReleaseWatcherEnabled != exclusiveAccessLockReleaseWatcherEnabled) {
			this.exclusiveAccessLockReleaseWatcherEnabled = exclusiveAccessLockReleaseWatcherEnabled;
			if (exclusiveAccessLockReleaseWatcherEnabled) {
				if (exclusiveAccessState != null) {
					startExclusiveAccessLockReleaseWatcher();
				}
			} else {
				stopExclusiveAccessLockReleaseWatcher();
			}
		}
	}
	
	public boolean isExclusiveAccessLockReleaseWatcherEnabled() {
		
		return exclusiveAccessLockReleaseWatcherEnabled;
	}
	
	/**
	 * Walks the listener pairs from the last pair down, building the event lazily on the first
	 * matching listener and sharing that one instance with all later ones.
	 */
	protected void fireServerChangedEvent() {

		Object[] listeners = listenerList.getListenerList();
		AdministrationEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AdministrationModelListener.class) {
				if (event == null) {
					event = AdministrationEvent.createServerChangedEvent();
				}
				((AdministrationModelListener) listeners[i + 1]).connectionChanged(event);
			}
		}
	}

	/**
	 * Same backwards walk as fireServerChangedEvent, also delivered through connectionChanged, but
	 * with an access state event built once from the given flags and states.
	 */
	protected void fireServerAccessStateChangedEvent(final boolean lockStateChanged, final boolean exclusiveAccessStateChanged, final ExclusiveAccessInfo oldExclusiveAccessState, final ExclusiveAccessInfo newExclusiveAccessState) {

		Object[] listeners = listenerList.getListenerList();
		AdministrationEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AdministrationModelListener.class) {
				if (event == null) {
					event = AdministrationEvent.createServerAccessStateChangedEvent(lockStateChanged, exclusiveAccessStateChanged, oldExclusiveAccessState, newExclusiveAccessState);
				}
				((AdministrationModelListener) listeners[i + 1]).connectionChanged(event);
			}
		}
	}

	/**
	 * Returns without notifying anyone while no server is set; otherwise each listener receives
	 * the current project, which may be null, and the given task.
	 */
	public void fireProjectConnectEvent(final AdminMenuItem task) {

		if (server == null) return;
		
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AdministrationModelListener.class) {
				((AdministrationModelListener) listeners[i + 1]).projectConnected(getProjectNode(), task);
			}
		}
	}
	
	public void logoutAll(final ResponseHandler responseHandler) {
		
		DebugUtilities.assertIsGuiThread();

		// The project and node are captured before setServer(null) clears the model, so the worker
		// below can still log them out.
		final ProjectNode project = getProjectNode();
		final ServerNode serverNode = getServerNode();
		setServer(null);
		fireProjectConnectEvent(null);

		// The network logouts run in a background worker, so the GUI thread is not blocked;
		// finished has nothing left to do because the model was already cleared.
		new AvidSwingWorker() {

			public Object construct() throws Exception {
				logoutAll(responseHandler, serverNode, project);
				return null;
			}

			public void finished() {
			}
		}.start();
	}
	
	/**
	 * The order is fixed: the given project first, then every project under a connected server,
	 * and finally the server node itself. Either argument may be null, and that part is skipped.
	 */
	public static void logoutAll(final ResponseHandler responseHandler, final ServerNode serverNode, final ProjectNode project) throws  CommandFailedException, OperationVetoException {
		if (project != null) {
			project.logout();
		}
		if (serverNode != null) {
			if (serverNode.getConnectionStatus() == Connection.Status.CONNECTED) {
				logoutAllProjects(serverNode, responseHandler);
			}
			serverNode.logout();
		}
	}
	
	public void logoutAllProjects(final ServerNode serverNode) throws  CommandFailedException, OperationVetoException {
		
		logoutAllProjects(serverNode, new ResponseHandler());
	}
	
	/**
	 * Visits the server's children and logs out each project node; a null or disconnected node is
	 * skipped without error.
	 */
	private static void logoutAllProjects(final ServerNode serverNode, final ResponseHandler responseHandler) throws  CommandFailedException, OperationVetoException {
		
		if (serverNode != null && serverNode.getConnectionStatus() == Connection.Status.CONNECTED) {
			serverNode.children().foreach(responseHandler, new AbstractVisitorCommand() {
				public void visitProject(ProjectNode node) {
					node.logout();
				}
			});
		}
	}
	
	

	/**
	 * Call on application shutdown
	 */
	public void shutdown() {

		if (LOG.isLoggable(Level.FINE)) { LOG.fine("shutdown: "); }

		shuttingDown = true;
		
		stopExclusiveAccessLockReleaseWatcher();
		logoutAll(new ResponseHandler());
	}
	
	public boolean isShuttingDown() {
		
		return shuttingDown;
	}
	
	/**
	 * Creates and starts a watcher when none is recorded; otherwise it calls continueWatching on
	 * the recorded one, so at most one watcher is recorded at a time.
	 */
	private void startExclusiveAccessLockReleaseWatcher() {
		
		if (!isExclusiveAccessLockReleaseWatcherEnabled()) {
			return;
		}
		
		synchronized (exclusiveAccessSync) {
			if (exclusiveAccessLockReleaseWatcher == null) {
				if (LOG.isLoggable(Level.FINE)) { LOG.fine("startExclusiveAccessLockReleaseWatcher: start, " + exclusiveAccessState); }
				exclusiveAccessLockReleaseWatcher = new ExclusiveAccessLockReleaseWatcher();
				exclusiveAccessLockReleaseWatcher.start();
			} else {
				if (LOG.isLoggable(Level.FINE)) { LOG.fine("startExclusiveAccessLockReleaseWatcher: continue, " + exclusiveAccessState); }
				exclusiveAccessLockReleaseWatcher.continueWatching();
			}
		}
	}

	/**
	 * Only signals the watcher; the reference is cleared later by the watcher's own completion
	 * callback, not here.
	 */
	private void stopExclusiveAccessLockReleaseWatcher() {
		
		synchronized (exclusiveAccessSync) {
			if (exclusiveAccessLockReleaseWatcher != null) {
				if (LOG.isLoggable(Level.FINE)) { LOG.fine("stopExclusiveAccessLockReleaseWatcher: " + exclusiveAccessState); }
				exclusiveAccessLockReleaseWatcher.stopWatching();
			}
		}
	}

	/**
	 * Clears the reference only if it still points at this watcher, so a watcher finishing late
	 * cannot drop the reference to a newer one.
	 */
	private void exclusiveAccessLockReleaseWatcherCompleted(ExclusiveAccessLockReleaseWatcher watcher) {
		
		synchronized (exclusiveAccessSync) {
			if (exclusiveAccessLockReleaseWatcher == watcher) {
				exclusiveAccessLockReleaseWatcher = null;
			}
		}
	}
	
	/**
	 * Worker that polls the server until the exclusive access is released
	 * and then clears the exclusive access state of the model
	 */
	private class ExclusiveAccessLockReleaseWatcher extends AvidSwingWorker<Boolean>  {

		/**
		 * Poll interval in milliseconds, read from the configuration with a default of 10 * 1000,
		 * which is 10 seconds.
		 */
		private final long SERVER_POLL_TIME = Configuration.getInstance().getLong(
				"net.lorrerel.GUI.admin.server.PollServerIfExclusiveAccessLockReleasedInterval", 10 * 1000);
		
		private final AdministrationModel model;
		private final ServerNode node;

		private boolean watchingContinued = false;
		
		public ExclusiveAccessLockReleaseWatcher() {
			// The node is captured once at construction, so the watcher keeps polling the server
			// that was current when it started.
			model = AdministrationModel.getInstance();
			node = model.getServerNode();
		}

		/**
		 * Sets a flag that lets the polling loop run one more round even after a poll has reported
		 * no exclusive access.
		 */
		public void continueWatching() {
			
			synchronized (this) {
				watchingContinued = true;
			}
		}

		/**
		 * Clears the continuation flag and calls interrupt, so a sleep or poll in progress ends
		 * through one of the interruption catches in construct, which then return FALSE.
		 */
		public void stopWatching() {
			
			synchronized (this) {
				watchingContinued = false;
				interrupt();
			}
		}
		
		/**
		 * Reads and resets the flag in one synchronized step, so each continueWatching call buys
		 * exactly one further poll.
		 */
		private boolean checkWatchingContinued() {
		
			synchronized (this) {
				
				if (watchingContinued) {
					watchingContinued = false;
					return true;
				} else {
					return false;
				}
			}
		}
		
		@Override
		public Boolean construct() throws Exception {

			final ResponseHandler responseHandler = new ResponseHandler();
			ExclusiveAccessInfo exclusiveAccessInfo;
			try {
				do {
					Thread.sleep(SERVER_POLL_TIME);

					exclusiveAccessInfo = model.getExclusiveAccessState(node, responseHandler);
				} while (exclusiveAccessInfo != null || checkWatchingContinued());
				
				return Boolean.TRUE;

			} catch (InterruptedException ex) {
				// just be done
			} catch (InterruptedCommandException ex) {
				// just be done
			}
			
			return Boolean.FALSE;
		}

		@Override
		public void finished() {

			// Logs the result at FINE level only.
			if (LOG.isLoggable(Level.FINE)) { LOG.fine("finished: " + get()); }

			// The reference is released first, so a later start creates a fresh watcher instead of
			// continuing this finished one.
			exclusiveAccessLockReleaseWatcherCompleted(this);
			
			// Only a TRUE result, meaning a completed poll loop, clears the model's state; a
			// stopped or interrupted watcher leaves the model's state as it is.
			if (Boolean.TRUE.equals(get())) { 
				// the thread was  not interrupted, and was not stopped ==> exclusive access was released
				model.setExclusiveAccessState(null);
			}
		}
	}
	
	/**
	 * Holds a server node, which is required, with its optional server info and license
	 * collection; the constructor rejects a null node with a NullPointerException.
	 */
	public static class ServerState {

		private ServerNode serverNode;
		private ServerInfo serverInfo;
		private Collection<ServerLicense> serverLicenses;
		
		public ServerState(ServerNode serverNode, ServerInfo serverInfo, Collection<ServerLicense> serverLicenses) {
			super();
			
			if (serverNode == null) {
				throw new NullPointerException("server node");
			}
			
			this.serverNode = serverNode;
			this.serverInfo = serverInfo;
			this.serverLicenses = serverLicenses;
		}

		public ServerNode getServerNode() {
			return serverNode;
		}

		public ServerInfo getServerInfo() {
			return serverInfo;
		}

		public Collection<ServerLicense> getServerLicenses() {
			return serverLicenses;
		}

		@Override
		public String toString() {
			return "ServerState{" + "serverNode=" + serverNode + ", serverInfo=" + serverInfo + ", serverLicenses=" + serverLicenses + '}';
		}
	}
	
	/**
	 * Stands in for the server's exclusive access state; its methods are synchronized because
	 * watcher and command threads read and write it concurrently.
	 */
	private static class EmulatedExclusiveAccessMode {
		
		private long acquireTime;
		private ExclusiveAccessInfo exclusiveAccessInfo;

		/**
		 * A zero timeout never expires. Otherwise it returns a copy whose timeout is the time
		 * left: a 60000 ms timeout acquired 15000 ms ago gives 45000. Once the elapsed time
		 * reaches the timeout, the stored info is cleared and null is returned.
		 */
		public synchronized ExclusiveAccessInfo getExclusiveAccessInfo() {
			
			if (exclusiveAccessInfo != null && exclusiveAccessInfo.getTimeout() != 0) {
				long timeout = exclusiveAccessInfo.getTimeout();
				long time = System.currentTimeMillis() - acquireTime;
				if (time < timeout) {
					return new ExclusiveAccessInfo(exclusiveAccessInfo.getHosts(), (int)(timeout - time), exclusiveAccessInfo.isOwner(), exclusiveAccessInfo.getUserName(), exclusiveAccessInfo.getComment());
				} else {
					exclusiveAccessInfo = null;
				}
			}
			return exclusiveAccessInfo;
		}

		/**
		 * Stamps the acquire time with the current time when info is set, which starts the
		 * emulated timeout; clearing the info sets the acquire time to -1.
		 */
		public synchronized void setExclusiveAccessInfo(ExclusiveAccessInfo exclusiveAccessInfo) {
			
			this.exclusiveAccessInfo = exclusiveAccessInfo;
			if (exclusiveAccessInfo != null) {
				acquireTime = System.currentTimeMillis();
			} else {
				acquireTime = -1;
			}
		}
	}
}
