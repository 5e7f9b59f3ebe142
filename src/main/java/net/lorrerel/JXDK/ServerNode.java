/*
 * Base node for a server: it holds the server type, display name and credentials, plus one current
 * ServerConnection that subclasses replace through setConnection when they log in. Before login,
 * and again after logout, the connection is a null object that reports DISCONNECTED and makes
 * every request throw a localized no-connection failure, so callers never get a null connection.
 * Subclasses supply login, commands, properties and children. Project nodes it creates share its
 * project group and receive its credentials unless the login is the guest. The static methods at
 * the end forward to ServerNodeFactory.
 */
package net.lorrerel.JXDK;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ServerConnection;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.params.ServerBroadcastParam;
import net.lorrerel.common.Version;

import org.jetbrains.annotations.NonNls;

/**
 * An abstract base class for all server types.
 */
public abstract class ServerNode extends DefaultNode {

    /**
     * Receives the warning about an unclosed connection in finalize and the failures of logout.
     */
    private static final Logger LOG = Logger.getLogger(ServerNode.class.getName());

    /**
     * Property keys for server-level settings, each looked up by its server-side name with the
     * same second argument 0.
     */
    public static final PropertyKey DEFAULT_PROJECT_PATH = PropertyKey.get("_DefaultProjectLocation", 0);
    public static final PropertyKey DEFAULT_DATABASE_PATH = PropertyKey.get("_DefaultProjectDatabaseLocation", 0);
    public static final PropertyKey EXECUTABLE_PATH = PropertyKey.get("_Path", 0);
    public static final PropertyKey PROJECT_CONNECTION_COUNT = PropertyKey.get("_ConnectionCount", 0);
    public static final PropertyKey HARDWARE_ID = PropertyKey.get("_HardwareID", 0);
    public static final PropertyKey MAX_PROJECT_COUNT = PropertyKey.get("_Projects", 0);
    public static final PropertyKey REGISTRATION_KEY = PropertyKey.get("RegistrationKey", 0);
    public static final PropertyKey CUSTOMERID = PropertyKey.get("_CustomerID", 0);
    public static final PropertyKey LICENSE_MODE = PropertyKey.get("_LicenseMode", 0);
    public static final PropertyKey LICENSE_LOCKTIMEOUT = PropertyKey.get("_LicenseLockTimeout", 0);
    
    /**
     * An instance field rather than static because the inner NullConnection reads this node's
     * display name for its error message; field initializers run before the constructor body, so
     * it exists when the constructor assigns it.
     */
    protected final ServerConnection NULL_CONNECTION = new NullConnection();

    private Project.ServerType serverType;
    private final UserAuthentification authentication;
    private final String displayName;

    /**
     * Read and written only under this object's monitor through getConnection and setConnection;
     * it is never null after construction because setConnection rejects null.
     */
    private ServerConnection connection;

    /**
     * Created once from the display name and handed to every ProjectNode that createProject
     * builds.
     */
    private final ProjectGroup projectGroup;

    //=====================
    // Non-static Methods
    //=====================
    
    /**
     *  {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable {
        // in case someone called login(), but forgot to call logout()
        if (this.getConnection().getStatus() == Connection.Status.CONNECTED) {
            // logout swaps in NULL_CONNECTION, which closes the live connection before the warning
            // is logged.
            logout();
            LOG.log(Level.SEVERE, "Someone called login(), but forgot to call logout() for this ServerNode! The finalize() method closed the server connection.");
        }
        super.finalize();
    }

    /**
     * Rejects UNKNOWN, a null or empty display name and null credentials, so every node has a
     * concrete type and a usable name; the display name also names the project group.
     */
    protected ServerNode(Project.ServerType serverType, final String displayName, final UserAuthentification authentication) {
        if (serverType == null) throw new NullPointerException("serverType");
        if (serverType == Project.ServerType.UNKNOWN) throw new IllegalArgumentException("serverType is invalid");
        if (displayName == null) throw new NullPointerException("displayName");
        if (displayName.length() == 0) throw new IllegalArgumentException("displayName is empty");
        if (authentication == null) throw new NullPointerException("authentication");

        this.serverType = serverType;
        this.displayName = displayName;
        this.authentication = authentication;

        // Starts disconnected: the null connection answers status queries and fails requests
        // instead of leaving the field null.
        this.connection = NULL_CONNECTION;
        this.projectGroup = new ProjectGroup(displayName);
    }

    public Project.ServerType getServerType() {
        return serverType;
    }
    
    @Override
    public String getDisplayName() {
        return displayName;
    }
    
    public UserAuthentification getAuthentication() {
        return authentication;
    }

    protected UserAuthentification getProjectAuthentication() {
        final UserAuthentification auth = getAuthentication();

        // A guest login becomes null for projects, so a ProjectNode gets no credentials rather
        // than the guest ones; any other login is passed on unchanged.
        return auth == UserAuthentification.GUEST ? null : auth;
    }

   
    /**
     * @return a ServerConnection object controlling the connection to the server.
     * Returns NULL_CONNECTION if not connected.
     */
    protected synchronized ServerConnection getConnection() {
        return connection;
    }

    /** Sets an open connection, closing the previous one */
    protected synchronized void setConnection(final ServerConnection connection) throws CommandFailedException {
        // Null is refused so getConnection can always return an object; callers disconnect by
        // passing NULL_CONNECTION.
        if (connection == null) throw new NullPointerException("connection == null");

        // The previous connection is closed before being replaced, even if it is the same object
        // as the new one. Closing NULL_CONNECTION does nothing, so repeated logouts are harmless.
        // If close throws, the old connection stays in place.
        if (this.connection != null)
            this.connection.close();

        this.connection = connection;
    }

    /**
     * @return the connection status
     */
    public Connection.Status getConnectionStatus() {
        // The reference is read under the lock, but the status query itself runs outside it.
        final ServerConnection serverConnection = this.getConnection();
        if (serverConnection != null)
            return serverConnection.getStatus();
        return Connection.Status.DISCONNECTED;
    }

    ProjectGroup getProjectGroup() {
        return projectGroup;
    }

    /**
     * A server is a root node, so it has no parent.
     */
    public Node getParent() {
        return null;
    }

    protected ProjectNode createProject(final Project project) {
        // Each call builds a new ProjectNode bound to this server and its shared project group,
        // with credentials taken from getProjectAuthentication.
        return new ProjectNode(project, this.getProjectAuthentication(), this, getProjectGroup());
    }

    @Override
    public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        // Double dispatch: the visitor runs its server-specific branch with this node.
        visitor.visitServer(this);
    }

    
    //===============================
    // Abstract Methods
    //===============================
    
    /**
     * Runs a command on the server.
     */
    abstract ParamList runCommand(String opCode, ParamList inParams) throws CommandFailedException;

    /**
     * Opens a connection to the server.
     *
     * @param logonProcessMonitor a logon process monitor to monitor the progress of the logon process. You also receive events that happen
     * during login.
     * 
     * @throws OperationVetoException if the login must be aborted by the
     * <code>logonProcessMonitor</code>
     */
    public abstract void login(ResponseHandler logonProcessMonitor) throws CommandFailedException, OperationVetoException;

    /**
     * Opens a connection to the server. If the server is locked (see ServerLockedException) then the server will be unlocked with the specified server password.
     * 
     * @param logonProcessMonitor a logon process monitor to monitor the progress of the logon process. You also receive events that happen
     * during login.
     * 
     * @throws OperationVetoException if the login must be aborted by the
     * <code>logonProcessMonitor</code>
     */
    public abstract void unlockAndLogin(ResponseHandler logonProcessMonitor, String serverPassword) throws CommandFailedException, OperationVetoException;
    
    /**
     * Closes the connection to the server by replacing it with NULL_CONNECTION.
     */
    public synchronized void logout() {
        // Runs on the same monitor as setConnection, so swapping in NULL_CONNECTION and closing
        // the old connection happen as one step.
        try {
            this.setConnection(NULL_CONNECTION);
        } catch (CommandFailedException ex) {
            // A close failure is logged, not thrown, so logout never fails; in that case the old
            // connection remains set.
            LOG.log(Level.SEVERE, "Logout from server failed", ex);
        }
    }
    /**
     * Subclasses decide which paths are acceptable and report a rejected path as
     * CommandFailedException.
     */
    abstract void validateFileTransferPath(String path) throws CommandFailedException;

    public abstract Children children();

    @Override
    public abstract NodeProperties properties();

    public abstract NodeProperties properties(ProjectNode projectNode);

    public abstract InetAddress getAddress();

    public abstract String getName();
    
    @SuppressWarnings({"ConstantConditions"})
    public abstract String getServerName() throws CommandFailedException;

    public abstract Version getVersion() throws CommandFailedException;

    public abstract String getDisplayVersion();
    
    public abstract ServerNode getCentralServerNode() throws CommandFailedException;

    public abstract ProjectNode getCentralProjectNode() throws CommandFailedException;

    public abstract boolean isClustered() throws CommandFailedException;

    public abstract String getDatabaseFolderPath(ProjectNode project) throws CommandFailedException;

    public abstract String getProFilePath(ProjectNode project) throws CommandFailedException;


    //=========================
    // Inner Classes
    //=========================
    
    private class NullConnection implements ServerConnection {
        @Override
        public boolean isRegisteredFileTransferPath(String path) throws CommandFailedException {
            // fail always throws, so the false below is never returned.
            fail();
            return false;
        }

        @Override
        public void open() {
            // A real connection must be opened elsewhere and installed with setConnection; this
            // object can't be opened.
            throw new UnsupportedOperationException();
        }

        @Override
        public Connection.Status getStatus() {
            // Always DISCONNECTED, which is the state finalize and getConnectionStatus check for.
            return Connection.Status.DISCONNECTED;
        }

        @Override
        public void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
            fail();
        }

        @Override
        public PropertyMap getProperties(Collection<PropertyKey> list) throws CommandFailedException {
            fail();
            // Never reached, because fail throws first.
            return null;
        }

        /**
         * Nothing to release, so setConnection can close this object without error when it is
         * replaced.
         */
        @Override
        public void close() {
            // ok
        }

        @Override
        public ParamList runCommand(String opCode, ParamList inParams) throws CommandFailedException {
            fail();
            return null;
        }

        @Override
        public UserAuthentification getAuthentication() {
            // No credentials belong to an absent connection.
            return null;
        }

        @Override
        public void addConnectionListener(ConnectionListener l) {
            // Listeners can't be registered while disconnected; the same holds for removal below.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isSecure() {
            return false;
        }

        @Override
        public void removeConnectionListener(ConnectionListener l) {
            throw new UnsupportedOperationException();
        }

        /**
         * Builds the localized no-connection message with this server's display name as its only
         * argument and throws it. Every request method of this class calls it.
         */
        public void fail() throws CommandFailedException {
            // there is no open connection, so every request fails
            final String key = "net.lorrerel.JXDK.ErrorMessage.ServerNode.NoConnectionError";
            final String name = getDisplayName();
            final Object[] objects = {name};
            throw CommandFailedException.format(JXDKLocalization.getInstance(), key, objects);
        }

        @Override
        public TypeConverter getTypeConverter() {
            // Unlike the request methods, this does not fail; it returns the cast converter from
            // TypeConverters.
            return TypeConverters.castConverter();
        }
    }


    //============================
    // Static Methods
    //============================
    
    public static Project.ServerType detectServerType(final String serverName, final UserAuthentification authentication) throws AuthentificationFailedException { return ServerNodeFactory.detectServerType(serverName, authentication); }

    /**
     * Uses the ip address as the server address when it is non-empty and otherwise the display
     * name; the factory returns null if the node can't be created.
     */
    public static ServerNode createServer(@NonNls final String ipAddress, final String serverName, final UserAuthentification authentication) throws CommandFailedException { return ServerNodeFactory.createServer(ipAddress, serverName, authentication); }

    public static ServerNode createServer(@NonNls final String ipAddress, final String serverName, final Project.ServerType serverType, final UserAuthentification authentication) throws CommandFailedException { return ServerNodeFactory.createServer(ipAddress, serverName, serverType, authentication); }

    /**
     * Builds a new node with the same name and display name as the given server but with the given
     * credentials.
     */
    public static ServerNode getByCopy(final ServerNode server, final UserAuthentification authentication) { return ServerNodeFactory.getByCopy(server, authentication); }

    public static ServerNode getByName(final String name, final UserAuthentification authentication) throws CommandFailedException { return ServerNodeFactory.getByName(name, authentication); }

    public static ServerNode getByAddress(final InetAddress serverAddress, final UserAuthentification authentication) { return ServerNodeFactory.getByAddress(serverAddress, authentication); }

    public static ServerNode getByAddress(final InetAddress serverAddress, final String name, final UserAuthentification authentication) { return ServerNodeFactory.getByAddress(serverAddress, name, authentication); }

    /**
     * The factory first creates the server directly by name and, only when that yields null,
     * searches the generated servers for one with that name, failing if none matches.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static ServerNode getByBroadcast(final String name, final ServerBroadcastParam broadcast, final UserAuthentification authentication) throws CommandFailedException { return ServerNodeFactory.getFromGenerator(name, authentication); }

    /**
     * The factory returns a single generator when only one server type succeeds and a parallel
     * combination when several do; it throws the first failure if every type fails.
     */
    public static NodeGenerator getAllByBroadcast(final ServerBroadcastParam broadcast, final UserAuthentification authentication) throws CommandFailedException { return ServerNodeFactory.getServerNodeGenerator(authentication); }
}
