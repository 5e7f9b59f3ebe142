/*
 * Represents one server endpoint, identified only by its IP address. Logging in builds a
 * connection through ConnectionManager and installs it only once it opens, optionally waiting
 * while the server reports a lock in progress. Server-wide properties are read and written through
 * the current connection by ServerNodeProperties. Per-project properties go through runCommand as
 * a separate server command for each key, in ServerNodeProjectProperties. A central project node
 * is created, logged in and cached on first request, and it is logged out when the connection is
 * cleared. Project paths are looked up by parsing a project-list XML property on every call.
 */
package net.lorrerel.JXDK;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.cache.ServerStructureCache;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.connection.ConnectionManager;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.ServerConnection;
import net.lorrerel.JXDK.connection.ServerVersion;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.Version;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

/**
 * A {@link ServerNode} representing a connection to an Alienbrain server.
 */
public class AbServerNode extends ServerNode {
    private static final Logger LOG = Logger.getLogger(AbServerNode.class.getName());

    // Alienbrain-specific property keys
    static final PropertyKey VERSION = PropertyKey.get("_Version", 0);
    static final PropertyKey SERVER_NAME = PropertyKey.get("ServerName", 0);
    static final PropertyKey INSTALL_TYPE = PropertyKey.get("_InstallationType", 0);
    static final PropertyKey CMS_NAME = PropertyKey.get("_CMSName", 0);
    /**
     * Holds an XML document whose project elements carry name, path and databasepath children;
     * getDatabaseInfo parses it on every call.
     */
    static final PropertyKey PROJECT_LIST_XML = PropertyKey.get("_RecentProjectListFullXML", 0);

    /**
     * Project name opened on the central server by getCentralProjectNode.
     */
    private static final String CENTRAL_PROJECT_NAME = "_InternalData";

    /**
     * Wait in milliseconds between open attempts while a lock is in progress, since Thread.sleep
     * takes milliseconds; it can be overridden through Configuration and defaults to 500.
     */
    private static final long LOCK_IN_PROGRESS_RETRY_DELAY
            = Configuration.getInstance().getLong(
            "net.lorrerel.JXDK.ServerNode.lockInProgressDelay", 500);
    /**
     * With the defaults, 100000 sleeps of 500 ms allow up to 50,000,000 ms, about 13.9 hours, of
     * waiting before the lock exception is rethrown.
     */
    private static final int LOCK_IN_PROGRESS_MAX_RETRIES
            = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.ServerNode.lockInProgressMaxRetries",
            100000);

    /**
     * Also used as the default when the install-type property is absent, so a missing value makes
     * isClustered return false.
     */
    private static final int OLD_SERVER_INSTALLATION = 0;
    private static final int CLUSTER_INSTALLATION = 2;

    /**
     * The node's identity: equals, hashCode and getName all derive from this value.
     */
    private final InetAddress address;
    private final String version;
    private final NodeProperties nodeProperties;
    private final StructureCache cache;
    /**
     * Created lazily under this object's monitor by getCentralProjectNode, and logged out in
     * setConnection when the connection is cleared.
     */
    private ProjectNode ccsProjectNode;

    AbServerNode(String displayName, InetAddress address,
                 UserAuthentification authentication) {
        // An empty display version is used, so getDisplayVersion returns "" for nodes built by
        // getByName.
        this(displayName, address, authentication, "");
    }

    /**
     * Create a new ServerNode instance
     * @param displayName an user-facing identifier for this server
     * @param address the IP address of this server
     * @param authentication the ProjectNode authentication data
     * @param version the user facing version name (not necessarily major.minor)
     */
    public AbServerNode(String displayName, InetAddress address,
                 UserAuthentification authentication, String version) {
        // The display name is title-cased before the superclass stores it, so getDisplayName may
        // differ in case from the argument.
        super(Project.ServerType.ALIENBRAIN, StringUtilities.toTitleCase(displayName), authentication);
        if (address == null) throw new NullPointerException("address");
        if (version == null) throw new NullPointerException("version");
        this.address = address;
        this.version = version;
        // The cache is handed this node before the constructor finishes; children() reads through
        // it.
        this.cache = new ServerStructureCache(this);
        this.nodeProperties = new ServerNodeProperties();
    }

    /**
     * Uses whichever connection is installed at call time; the project property helpers send their
     * commands through here.
     */
    ParamList runCommand(String opCode, ParamList inParams) throws CommandFailedException {
        return getConnection().runCommand(opCode, inParams);
    }

    /**
     * {@inheritDoc}
     */
    public void login(ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        // With a null lock token, the first ServerLockedException is rethrown and no retry
        // happens.
        unlockAndLogin(handler, null);
    }

    /**
     * {@inheritDoc}
     */
    public void unlockAndLogin(ResponseHandler handler, String lockToken)
            throws CommandFailedException, OperationVetoException {
        final String id="Login";
        try {
            // This start event is always paired with the end event fired in the finally block,
            // whether the login succeeds or throws.
            handler.fireOperationEvent(this, id, true, null, 1);
            // The same connection object is reopened on each retry rather than recreated.
            final ServerConnection conn = ConnectionManager.createServerConnection(this, lockToken);
            int retries = 0;
            while (true) {
                try {
                    handler.fireOperationProgressEvent(this, id, 1);
                    conn.open();
                    // The connection is installed only after open succeeds, so a failed attempt
                    // leaves the previous connection in place.
                    setConnection(conn);
                    return;
                } catch (ServerLockedException e) {
                    handler.fireOperationProgressEvent(this, id, 1);
                    // A retry happens only when the lock is still being acquired and a lock token
                    // was given; any other lock state propagates at once.
                    if (e.getLockState().isLockInProgress() && lockToken != null) {
                        // retries counts completed sleeps. With a maximum of 2, open fails, sleeps
                        // and retries twice, then throws on the third failure, for 3 attempts in
                        // all.
                        if (retries >= LOCK_IN_PROGRESS_MAX_RETRIES) {
                            throw e;
                        }
                        try {
                            Thread.sleep(LOCK_IN_PROGRESS_RETRY_DELAY);
                            retries++;
                        } catch (InterruptedException ie) {
                            // An interrupted sleep aborts the login, and the interruption is
                            // wrapped in InterruptedCommandException.
                            throw new InterruptedCommandException(ie);
                        }
                    } else {
                        throw e;
                    }
                }
            }
        } finally {
            handler.fireOperationEvent(this, id, false, null, 0);
        }
    }

    /**
     * Verify that the given path is registered on the current connection
     * as a valid file transfer path.
     *
     * @param uncPath path to the file on client system that user is trying to import or export
     * @throws CommandFailedException if the path is not registered
     */
    public void validateFileTransferPath(String uncPath) throws CommandFailedException {
        // Only the current connection's registrations are checked, so the result depends on which
        // connection is installed.
        if (!getConnection().isRegisteredFileTransferPath(uncPath)) {
            Object[] objects = {uncPath};
            // The localized message takes the rejected path as its single argument.
            throw CommandFailedException
                    .format(JXDKLocalization.getInstance(),
                            "net.lorrerel.JXDK.ErrorMessage.ServerNode.InvalidPath",
                            objects);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected synchronized void setConnection(ServerConnection connection) throws CommandFailedException {
        // The superclass installs the new connection first. When the new connection is
        // NULL_CONNECTION, an existing central project node is then logged out too.
        super.setConnection(connection);
        if (connection == NULL_CONNECTION && ccsProjectNode != null) {
            ccsProjectNode.logout();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Children children() {
        // Each call returns a new children view, but all views share the one cache built in the
        // constructor.
        return new StructureCacheChildren(cache);
    }

    /**
     * {@inheritDoc}
     */
    public NodeProperties properties() {
        return nodeProperties;
    }

    /**
     * {@inheritDoc}
     */
    public NodeProperties properties(ProjectNode project) {
        if (project == null) throw new NullPointerException("project");
        // A new view bound to the project's name is returned on each call; every read or write
        // becomes a server command.
        return new ServerNodeProjectProperties(project.getName());
    }

    /**
     * {@inheritDoc}
     */
    public InetAddress getAddress() {
        return address;
    }

    public String getName() {
        // Returns the textual IP address, not the display or server name.
        return getAddress().getHostAddress();
    }

    /**
     * {@inheritDoc}
     */
    public String getServerName() throws CommandFailedException {
        return properties().getString(SERVER_NAME);
    }

    /**
     * {@inheritDoc}
     */
    public Version getVersion() throws CommandFailedException {
        // The raw version property is parsed by ServerVersion on every call.
        return ServerVersion.parseServerVersion(properties().getString(VERSION));
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayVersion() {
        // Comes from the constructor, with no server call; nodes made through the package-private
        // constructor return "".
        return version;
    }

    /**
     * {@inheritDoc}
     */
    public ServerNode getCentralServerNode() throws CommandFailedException {
        String centralServerName = getCMSName();

        // The lookup uses the name getCMSName may have widened, together with this node's own
        // authentication.
        return ServerNodeFactory.getByName(centralServerName, getAuthentication());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ProjectNode getCentralProjectNode() throws CommandFailedException {
        // Because the method is synchronized, concurrent callers get one shared node instead of
        // each creating and logging in their own.
        if (this.ccsProjectNode == null) {
            String centralServerName = getCMSName();

            try {
                // lookup the ip for the CMS server
                final InetAddress centralServerAddress = InetAddress.getByName(centralServerName);

                //create project object representing the _InternalData project
                final Project centralProject = new Project(centralServerAddress, centralServerName, CENTRAL_PROJECT_NAME);
                centralProject.setServerType(Project.ServerType.ALIENBRAIN);

                final ProjectGroup group = new ProjectGroup("ccs");
                //Note: _InternalData project will have the type ALIENBRAIN as well.
                final ProjectNode node = new ProjectNode(centralProject, getProjectAuthentication(), null, group);
                // The field is assigned only after login succeeds, so a failed login is retried on
                // the next call.
                node.login();
                this.ccsProjectNode = node;
            } catch (UnknownHostException e) {
                throw new CommandFailedException(JXDKUtilities.getExceptionMessage(e), e);
            }
        }
        return ccsProjectNode;
    }

    private String getCMSName() throws CommandFailedException {
        String centralServerName = properties().getString(CMS_NAME);

        //The server may report only the short host name as CMS name, while the display name
        //is fully qualified. If the short names match, use the qualified display name instead.
        String serverName = this.getDisplayName();
        final int dot = serverName.indexOf('.');
        // For example, display name "Srv.Dept" and reported name "srv" match on "Srv" ignoring
        // case, so the result is "srv.dept". A display name without a dot, or one that starts with
        // a dot, is never substituted.
        if (dot > 0 && centralServerName.equalsIgnoreCase(serverName.substring(0, dot))) { 
            centralServerName = serverName.toLowerCase();
        }
        return centralServerName;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClustered() throws CommandFailedException {
        // True only when the install-type property equals 2.
        return properties().getInt(INSTALL_TYPE, OLD_SERVER_INSTALLATION) == CLUSTER_INSTALLATION;
    }

    /**
     * {@inheritDoc}
     */
    public String getDatabaseFolderPath(ProjectNode project) throws CommandFailedException {
        // The XML is read through properties() on each call rather than kept here.
        final String projectXml = getProjectInfoXML();
        String path = getDatabaseInfo(project, projectXml, "databasepath");
        // A null result means no project element had a matching name.
        if (path == null) {
            throw new CommandFailedException("Project "
                    + project.getName() + " not found on server " + getDisplayName());
        }
        return path;
    }

    /**
     * {@inheritDoc}
     */
    public String getProFilePath(ProjectNode project) throws CommandFailedException {
        final String projectXml = getProjectInfoXML();
        String path = getDatabaseInfo(project, projectXml, "path");
        if (path == null) {
            throw new CommandFailedException(
                "'path' element not found for the given project '" + project
                    + "' in the xml from server '" + projectXml + "'."); 
        }
        return path;
    }

    private String getProjectInfoXML() throws CommandFailedException {
        return properties().getString(PROJECT_LIST_XML);
    }

    private String getDatabaseInfo(ProjectNode project,
                                   String projectXml, String name) throws CommandFailedException {
        try {
            final XMLHelper root = XMLHelper.getDocumentRoot(projectXml);
            final XMLHelper[] projectTags = root.getChildrenByTagName("project");
            // The first project whose name child matches, ignoring case, is used; later entries
            // with the same name are ignored.
            for (int i = 0; i < projectTags.length; i++) {
                XMLHelper xmlHelper = projectTags[i];
                final String projectName = xmlHelper.getChildByTagName("name")
                        .getContent();
                if (project.getName().equalsIgnoreCase(projectName)) {
                    return xmlHelper.getChildByTagName(name)
                            .getContent();
                }
            }
            return null;
        } catch (IOException e) {
            // Both parse failures, IOException and SAXException, are wrapped unchanged as
            // CommandFailedException.
            throw new CommandFailedException(e);
        } catch (SAXException e) {
            throw new CommandFailedException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        // Only the address is compared, so nodes with different display names, versions or
        // credentials for the same IP are equal. This agrees with hashCode.
        if (obj instanceof AbServerNode) {
            final AbServerNode other = (AbServerNode) obj;
            return other.getAddress().equals(getAddress());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return getAddress().hashCode();
    }

    /**
     * Get the ServerNode based on provided parameters.
     *
     * @param name           host name or ip address of the server
     * @param displayname    user-facing name of the server
     * @param authentication Authentication data to be used on server node
     * @return a ServerNode based on provided parameters
     * @throws CommandFailedException if the server address cannot be resolved
     */
    public static ServerNode getByName(String name, String displayname,
                                       UserAuthentification authentication) throws CommandFailedException {
        try {
            // Resolution happens here, so a bad name fails before any node is created.
            return new AbServerNode(displayname,
                    InetAddress.getByName(name), authentication);
        } catch (UnknownHostException e) {
            throw new CommandFailedException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // The output includes the current connection, so it differs before and after login.
        return new ToStringHelper(this)
                .append("displayName", getDisplayName())
                .append("authentication", getAuthentication())
                .append("address", address)
                .append("version", version)
                .append("connection", getConnection())
                .append("projectGroup", getProjectGroup())
                .append("nodeProperties", nodeProperties)
                .toString();
    }

    /**
     * NodeProperties for this ServerNode
     */
    private class ServerNodeProperties extends AbstractNodeProperties {
        /**
         * Server-wide reads and writes go through the connection installed at call time, so they
         * follow the node's login state.
         */
        protected void setProperties(Map<PropertyKey, ?> valueList)
                throws CommandFailedException {
            getConnection().setProperties(valueList);
        }

        protected PropertyMap getProperties(Collection<PropertyKey> keys)
                throws CommandFailedException {
            return getConnection().getProperties(keys);
        }

        /**
         * Server-level custom properties are always reported as empty.
         */
        public PropertyMap getAllCustom() {
            return PropertyList.EMPTY_MAP;
        }

        public boolean isLowLatency(PropertyKey key) {
            return false;
        }

        /**
         * No separate uncached view exists, so direct() returns this same object.
         */
        public NodeProperties direct() {
            return this;
        }

        protected TypeConverter getTypeConverter() {
            return getConnection().getTypeConverter();
        }
    }

    /**
     * NodeProperties for the ProjectNodes owned by this ServerNode
     */
    private class ServerNodeProjectProperties extends AbstractNodeProperties {
        private final String projectName;

        private ServerNodeProjectProperties(String projectName) {
            if (projectName == null) throw new NullPointerException("projectName");
            this.projectName = projectName;
        }

        public PropertyMap getAllCustom() {
            return PropertyList.EMPTY_MAP;
        }

        protected PropertyList getProperties(Collection<PropertyKey> keys)
                throws CommandFailedException {
            // The list is sized for every requested key, though keys with no value are left out
            // below.
            final PropertyList results = new PropertyList(keys.size());
            for (PropertyKey key : keys) {
                Object value = getPropEx(projectName, key.getPropertyName());
                // Null values and values whose text is empty are dropped, so such a property reads
                // as absent rather than as an empty value.
                if (value != null && value.toString().length() > 0) {
                    results.put(key, value);
                }
            }
            return results;
        }

        protected void setProperties(Map<PropertyKey, ?> valueList)
                throws CommandFailedException {
            for (Map.Entry<PropertyKey, ?> entry : valueList.entrySet()) {
                final PropertyKey key = entry.getKey();
                final Object val = entry.getValue();
                // Each entry is its own server command, so a failure part-way leaves the earlier
                // entries already written.
                setPropEx(projectName, key.getPropertyName(), val);
            }
        }

        private Object getPropEx(String theProjectName,
                                 String propertyName) throws CommandFailedException {
            ParamList inParams = new ParamList();
            inParams.add("Database", theProjectName);
            inParams.add("Property", propertyName);
            ParamList outParams = runCommand("NxNServer_GetPropEx", inParams);
            // The reply's Value parameter is returned as given, and may be null.
            return outParams.get("Value");
        }

        private void setPropEx(String projectName, String propertyName, Object propertyValue)
                throws CommandFailedException {
            final ParamList inParams = new ParamList();
            inParams.add("Database", projectName);
            inParams.add("Property", propertyName);
            inParams.add("Value", propertyValue);
            runCommand("NxNServer_SetPropEx", inParams);
        }

        public boolean isLowLatency(PropertyKey key) {
            return false;
        }

        public NodeProperties direct() {
            return this;
        }

        protected TypeConverter getTypeConverter() {
            return getConnection().getTypeConverter();
        }
    }
}
