package net.lorrerel.JXDK;

import com.dratetro.workgroup.media.util.UMID;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetNodeByPathCommand;
import net.lorrerel.JXDK.commands.GetWorkingDirectoryCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NameNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.JarUtilities;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.Version;
import net.lorrerel.platform.PlatformFile;

/**
 * Utility methods for common operations on objects of this package.
 * 
 * 
 */
public class JXDKUtilities {

    /**
     * Logger for this class.
     * 
     */
    private static final Logger LOG = Logger.getLogger(JXDKUtilities.class.getName());

    /**
     * Can't instantiate this utility class.
     * 
     */
    private JXDKUtilities() {
    }

    /**
     * Returns true, if the specified node has a valid handle. Nodes which are not DbNodes are always valid.
     * 
     * @param n the specified node. May not be null
     */
    public static boolean isHandleValid(Node n) {
        if (n == null) {
            throw new NullPointerException("node");
        }
        return (!(n instanceof DbNode) || ((DbNode) n).getHandle() != Handle.INVALID_HANDLE);
    }

    /**
     * Returns whether the specified node is in a connected request factory.
     * 
     * @param n the specified node. May not be null
     */
    public static boolean isConnected(Node n) {
        if (n == null) {
            throw new NullPointerException("node");
        }
        if (n instanceof DbNode) {
            Connection c = ((DbNode) n).getConnection();
            if (c != null) {
                return (c.getStatus() == Connection.Status.CONNECTED);
            }
        }
        return false;
    }

    /**
     * Finds a node by a path inside the project. The path is a single string with path components separated by '/'.
     * 
     * @param containingNode any node knowing the project
     * @param path the path
     * @return a node identified by the specified path. null if no node was found
     * @throws CommandFailedException
     */
    public static Node findNodeInProject(Node containingNode, String path) throws CommandFailedException {
        GetNodeByPathCommand cmd = GetNodeByPathCommand.create(path);
        try {
            return cmd.executeGetNodeByPath(new ResponseHandler(), containingNode);
        } catch (OperationVetoException e) {
            // A freshly created ResponseHandler has no listener that could veto, so a veto here is
            // treated as impossible.
            throw new AssertionError("Should not be cancellable, because we use a new ResponseHandler");
        }
    }

    /**
     * Find a node below the specified root node by its path components. The specified path describes the path between the specified node and the requested node. Any path components
     * separators ('/') are used to navigate the node tree. For example, performing a <tt>findNode(root, "Locatables/MyClip")</tt> will find a node with name "MyClip" below the
     * node named "Locatables". If the node is not found at first, the search is repeated with the children being updated if needed.
     * Note: <tt>findNode(root, "")</tt> will return the node provided as <tt>root</tt>.
     * 
     * @param root the root node to search from. Can not be null
     * @param path the path from the <tt>root</tt> node. May not be null
     * @return the leaf node of the provided path or null, if the path does not exist
     * @throws CommandFailedException if the node could not be retrieved
     */
    public static Node findNode(Node root, String path) throws CommandFailedException {
        // The first attempt uses the children as already loaded. Only when that fails is the path
        // searched again with updateIfNeeded, which avoids refreshing every level on a successful
        // lookup.
        Node result = findNode(root, path, false);
        if (result == null) {
            // Second try: retry searching the node with calling updateIfNeeded()
            result = findNode(root, path, true);
        }
        return result;
    }

    /**
     * Find a node below the specified root node by its path components. The specified path describes the path between the specified node and the requested node. Any path components
     * separators ('/') are used to navigate the node tree. For example, performing a <tt>findNode(root, "Locatables/MyClip")</tt> will find a node with name "MyClip" below the
     * node named "Locatables".
     * Note: <tt>findNode(root, "")</tt> will return the node provided as <tt>root</tt>.
     * 
     * @param root the root node to search from. Can not be null
     * @param path the path from the <tt>root</tt> node. May not be null
     * @param callUpdateIfNeeded if <tt>true</tt> then <tt>updateIfNeeded()</tt> of the children of each node along the path will be called before searching.
     * @return the leaf node of the provided path or null, if the path does not exist
     * @throws CommandFailedException if the node could not be retrieved
     */
    public static Node findNode(Node root, String path, boolean callUpdateIfNeeded) throws CommandFailedException {
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        FindChildCommand command = new FindChildCommand(tokenizer, callUpdateIfNeeded);
        return command.execute(null, root);
    }

    /**
     * Returns true if possibleParent is a parent of the specified node. For nodes of the same project this may be checked by connection or database path, otherwise the parent
     * hierarchy of the node is walked up.
     * 
     * @param n the node to check
     * @param possibleParent the parent the specified node is checked for
     * @return true if the specified node <tt>possibleParent</tt> is a parent of <tt>n</tt>
     * @throws CommandFailedException
     */
    public static boolean isParentOf(Node n, Node possibleParent) throws CommandFailedException {
        // A node is never considered its own parent.
        if (n == possibleParent) {
            return false;
        }
        
        // This is a quick rejection: unless the possible parent is a folder or workspace, or the
        // node is a history node or history container, the method returns false without walking
        // the tree.
        if (!((possibleParent instanceof FolderNode) || (possibleParent instanceof WorkspaceNode) || (n instanceof HistoryContainerNode) || (n instanceof HistoryNode))) {
            return false;
        }
        
        if (possibleParent instanceof ProjectNode && n instanceof DbNode) {
            // A node belongs to the project if both use the same connection
            ProjectConnection c1 = ((DbNode) n).getConnection();
            ProjectConnection c2 = ((ProjectNode) possibleParent).getConnection();

            // Within a project, the connection identity alone decides membership; the database
            // paths are never compared.
            return c1 == c2;
        } 
        
        if (possibleParent instanceof FolderNode && n instanceof DbNode) {
            // Compare the project relative paths of both nodes
            ProjectConnection c1 = ((DbNode) n).getConnection();
            ProjectConnection c2 = ((DbNode) possibleParent).getConnection();

            if (c1 != c2) {
                return false;
            }
            try {
                String parentPath = ((DbNode) possibleParent).getDbPath();
                String path = ((DbNode) n).getDbPath();

                return path.equals(parentPath) || path.startsWith(parentPath.endsWith("/") ? parentPath : parentPath + "/");
            } catch (ServerCommandFailedException ex) {
                // This error code is logged at FINE instead of SEVERE. isRemovedOrParentOf treats
                // the same code as "node already removed". After logging, the method falls back to
                // walking the parent chain.
                LOG.log(ex.getErrorCode() == -1986461632 ? Level.FINE : Level.SEVERE, "", ex); // NOI18N
            } catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "", ex); // NOI18N
            }
        }
        Node current = n.getParent();
        while (current != null) {
            if (current == possibleParent) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
    
    /**
     * Determines the same as {@link #isParentOf} but also returns true if a server exception is raised indicating 
     * that the DbNode was already removed.
     */
    public static boolean isRemovedOrParentOf(Node n, Node possibleParent) throws CommandFailedException {
    	try {
    		return isParentOf(n, possibleParent);
    	} catch (ServerCommandFailedException e) {
    		// Only this server error code is turned into true. Any other server failure is
    		// rethrown to the caller.
    		if (e.getErrorCode() == -1986461632)
    			return true;
    		else
    			throw e;
    	}
    }
    
    /**
     * Returns the version identified by the specified version number.
     * 
     * @param node the object to find the version for.
     * @param versionNum version number to find, Must be &gt;= 0
     * @return the VersionNode with the specified version number or null, if none was found
     * @throws CommandFailedException
     */
    public static VersionNode findVersion(DbNode node, int versionNum) throws CommandFailedException {
        if (versionNum < 0) {
            throw new IllegalArgumentException("versionNum < 0");
        }
        Node historyNode = findNode(node, "NxN:History");
        if (historyNode == null) {
            // Object is not a versioning object.
            return null;
        }
        Children children = historyNode.children();
        children.updateIfNeeded();
        // use a list instead of a filter, because the filtered children of History should be a few
        // elements only.
        Collection<Node> versions = Algorithms.toCollection(children.select(new ClassNodeFilter(VersionNode.class)), new ArrayList<Node>(children.size()));
        for (Node n : versions) {
            VersionNode v = (VersionNode) n;
            if (v.getVersionNum() == versionNum) {
                return v;
            }
        }
        return null;
    }

    /**
     * Finds the version matching the specified time, which is the latest version not newer than the specified time. If none exists, it returns null.
     * 
     * @param node the object to find the version for.
     * @param time find version at this time
     * @return an instance of VersionNode
     * @throws CommandFailedException
     */
    public static VersionNode findVersionByTime(DbNode node, Instant time) throws CommandFailedException {
        if (time == null) {
            throw new NullPointerException("time");
        }
        Node historyNode = findNode(node, "NxN:History");
        if (historyNode == null) {
            // Object is not a versioning object.
            return null;
        }
        Children children = historyNode.children();
        children.updateIfNeeded();
        FindVersionCommand findVersion = new FindVersionCommand(time);
        try {
            children.select(new ClassNodeFilter(VersionNode.class)).foreach(null, findVersion);
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
        return findVersion.getResult();
    }

    /**
     * Finds the latest version of the specified node. If no such version exists, it returns null.
     * 
     * @param node the object to find the version for.
     * @return an instance of VersionNode
     * @throws CommandFailedException
     */
    public static VersionNode findLatestVersion(DbNode node) throws CommandFailedException {
        Node historyNode = findNode(node, "NxN:History");
        if (historyNode == null) {
            // Object is not a versioning object.
            return null;
        }
        // Flush the version number property before updating the children of the history.
        node.properties().flush(PropertyKey.VERSIONNUM_DIRECT);
        Children children = historyNode.children();
        children.updateIfNeeded();
        FindLatestVersionCommand findVersion = new FindLatestVersionCommand();
        try {
            children.select(new ClassNodeFilter(VersionNode.class)).foreach(null, findVersion);
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
        return findVersion.getResult();
    }

    /* **********************************************************************************************************************************
     * Hierarchy access helper methods.
     * 
     * *********************************************************************************************************************************
     */

    /**
     * Find the ancestor of the provided node which is of the specified <tt>Class</tt>. If <tt>node</tt> is an instance of the specified <tt>Class</tt>, itself will be returned
     * as a result of this operation. The returned node will be a <tt>Class</tt> of <tt>c</tt>.
     * 
     * @param c the class to check for
     * @param node the node for which the ancestors should be checked. May not be null
     * @return the FIRST ancestor of this node which is of specified class type or null, if this node is not a sub node of a node that is of the specified class type
     */
    public static <T extends Node> T getAncestorOfClass(Class<T> c, Node node) throws CommandFailedException {
        // A shortcut for ProjectNode: the root handle is looked up in the connection's node cache.
        // If it is not cached, the method falls back to walking up the parent chain.
        if (node instanceof DbNode && c == ProjectNode.class) {
            ProjectConnection connection = ((DbNode) node).getConnection();

            if (connection != null) {
                Node foundNode = connection.getNodeCache().get(connection.getRootHandle());

                if (foundNode != null) {
                    return c.cast(foundNode);
                }
            }
        }

        Node currentNode = node;

        while (currentNode != null) {
            if (c.isInstance(currentNode)) {
                return c.cast(currentNode);
            }
            currentNode = currentNode.getParent();
        }
        return null;
    }

    /**
     * Returns the ancestor of the specified node which represents the root of it&#39;s servers project.
     * 
     * @param node the node to find the project for. Must not be null
     * @return ProjectNode the project this node is attached to. May return null if this node is not attached to a project
     * @throws CommandFailedException
     */
    public static ProjectNode getProjectNode(Node node) throws CommandFailedException {
        return getAncestorOfClass(ProjectNode.class, node);
    }

    /**
     * Returns the working directory of the servers project which contains the provided node.
     * 
     * @param node the node
     * @return the working directory of the servers project the provided node is connected to
     * @throws CommandFailedException if a server communication error occurs
     */
    public static PlatformFile getWorkingDirectory(Node node) throws CommandFailedException {
        try {
            return GetWorkingDirectoryCommand.create().executeGetWorkingDirectory(new ResponseHandler(), getProjectNode(node));
        } catch (OperationVetoException ex) {
            throw new AssertionError("Should not be cancellable, because we use a new ResponseHandler");
        }
    }

    /**
     * This determines if the current user connected to the provided node is an administrator.
     * 
     * @param node the node whose project is checked. May not be null
     * @return true, if the current user is an administrator.
     * @throws CommandFailedException Thrown, if a server communication error occurs.
     */
    public static boolean isCurrentUserAdmin(Node node) throws CommandFailedException {
        return isCurrentUserAdmin(node, false);
    }

    /**
     * This determines if the current user connected to the provided node is an administrator.
     * 
     * @param node the node whose project is checked. May not be null
     * @param checkIsLocalAdmin If set to true, the user&#39;s administrative rights are checked for the provided node.
     * @return true, if the current user is an administrator.
     * @throws CommandFailedException Thrown, if a server communication error occurs.
     */
    public static boolean isCurrentUserAdmin(Node node, boolean checkIsLocalAdmin) throws CommandFailedException {
        if (node == null) {
            throw new NullPointerException("node");
        }
        ProjectNode projectNode = getProjectNode(node);

        if (projectNode == null) {
            return false;
        }
        if (!projectNode.isConnected()) {
            // Users cannot be administrators on a disconnected client
            return false;
        }
        if (checkIsLocalAdmin) {
            return projectNode.requests().isCurrentUserAdmin().localNode(node).execute().isAdmin();
        } else {
            return projectNode.requests().isCurrentUserAdmin().execute().isAdmin();
        }
    }

    /*
     * ******************************************************************************************************************************************
     * Basic collection implementations for nodes.
     * ******************************************************************************************************************************************
     */

    /**
     * Returns an implementation of Children which is backed by the specified collection.
     * 
     * @param nodes the collection to wrap into a Children implementation
     * @return a node collection backed by the specified collection
     */
    public static Children children(Collection<? extends Node> nodes) {
        return new CollectionChildren(nodes);
    }

    /**
     * Returns an implementation of Children which is backed by the specified node structure cache.
     * 
     * @param structureCache the structure cache to wrap in a Children implementation
     * @return a node Children implementation backed by the specified structure cache
     */
    public static Children children(StructureCache structureCache) {
        return new StructureCacheChildren(structureCache);
    }

    /**
     * Returns a simple implementation of {@link NodeProperties} which accesses properties from the specified map.
     * 
     * @param properties the propertiesmap this property implementation will be based on
     * @return simple implementation of the properties interface
     */
    public static NodeProperties properties(Map<PropertyKey, Object> properties) {
        return new MapNodeProperties(properties);
    }

    /**
     * Returns an unmodifiable collection of property keys which is the union of all the property keys of the specified attributes.
     * 
     * @return the collection of property keys used by the specified attributes
     */
    public static Collection<PropertyKey> toPropertyList(NodeAttribute<?>... attrs) {
        // A set is used so that keys shared by several attributes appear only once.
        Collection<PropertyKey> result = new HashSet<PropertyKey>();
        for (NodeAttribute<?> attr : attrs) {
            result.addAll(attr.getKeys());
        }
        return Collections.unmodifiableCollection(result);
    }

    /**
     * Creates a random UMID from the bits of a random UUID.
     * 
     * @return newly generated random universal media identifier
     */
    public static UMID randomUMID() {
        UUID uuid = UUID.randomUUID();

        // All 128 bits of the UUID are passed through, including its version and variant bits.
        return new UMID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /**
     * Escapes the given object name. All leading blanks are replaced with %20, as all tailing blanks. For example, a name of &quot; more nice folder  &quot; will be encoded to
     * %20more nice folder%20%20. The characters <code>%"\/:*?&lt;&gt;|</code> are escaped by their hexadecimal code.
     * 
     * @param objectName the name to escape
     * @return the escaped name. The returned value cannot be null, but it could be an empty string
     * @throws IllegalArgumentException if the specified name is null
     */
    public static String escapeName(String objectName) {
        if (objectName == null) {
            throw new IllegalArgumentException("name == null");
        }
        String escapeChars = "%\"\\/:*?<>|"; // NOI18N
        StringBuilder result = new StringBuilder(objectName.length());
        boolean areAllBlank = true;
        boolean isEscaped = false;
        for (int i = 0; i < objectName.length(); i++) {
            char currentChar = objectName.charAt(i);
            if (currentChar == ' ') {
                if (areAllBlank) {
                    result.append("%20"); // NOI18N
                    isEscaped = true;
                } else {
                    result.append(currentChar);
                }
            } else {
                if (escapeChars.indexOf(currentChar) != -1) {
                    isEscaped = true;
                    result.append("%"); // NOI18N
                    // The hex code has no zero padding and is upper-cased, so ':' becomes %3A.
                    // Every character in escapeChars is below 0x80, so the result is always two
                    // hex digits, which is what unescapeName matches.
                    result.append(Integer.toHexString(currentChar).toUpperCase());
                } else {
                    result.append(currentChar);
                }
                areAllBlank = false;
            }
        }
        // If the name is all blanks, every blank was already encoded as %20 by the leading-blank
        // rule. Running the trailing pass as well would encode them twice.
        if (!areAllBlank) {
            // Determine amount of tailing blanks: yes it is backwards
            int tailing = 0;
            // Counts the blanks at the end of the original name. Each one was appended unescaped,
            // as a single character, so exactly that many characters are removed from the end of
            // the result and re-added as %20. Example: "ab  " gives "ab  ", which becomes
            // "ab%20%20".
            for (int i = objectName.length() - 1; i >= 0 && objectName.charAt(i) == ' '; i--) {
                tailing++;
            }
            // Do the escaping of tailing blanks
            result.delete(result.length() - tailing, result.length());
            for (int i = 0; i < tailing; i++) {
                isEscaped = true;
                result.append("%20"); // NOI18N
            }
        }
        // When nothing was escaped, the input instance itself is returned rather than a copy.
        return isEscaped ? result.toString() : objectName;
    }

    /**
     * Unescapes the given object name. All %20 are replaced with blanks, as all escaped characters.
     * 
     * @param objectName the name to unescape
     * @return the unescaped name. The returned value cannot be null, but it could be an empty string
     * @throws IllegalArgumentException if the specified name is null
     */
    public static String unescapeName(String objectName) {
        if (objectName == null) {
            throw new IllegalArgumentException("name == null");
        }
        objectName = objectName.replace("%20", " "); // NOI18N
        objectName = objectName.replace("%22", "\""); // NOI18N
        objectName = objectName.replace("%2a", "*"); // NOI18N
        objectName = objectName.replace("%2A", "*"); // NOI18N
        // Commas are decoded here even though escapeName never encodes them. Such names are still
        // rejected by checkName, because ILLEGAL_CHARS contains ','.
        objectName = objectName.replace("%2c", ","); // NOI18N
        objectName = objectName.replace("%2C", ","); // NOI18N
        objectName = objectName.replace("%2f", "/"); // NOI18N
        objectName = objectName.replace("%2F", "/"); // NOI18N
        objectName = objectName.replace("%3a", ":"); // NOI18N
        objectName = objectName.replace("%3A", ":"); // NOI18N
        objectName = objectName.replace("%3c", "<"); // NOI18N
        objectName = objectName.replace("%3C", "<"); // NOI18N
        objectName = objectName.replace("%3e", ">"); // NOI18N
        objectName = objectName.replace("%3E", ">"); // NOI18N
        objectName = objectName.replace("%3f", "?"); // NOI18N
        objectName = objectName.replace("%3F", "?"); // NOI18N
        objectName = objectName.replace("%5c", "\\"); // NOI18N
        objectName = objectName.replace("%5C", "\\"); // NOI18N
        objectName = objectName.replace("%7c", "|"); // NOI18N
        objectName = objectName.replace("%7C", "|"); // NOI18N
        // Unescape % last, so that its result is not unescaped again
        objectName = objectName.replace("%25", "%"); // NOI18N
        return objectName;
    }

    /**
     * This checks the specified object name for illegal characters. The name must not be null or empty, all tailing or leading blanks will be ignored. The name must not
     * contain any of the following characters: \/*?,:&lt;&gt;|. Throws a CommandFailedException, if this name is not valid
     * 
     * @param objectName the name to check
     * @throws CommandFailedException if this name is invalid
     */
    public static void checkName(String objectName) throws CommandFailedException {
        if (objectName == null) {
            throw new NullPointerException("name");
        }
        // Leading and trailing blanks are ignored, so a name made only of blanks counts as empty.
        objectName = objectName.trim();
        if (objectName.length() == 0) {
            String errMsg = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.ExceptionMessage.EmptyName");
            throw new CommandFailedException(errMsg);
        }
        for (int i = 0; i < ILLEGAL_CHARS.length(); i++) {
            char illegalChar = ILLEGAL_CHARS.charAt(i);
            if (objectName.indexOf(illegalChar) != -1) {
                String errMsg = JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ExceptionMessage.InvalidCharInName", new Object[]{objectName, ILLEGAL_CHARS});
                throw new CommandFailedException(errMsg);
            }
        }
    }

    /**
     * Unlike escapeName, this set has no '%' or '"' but does include ','.
     */
    private static final String ILLEGAL_CHARS = "\\/*?,:<>|"; // NOI18N

    /**
     * Returns the JMDK version. This method is based on the version string returned by <tt>getJMDKVersionCompleteString()</tt> and ignores any version
     * suffixes.
     * @see JXDKUtilities#getJMDKVersionCompleteString()
     */
    public static Version getJMDKVersion() {
        return getVersion(getJMDKVersionCompleteString());
    }

    /**
     * Returns the JMDK version string from the configuration or, if not configured, the specification version of the manifest, which is then stored in the configuration.
     */
    public static synchronized String getJMDKVersionCompleteString() {
        // The value read from the manifest is cached in Configuration. Later calls return it
        // directly, and a configured value takes precedence over the manifest.
        String versionString = Configuration.getInstance().getString("net.lorrerel.JXDK.JmdkVersion", null);
        if (versionString == null) {
            try {
                versionString = getManifest().getMainAttributes().getValue(Attributes.Name.SPECIFICATION_VERSION);

                if (versionString != null) {
                    Configuration.getInstance().put("net.lorrerel.JXDK.JmdkVersion", versionString);
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, "JXDKUtilities: Cannot get specification version from manifest"); // NOI18N
            }
        }

        return versionString;
    }

    public static Version getProductVersion() {
        return getVersion(getProductVersionCompleteString());
    }

    public static synchronized String getProductVersionCompleteString() {
        String versionString = Configuration.getInstance().getString("net.lorrerel.JXDK.HttpConnection.clientVersion", null);
        if (versionString == null) {
            try {
                // The class is loaded by name through the plugin class loader, and its static
                // getVersionString is invoked by reflection. Any failure is logged and the method
                // returns null, which getProductVersion maps to version 0.
                Class cls = Class.forName("com.dratetro.client.VersionInfo", true, PluginClassLoader.getInstance());
                if (cls != null)
                {
                    Method method = cls.getMethod("getVersionString");
                    if (method != null)
                    {
                        if (!method.isAccessible())
                        {
                           method.setAccessible(true);
                        }
                        versionString = (String)method.invoke(null);

                        if (versionString != null) {
                            Configuration.getInstance().put("net.lorrerel.JXDK.HttpConnection.clientVersion", versionString);
                        }
                    }
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, "JXDKUtilities: Cannot get product version from version.jar"); // NOI18N
            }
        }
        return versionString;
    }

    private static Manifest getManifest() throws IOException {
        return JarUtilities.loadManifest(JXDKUtilities.class);
    }

    static Version getVersion(String completeVersionString) {
        // A null version string produces version 0. Otherwise any suffix is dropped from the
        // parsed version.
        return (completeVersionString == null) ? new Version(new int[]{0}) : new Version(completeVersionString).removeSuffix();
    }

    public static String getProductName() {
        return Configuration.getInstance().getString("net.lorrerel.ProductName");
    }

    /**
     * Returns an instance of time represented by specified server time string.
     * 
     * @param value the server time string
     * @return instance of time represented by specified server time string according to the configured global <tt>TypeConverter</tt> configuration.
     */
    public static Instant fromServerTime(String value) {
        return TypeConverters.defaultConverter().parseInstant(value);
    }

    /**
     * Returns an server time string of specified time instant object.
     * 
     * @param value the instance of time
     * @return the server time string of specified time instant object according to the configured global <tt>TypeConverter</tt> configuration.
     */
    public static String toServerTime(Instant value) {
        return TypeConverters.defaultConverter().convertToString(value);
    }

    /**
     * Returns a message describing the specified throwable.
     * 
     * @param e the throwable, may be null
     * @return the message for the specified throwable
     */
    public static String getExceptionMessage(Throwable e) {
        if (e == null) {
            return "<null>"; // NOI18N
        }
        if (e instanceof OutOfMemoryError) {
            return JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.OutOfMemory");
        }
        if (e instanceof InvocationTargetException) {
            // Reflective wrappers are unwrapped so that the message comes from the actual cause.
            return getExceptionMessage(((InvocationTargetException) e).getTargetException());
        }
        if (e instanceof FileNotFoundException) {
            return JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.FileNotFound", new Object[]{e.getMessage()});
        }
        // Checked exceptions show their own message, while runtime exceptions and errors are
        // wrapped in the generic runtime text.
        if (!(e instanceof RuntimeException) && !(e instanceof Error)) {
            if (e instanceof UnknownHostException) {
                return JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.ServerNode.UnknownHost", new Object[]{e.getMessage()});
            }
            // getLocalizedMessage may throw from a subclass override. When it throws or returns
            // nothing, the method falls back to getMessage and finally to the class name, so the
            // result is never null.
            String message = null;
            try {
                message = e.getLocalizedMessage();
            } catch (Exception ignored) {
                // fall back to the plain message below
            }
            if (message == null || message.equals("")) {
                message = e.getMessage();
            }
            if (message == null || message.equals("")) {
                message = e.getClass().getName();
            }
            assert message != null;
            return message;
        }
        return JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.Runtime", new Object[]{e.toString()});
    }
    
    private static class FindChildCommand implements Command<Node> {

        private final StringTokenizer tokenizer;
        private final boolean callUpdateIfNeeded;

        public FindChildCommand(StringTokenizer tokenizer, boolean callUpdateIfNeeded) {
            this.tokenizer = tokenizer;
            this.callUpdateIfNeeded = callUpdateIfNeeded;
        }

        public Node execute(ResponseHandler handler, Node node) throws CommandFailedException {
            try {
                // The same tokenizer is shared through every level of recursion. Each nested
                // execute consumes one path component. When no tokens are left, the current node
                // is the result, so an empty path returns the root node.
                if (!tokenizer.hasMoreTokens()) {
                    return node;
                }
                Children children = node.children();
                if (callUpdateIfNeeded) {
                    children.updateIfNeeded(false);
                }
                String currentName = tokenizer.nextToken();
                NodeFilter filter = new NameNodeFilter(currentName);
                // foreach calls this same command on each child whose name matches, which descends
                // one level deeper. The shared tokenizer means this only works if at most one
                // child matches, and that is what the assert below relies on.
                GeneratorResult<Node> result = children.resolve(filter.getKeys()).select(filter).foreach(handler, this);
                if (result.results().isEmpty()) {
                    return null;
                }
                assert result.results().size() == 1;
                // The results map holds the value produced by the recursive call. That value is
                // null when a deeper component was not found.
                return result.results().values().iterator().next();
            } catch (OperationVetoException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    private static class FindVersionCommand implements Command<Void> {

        private VersionNode foundNode;
        private Instant findTime;
        private Instant lastTime = Instant.EPOCH;

        public FindVersionCommand(Instant time) {
            this.findTime = time;
        }

        public VersionNode getResult() {
            return foundNode;
        }

        public Void execute(ResponseHandler handler, Node node) throws CommandFailedException {
            VersionNode version = (VersionNode) node;
            Instant versionTime = version.getTime();
            // Only versions at or before the requested time are considered. Among those, the one
            // with the smallest distance to findTime wins. lastTime starts at EPOCH, so the first
            // eligible version always replaces the initial null result.
            if (versionTime.compareTo(findTime) <= 0) {
                // Uses a strict "less than", so if two versions have the same time, the first one
                // visited is kept.
                if (findTime.duration(versionTime).compareTo(findTime.duration(lastTime)) < 0) {
                    lastTime = versionTime;
                    foundNode = version;
                }
            }
            return null;
        }
    }

    private static class FindLatestVersionCommand implements Command<Void> {

        private VersionNode foundNode;

        public VersionNode getResult() {
            return foundNode;
        }

        public Void execute(ResponseHandler handler, Node node) throws CommandFailedException {
            VersionNode version = (VersionNode) node;
            if (version.isLatestVersion()) {
                foundNode = version;
            }
            return null;
        }
    }

    /**
     * Adds the JXDK configuration to the Configuration environment.
     */
    public static void initConfiguration() {
        Configuration.addProductConfiguration(JXDKUtilities.class.getResource("/net/lorrerel/JXDK/jxdk-configuration.xml")); // NOI18N
    }
}
