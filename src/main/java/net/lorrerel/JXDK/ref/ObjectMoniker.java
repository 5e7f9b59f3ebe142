package net.lorrerel.JXDK.ref;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.ResolveProjectGUIDCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.params.ResolveParam;

/**
 * Creates an immutable serializable representation of a node in a CCS database.
 */
public class ObjectMoniker implements Serializable {
    private static final long serialVersionUID = 5765264765550176463L;

    /**
     * The empty project GUID marks a moniker tied to no project, which is resolved against the
     * base node's project.
     */
    private static final String WILDCARD_CURRENT = "";
    private static final String WILDCARD_ANY = "*";

    /**
     * The leading format tag of the string form; parsing rejects any other value.
     */
    static final String CURRENT_VERSION = "1";
    private static final char SEPARATOR = '|';
    private static final String SEPARATORSTRING = "|";

    private final String projectGUID;

    private final String objectHandle;

    private final String branchHandle;
    private final String versionNumber;


    /**
     * Constructs a new object moniker from its string representation.
     *
     * @param id the object moniker string.
     * @throws IllegalArgumentException if the string does not represent an object moniker.
     */
    public ObjectMoniker(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }

        // Delimiters come back as tokens so empty fields can be detected: "1||*|42|3" yields "|"
        // right after the first separator, meaning an empty project GUID.
        StringTokenizer tokenizer = new StringTokenizer(id, SEPARATORSTRING, true /* delimiter tokens */);
        try {
            if (!tokenizer.nextToken().equals(CURRENT_VERSION)) {
                throw new IllegalArgumentException("Invalid object moniker: " + id);
            }

            if (!tokenizer.nextToken().equals(SEPARATORSTRING)) {
                throw new IllegalArgumentException("Missing separator in object moniker: " + id);
            }

            String tempProjectGUID = tokenizer.nextToken();
            // Two separators in a row: the separator just read is the one after the empty GUID
            // field, so no further separator is consumed here.
            if (tempProjectGUID.equals(SEPARATORSTRING)) {
                // if the next term is another separator, an empty string (not null)
                // is intentionally used to indicate project.getGUID() == null
                this.projectGUID = "";
            } else {
                this.projectGUID = tempProjectGUID;
                if (!tokenizer.nextToken().equals(SEPARATORSTRING)) {
                    throw new IllegalArgumentException("Missing separator in object moniker: " + id);
                }
            }

            this.branchHandle = tokenizer.nextToken();
            if ((this.branchHandle.length() == 0) || !(tokenizer.nextToken().equals(SEPARATORSTRING))) {
                throw new IllegalArgumentException("Invalid branch handle in object moniker: " + id);
            }

            this.objectHandle = tokenizer.nextToken();
            if ((objectHandle.length() == 0) || !(tokenizer.nextToken().equals(SEPARATORSTRING))) {
                throw new IllegalArgumentException("Invalid object handle in object moniker: " + id);
            }

            this.versionNumber = tokenizer.nextToken();
            // The version must be the last token; any trailing text, including another separator,
            // makes the moniker invalid.
            if ((this.versionNumber.length() == 0) || tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Invalid version number in object moniker: " + id);
            }
        } catch (NoSuchElementException nsee) {
            // Running out of tokens means a truncated string; it is reported as
            // IllegalArgumentException with the original exception as cause.
            IllegalArgumentException iae = new IllegalArgumentException("Invalid object moniker: " + id);
            iae.initCause(nsee);
            throw iae;
        }

    }

    /**
     * Constructs a new object moniker for a project, file or folder.
     *
     * @throws IllegalArgumentException if the node is not associated to a CCS project.
     */
    public ObjectMoniker(Node node) throws CommandFailedException {
        this(node, true, false);
    }

    /**
     * Constructs a new object moniker for a project, file or folder.
     * <p/>
     * If <code>crossProject</code> is <code>false</code> a purely local object-moniker will be
     * constructed. This is necessary when referencing objects that are not associated with a CCS
     * project.
     *
     * @param exactVersion <code>true</code> if the moniker should be for the exact version of the
     *                     given <code>node</code>, <code>false</code> else. Ignored for node's of
     *                     type {@link VersionNode}.
     * @throws IllegalArgumentException if <code>crossProject</code> is <code>true</code>
     *                                  and the node is not associated to a CCS project.
     */
    public ObjectMoniker(Node node, boolean crossProject, boolean exactVersion) throws CommandFailedException {
        // this node can be either a ProjectNode, a DbNode or a version
        if (node == null) {
            throw new NullPointerException("node");
        }

        // Only DbNode instances can be referenced, since the handle is taken from the node.
        if (!(node instanceof DbNode)) {
            throw new IllegalArgumentException("Must be a DbNode");
        }

        ProjectNode project = JXDKUtilities.getProjectNode(node);
        assert project != null : "No project found";
        if (crossProject) {
            if (project.getGUID() == null) {
                throw new IllegalArgumentException("Project not connected");
            }
            // Cross-project monikers carry the project GUID so they can be resolved from other
            // projects.
            this.projectGUID = project.getGUID().toString();
        } else {
            this.projectGUID = WILDCARD_CURRENT;
        }
        Handle nodeHandle = ((DbNode) node).getHandle();
        // Plain, version and referenced-asset handles are accepted; other handle types throw.
        if (nodeHandle.getType() != Handle.Type.PLAIN &&
            nodeHandle.getType() != Handle.Type.VERSION &&
            nodeHandle.getType() != Handle.Type.REFASSET) {
            throw new IllegalArgumentException("Not a plain database node or version: " + node);
        }
        this.objectHandle = Long.toString(nodeHandle.toLong());
        this.branchHandle = WILDCARD_ANY;
        if (node instanceof VersionNode) {
            // VersionNode numbers are zero-based and moniker numbers one-based, so version 0 is
            // stored as "1"; resolveVersion subtracts one again.
            this.versionNumber = Integer.toString(((VersionNode) node).getVersionNum() + 1);
        } else {
            if (exactVersion) {
                // Throws IllegalArgumentException if the node has no direct version number
                // property, that is if it is not versionable.
                this.versionNumber = Integer.toString(getCurrentVersion((DbNode) node));
            } else {
                // "*" selects whatever object the handle names, without picking a version;
                // resolveNodeInfo then skips version lookup.
                this.versionNumber = "*";
            }
        }
    }

    /**
     * Constructs a new object moniker for a project, file or folder.
     * <p/>
     * If <code>crossProject</code> is <code>false</code> a purely local object-moniker will be
     * constructed. This is necessary when referencing objects that are not associated with a CCS
     * project.
     *
     * @param exactBranch  <code>true</code> if the moniker should be for the exact branch of the
     *                     given <code>node</code>, <code>false</code> else.
     * @param exactVersion <code>true</code> if the moniker should be for the exact version of the
     *                     given <code>node</code>, <code>false</code> else.
     * @throws IllegalArgumentException if the node is not project connected.
     * @see #ObjectMoniker(net.lorrerel.JXDK.Node, boolean, boolean)
     */
    public ObjectMoniker(Node node,
                         boolean crossProject,
                         boolean exactBranch,
                         boolean exactVersion) throws CommandFailedException {
        // exactBranch is accepted but has no effect; the branch is always the wildcard.
        this(node, crossProject, exactVersion);
        if (node instanceof DbNode) {
            ProjectConnection conn = ((DbNode) node).getConnection();
            // Checked only after the delegated constructor has run, so a disconnected node can
            // fail there first with a different exception.
            if (conn == null || conn.getStatus() == Connection.Status.DISCONNECTED) {
                throw new IllegalArgumentException("Node is not connected.");
            }
        }
        //TODO implement the functionality of exactBranch
    }

    /**
     * Constructs a new object moniker
     */
    ObjectMoniker(ProjectGUID projectGUID, Handle objectHandle, int versionNumber) {
        if (objectHandle == null) {
            throw new NullPointerException("objectHandle");
        }
        if (objectHandle.getType() != Handle.Type.PLAIN) {
            throw new IllegalArgumentException("invalid object handle: " + objectHandle);
        }
        if (projectGUID != null && !projectGUID.isCCSGUID()) {
            throw new IllegalArgumentException("Not a CCS project GUID.");
        }
        // A null GUID is stored as the empty string so that toString, hashCode and equals never
        // meet null.
        this.projectGUID = (projectGUID == null) ? "" : projectGUID.toString(); // note: not null!
        this.objectHandle = Long.toString(objectHandle.toLong());
        this.branchHandle = WILDCARD_ANY;
        // -1 stands for any version and is stored as "*"; other values are stored as given, with
        // no one-based shift.
        this.versionNumber = (versionNumber == -1) ? "*" : Integer.toString(versionNumber);
    }

    /**
     * Returns the GUID of the CCS project.
     *
     * @return the GUID of the CCS project; built from an empty string if this object moniker
     *         does not specify a CCS project.
     */
    public ProjectGUID getProjectGUID() {
        // Always returns an object; a moniker without a project yields a GUID built from the empty
        // string, never null.
        return new ProjectGUID(this.projectGUID);
    }

    public String getObjectHandle() {
        return this.objectHandle;
    }

    /**
     * Finds the object that is selected by this moniker. Using the rules below.
     * </p>
     * The following rules apply when searching for the project:
     * <ol>
     * <li> see if it's already in the <code>param.projectGroup</code>
     * <li> if <code>param.ccsServerAddress</code> is specified and either
     * <code>param.autoLogin</code> or <code>param.autoCreateProject</code> is <code>true</code>
     * then get the {@link Project} info from the server and:
     * <ol>
     * <li>if <code>param.autoLogin</code> is <code>true</code> see if there's
     * a project in project group that matches
     * <li>if <code>param.autoCreateProject</code> is <code>true</code>
     * create a new {@link ProjectNode}
     * </ol>
     * </ol>
     *
     * @param param prescribes the required resolve
     * @return the node or <code>null</code> if resolving failed
     * @throws IllegalArgumentException if <code>param</code> is <code>null</code>
     */
    public Node resolve(ResolveParam param) throws CommandFailedException {
        NodeInfo info = resolveNodeInfo(param);
        return (info != null) ? info.getNode() : null;
    }

    public Node resolve() throws CommandFailedException {
        return resolve(new ResolveParam());
    }

    public ProjectNode resolveProject(ResolveParam param) throws CommandFailedException {
        // With no base node there is no current project; a moniker with an empty GUID then
        // resolves to null.
        ProjectNode project = (param.getBaseNode() == null) ? null : JXDKUtilities.getProjectNode(param.getBaseNode());
        if (!"".equals(this.projectGUID)) {
            ProjectGUID currentProjGUID = (project == null) ? null : project.getGUID();
            // The project is looked up again when there is no base project or its GUID is
            // missing or differs.
            if (project == null || currentProjGUID == null || !this.projectGUID.equals(currentProjGUID.toString())) {
                project = internal_resolveProject(param);
            }
        }

        if (project == null) {
            return null;
        }

        // only return the project if it is connected
        if (!project.isConnected()) {
            return null;
        }
        return project;
    }

    /**
     * Finds the objectHandle and versionHandle that are selected by this moniker.
     * param.baseNode is used as the key to check if we already know this project.
     *
     * @see #resolve(ResolveParam)
     */
    public NodeInfo resolveNodeInfo(ResolveParam param) throws CommandFailedException {
        // check parameters
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }

        // resolve project
        ProjectNode project = resolveProject(param);
        if (project == null) {
            return null;
        }

        // FileFolderNode
        if (this.versionNumber.equals(WILDCARD_ANY)) {
            // With a version wildcard, the stored handle is used as is, without checking that the
            // object exists.
            return new FileFolderNodeInfo(project.getConnection(), project.getConnection().getTypeConverter().parseHandle(this.objectHandle));
        }

        // DbNode
        // resolve object
        DbNode object = resolveObject(project);
        if (object == null) {
            return null;
        }

        // resolve version
        VersionNode version = resolveVersion(object);
        if (version == null) {
            return null;
        }

        // done
        return new FileFolderNodeInfo(project.getConnection(), version.getHandle());
    }

    public String toString() {
        // The inverse of the string constructor, for example "1|" + guid + "|*|42|3"; an empty
        // GUID gives "1||*|42|3", which parses back to an equal moniker.
        return CURRENT_VERSION + SEPARATOR
            + projectGUID + SEPARATOR
            + branchHandle + SEPARATOR
            + objectHandle + SEPARATOR
            + versionNumber;
    }

    public int hashCode() {
        return projectGUID.hashCode()
            ^ branchHandle.hashCode()
            ^ objectHandle.hashCode()
            ^ versionNumber.hashCode();
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        if (other.getClass() == ObjectMoniker.class) {
            ObjectMoniker o = (ObjectMoniker) other;
            return projectGUID.equals(o.projectGUID) &&
                branchHandle.equals(o.branchHandle) &&
                objectHandle.equals(o.objectHandle) &&
                versionNumber.equals(o.versionNumber);
        } else {
            return false;
        }
    }

    private int getCurrentVersion(DbNode node) throws CommandFailedException {
        int result;

        try {
            // The current version read here is stored unchanged, while VersionNode numbers get one
            // added; both are expected to be one-based in the moniker.
            result = node.properties().getInt(PropertyKey.VERSIONNUM_DIRECT);
        } catch (PropertyNotSetException ex) {
            IllegalArgumentException iae = new IllegalArgumentException("Can't create version specific "
                + "moniker for non-versionable object " + node);
            iae.initCause(ex);
            throw iae;
        }

        return result;
    }

    /**
     * Resolves the project.
     * Returns null if the GUID of the project could not be resolved.
     *
     * @param param prescribes the resolve rules
     */
    private ProjectNode internal_resolveProject(ResolveParam param) throws CommandFailedException {
        // see if the project is already in the project group
        ProjectNode project = resolveProjectGroup(param);
        if (project != null) {
            return project;
        }

        // see if autologin or autocreate or both are to be done
        if (param.getCCSServerAddress() == null || (!param.getAutoLogin() && !param.getAutoCreateProject())) {
            return null;
        }

        // get project info
        Project projectInfo = getProjectInfo(param.getCCSServerAddress(), new ProjectGUID(this.projectGUID));
        if (projectInfo == null) {
            return null;
        }

        // auto-login if prescribed
        if (param.getAutoLogin()) {
            project = resolveProjectGroupLogin(param, projectInfo);
            if (project != null) {
                return project;
            }
        }

        // auto-create if prescribed
        if (param.getAutoCreateProject()) {
            return resolveCreateProject(param, projectInfo);
        }

        return null;
    }

    /**
     * Tries to find the project in the project group
     */
    private ProjectNode resolveProjectGroup(ResolveParam param) throws CommandFailedException {
        // a connected matching project is preferred; otherwise the first matching
        // project that still has a connection is returned, even if it is unconnected
        ProjectNode candidate = null;

        ProjectGroup group = param.getProjectGroup();
        // The group is locked while iterating and logging in, so it cannot change during the
        // search.
        synchronized (group) {
            for (Iterator projects = group.iterator(); projects.hasNext(); ) {
                ProjectNode project = (ProjectNode) projects.next();
                ProjectGUID guid = project.getGUID();
                if (guid != null && guid.toString().equals(this.projectGUID)) {
                    // Logging in happens before the connection check, so a matching project that
                    // can log in is returned connected.
                    if (!project.isConnected() && param.getAutoLogin()) {
                        if (param.getAuthentification() != null) {
                            project.loginAs(param.getAuthentification());
                        } else {
                            project.login();
                        }
                    }

                    // check to determine if project is still associated with a server
                    ProjectConnection conn = project.getConnection();
                    if (conn != null) {
                        if (project.isConnected()) return project;
                        // Only the first unconnected match is kept; a later connected match still
                        // takes precedence.
                        if (candidate == null) candidate = project;
                    }
                }
            }
            // will either return NULL or an unconnected ProjectNode
            return candidate;
        }
    }

    /**
     * Tries to find the project in the project group by comparing the ServerName and ProjectName
     *
     * @param projectInfo supplies the server and project name to compare against
     */
    private ProjectNode resolveProjectGroupLogin(ResolveParam param, Project projectInfo)
            throws CommandFailedException {
        ProjectGroup group = param.getProjectGroup();
        synchronized (group) {
            for (Iterator projects = group.iterator(); projects.hasNext(); ) {
                ProjectNode project = (ProjectNode) projects.next();
                if (project.getProject().getServerName().equalsIgnoreCase(projectInfo.getServerName()) &&
                    project.getProject().getName().equalsIgnoreCase(projectInfo.getName())) {
                    // found it
                    loginToProject(project, param);

                    // verify GUID
                    if (!project.getGUID().toString().equals(this.projectGUID)) {
                        throw new CommandFailedException("Project GUID doesn't match CCS project GUID (server=" +
                            projectInfo.getServerName() + " project=" + projectInfo.getName() + ")");
                    }

                    // done
                    return project;
                }
            }
            // not found
            return null;
        }
    }

    /**
     * @param projectInfo supplies the server and project name to create the project with
     */
    private ProjectNode resolveCreateProject(ResolveParam param, Project projectInfo) throws CommandFailedException {
        // create project
        ProjectNode project = new ProjectNode(projectInfo, param.getAuthentification(), null, param.getProjectGroup());
        // A new project is logged in whether or not auto-login was requested.
        project.login(); // always login if the project was created

        // verify GUID
        if (!project.getGUID().toString().equals(this.projectGUID)) {
            throw new CommandFailedException("Project GUID doesn't match CCS project GUID (server=" +
                projectInfo.getServerName() + " project=" + projectInfo.getName() + ")");
        }

        // done
        return project;
    }

    /**
     * Logs in to the project if it is not connected and auto-login is prescribed.
     */
    private void loginToProject(ProjectNode project, ResolveParam param) throws CommandFailedException {
        if (!project.isConnected() && param.getAutoLogin()) {
            if (param.getAuthentification() == null) {
                project.login();
            } else {
                project.loginAs(param.getAuthentification());
            }
        }
    }

    /**
     * Returns the object represented by this moniker.
     */
    private DbNode resolveObject(ProjectNode project) throws CommandFailedException {
        return DbNode.createFromHandle(project, project.getConnection().getTypeConverter().parseHandle(this.objectHandle));
    }

    /**
     * Returns the version of the object that is selected by this moniker.
     */
    private VersionNode resolveVersion(DbNode node) throws CommandFailedException {
        // moniker version numbers are one-based
        int versionNum = Integer.parseInt(this.versionNumber) - 1;
        return JXDKUtilities.findVersion(node, versionNum);
    }

    /**
     * Returns the CCS project info for the given project GUID.
     */
    private static Project getProjectInfo(InetAddress ccsServerAddress, ProjectGUID projectGUID) throws CommandFailedException {
        // The server is queried as guest only to map the GUID to project info.
        ServerNode server = ServerNodeFactory.getByAddress(ccsServerAddress, UserAuthentification.GUEST);
        try {
            ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
            server.login(handler);
            ResolveProjectGUIDCommand cmd = ResolveProjectGUIDCommand.create(projectGUID);
            return cmd.execute(handler, server);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        } finally {
            // Logs out even when the command fails, so the guest session is always closed.
            server.logout();
        }
    }
}
