package net.lorrerel.console.mdk;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;

/**
 * Session Object
 */
public class MDKSession
{
    private static final Logger LOG = Logger.getLogger(MDKSession.class.getName());

    private MDKConnection eventConnection;

    /**
     * How many MDKReader threads access this session! Note: This one has nothing to do
     * with ObjectreferenceCount!
     */
    private int threadCounter;

    private int sessionID;

    /// All object-mappings (client -> server) are stored here
    private RefManager refManager;

    /**
     * A handle for the timer task 'killing' this session.
     * By default it is null; it is only created when the session is to be killed after a delay.
     */
    private Timer killSessionTimer;


    /// workspace for this session
    private WorkspaceNode sessionWorkspace;

    /// Combined Projectgroup for this Workspace (i.e. union of all the client's projects)
    private ProjectGroup sessionProjectGroup;

    /** 
     *  Per-session license key. If set, it is passed as license class to projects created by
     *  {@link #addObject addObject}. This is a per-session value not explicitly bound to a project or project ID!
     */
    private String licenseKey;

    /**
     * The strategy for incrementing and decreasing the number of running clients.
     * Required to trigger the strategy's shutdown task when its counter reaches zero.
     */
    private final MDKStrategy strategy;

    /**
     * Indicates that the connection is operated in compability mode.
     * By default this is not set; it is set as soon as an event connection is registered.
     * When the mode is set, {@link #getEventConnection()} returns null for a closed event connection.
     * @see #isCompabilityMode()
     */
    private boolean compabilityMode;


    /**
     * @return true if the session is operated in compability mode
     */
    public boolean isCompabilityMode()
    {
        return this.compabilityMode;
    }


    /**
     * Constructs an empty MDKSession associated with the given session ID.
     * @param ID the session's ID
     * @param strategy the strategy object
     */
    MDKSession(int ID, MDKStrategy strategy)
    {
        // A session cannot exist without a strategy, because its client count is kept there.
        if(strategy == null)
            throw new NullPointerException("strategy");

        eventConnection = null;
        threadCounter   = 0;
        sessionID       = ID;
        refManager      = new RefManager();
        killSessionTimer= null;
        sessionWorkspace= null;
        sessionProjectGroup = null;
        // An empty key means no license class is set on new projects; see addObject.
        licenseKey = "";

        this.strategy = strategy;
        this.compabilityMode = false;
        // Every session counts as one client of the strategy, besides its readers. clearSession
        // gives this count back.
        strategy.incrementMdkClients();
    }


    /**
     * Sets the session's license key which is passed as license class to newly created MDKProjectNode objects.
     */
    public synchronized void setLicenseKey(String key)
    {
        this.licenseKey = key;
    }

    /**
     * Clears the session by deleting all sub-objects: All projects clients have hooked into/have owned, the session's
     * workspace, the projectgroup, any
     * project-dependent data and listeners that were registered with the event thread.
     */
    private synchronized void clearSession()
    {
        // The session ID is kept, because the killer task still needs it to remove the session
        // from the manager.
        sessionWorkspace = null;
        sessionProjectGroup = null;
        licenseKey = "";
            
        // unregister listeners to prevent events
        refManager.unregisterAllListeners();
        // Listeners are unregistered before the projects are logged out, so logout events reach no
        // client listener.
        refManager.clearAndLogoutAllProjects();

        // Returns the count taken in the constructor with a zero timeout. If no client is left,
        // the strategy schedules its shutdown.
        strategy.decrementMdkClients(true);
    }


    /**
     * Kills the session by starting a timer task that clears all session data as well as the session itself from the
     * manager after the specified time delay has been fired from the timer.
     * @param sessionTimeout the number of milliseconds to wait for the deletion of the session from the sessionmanager;
     * if not positive, the session is killed immediately
     * @see #clearSession clearSession
     */
    public synchronized void killSession(long sessionTimeout)
    {
        // if the timer is already started, do not start it again!
        if(killSessionTimer == null)
        {
            /**
             * Utility class to clear the session's data and deleting it from the sessionmanager.
             */
            class SessionKiller extends TimerTask
            {
                /**
                 * The manager and session are captured when the task is created, not looked up
                 * when it runs.
                 */
                MDKSessionManager mdkSessionManager;
                MDKSession session;

                public SessionKiller(MDKSessionManager sessionManager, MDKSession mdkSession)
                {
                    mdkSessionManager = sessionManager;
                    session = mdkSession;
                }

                /**
                 * Order matters: the data is cleared first, then the manager entry is removed by
                 * ID, then the timer is cancelled.
                 */
                @Override
                public void run()
                {
                    // clear session's data (because same are hidden to remote client
                    // we can kill it without any further notification!
                    session.clearSession();

                    // still need the session ID!
                    mdkSessionManager.removeSession(session.getSessionID());
                    // Calling cancel from inside the task is allowed: the running task completes
                    // and the timer thread ends afterwards.
                    session.removeKillSessionTimer();
                }
            }

            // A non-positive timeout runs the killer on the caller's thread while this session's
            // lock is held. The synchronized methods it calls re-enter the same lock.
            if(sessionTimeout > 0)
            {
                // Timer() starts a non-daemon thread that stays alive until the task has run or
                // the timer is cancelled.
                this.killSessionTimer = new Timer();
                killSessionTimer.schedule(
                        new SessionKiller(MDKSessionManager.getInstance(), this), sessionTimeout);
            }
            else
            {
                new SessionKiller(MDKSessionManager.getInstance(), this).run();
            }
        }
    }


    /**
     * Cancels and removes the timer that would kill this session.
     */
    public synchronized void removeKillSessionTimer()
    {
        // if timer is already stopped, nothing to do
        if(this.killSessionTimer == null)
            return;

        // Cancelling drops a task that has not started yet. A task already running still
        // completes.
        killSessionTimer.cancel();
        killSessionTimer = null;
    }


    /**
     * Stores the connection used for sending events to the listening client and switches
     * the session into compability mode.
     * @param connection the event connection
     */
    public synchronized void setEventConnection(MDKConnection connection)
    {
        if(this.eventConnection != null)
        {
        }

        // at this place compability mode is only set on
        this.compabilityMode = true;

        // Setting any event connection switches the session to compability mode.
        this.eventConnection = connection;
    }

    /**
     * In compability mode a closed event connection is not returned.
     * @return the internal connection that is used for sending events to the listening client or NULL if no event connection
     * was created or it has been closed
     * @see #isCompabilityMode()
     */
    public synchronized MDKConnection getEventConnection()
    {
        // Only setEventConnection stores a non-null connection, and it also sets the mode. A
        // stored connection is therefore always checked here.
        if(this.compabilityMode && this.eventConnection != null)
        {
            // The closed connection stays stored, so each later call logs the warning again and
            // returns null.
            if(this.eventConnection.isClosed())
            {
                LOG.log(Level.WARNING, "MDK event connection was unexpectedly closed.");
                // event connection is dead and not allowed anymore
                return null;
            }
        }

        return this.eventConnection;
    }

    /**
     * Sends a close-packet to the event connection (if created)
     */
    public synchronized void shutdownEventConnection()
    {
        try
        {
            // shut down the event connection
            if(this.eventConnection != null)
            {
                LOG.log(Level.INFO, "Shutting down event thread");

                // The shutdown signal is sent before cleanUp, while the connection is still open.
                // An IOException from either step is swallowed and leaves the field set.
                eventConnection.sendShutdownSignal(this.sessionID);
                eventConnection.cleanUp();
                this.eventConnection = null;

                LOG.log(Level.INFO, "Shutting down event thread...done");
            }
        }
        catch(IOException oEx)
        { }
    }


    /**
     * Registers a new instance of a client (a reader thread has just been started). Afterwards the client is bound to the session.
     */
    public synchronized void increaseThreadCount()
    {
        // Called once per reader attached to the session; decreaseThreadCount undoes it.
        threadCounter++;
    }


    /**
     * Unregisters an instance of a client. When the last client is gone, the event connection is shut down
     * and the session gets killed.
     * @param shutdown true to kill the session immediately, otherwise it is killed after SESSION_TIMEOUT milliseconds
     * @return the current number of attached threads
     */
    public synchronized int decreaseThreadCount(boolean shutdown)
    {
        // A negative count reports 0 and changes nothing.
        if(threadCounter < 0)
            return 0;

        threadCounter--;

        // if the last thread is disconnecting, remove the session
        if(threadCounter == 0 || (threadCounter == 1 && eventConnection != null))
        {
            // Also reached when one thread remains and an event connection is set; in that case
            // the event connection is counted as that thread. For example, 2 goes to 1 with an
            // event connection, is forced to 0, and the reader then drops its session ID.
            threadCounter = 0;

            // The event connection is closed before the kill starts, while the session is still
            // registered.
            shutdownEventConnection();

            if(shutdown)
            {
                // A pending delayed kill is cancelled first, because killSession does nothing
                // while a timer is set.
                removeKillSessionTimer();
                killSession(0L);
            }
            else
            {
                removeKillSessionTimer();
                // Delayed kill after 20000 ms (20 s), so a reconnecting client can find its
                // session again.
                killSession(MDKSession.SESSION_TIMEOUT);
            }
        }

        return threadCounter;
    }



    //---------------------------------------------------------
    // Bridge specific stuff

    /**
     * Stores an object and its special ID in the hashtable.
     * <br>
     * Note: When the object is actually a ProjectNode, changes have to be made: First try to find the
     * Node in the hashtable. If found, do not create a second entry but add a reference to the first one.
     * Otherwise create a new MDKProjectNode-object with the existing Node stored there AND
     * store this one.
     * @param projectID the ID of the project the object belongs to
     * @param object the real object for the connected client
     * @return the object ID
     */
    public synchronized Long addObject(Long projectID, Object object) throws IllegalStateException
    {
        // if we have a ProjectNode, try to find the node first
        if(object instanceof ProjectNode)
        {
            try
            {
                // Throws InvalidObjectIdException for an unknown project, which leads to the
                // wrapping branch below.
                Long key = findIdOfProjectNode((ProjectNode)object);

                // A negative key falls through and stores the original ProjectNode unwrapped.
                if(key >= 0)
                {
                    // A known project is shared rather than stored twice. Its project ID is used
                    // as both the project and the object ID.
                    refManager.addRef(key, key);
                    return key;
                }
            }
            catch(InvalidObjectIdException ex)
            {
                ProjectNode project = (ProjectNode)object;
                Node parent = null;
                try
                {
                    // If getParent fails, the wrapper is built with a null parent.
                    parent = project.getParent();
                }
                catch(CommandFailedException cmdFailedEx)
                {
                }

                // If no project reference is found, create a new one where the real project is stored.
                // Use the known parent from the orginal project to link both nodes into the tree
                object = new MDKProjectNode(project, parent, this.getProjectGroup());

                // Set session ID and license class to mdk stubs
                ((MDKProjectNode)object).setSessionID(this.sessionID);
                // The license class is set only for a non-empty key.
                if(licenseKey.compareTo("") != 0)
                {
                    ((MDKProjectNode)object).setLicenseClass(licenseKey);
                }
            }
        }
        // Returns the ID assigned by refManager, for either the wrapper or the plain object.
        return refManager.addObject(projectID, object);
    }


    /**
     * Retrieves the external native object from its map
     * @param projectID the ID of the project holding the object
     * @param objectID the object's client ID
     * @return the real object on a success
     */
    public synchronized Object getObject(Long projectID, Long objectID) throws InvalidObjectIdException
    {
        Object object;

        // 1. normal path for already added projects of the client
        try
        {
            object = refManager.getObject(projectID, objectID);
        }

        // 2. otherwise search for the object
        catch(InvalidObjectIdException ex)
        {
            // Fallback for objects not found under the given project. An InvalidObjectIdException
            // from this search reaches the caller.
            object = refManager.findObject(projectID, objectID);
        }

        return object;
    }

    // helper methods to correctly decrement objectindex/objectref counts

    /**
     * Increases the reference count of an object in this session.
     * @param projectID ID of the project holding the object
     * @param objectID the associated object to increment its ref count
     * @return current reference count
     * @throws InvalidObjectIdException if the object or project is unknown
     */
    public synchronized int addRefObject(Long projectID, Long objectID) throws InvalidObjectIdException
    {
        return refManager.addRef(projectID, objectID);
    }


    /**
     * Decreases the reference count (associated with the session, namely located in refManager's projectmanager) of an object.
     * This does not cause a server side nodehandle destruction by the way!
     * Note that force always sets the reference count to 0.
     * @param objectID the object to decrement its ref count
     * @param force set count to 0 and deletes the object
     * @return current reference count
     */
    public synchronized int releaseObject(Long projectID, Long objectID, boolean force)
    {
        // Stays 0 whenever the object cannot be found, even after the retry.
        int ref = 0;
        try
        {
            try
            {
                ref = refManager.release(projectID, objectID, force);
            }
            // catch project errors only (object errors not handled)
            catch(InvalidObjectIdException ex)
            {
                /**
                 * The objects in the session need not always reference methods from same project.
                 * In this special case the real requesting project reference is determined from
                 * the targetobject object and the object's ID relationship! If the entry is not
                 * found, the method exits and ref is not remapped, so ref = 0!
                 */
                Object object = refManager.findObject(projectID, objectID);
                // The project ID is taken from the object itself, and the release is retried once
                // under that project. A failure of the retry also returns 0.
                projectID = MDKHelper.getProjectIDOfNode(this.sessionID, object);
                ref = refManager.release(projectID, objectID, force);
            }
        }
        catch(InvalidObjectIdException ex) { }
        catch(CommandFailedException ex) { }

        return ref;
    }


    /**
     * Adds the listener to the session (MDKEventThread) internal listener list.
     * @param listener the MDKEventThread local listener object (wrapper for the client's listener)
     */
    public synchronized void addRegisteredListener(MDKBaseListener listener)
    {
        refManager.addRegisteredListener(listener);
    }


    /**
     * Does the session's listener list contain the listener for the given object?
     * @param objectID the corresponding ID for the stored object
     * @return true if a listener for this object is found
     */
    public synchronized boolean listenerIsRegistered(Long objectID)
    {
        return refManager.listenerIsRegistered(objectID);
    }


    /**
     * Removes the listener object from the session's event thread internal listener list.
     * @param listener wrapper object to keep track of a client's listeners in the manager
     */
    public synchronized void removeRegisteredListener(MDKBaseListener listener)
    {
        refManager.removeRegisteredListener(listener);
    }


    /**
     * Unregisters all listeners stored by this session from their corresponding objects and
     * clears the list of all listeners.
     */
    public synchronized void unregisterAllListeners()
    {
        refManager.unregisterAllListeners();
    }




    //---------------------------------------------------------

    /**
     * Reader method to determine the current sessions ID.
     * @return the session's ID from the Manager
     */
    public synchronized int getSessionID()
    {
        return sessionID;
    }


    /**
     * Gets the session's workspace (create it when needed)
     * @return sessionWorkspace instance
     */
    public synchronized WorkspaceNode getWorkspaceNode()
    {
        if(sessionWorkspace == null)
            sessionWorkspace = new WorkspaceNode();

        return sessionWorkspace;
    }


    /**
     * Gets the session's project group (create it when needed, containing the workspace's project group)
     * @return sessionProjectGroup instance
     */
    public synchronized ProjectGroup getProjectGroup()
    {
        if(sessionProjectGroup == null)
        {
            // Created once. The workspace's project group is added only at creation, and the group
            // is cached even if that add fails.
            sessionProjectGroup = new ProjectGroup();

            // link workspace's and session's own additionally created projects
            try
            {
                // make sure it is created, only work on it when not null
            	WorkspaceNode workspace = this.getWorkspaceNode(); 
                if(workspace != null)
                	sessionProjectGroup.add(workspace.getProjectGroup());
            }
            catch(CommandFailedException ex)
            {
                // ignore errors
            }
        }
        return sessionProjectGroup;
    }


    /**
     * Attempts to log out the project associated with the given key (= given object id) and
     * removes all objects stored for it.
     * If the project cannot be found, nothing is done.
     */
    public synchronized void logoutProject(Long projectID)
    {
        try
        {
            // Projects are stored under their own ID as both keys, matching addObject. If the
            // lookup fails, the stored objects are not cleared either.
            MDKProjectNode project = (MDKProjectNode)refManager.getObject(projectID, projectID);

            if(project != null)
            {
                // The project is logged out before its objects are removed from the session.
                project.logoutOnly();
            }

            // remove all stored objects of project
            refManager.clearProjectObjects(projectID);
        }
        catch(InvalidObjectIdException ex)
        { }

    }


    /**
     * Searches in the table for this session for a matching project.
     * @param project the ProjectNode to search for
     * @return table key (= project id!) of the found matching entry
     * @throws InvalidObjectIdException if no matching entry is found
     */
    public synchronized Long findIdOfProjectNode(ProjectNode project) throws InvalidObjectIdException
    {
        return refManager.findIdOfProjectNode(project);
    }


    /**
     * Debug purpose: Outputs the local references to the application.
     */
    public synchronized int dumpObjects()
    {
        return refManager.dumpObjects();
    }


    //---------------------------------------------------------
    // MDK Manager Stuff

    /**
     * Delegation to the session's strategy object.
     */
    public synchronized void setShutdownTimeout(long sto)
    {
        // The strategy is shared, so this changes the timeout for every session and reader that
        // uses it.
        strategy.setShutdownTimeout(sto);
    }


    /**
     * Delegation to the session's strategy object.
     */
    public synchronized long getShutdownTimeout()
    {
        return strategy.getShutdownTimeout();
    }

    // Local class constants and variables
    private final static long SESSION_TIMEOUT          = 20000l;
}
