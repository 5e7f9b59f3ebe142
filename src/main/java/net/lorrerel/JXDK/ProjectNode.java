/*
 * Binds a project description to a server connection and keeps the node's state in step with that
 * connection's lifecycle. login obtains credentials, asking NodeEventModel listeners when none are
 * set, and builds a root request factory. It then opens the connection and loads the GUID and
 * server name, registers a sandbox listener, and checks the working directory before firing the
 * connected events. requests(), runCommand, beginTransaction and property reads log in lazily
 * whenever the node is disconnected. A single ProjectConnectionListener, attached in
 * requests(RequestFactory), starts and stops the keep-alive timer, resets state on close and
 * refreshes the working directory and children on reconnect. Whether the working directory is
 * inherited is stored in Settings under a key built from the project GUID.
 */
package net.lorrerel.JXDK;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.cache.ProjectStructureCache;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.commands.GetWorkingDirectoryCommand;
import net.lorrerel.JXDK.commands.GetWorkingPathsCommand;
import net.lorrerel.JXDK.commands.SetWorkingDirectoryCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ConnectionManager;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.RequestFactories;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * Root node of a project; unlike other nodes, its handle is the connection's root handle and its
 * parent is held strongly.
 */
public class ProjectNode extends VersionControlFolderNode {
    private static final Logger LOG = Logger.getLogger(ProjectNode.class.getName());

    /**
     * Special folders, each named by a slash-separated path below the project root;
     * getSpecialFolder passes the constant to the root folder request and toString yields the
     * path.
     */
    public enum FolderType {
        FOLDER_SYSTEM("System"),
        FOLDER_USERS("System/Users"),
        FOLDER_DELETED_ITEMS("Deleted Items"),
        FOLDER_MIME_TYPES("System/Mime Types"),
        FOLDER_BRANCHES("System/Root Branch"),
        FOLDER_BUCKETS("System/Buckets"),
        FOLDER_APPLICATION_DATA("System/Application Data"),
        FOLDER_TASKS("System/Application Data/Tasks"),
        FOLDER_CHANGE_SETS("System/Change Sets"),
        FOLDER_PROPERTIES("System/Properties"),
        FOLDER_ROLES("System/Roles"),
        FOLDER_ACTIONS("System/Actions"),
        FOLDER_EVERYONE("System/Users/Everyone");

        private final String path;

        FolderType(@NonNls final String path) {
            this.path = path;
        }

        public String toString() {
            return getPath();
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Read together with PROJECT_GUID in updateProject, and returned by getServerName while
     * connected.
     */
    private static final PropertyKey SERVER_NAME = PropertyKey.get("ServerName", 0);
    private static final PropertyKey USER_HANDLE = PropertyKey.get("UserHandle", 0);

    @NonNls
    public static final String CONNECTED_PROPERTY = "connected";

    @NonNls
    public static final String AUTHENTIFICATION_PROPERTY = "authentification";

    @NonNls
    public static final String WORKING_PATH_PROPERTY = "workingPath";

    /**
     * getWorkingDirectoryInheritedKey appends the project GUID, so each project keeps its own
     * inheritance flag in Settings.
     */
    @NonNls
    private static final String IS_WORKING_DIRECTORY_INHERITED_KEY_PREFIX
            = "net.lorrerel.JXDK.ProjectNode.IsWorkingDirectoryInherited.";

    /**
     * Holds a clone of the constructor argument; updateProject writes the GUID and server names
     * into this clone.
     */
    private volatile Project project;
    private volatile UserAuthentification authentification;
    /**
     * True when the constructor received credentials; logout and disconnect then keep them, and a
     * failed login drops them only if they were requested during that login.
     */
    private final boolean userAuthenticationSetByCtor;
    private ConnectionListener connectionListener = null;
    private PropertyChangeListener sandboxListener = null;
    private PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
    private final ProjectGroup group;
    /**
     * While a logout runs, login, loginAs and a nested logout return without doing anything.
     */
    private boolean isLoggingOut = false;
    /**
     * Null means getLicenseClass falls back to the platform license class.
     */
    private String licenseClass;

    // Strong reference to the parent node, returned by resolveParent().
    private Node parentStrong;

    // Weak reference to the current user node; it is reused only while it
    // still belongs to the current connection.
    private Reference<UserNode> currentUser = null;

    /**
     * Stays null when the configured keep-alive interval is zero or negative, so every use checks
     * for null.
     */
    private KeepAliveTimer keepAliveTimer;

    /**
     * Rejects a null project, substitutes the default group for a null group, and adds this node
     * to the group only after all fields are set.
     */
    public ProjectNode(Project project, UserAuthentification authentification, Node parent,
                       ProjectGroup group) {
        super(RequestFactories.invalid(), parent);
        if (project == null) {
            throw new IllegalArgumentException("project == null");
        }
        if (group == null) {
            group = ProjectGroup.getDefaultGroup();
        }
        this.project = (Project)project.clone();
        this.userAuthenticationSetByCtor = (authentification != null);
        setAuthenticationInternal(authentification);
        this.parentStrong = parent;
        this.group = group;
        if (KeepAliveTimer.isKeepAliveEnabled()) {
            keepAliveTimer = new KeepAliveTimer(this);
        }
        group.add(this);
    }

    public ProjectNode(Project project, UserAuthentification authentification, Node parent) {
        this(project, authentification, parent, null);
    }

    public ProjectNode(Project project, Node parent) {
        this(project, null, parent, null);
    }

    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitProject(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propChangeSupport.removePropertyChangeListener(l);
    }

    StructureCache createStructureCache() {
        return new ProjectStructureCache(this);
    }

    DbNodeProperties createProperties() {
        return new ProjectNodeProperties(this);
    }

    /**
     * Acts only when there is no connection or its status is not CONNECTED, so calling it on a
     * live connection does nothing.
     */
    public synchronized void login() throws CommandFailedException {
        if (isLoggingOut) {
            return;
        }
        if (getConnection() == null || getConnection().getStatus() != Connection.Status.CONNECTED) {
            // Records whether credentials were missing and so had to be requested from listeners
            // by updateAuthentification.
            boolean asked = getAuthentification() == null;
            try {
                updateAuthentification();
                RequestFactory factory = ConnectionManager.createRootRequestFactory(project,
                        getAuthentification(), licenseClass);

                // This code relies on requests(factory) installing a
                // ProjectConnectionListener. The listener is used in
                // the following method for the branch where the connection
                // is already connected, to start the keep-alive timer
                // and fire the begin/end connection events.
                requests(factory);

                openConnectionAndNotifyListener(factory);
                // Runs only after the connection is open, because it reads properties and working
                // paths from the server.
                initializeProjectAfterLogin();

            } catch (CommandFailedException e) {
                // Credentials are kept only when they came from the constructor and were not
                // requested during this attempt; otherwise the next login asks again.
                if (!userAuthenticationSetByCtor || asked) {
                    setAuthenticationInternal(null);
                }
                // Rebinds the node to an invalid factory on the current connection before the
                // failure is rethrown.
                requests(RequestFactories.invalid(getConnection()));
                throw e;
            }
        }
    }

    /**
     * A DISCONNECTED connection is opened and fires its own events; an already CONNECTED one gets
     * the open events sent to the listener by hand. For any other status nothing is fired.
     */
    private void openConnectionAndNotifyListener(RequestFactory createdRootFactory)
            throws CommandFailedException {
        Connection.Status statusAfterCreation = createdRootFactory.connection().getStatus();
        if (statusAfterCreation == Connection.Status.DISCONNECTED) {
            createdRootFactory.connection().open();
        } else if (statusAfterCreation == Connection.Status.CONNECTED) {
            // The connection is already open, so the listener is notified directly.
            ConnectionEvent event = new ConnectionEvent(requests().connection());
            connectionListener.connectionWillOpen(event);
            connectionListener.connectionOpened(event);
        }
    }

    /**
     * Only fills in missing credentials; a null answer from the listeners aborts the login with
     * AuthentificationFailedException.
     */
    private void updateAuthentification() throws AuthentificationFailedException {
        UserAuthentification oldValue = getAuthentification();
        if (oldValue == null) {
            UserAuthentification newValue = NodeEventModel.getInstance()
                    .fireAuthentificationRequiredEvent(this);
            if (newValue == null) {
                throw new AuthentificationFailedException();
            }
            setAuthenticationInternal(newValue);
        }
    }

    /**
     * The order matters: updateProject sets the GUID that checkWorkingDirectory needs for its
     * Settings key and default directory, and the events fire only once setup is complete. A first
     * interrupt is logged and the whole sequence is retried; a second one is rethrown.
     */
    private void initializeProjectAfterLogin() throws CommandFailedException {
        boolean retry = true;
        while (true) {
            try {
                assert isConnected() : "Not connected after logon?";
                getConnection().getNodeCache().add(getConnection().getRootHandle(), this);
                updateProject();

                initializeSandboxListener();
                checkWorkingDirectory();

                fireEventsAfterFullConnectionInit();
                return;
            } catch (InterruptedCommandException ex) {

                // An interrupt during initialization is ignored once; the work is retried.
                if (!retry) {
                    throw ex;
                }
                retry = false;

                LOG.log(Level.FINE, "Attempt to interrupt the login thread was ignored.");

            }
        }
    }

    /**
     * Listeners first see updated properties, then the connected flag changing from false to true.
     */
    private void fireEventsAfterFullConnectionInit() {
        NodeEventModel.getInstance().fireNodeUpdatedEvent(this, NodeEvent.PROPERTIES_UPDATED);
        firePropertyChange(CONNECTED_PROPERTY, Boolean.FALSE, Boolean.TRUE);
    }

    /**
     * Fetches the GUID and server name for the root handle in a single request; without a GUID
     * from the server one is built from the project itself.
     */
    private void updateProject() throws CommandFailedException {

        Collection<PropertyKey> keys = Arrays.asList(
                PropertyKey.PROJECT_GUID,
                SERVER_NAME);
        PropertyMap data = getConnection().getProperties(
                Collections.singletonList(getHandle()), keys).get(0);

        // Update GUID
        String projectGUID = data.getString(PropertyKey.PROJECT_GUID, null);
        if (projectGUID != null) {
            project.setGUID(new ProjectGUID(projectGUID));
        } else {
            project.setGUID(new ProjectGUID(project));
        }

        // Update server name
        String realServerName = data.getString(SERVER_NAME, null);
        // A server name that differs only in case replaces the configured spelling, e.g.
        // configured "srv" and reported "SRV" gives "SRV"; a different name is kept as the real
        // server name behind a gateway.
        if (realServerName != null) {
            if (realServerName.equalsIgnoreCase(project.getServerName())) {
                project.setServerName(realServerName);
            } else {
                // We were using a gateway
                project.setRealServerName(realServerName);
            }
        }
    }

    /**
     * Creates the single listener lazily and moves it from the old connection to the new one, so
     * it is registered at most once per connection. It also registers this node in the new
     * connection's node cache under the factory's handle, then delegates.
     */
    protected DbNode requests(RequestFactory requests) {
        if (connectionListener == null) {
            connectionListener = new ProjectConnectionListener();
        }
        if (getConnection() != null) {
            getConnection().removeConnectionListener(connectionListener);
        }
        if (requests.connection() != null) {
            requests.connection().addConnectionListener(connectionListener);
            requests.connection().getNodeCache().add(requests.handle(), this);
        }
        return super.requests(requests);
    }

    /**
     * Set the name of the client license class to be used by this
     * project node instance. This is not allowed once this project
     * node has a connection.
     *
     * If no value is set, {@link #getLicenseClass()} returns the
     * license class provided by the ConnectionManager.
     *
     * @param licenseClass The name of the license class to be used
     *                        by this client
     * @throws IllegalStateException if a connection already exists
     */
    public void setLicenseClass(String licenseClass) {
        if(getConnection() != null) {
            throw new IllegalStateException("Connection already created");
        }
        this.licenseClass = licenseClass;
    }

    /**
     * login passes the raw field, which may be null, to createRootRequestFactory instead of this
     * fallback value.
     */
    public String getLicenseClass() {
        return licenseClass == null?
                ConnectionManager.getPlatformLicenseClass() : licenseClass;
    }

    /**
     * Relogs under new credentials: logout clears the state and the cached user, then login
     * reconnects using the given authentication.
     */
    public synchronized void loginAs(UserAuthentification theAuthentification) throws CommandFailedException {
        if (isLoggingOut) {
            return;
        }
        logout();
        setAuthenticationInternal(theAuthentification);
        login();
    }

    /**
     * A close failure is only logged. Closing also fires connectionClosed, which runs disconnect;
     * the finally block then clears the cached user and any non-constructor credentials, and
     * rebinds to an invalid factory.
     */
    public synchronized void logout() {
        if (isLoggingOut) {
            return;
        }
        isLoggingOut = true;
        try {
            if (isConnected()) {
                getConnection().close();
            }
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "Logout from project failed", ex);
        } finally {
            currentUser = null;
            if (!userAuthenticationSetByCtor) {

                // Only in this case do we reset the user authentication.
                setAuthenticationInternal(null);
            }
            requests(RequestFactories.invalid(getConnection()));
            isLoggingOut = false;
        }
    }

    /**
     * Called from the connection listener once the connection has closed. It flushes children and
     * properties with their events, announces the disconnect, detaches the sandbox listener, and
     * drops credentials that did not come from the constructor.
     */
    private void disconnect() {
        // Reset children and properties of the closed connection.
        resetChildren();
        NodeEventModel.getInstance().fireNodeFlushedEvent(this, 0);

        resetProperties();
        NodeEventModel.getInstance().fireNodeUpdatedEvent(this, NodeEvent.ALL_UPDATED);

        firePropertyChange(CONNECTED_PROPERTY, Boolean.TRUE, Boolean.FALSE);

        if (sandboxListener != null) {
            SandboxManager.getInstance().removePropertyChangeListener(sandboxListener);
            sandboxListener = null;
        }

        if (!userAuthenticationSetByCtor) {
            setAuthenticationInternal(null);
            requests(RequestFactories.invalid(getConnection()));
        }
    }

    /**
     * Returns the strong reference kept from the constructor, so the parent stays reachable as
     * long as this node does.
     */
    Node resolveParent() {
        return parentStrong;
    }

    /**
     * Logs in first if needed, so a transaction can start on a disconnected node.
     */
    public void beginTransaction(ResponseHandler responseHandler) throws CommandFailedException {
        if (!isConnected()) {
            login();
        }
        super.beginTransaction(responseHandler);
    }

    /**
     * Logs in first if needed, then runs the command through the superclass.
     */
    public ParamList runCommand(ResponseHandler responseHandler, String opCode, ParamList params) throws CommandFailedException {
        if (!isConnected()) {
            login();
        }
        return super.runCommand(responseHandler, opCode, params);
    }

    /**
     * Every request obtained through this method triggers a login first when the node is
     * disconnected.
     */
    RequestFactory requests() throws CommandFailedException {
        if (!isConnected()) {
            login();
        }
        return super.requests();
    }

    /**
     * While connected, the name comes from the server properties; otherwise the real
     * (gateway-resolved) name is used, falling back to the configured one. A failure is logged and
     * yields null.
     */
    public String getServerName() {
        try {
            if (isConnected()) {
                return properties().getString(ProjectNode.SERVER_NAME);
            } else {
                if (project == null) {
                    return null;
                }

                // Find the real server name
                final String serverName = project.getRealServerName();
                if (serverName == null) {
                    return project.getServerName();
                }
                return serverName;
            }
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "Failed to get server name", ex);
        }
        return null;
    }

    /**
     * Looks the server up by the configured server name, not the real name found behind a gateway.
     */
    public ServerNode getServerNode(final UserAuthentification auth) throws CommandFailedException {
        final Project project = getProject();
        return ServerNodeFactory.getByName(project.getServerName(), auth);
    }

    public String getProjectName() {
        return project.getName();
    }

    public Project getProject() {
        return project;
    }

    public ProjectGroup getProjectGroup() {
        return group;
    }

    public UserNode getCurrentUser() throws CommandFailedException {
        return getCurrentUserWhileConnecting();
    }

    UserNode getCachedCurrentUser() {
        return currentUser != null ? currentUser.get() : null;
    }

    /**
     * Returns null when disconnected. A cached user is reused only if it belongs to the current
     * connection. CMS projects search "Administrators/<user>" under the Users folder, then
     * "<user>" under Everyone; other projects build the node from the connection's user handle.
     * Only a found node is cached.
     */
    private UserNode getCurrentUserWhileConnecting() throws CommandFailedException {
        if (!isConnected()) {
            return null;
        }
        if (currentUser != null) {
            UserNode userNode = currentUser.get();
            if (userNode != null && userNode.getConnection() == getConnection()) {
                return userNode;
            }
            userNode = null;
        }
        UserNode userNode;

        if (isCMSProject()) {
            //Look the user up among the administrators first.
            userNode = (UserNode) JXDKUtilities.findNode(getSpecialFolder(FolderType.FOLDER_USERS),
                                       "Administrators" +
                                       "/" + getAuthentification().getUserName());
            if(userNode == null) {
                //Check if the user exists in the Everyone group
                userNode = (UserNode) JXDKUtilities.findNode(getSpecialFolder(FolderType.FOLDER_EVERYONE),
                                           getAuthentification().getUserName());
            }
        } else {
            Handle userHandle = getConnection().getUserHandle();
            userNode = (UserNode)DbNode.createFromHandle(this, userHandle);
        }

        if (userNode != null) {
            currentUser = new WeakReference<UserNode>(userNode);
        }
        return userNode;
    }

    /**
     * Resolves through requests(), so asking for a special folder can trigger a login.
     */
    public FolderNode getSpecialFolder(FolderType folderId) throws CommandFailedException {
        if (folderId == null) {
            throw new IllegalArgumentException("folderId == null");
        }
        return requests().getRootFolder().folderType(folderId).execute().node();
    }

    /**
     * While connected, the change causes a full logout and login; otherwise the new credentials
     * are only stored.
     */
    public void setAuthentification(UserAuthentification authentification) throws CommandFailedException {
        if (isConnected()) {
            loginAs(authentification);
        } else {
            setAuthenticationInternal(authentification);
        }
    }

    /**
     * Compares by reference, so an equal but distinct instance still replaces the old one and
     * fires the change.
     */
    void setAuthenticationInternal(UserAuthentification newValue) {
        UserAuthentification oldValue = getAuthentification();
        if (oldValue != newValue) {
            this.authentification = newValue;
            firePropertyChange(AUTHENTIFICATION_PROPERTY, oldValue, newValue);
        }
    }

    /**
     * While disconnected, default-created credentials are replaced by a fresh default on every
     * call, keeping the persistence flag and firing a change. If createDefault returns null, the
     * stored credentials become null.
     */
    public UserAuthentification getAuthentification() {
        UserAuthentification currentAuth = this.authentification;
        if (currentAuth != null && currentAuth.isCreatedAsDefault() && !isConnected()) {
            UserAuthentification newAuth = UserAuthentification.createDefault();
            if (newAuth != null) {
                newAuth.setPersistenceEnabled(currentAuth.isPersistenceEnabled());
            }
            setAuthenticationInternal(newAuth);
        }
        return this.authentification;
    }

    public String getName() {
        return getProjectName();
    }

    public void setConnected(boolean connected) throws CommandFailedException {
        if (connected) {
            login();
        } else {
            logout();
        }
    }

    /**
     * Any status other than DISCONNECTED counts as connected, including RECONNECTING; login, by
     * contrast, reconnects unless the status is exactly CONNECTED.
     */
    public boolean isConnected() {
        final Connection connection = getConnection();
        return connection != null && connection.getStatus() != Connection.Status.DISCONNECTED;
    }

    public boolean isSecure() {
        final Connection connection = getConnection();
        return connection != null && connection.isSecure();
    }

    /**
     * The message arguments are the name, real server, configured server, the state index (0
     * disconnected or unknown, 1 connected, 2 reconnecting), a flag that is 1 when a user name is
     * known, and the user name. For example, a connected gateway project gets {name, real,
     * gateway, 1, 1, user}.
     */
    public String getDisplayName() throws CommandFailedException {
        if (project != null) {
            int patternIndex;
            Connection.Status connectionStatus = Connection.Status.DISCONNECTED;
            Connection connection = getConnection();
            if (connection != null) {
                connectionStatus = connection.getStatus();
            }
            String userName = null;
            if (connectionStatus == Connection.Status.DISCONNECTED) {
                patternIndex = 0;
            } else if (connectionStatus == Connection.Status.CONNECTED) {
                patternIndex = 1;
                UserNode user = getCurrentUser();
                userName = user != null ? user.getName() : null;
            } else if (connectionStatus == Connection.Status.RECONNECTING) {
                patternIndex = 2;
            } else {
                patternIndex = 0;
            }

            final String serverName = StringUtilities.toTitleCase(project.getServerName());
            if (project.isUsingGateway()) {
                String realServerName = StringUtilities.toTitleCase(project.getRealServerName());
                return JXDKLocalization.getInstance().formatMessage(
                        "net.lorrerel.JXDK.ProjectNode.DisplayNameGatewayPattern",
                        new Object[]{project.getName(), realServerName, serverName,
                        patternIndex, userName == null ? 0 : 1, userName});
            } else {
                return JXDKLocalization.getInstance().formatMessage(
                        "net.lorrerel.JXDK.ProjectNode.DisplayNamePattern", new Object[]{project.getName(),
                        serverName, null, patternIndex, userName == null ? 0 : 1, userName});
            }
        }
        return super.getDisplayName();
    }

    /**
     * Joins the parent path and the name with a single slash: parent "/" gives "/Proj", parent
     * "/Group" gives "/Group/Proj", and no parent gives "Proj".
     */
    public String getPath() throws CommandFailedException {
        final DefaultNode parentNode = (DefaultNode)getParent();
        String parentPath;
        if (parentNode != null) {
            parentPath = parentNode.getPath();
            if (!parentPath.endsWith("/")) {
                parentPath = parentPath + "/";
            }
        } else {
            parentPath = "";
        }
        return parentPath + getName();
    }

    public int getFlags() {
        return 0;
    }

    public Handle getHandle() {
        if (!isConnected()) {
            return Handle.INVALID_HANDLE;
        }
        try {
            return getConnection().getRootHandle();
        } catch (ConnectionNotOpenException ex) {
            return Handle.INVALID_HANDLE;
        }
    }

    /**
     * Converts a platform file to its corresponding {@code Node} instance.
     *
     * @param localFile the platform file to be mapped onto the JXDK node.
     * @return the corresponding JXDK node, or <code>null</code>, if no node below
     *         one of the working paths matches {@code localFile}.
     * @throws CommandFailedException if a command fails or the local path cannot be resolved
     */
    public Node mapLocalFile(final PlatformFile localFile) throws CommandFailedException {
        final List workingPathInfos;
        Node foundNode;
        try {
            workingPathInfos = GetWorkingPathsCommand.create().executeGetWorkingPaths(
                    new ResponseHandler(), this);
            foundNode = null;
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
        try {
            final Iterator i = workingPathInfos.iterator();
            while (i.hasNext()) {
                final GetWorkingPathsCommand.WorkingPathInfo workingPathInfo =
                        (GetWorkingPathsCommand.WorkingPathInfo)i.next();
                final PlatformFile workingPath = workingPathInfo.getLocalPath();
                if (localFile.isBelowOrEqual(workingPath)) {
                    // The length of the working path's canonical form is the prefix cut from the
                    // file's canonical path to get the node path.
                    final int length = workingPath.getCanonicalPath().length();
                    final Handle parentHandle = workingPathInfo.getObjectHandle();

                    // For example, working path C:\ws\Proj and file C:\ws\Proj\src\A.java leave
                    // "\src\A.java", which becomes "/src/A.java" below.
                    String relativePath = localFile.getCanonicalPath().substring(length);
                    if (File.separatorChar != '/') {

                        // Node paths use forward slashes as separators.
                        relativePath = relativePath.replace(File.separatorChar, '/');
                    }

                    final DbNode parentNode = DbNode.createFromHandle(this, parentHandle);
                    if (parentNode != null) {
                        foundNode = JXDKUtilities.findNode(parentNode, relativePath);
                        if (foundNode != null) {
                            return foundNode;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
        return foundNode;
    }

    /**
     * Runs after login and after reconnects. A missing working directory becomes the default one
     * and is marked inherited; an inherited one outside the default sandbox directory is moved
     * into it.
     */
    void checkWorkingDirectory() throws CommandFailedException {

        PlatformFile workingDir = getWorkingDirectory();
        if (workingDir == null) {
            // When there is no working directory, just use the default setting.
            File defaultWorkingDirectory = getDefaultWorkingDirectory();
            setWorkingDirectory(PlatformManager.fileFromLocalPath(defaultWorkingDirectory));
            setWorkingDirectoryInherited(true);
        } else {
            if (isWorkingDirectoryInherited()) {
                // When inherited, the working directory must lie in the default
                // sandbox directory, otherwise it is updated.
                if (!isInSandboxDirectory(workingDir)) {
                    updateInheritedWorkingPath();
                }
            }
        }
    }

    /**
     * On first use for a project, the flag defaults to whether the server's working directory lies
     * directly in the default sandbox directory, and that value is stored so later calls return
     * it.
     */
    public boolean isWorkingDirectoryInherited() throws CommandFailedException {
        String inheritedKey = getWorkingDirectoryInheritedKey();
        if (Settings.getInstance().get(Boolean.class, inheritedKey) == null) {
            // Default value if not found
            boolean inherited = isInSandboxDirectory();
            Settings.getInstance().set(inheritedKey, inherited);
        }
        return Settings.getInstance().getBoolean(inheritedKey, false);
    }

    /**
     * A property read that logs in first if the node is disconnected.
     */
    public boolean isCMSProject() throws CommandFailedException {
        return properties().getBoolean(PropertyKey.PROJECT_IS_CMS_DIRECT,false);
    }

    /**
     * Keeps the directory's last name and moves it below the current default sandbox directory,
     * e.g. /old/Proj_g becomes <sandbox>/Proj_g; it is then inside the sandbox, so marking it
     * inherited passes the check.
     */
    private void updateInheritedWorkingPath() throws CommandFailedException {
        String workingDirectory = getWorkingDirectory().getName();
        File dir = SandboxManager.getInstance().getDefaultSandboxDirectory();
        PlatformFile workingDir = PlatformManager.fileFromLocalPath(dir.getPath(), workingDirectory);
        setWorkingDirectory(workingDir);
        setWorkingDirectoryInherited(true);
    }

    private PlatformFile getWorkingDirectory() throws CommandFailedException {
        try {
            return GetWorkingDirectoryCommand.create().executeGetWorkingDirectory(
                    new ResponseHandler(), this);
        } catch (OperationVetoException ex) {
            // Getting the working directory cannot be denied.
            throw new AssertionError(ex);
        }
    }

    private void setWorkingDirectory(PlatformFile dir) throws CommandFailedException {
        try {
            SetWorkingDirectoryCommand.create(dir).executeSetWorkingDirectory(new ResponseHandler(),
                    this);
        } catch (OperationVetoException ex) {
            // Setting the working directory is not expected to be vetoed.
            throw new AssertionError(ex);
        }
    }

    /**
     * Asks the server for the working directory, which must exist at this point.
     */
    private boolean isInSandboxDirectory() throws CommandFailedException {
        PlatformFile workingDir = getWorkingDirectory();
        if (workingDir == null) {
            throw new AssertionError("Working directory empty for the project node?");
        }
        return isInSandboxDirectory(workingDir);
    }

    /**
     * Only the direct parent counts, and File.equals compares the paths as written, so another
     * spelling of the same directory does not match.
     */
    private boolean isInSandboxDirectory(PlatformFile workingDirFromServer) {
        File workingDirectory = workingDirFromServer.toFile().getParentFile();
        return SandboxManager.getInstance().getDefaultSandboxDirectory().equals(workingDirectory);
    }

    /**
     * Marking the directory inherited fails with a localized CommandFailedException unless it lies
     * in the default sandbox directory; clearing the flag is always stored.
     */
    public void setWorkingDirectoryInherited(boolean inherit) throws CommandFailedException {
        if (inherit) {
            if (!isInSandboxDirectory()) {
                String errorMessage = JXDKLocalization.getInstance().getString(
                        "net.lorrerel.JXDK.ProjectNode.illegalWorkingPath");
                throw new CommandFailedException(errorMessage);
            }
        }
        Settings.getInstance().set(getWorkingDirectoryInheritedKey(), inherit);
    }

    private String getWorkingDirectoryInheritedKey() {
        return IS_WORKING_DIRECTORY_INHERITED_KEY_PREFIX + getGUID();
    }

    public ProjectGUID getGUID() {
        return project.getGUID();
    }

    /**
     * Throws while the project has no GUID, which updateProject sets on login; otherwise returns
     * "<project>_<GUID>" inside the default sandbox directory.
     */
    public File getDefaultWorkingDirectory() {
        if (getGUID() == null) {
            throw new IllegalStateException("Never logged on");
        }
        File dir = SandboxManager.getInstance().getDefaultSandboxDirectory();
        return new File(dir, getProjectName() + "_" + getGUID().toString());
    }

    /**
     * Registers at most one listener; disconnect removes it and resets the field, so the next
     * login registers again.
     */
    private void initializeSandboxListener() {
        if (sandboxListener == null) {
            sandboxListener = new SandboxListener();
            SandboxManager.getInstance().addPropertyChangeListener(sandboxListener);
        }
    }

    /**
     * PropertyChangeSupport skips the event when the old and new values are equal and non-null.
     */
    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        propChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public String toString() {
        return new ToStringHelper(this).appendSuper(super.toString()).append("project", project).
                toString();
    }

    /**
     * Keeps inherited working directories following the default sandbox directory when its
     * "DefaultWorkingDir" property changes; failures are only logged.
     */
    private class SandboxListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("DefaultWorkingDir")) {
                try {
                    if (isWorkingDirectoryInherited()) {
                        updateInheritedWorkingPath();
                    }
                } catch (CommandFailedException e) {
                    LOG.log(Level.SEVERE, "Could not update working path for " + project, e);
                }
            }
        }

    }

    /**
     * Bridges connection events to the keep-alive timer, the node's own reset logic and
     * NodeEventModel.
     */
    private class ProjectConnectionListener implements ConnectionListener {
        public void connectionClosed(final ConnectionEvent evt) {
            // Errors from stopping the timer or from disconnect are logged so the closed event
            // below still fires.
            try {
                if (keepAliveTimer != null) {
                    keepAliveTimer.stop();
                }
                disconnect();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unexpected exception in listener", ex);
            }
            NodeEventModel.getInstance().fireConnectionClosed(ProjectNode.this);
        }

        public void connectionOpened(final ConnectionEvent evt) {
            if (keepAliveTimer != null) {
                keepAliveTimer.start();
            }
            NodeEventModel.getInstance().fireConnectionOpened(ProjectNode.this);
        }

        /**
         * Rechecks the working directory and hands the child refresh to a Job, logging any errors,
         * before announcing the reconnect.
         */
        public void connectionReconnected(final ConnectionEvent evt) throws NonAtomarCommandException {
            try {
                checkWorkingDirectory();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "", ex);
            }
            final Job job = new Job() {

                public void run() {
                    try {
                        children().updateIfNeeded(true);
                    } catch (Exception ex) {
                        LOG.log(Level.SEVERE, "", ex);
                    }
                }
            };
            job.start();
            NodeEventModel.getInstance().fireConnectionReconnected(ProjectNode.this);
        }

        public void connectionWillClose(final ConnectionEvent evt) {
            // The timer stops before the close so no ping runs against a closing connection.
            if (keepAliveTimer != null) {
                keepAliveTimer.stop();
            }
            NodeEventModel.getInstance().fireConnectionWillClose(ProjectNode.this);
        }

        public void connectionWillOpen(final ConnectionEvent evt) {
            NodeEventModel.getInstance().fireConnectionWillOpen(ProjectNode.this);
        }

        public void connectionWillReconnect(final ConnectionEvent evt) throws OperationVetoException {
            NodeEventModel.getInstance().fireConnectionWillReconnect(ProjectNode.this);
        }
    }

    /**
     * Properties of the project node that log in lazily before fetching, so a property read on a
     * disconnected project reconnects it.
     */
    class ProjectNodeProperties extends DbNodeProperties {
        public ProjectNodeProperties(final ProjectNode project) {
            super(project);
        }

        protected ProjectNodeProperties(DbNode project, PropertyCache cache,
                                        CacheStatistics cacheStats) {
            super(project, cache, cacheStats);
        }

        protected ProjectConnection getConnection() throws CommandFailedException {
            if (!ProjectNode.this.isConnected()) {
                ProjectNode.this.login();
            }
            return super.getConnection();
        }

        @Override
        protected NodeProperties createDirectInstance() {
            return new ProjectNodeProperties(getNode(), PropertyCache.EMPTY_CACHE, CacheStatistics
                    .NULL_INSTANCE);
        }
    }

    /**
     * Timer that periodically calls the Server to keep the
     * connection alive.
     */
    private static class KeepAliveTimer {
        /**
         * Interval in milliseconds: the default 300000 is five minutes, and zero or less disables
         * keep-alive.
         */
        private static final int INTERVAL = Configuration.getInstance().getInt(
                "net.lorrerel.JXDK.ProjectNode.KeepAliveTimer.interval", 300000);
        private static final int THREAD_POOL_SIZE = Configuration.getInstance().getInt(
                "net.lorrerel.JXDK.ProjectNode.KeepAliveTimer.threadPoolSize", 10);

        private ProjectNode projectNode;
        /**
         * One scheduler with daemon threads is shared by every timer, so the threads never keep
         * the JVM alive and the pool size bounds concurrent pings across all projects.
         */
        private static final ScheduledThreadPoolExecutor scheduler =
                new ScheduledThreadPoolExecutor(THREAD_POOL_SIZE, new ThreadFactory() {
                    public Thread newThread(final Runnable r) {
                        final Thread t = new Thread(r, "Project connection KeepAliveTimer worker");
                        t.setDaemon(true);
                        return t;
                    }
                });

        private ScheduledFuture<?> taskHandle;

        /**
         * Creates a new instance.
         *
         * @param projectNode the project node on which to keep the connection alive.
         */
        public KeepAliveTimer(final ProjectNode projectNode) {
            this.projectNode = projectNode;
        }

        public static boolean isKeepAliveEnabled() {
            return INTERVAL > 0;
        }

        /**
         * Starts this timer. A running timer is cancelled and started again.
         */
        public void start() {
            // Cancelling first keeps at most one scheduled task per timer.
            cancel();
            // The first ping runs one full interval after start, then once every interval.
            taskHandle = scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // Catching both exceptions and errors matters because a periodic task that
                    // throws is never run again.
                    try {
                        ping();
                    } catch (Exception ex) {
                        LOG.log(Level.SEVERE, "Error running Keep Alive Timer", ex);
                    } catch (Error err) {
                        LOG.log(Level.SEVERE, "Error running Keep Alive Timer", err);
                    }
                }
            }, INTERVAL, INTERVAL, TimeUnit.MILLISECONDS);
        }

        /**
         * Skips the round trip when the node is gone or disconnected.
         */
        private void ping() throws CommandFailedException {
            if (projectNode != null && projectNode.isConnected()) {

                // A direct property read forces a round trip to the server.
                projectNode.properties().direct().get(PropertyKey.CREATEDBY_DIRECT, null);
                LOG.log(Level.FINEST, "Keep Alive Timer run.");
            }
        }

        private void cancel() {
            if (taskHandle != null) {
                // Interrupts a ping that is running, and purge drops the cancelled task from the
                // shared queue right away.
                taskHandle.cancel(true);
                scheduler.purge();
                LOG.log(Level.FINEST, "Keep Alive Timer stopped.");
            }
        }

        /**
         * Stops this task. You can call {@code start} later to restart it.
         */
        public void stop() {
            cancel();
        }
    }
}
