/*
 * Keeps the workspace's list of project nodes in memory and stores it as an XML workspace file,
 * which is loaded lazily from a URL and written back by addProject, removeProject and relevant
 * project property changes. Reading starts at initChildren, which calls load. load tries the
 * version 2 reader and falls back to the version 1 reader; both build ProjectNode objects that
 * share one ProjectGroup and one property listener. Writing goes through writeWorkspace, which
 * uses a locked file transaction for file URLs and a URLConnection otherwise, and always writes
 * the version 2 format. The state shared across methods is the children list, the branch data
 * keyed by project node and the childrenInitialized flag; the listener fills in branch and working
 * path data once a project is connected, so the next write includes it.
 */
package net.lorrerel.JXDK.cache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectAlreadyExistsException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetWorkingPathsCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.util.DefaultFileTransaction;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ElementMissingException;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.LenientURLDecoder;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * StructureCache for the workspace root. getProjectGroup, add, foreach and size each call
 * initChildren first, so the workspace file is read on first use rather than at construction.
 */
public class WorkspaceStructureCache implements StructureCache {

    private static final Logger LOG = Logger.getLogger(WorkspaceStructureCache.class.getName());
    /* XML definitions */
    private static final String XML_ELEMENT_WORKSPACE = "workspace"; // NOI18N
    private static final String XML_ELEMENT_VERSION = "version"; // NOI18N
    private static final String XML_ELEMENT_PROJECT = "project"; // NOI18N
    private static final String XML_ELEMENT_AUTHENTIFICATION = "authentification"; // NOI18N
    private static final String XML_ELEMENT_PROJECT_INFO = "projectinfo"; // NOI18N
    private static final String XML_ELEMENT_USER_NAME = "username"; // NOI18N
    private static final String XML_ELEMENT_PASSWORD = "password"; // NOI18N
    private static final String XML_ELEMENT_ENCRYPTION_METHOD = "method"; // NOI18N
    private static final String XML_ELEMENT_DEFAULT_AUTHENTICATION = "defaultauthentication"; // NOI18N
    private static final String XML_ELEMENT_SERVER_NAME = "servername"; // NOI18N
    private static final String XML_ELEMENT_SERVER_ADDRESS = "serveraddress"; // NOI18N
    private static final String XML_ELEMENT_REAL_SERVER_NAME = "realserver"; // NOI18N
    private static final String XML_ELEMENT_PREFERRED_PROTOCOL = "preferredProtocol"; // NOI18N
    private static final String XML_ELEMENT_PROJECT_GUID = "guid"; // NOI18N
    private static final String XML_ELEMENT_PROJECT_TYPE = "type"; // NOI18N
    private static final String XML_ELEMENT_DESCRIPTION = "description"; // NOI18N
    private static final String XML_ELEMENT_NAME = "name"; // NOI18N
    private static final String XML_ELEMENT_BRANCHES = "branches"; // NOI18N
    private static final String XML_ELEMENT_BRANCH = "branch"; // NOI18N
    private static final String XML_ATTRIBUTE_ACTIVE_BRANCH = "activeBranch"; // NOI18N
    private static final String XML_ELEMENT_HANDLE = "handle"; // NOI18N
    private static final String XML_ELEMENT_PATH = "path"; // NOI18N
    private static final String XML_ELEMENT_LOCAL_PATH = "localPath"; // NOI18N
    private static final String XML_ELEMENT_DB_PATH = "fullDbPath"; // NOI18N
    private static final String XML_ATTRIBUTE_ACTIVE_HANDLE = "activeHandle"; // NOI18N
    // Class Members
    private static final String DTD_FILE = "workspace.dtd"; // NOI18N
    /**
     * Held by the property listener while it refreshes one project's children, branch entry and
     * working paths, so two change events never update branch data at the same time. The workspace
     * write that follows synchronizes on the cache object itself instead.
     */
    private final Object UPDATE_LOCK = new Object();
    private final WorkspaceNode parent;
    /**
     * Location of the workspace XML. It is never null after construction, because the constructor
     * falls back to the default location; a "file" URL is written through a locked file
     * transaction, and any other protocol through a URLConnection.
     */
    private URL workspaceURL = null;
    /**
     * Every ProjectNode created here, whether by addProject or by either reader, is built with
     * this one group.
     */
    private final ProjectGroup group = new ProjectGroup("workspace"); // NOI18N
    /**
     * One listener instance registered on each project node, so removeProject can unregister
     * exactly the object that was added.
     */
    private final PropertyChangeListener projectChangeListener = new MyPropertyChangeListener();
    /**
     * Nodes from initFromDbNodes or earlier adds, then the loaded projects, then later additions.
     * writeWorkspace writes them in this order and casts each to ProjectNode.
     */
    private final List<Node> children = new ArrayList<Node>();
    /**
     * Branch data per project node. Entries are created only by updateBranchHierarchy and dropped
     * by remove and flush; writeProject emits a branches element only for nodes that have an entry
     * here.
     */
    private final Map<Node, BranchInfo> branchInfos = new HashMap<Node, BranchInfo>();
    /**
     * Set as soon as a load starts, and still true while it runs. flush and a failed load reset
     * it, so the next accessor reads the file again.
     */
    private boolean childrenInitialized = false;

    public WorkspaceStructureCache(WorkspaceNode parent, URL workspaceURL) {
        this.parent = parent;
        // A null URL selects the default workspace file in the application data folder, under a
        // name read from configuration.
        this.workspaceURL = workspaceURL != null ? workspaceURL : getDefaultWorkspaceURL();
    }

    /**
     * Loads the workspace first, so every persisted project has been turned into a node built with
     * this group before the group is returned.
     */
    public ProjectGroup getProjectGroup() throws CommandFailedException {
        initChildren();
        return group;
    }

    public void update(List<PropertyKey> prefetchKeys) {
    }

    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) {
        return false;
    }

    /**
     * Loading runs before the append, so the new node ends up after the persisted projects. A load
     * failure is only logged, and the node is still appended and announced to NodeEventModel
     * listeners. Nothing is written to the file here; addProject does that after calling this
     * method.
     */
    public void add(Node child) {
        try {
            initChildren();
        } catch (CommandFailedException e) {
            LOG.log(Level.SEVERE, "", e);
        }
        children.add(child);
        NodeEventModel.getInstance().fireNodesAddedEvent(getParent(), Collections.singletonList(child));
    }

    public void remove(Node child) {
        /*
         * This method is probably called referencing an internal
         * data structure to determine which children to remove.
         * That means:
         * 1. we don't need to call initChildren() if no children are
         * initialized yet.
         * 2. If the children are initialized all sub tree
         * data structures must notice this change so anything is ok.
         */
        if (isFilled()) {
            int childIndex = children.indexOf(child);
            // An unknown child is rejected only when the list is already loaded; before the first
            // load the whole call does nothing.
            if (childIndex == -1) {
                throw new IllegalArgumentException("Node 'child' not a child of this node!"); // NOI18N
            } else {
                children.remove(childIndex);
                // Its branch data goes as well, so the next write emits no branches element for
                // the removed node.
                branchInfos.remove(child);
                NodeEventModel.getInstance().fireNodesRemovedEvent(getParent(), Collections.singletonList(child));
            }
        }
    }

    /**
     * Appends the project nodes yielded by the generator directly to children, without loading the
     * file, setting childrenInitialized or firing events. visitNode rejects any node that reaches
     * it with an IllegalArgumentException. Entries added here stay ahead of the projects a later
     * load appends, and a failed load keeps them, because initChildren only trims what load
     * appended. The visitor never vetoes, so an OperationVetoException is rethrown as an
     * AssertionError.
     */
    public void initFromDbNodes(NodeGenerator generator) throws CommandFailedException {
        try {
            generator.foreach(
                    new ResponseHandler(),
            new AbstractVisitorCommand<Void>() {

                public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
                    throw new IllegalArgumentException("Invalid type: " + node.getClass().getName()); // NOI18N
                }

                public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                    WorkspaceStructureCache.this.children.add(node);
                }
            });
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    public NodeCollection direct() throws CommandFailedException {
        return null;
    }

    /**
     * Loads the list first, then passes Algorithms.foreach an unmodifiable iterator over the live
     * list, so a command cannot remove entries through it. prefetchKeys is not used here.
     */
    public <T> GeneratorResult<T> foreach(
            List<PropertyKey> prefetchKeys,
            ResponseHandler handler,
            Command<T> command) throws CommandFailedException, OperationVetoException {
        initChildren();
        return Algorithms.foreach(ArrayUtilities.<Node>unmodifiableIterator(this.children), handler, command);
    }

    /**
     * The count after loading. If the workspace file does not exist, only the nodes added in
     * memory are counted, so the result can be 0.
     */
    public int size(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        initChildren();
        return children.size();
    }

    public boolean isFilled() {
        return childrenInitialized;
    }

    /**
     * Drops all nodes and branch data and clears the flag before firing the flushed event, so any
     * listener that queries the cache triggers a fresh read of the workspace file.
     */
    public void flush() {
        children.clear();
        childrenInitialized = false;
        branchInfos.clear();
        NodeEventModel.getInstance().fireNodeFlushedEvent(getParent(), 0);
    }

    /**
     * Rejects a project whose name or server name is null. It then walks all children, loading the
     * file first, and throws ProjectAlreadyExistsException, carrying name and server name, for any
     * node whose Project equals the new one. Only after that check is the node created, appended
     * with an added event and given the shared listener. The whole workspace is then written, so
     * the file already lists the new project when this method returns.
     */
    public ProjectNode addProject(ResponseHandler responseHandler, final Project project, UserAuthentification projectAuth) throws CommandFailedException, OperationVetoException {
        if (project.getName() == null) {
            throw new IllegalArgumentException("ProjectName == null"); // NOI18N
        }
        if (project.getServerName() == null) {
            throw new IllegalArgumentException("ServerName == null"); // NOI18N
        }
        foreach(
                Collections.<PropertyKey>emptyList(),
                responseHandler,
                new AbstractVisitorCommand<Void>() {

                    public void visitProject(ProjectNode node) throws CommandFailedException {
                        if (node.getProject().equals(project)) {
                            Object[] objects = {
                                    project.getName(), project.getServerName()
                                };
                            throw new ProjectAlreadyExistsException(objects);
                        }
                    }
                });
        ProjectNode newNode = new ProjectNode(project, projectAuth, getParent(), this.group);
        this.add(newNode);
        // The listener is attached only after the node is in the list, so a change event it raises
        // always finds the node among the children that are written.
        newNode.addPropertyChangeListener(projectChangeListener);
        this.writeWorkspace();
        return newNode;
    }

    /** Remove the given project from the workspace list and
     * write the workspace back. */
    public boolean removeProject(final ProjectNode projectNode) throws CommandFailedException {
        // The visitor sets TRUE only for the very same instance, compared with ==, so an equal but
        // distinct ProjectNode is not treated as a child. A non-empty result list means the node
        // was found.
        try {
            boolean remove =
                    !foreach(
                    Collections.<PropertyKey>emptyList(),
                    null,
                    new AbstractVisitorCommand<Boolean>() {

                        public void visitProject(ProjectNode node) throws CommandFailedException {
                            if (node == projectNode) {
                                setResult(Boolean.TRUE);
                            }
                        }
                    }).
                    <Boolean>results().
                    isEmpty();
            if (remove) {
                // The node is detached from this workspace, which takes it out of the children
                // list, and from its group.
                CacheNodeAccessor.instance.setParent(projectNode, null);
                CacheNodeAccessor.instance.removeProjectFromProjectGroup(group, projectNode);
                // Unregistering the shared listener keeps later changes on the detached node from
                // rewriting the workspace; the write that follows stores the list without it.
                projectNode.removePropertyChangeListener(projectChangeListener);
                writeWorkspace();
            }
            // False when the node was not a child; in that case nothing is detached and nothing is
            // written.
            return remove;
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * URL.getFile, which is the path plus any query part, is decoded as UTF-8 by LenientURLDecoder
     * and then mapped to a platform file. The raw and decoded forms are both logged at INFO level.
     */
    PlatformFile getWorkspaceFile(URL workspaceURL) throws UnsupportedEncodingException {
        PlatformFile file = PlatformManager.fileFromLocalPath(LenientURLDecoder.decode(workspaceURL.getFile(), "UTF-8")); // NOI18N
        LOG.log(Level.INFO, "getWorkspaceFile: URL: {0}; decoced path: {1}", new String[]{workspaceURL.getFile(), file.getAbsolutePath()}); // NOI18N
        return file;
    }

    /**
     * IOException and SAXException are handled the same way. Each is wrapped in a
     * CommandFailedException built from the WriteWorkspaceFailed localization key, with the URL
     * and the exception as message arguments, and the original kept as the cause.
     */
    private void writeWorkspace() throws CommandFailedException {
        try {
            if (this.workspaceURL.getProtocol().equals("file")) { // NOI18N
                this.writeFile(getWorkspaceFile(this.workspaceURL));

            } else {
                // For non-file URLs, output must be enabled before getOutputStream is called;
                // caching and user interaction are switched off. write closes the stream when it
                // finishes.
                URLConnection urlConnection = this.workspaceURL.openConnection();
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setDoOutput(true);
                this.write(urlConnection.getOutputStream());
            }
        } catch (IOException e) {
            Object[] objects = {workspaceURL, e};
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.WriteWorkspaceFailed", // NOI18N
                    objects);
            cfe.initCause(e);
            throw cfe;
        } catch (SAXException e) {
            Object[] objects = {workspaceURL, e};
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.WriteWorkspaceFailed", // NOI18N
                    objects);
            cfe.initCause(e);
            throw cfe;
        }
    }

    /**
     * The file lock is held for the whole transaction and released in finally, even if commit or
     * rollback throws. The XML goes to the transaction's destination stream, which write closes
     * before commit runs. An IOException or SAXException rolls the transaction back before being
     * rethrown. An InterruptedException raised in this block becomes an
     * InterruptedCommandException.
     */
    private void writeFile(PlatformFile file) throws IOException, SAXException, CommandFailedException {
        try {
            PlatformFileLock lock = PlatformManager.lockFile(file);
            try {
                FileTransaction transaction = new DefaultFileTransaction(file);
                try {
                    write(transaction.destination().getOutputStream());
                    transaction.commit();

                } catch (IOException ioe) {
                    transaction.rollback();
                    throw ioe;

                } catch (SAXException se) {
                    transaction.rollback();
                    throw se;
                }
            } finally {
                lock.release();
            }
        } catch (InterruptedException ie) {
            throw new InterruptedCommandException(ie);
        }
    }

    /**
     * Returns a new list, which is empty when the node has no branch entry, so callers may change
     * it freely. The WorkingPathInfo objects inside are the same instances held by the branch
     * entry.
     */
    public List<WorkingPathInfo> getCachedWorkingPathInfos(ProjectNode projectNode) {
        List<WorkingPathInfo> list = new ArrayList<WorkingPathInfo>();
        // copy cached workingPathInfos
        BranchInfo branchInfo = branchInfos.get(projectNode);
        if (branchInfo != null && branchInfo.workingPathInfos != null) {
            list.addAll(branchInfo.workingPathInfos);
        }
        return list;
    }

    /**
     * Before returning calculate the content of this node.
     */
    protected void initChildren() throws CommandFailedException {
        if (childrenInitialized) {
            return;
        }
        // The flag is set before loading so that a recursive load is never started; a
        // missing workspace file is not an error and leaves an empty, initialized child list,
        // while other read or parse errors drop the partly read children, clear the flag so a
        // later call loads again, and propagate.
        int sizeBeforeLoad = children.size();
        childrenInitialized = true;
        try {
            this.load();

        } catch (FileNotFoundException e) {
            /* Ignore */
        } catch (IOException e) {
            children.subList(sizeBeforeLoad, children.size()).clear();
            childrenInitialized = false;
            Object[] objects = {workspaceURL, e};
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.OpenWorkspaceFailed", // NOI18N
                    objects);
            cfe.initCause(e);
            throw cfe;
        } catch (SAXException e) {
            children.subList(sizeBeforeLoad, children.size()).clear();
            childrenInitialized = false;
            Object[] objects = {workspaceURL, e};
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.OpenWorkspaceFailed", // NOI18N
                    objects);
            cfe.initCause(e);
            throw cfe;
        }
    }

    protected WorkspaceNode getParent() {
        return parent;
    }

    /**
     * Builds a file URL from the application data folder and the file name configured under
     * net.lorrerel.JXDK.WorkspaceNode.fileName. Converting a file URI to a URL is not expected to
     * fail, so a MalformedURLException becomes an AssertionError.
     */
    private URL getDefaultWorkspaceURL() {
        try {
            String fileName = Configuration.getInstance().getString("net.lorrerel.JXDK.WorkspaceNode.fileName"); // NOI18N
            File appData = FileUtilities.getApplicationDataFolder(true);
            return PlatformManager.fileFromLocalPath(appData, fileName).toFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
    }


    /*----------------------------------- persistence ----------------------------------------*/
    void load() throws SAXException, IOException {
        /*
         * Try the version 2 parser first. If it fails, the file is read again
         * with the version 1 parser.
         */
        BufferedInputStream bin = new BufferedInputStream(workspaceURL.openStream());
        // Keeps the version 2 error so that, when both readers fail, the caller sees why the
        // version 2 parse failed; the version 1 error is only logged. Only a SAXException leads to
        // the fallback. An IOException from the version 2 attempt, such as a missing DTD resource,
        // propagates at once.
        SAXException version2Failure = null;
        try {
            loadV2(bin);
            return;

        } catch (SAXException e) {
            LOG.log(Level.WARNING, "Workspace file is not a version 2 file - trying to convert."); // NOI18N
            version2Failure = e;
            
        } finally {
            bin.close();
        }
        // The first stream was closed in finally, so the URL is opened again and the version 1
        // reader starts from the beginning.
        bin = new BufferedInputStream(workspaceURL.openStream());
        try {
            new Reader10().read(bin);

        } catch (SAXException e) {
            LOG.log(Level.WARNING, "Failed to read workspace using version 1 parser", e); // NOI18N
            throw version2Failure;

        } finally {
            bin.close();
        }
    }

    /**
     * Sets the flag itself, so it also holds when this method is called directly rather than
     * through initChildren. The flag stays set if the read throws; initChildren clears it only
     * when the failure propagates out of load.
     */
    void loadV2(InputStream in) throws IOException, SAXException {
        childrenInitialized = true;
        new ReaderWriter20().read(in);
    }

    /**
     * Closes the stream in finally, whether or not serialization succeeds, so callers hand over
     * ownership of out and must not write to it afterwards.
     */
    void write(OutputStream out) throws IOException, SAXException {
        try {
            new ReaderWriter20().write(out);

        } finally {
            out.close();
        }
    }
    /*----------------------------------- end persistence ----------------------------------------*/

    private void updateBranchHierarchy(ProjectNode projectNode) throws CommandFailedException {
        /*
         * If there is no BranchInfo for project create one.
         */
        BranchInfo branchInfo = branchInfos.get(projectNode);
        // Only this method creates branch entries. A new entry holds the default name "Root
        // Branch" and no working paths; updateWorkingPaths stores results only when this has
        // already run for the node.
        if (branchInfo == null) {
            branchInfo = new BranchInfo();
            branchInfos.put(projectNode, branchInfo);
        }
    }

    /**
     * Asks the server for the project's working paths through GetWorkingPathsCommand and stores
     * them in the existing branch entry. Without an entry, the fetched list is discarded. A veto
     * is treated as impossible and rethrown as an AssertionError.
     */
    private void updateWorkingPaths(ProjectNode projectNode) throws CommandFailedException {
        GetWorkingPathsCommand getWorkingPaths =
                GetWorkingPathsCommand.create();
        try {
            List<GetWorkingPathsCommand.WorkingPathInfo> workingPathList = getWorkingPaths.executeGetWorkingPaths(new ResponseHandler(), projectNode);
            /*
             * If BranchInfo exists update its state.
             */
            BranchInfo branchInfo = branchInfos.get(projectNode);
            if (branchInfo != null) {
                branchInfo.updateWorkingPaths(workingPathList);
            }
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
    }


    /*----------------------------------- branch and working path data ----------------------------------------*/
    private class MyPropertyChangeListener
            implements PropertyChangeListener {

        /**
         * Reacts to workingPath and authentification changes, and to connected becoming TRUE. That
         * check uses ==, so only the Boolean.TRUE instance counts. Nothing is done unless the
         * project node reports itself connected at the time of the event.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("workingPath") || // NOI18N
                    evt.getPropertyName().equals("authentification") || // NOI18N
                    (evt.getPropertyName().equals("connected") && // NOI18N
                    evt.getNewValue() == Boolean.TRUE)) {
                ProjectNode projectNode = (ProjectNode) evt.getSource();
                if (projectNode.isConnected()) {
                    synchronized (WorkspaceStructureCache.this.UPDATE_LOCK) {
                        try {
                            // Calling size() makes the project's own children load before branch
                            // and working path data are gathered. Any exception in this block is
                            // logged, so the listener never throws back into the code that fired
                            // the event.
                            projectNode.children().size();
                            WorkspaceStructureCache.this.updateBranchHierarchy(projectNode);
                            WorkspaceStructureCache.this.updateWorkingPaths(projectNode);

                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, "", e);
                        }
                    }
                    // The write runs after the update lock is released and under the cache's own
                    // monitor. A failure is logged only, and the in-memory branch data stays
                    // updated.
                    synchronized (WorkspaceStructureCache.this) {
                        try {
                            WorkspaceStructureCache.this.writeWorkspace();
                        } catch (CommandFailedException e) {
                            LOG.log(Level.SEVERE, "", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Branch data of one project as written into its branches element: a name and the working
     * paths. The version 2 reader skips the branches element, so this data is rebuilt only by the
     * listener after a connect.
     */
    private static final class BranchInfo {

        private String branchName = "Root Branch"; // NOI18N
        private List<WorkingPathInfo> workingPathInfos = new ArrayList<WorkingPathInfo>();

        protected BranchInfo() throws
                CommandFailedException {
        }

        /**
         * Replaces the list rather than changing it, copying the object handle, local path string
         * and database path of each server entry in order. An empty server list leaves an empty
         * list.
         */
        private void updateWorkingPaths(List<GetWorkingPathsCommand.WorkingPathInfo> workingPathsList) throws CommandFailedException {
            workingPathInfos = new ArrayList<WorkingPathInfo>(5);
            for (GetWorkingPathsCommand.WorkingPathInfo workingPathInfo : workingPathsList) {
                WorkingPathInfo wpInfo = new WorkingPathInfo();
                wpInfo.nodeHandle = workingPathInfo.getObjectHandle();
                wpInfo.localPath = workingPathInfo.getLocalPath().getPath();
                wpInfo.fullDbPath = workingPathInfo.getDbPath();
                workingPathInfos.add(wpInfo);
            }
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).
                    append("branchName", branchName). // NOI18N
                    append("workingPathInfos", workingPathInfos). // NOI18N
                    toString();
        }
    }

    /**
     * Read-only record of one working path. Its fields are set only by
     * BranchInfo.updateWorkingPaths, and toString is built from its properties by ToStringHelper.
     */
    public static final class WorkingPathInfo {

        private Handle nodeHandle;
        private String localPath;
        private String fullDbPath;

        public Handle getNodeHandle() {
            return nodeHandle;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getDbPath() {
            return fullDbPath;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).appendProperties(this).toString();
        }
    }

    /*----------------------------------- end branch and working path data ----------------------------------------*/

    private class Reader10 {

        /**
         * Reads the version 1 layout. Each project element has a projectinfo child with required
         * name, servername, serveraddress and description elements, optional realserver,
         * preferredProtocol and guid elements, and an optional authentification child. Credentials
         * are restored only while UserAuthentification allows persistence; otherwise the node gets
         * null. Each node is appended to children as soon as it is built, and all of them are
         * announced in one added event at the end.
         */
        protected void read(InputStream in) throws SAXException, IOException {
            /* Do XML stuff */
            XMLHelper rootElement = XMLHelper.getDocumentRoot(in);
            XMLHelper[] projects = rootElement.getChildrenByTagName(XML_ELEMENT_PROJECT);
            List<Node> nodes = new ArrayList<Node>(projects.length);
            for (int i = 0; i < projects.length; i++) {

                XMLHelper projectElement = projects[i];
                UserAuthentification userAuthentification = null;
                if (projectElement.hasChild(XML_ELEMENT_AUTHENTIFICATION) && UserAuthentification.isPersistenceAllowed()) {
                    XMLHelper authentificationData = projectElement.getChildByTagName(XML_ELEMENT_AUTHENTIFICATION);

                    boolean defaultAuthentication = false;
                    // The content is parsed with Boolean.valueOf, so only "true", in any case,
                    // selects default credentials; a missing element also means false.
                    if (authentificationData.hasChild(XML_ELEMENT_DEFAULT_AUTHENTICATION)) {
                        XMLHelper defaultAuthenticationData = authentificationData.getChildByTagName(XML_ELEMENT_DEFAULT_AUTHENTICATION);
                        defaultAuthentication = Boolean.valueOf(defaultAuthenticationData.getContent()).booleanValue();
                    }
                    if (defaultAuthentication) {
                        userAuthentification = UserAuthentification.createDefault();
                    } else {
                        XMLHelper userName = authentificationData.getChildByTagName(XML_ELEMENT_USER_NAME);

                        XMLHelper password = authentificationData.getChildByTagName(XML_ELEMENT_PASSWORD);

                        // Without a method element, an empty string is passed as the method to
                        // fromEncryptedPassword.
                        String encryptionMethod = ""; // NOI18N
                        if (authentificationData.hasChild(XML_ELEMENT_ENCRYPTION_METHOD)) {
                            XMLHelper method = authentificationData.getChildByTagName(XML_ELEMENT_ENCRYPTION_METHOD);

                            encryptionMethod = method.getContent();
                        }
                        userAuthentification = UserAuthentification.fromEncryptedPassword(
                                userName.getContent(),
                                password.getContent(),
                                encryptionMethod);
                    }
                }
                XMLHelper projectData = projectElement.getChildByTagName(XML_ELEMENT_PROJECT_INFO);

                XMLHelper projectName = projectData.getChildByTagName(XML_ELEMENT_NAME);

                XMLHelper serverName = projectData.getChildByTagName(XML_ELEMENT_SERVER_NAME);

                XMLHelper serverAddress = projectData.getChildByTagName(XML_ELEMENT_SERVER_ADDRESS);

                XMLHelper projectDescr = projectData.getChildByTagName(XML_ELEMENT_DESCRIPTION);

                // The stored address text is resolved with InetAddress.getByName, which may need a
                // name lookup; an unresolvable name fails the whole read with an IOException.
                Project project = new Project(
                        InetAddress.getByName(serverAddress.getContent()),
                        serverName.getContent(),
                        projectName.getContent(),
                        projectDescr.getContent());

                if (projectData.hasChild(XML_ELEMENT_REAL_SERVER_NAME)) {
                    XMLHelper realServerName = projectData.getChildByTagName(XML_ELEMENT_REAL_SERVER_NAME);
                    project.setRealServerName(realServerName.getContent());
                }
                /*
                 * Get preferred protocol. If there is no such information. A missing
                 * element will result in an default value.
                 */
                try {
                    XMLHelper protocolName = projectData.getChildByTagName(XML_ELEMENT_PREFERRED_PROTOCOL);

                    String preferredProtocolName = protocolName.getContent();
                    project.setPreferredProtocol(preferredProtocolName);
                } catch (ElementMissingException e) {
                }

                /*
                 * Get GUID. If there is no such information. A missing
                 * element will result in an default value.
                 */
                try {
                    XMLHelper projectGUID = projectData.getChildByTagName(XML_ELEMENT_PROJECT_GUID);

                    String projectGUIDString = projectGUID.getContent();
                    project.setGUID(new ProjectGUID(projectGUIDString));
                } catch (ElementMissingException e) {
                }

                // Uses the same group and listener as nodes from addProject, so property changes
                // on loaded projects also refresh branch data and rewrite the file.
                ProjectNode projectNode = new ProjectNode(project, userAuthentification, WorkspaceStructureCache.this.getParent(), WorkspaceStructureCache.this.group);
                projectNode.addPropertyChangeListener(WorkspaceStructureCache.this.projectChangeListener);
                nodes.add(projectNode);
                WorkspaceStructureCache.this.children.add(projectNode);
            }
            NodeEventModel.getInstance().fireNodesAddedEvent(WorkspaceStructureCache.this.getParent(), nodes);
        }
    }

    private class ReaderWriter20 {

        /**
         * Parses against the bundled DTD and requires the version attribute to be "2"; any other
         * value throws a SAXException, and load then falls back to the version 1 reader. Nodes are
         * appended only after every project has parsed, so a failure partway through adds nothing.
         * The added event lists the whole children list, including entries present before the
         * load.
         */
        void read(InputStream in) throws IOException, SAXException {
            XMLHelper workspace = XMLHelper.getDocumentRoot(in, getWorkspaceDtdURL());
            if (!"2".equals(workspace.getAttribute("version"))) { // NOI18N
                throw new SAXException("Not a version 2 workspace"); // NOI18N
            }
            XMLHelper[] projects = workspace.getChildrenByTagName(XML_ELEMENT_PROJECT);
            WorkspaceStructureCache.this.children.addAll(parseProjects(projects));
            NodeEventModel.getInstance().fireNodesAddedEvent(WorkspaceStructureCache.this.getParent(), WorkspaceStructureCache.this.children);
        }

        private List<Node> parseProjects(XMLHelper[] projects) throws AttributeMissingException, ElementMissingException, IOException {
            List<Node> result = new ArrayList<Node>(projects.length);
            for (XMLHelper project : projects) {
                result.add(parseProject(project));
            }
            return result;
        }

        /**
         * Collects each child's text by tag name into a map, so a repeated tag keeps its last
         * value and a missing tag yields null for the Project constructor. authentification is
         * parsed into a UserAuthentification object instead of text. The server type defaults to
         * ALIENBRAIN when the type element is absent; an unknown type name makes valueOf throw
         * IllegalArgumentException.
         */
        private ProjectNode parseProject(XMLHelper projectElement) throws AttributeMissingException, ElementMissingException, IOException {
            Map<String, Object> elements = new HashMap<String, Object>();
            XMLHelper[] children = projectElement.getChildren();
            for (int i = 0; i < children.length; i++) {
                XMLHelper child = children[i];
                String nodeName = child.getElement().getNodeName();
                if (nodeName.equals(XML_ELEMENT_AUTHENTIFICATION)) {
                    elements.put(nodeName, parseAuthentication(child));
                } else if (nodeName.equals(XML_ELEMENT_BRANCHES)) {
                    // branch data is not read back
                } else {
                    elements.put(nodeName, child.getContent());
                }
            }
            /* Create project */
            Project.ServerType serverType = Project.ServerType.ALIENBRAIN;
            if (elements.containsKey(XML_ELEMENT_PROJECT_TYPE)) {
                serverType = Project.ServerType.valueOf((String) elements.get(XML_ELEMENT_PROJECT_TYPE));
            }
            if (elements.containsKey(XML_ELEMENT_SERVER_ADDRESS)) {
                // only ALIENBRAIN servers get their address resolved, other server types keep none
                elements.put(
                        XML_ELEMENT_SERVER_ADDRESS,
                        serverType == Project.ServerType.ALIENBRAIN ? InetAddress.getByName((String) elements.get(XML_ELEMENT_SERVER_ADDRESS)) : null);
            }
            Project project =
                    new Project((InetAddress) elements.get(XML_ELEMENT_SERVER_ADDRESS),
                    (String) elements.get(XML_ELEMENT_SERVER_NAME),
                    (String) elements.get(XML_ELEMENT_REAL_SERVER_NAME),
                    (String) elements.get(XML_ELEMENT_NAME),
                    (String) elements.get(XML_ELEMENT_DESCRIPTION));
            project.setServerType(serverType);
            /* Get protocol optional */
            if (elements.containsKey(XML_ELEMENT_PREFERRED_PROTOCOL)) {
                project.setPreferredProtocol((String) elements.get(XML_ELEMENT_PREFERRED_PROTOCOL));
            }
            /* Get GUID optional */
            if (elements.containsKey(XML_ELEMENT_PROJECT_GUID)) {
                project.setGUID(new ProjectGUID((String) elements.get(XML_ELEMENT_PROJECT_GUID)));
            }
            /* Create a new ProjectNode */
            ProjectNode projectNode =
                    new ProjectNode(
                    project,
                    (UserAuthentification) elements.get(XML_ELEMENT_AUTHENTIFICATION),
                    WorkspaceStructureCache.this.getParent(),
                    WorkspaceStructureCache.this.group);
            projectNode.addPropertyChangeListener(WorkspaceStructureCache.this.projectChangeListener);

            return projectNode;
        }

        /**
         * Encrypted credentials are restored only when username, password and method are all
         * present; otherwise default credentials are created. This matches writeAuthentication,
         * which writes only the username for default credentials, so those read back as default.
         */
        private UserAuthentification parseAuthentication(XMLHelper authentication) throws AttributeMissingException, ElementMissingException {
            Map<String, Object> elements = getChildrenMap(authentication);
            if (elements.containsKey(XML_ELEMENT_USER_NAME) &&
                    elements.containsKey(XML_ELEMENT_PASSWORD) &&
                    elements.containsKey(XML_ELEMENT_ENCRYPTION_METHOD)) {
                return UserAuthentification.fromEncryptedPassword(
                        (String) elements.get(XML_ELEMENT_USER_NAME),
                        (String) elements.get(XML_ELEMENT_PASSWORD),
                        (String) elements.get(XML_ELEMENT_ENCRYPTION_METHOD));
            } else {
                return UserAuthentification.createDefault();
            }
        }

        /**
         * Maps each child's tag name to its text content; a later duplicate tag overwrites an
         * earlier one.
         */
        private Map<String, Object> getChildrenMap(XMLHelper element) throws AttributeMissingException, ElementMissingException {
            Map<String, Object> elements = new HashMap<String, Object>();
            XMLHelper[] children = element.getChildren();
            for (int i = 0; i < children.length; i++) {
                XMLHelper child = children[i];
                elements.put(child.getTagName(), child.getContent());
            }
            return elements;
        }

        /**
         * The version attribute "2" is what ReaderWriter20.read checks, so files written here are
         * always read by the version 2 reader. Every child must be a ProjectNode, or the cast
         * throws.
         */
        private Element writeWorkspace(Document document) {
            Element workspace = document.createElement(XML_ELEMENT_WORKSPACE);
            workspace.setAttribute(XML_ELEMENT_VERSION, "2"); // NOI18N
            for (Node child : WorkspaceStructureCache.this.children) {
                workspace.appendChild(writeProject(document, (ProjectNode) child));
            }
            return workspace;
        }

        /**
         * name, servername, serveraddress and type are always written. realserver is written only
         * when a gateway is used. description, preferredProtocol and guid are written only when
         * non-null. Credentials are written only when present and persistence is enabled, and
         * branches only when a branch entry exists.
         */
        private Element writeProject(Document document, ProjectNode projectNode) {
            Element projectElement = document.createElement(XML_ELEMENT_PROJECT);
            Project project = projectNode.getProject();
            projectElement.appendChild(createTextElement(document, XML_ELEMENT_NAME, project.getName()));
            projectElement.appendChild(createTextElement(document, XML_ELEMENT_SERVER_NAME, project.getServerName()));
            InetAddress address = project.getServerAddress();
            // Without a resolved address, as for non-ALIENBRAIN servers after reading, the server
            // name is written in its place; a resolved address is written in numeric form such as
            // 10.0.0.5.
            String serverAddress = (address == null ? project.getServerName() : address.getHostAddress());
            projectElement.appendChild(createTextElement(document, XML_ELEMENT_SERVER_ADDRESS, serverAddress));
            if (project.isUsingGateway()) {
                projectElement.appendChild(createTextElement(document, XML_ELEMENT_REAL_SERVER_NAME, project.getRealServerName()));
            }
            if (project.getDescription() != null) {
                projectElement.appendChild(createTextElement(document, XML_ELEMENT_DESCRIPTION, project.getDescription()));
            }
            if (project.getPreferredProtocol() != null) {
                projectElement.appendChild(createTextElement(document, XML_ELEMENT_PREFERRED_PROTOCOL, project.getPreferredProtocol()));
            }
            // The GUID is taken from the node, not from its Project.
            if (projectNode.getGUID() != null) {
                projectElement.appendChild(createTextElement(document, XML_ELEMENT_PROJECT_GUID, projectNode.getGUID().toString()));
            }
            projectElement.appendChild(createTextElement(document, XML_ELEMENT_PROJECT_TYPE, project.getServerType().toString()));

            if (projectNode.getAuthentification() != null && projectNode.getAuthentification().isPersistenceEnabled()) {
                projectElement.appendChild(writeAuthentication(document, projectNode.getAuthentification()));
            }
            BranchInfo branchInfo = branchInfos.get(projectNode);
            if (branchInfo != null) {
                projectElement.appendChild(writeBranchInfo(document, branchInfo));
            }
            return projectElement;
        }

        private Element writeAuthentication(Document document, UserAuthentification userAuthentification) {
            Element element = document.createElement(XML_ELEMENT_AUTHENTIFICATION);
            element.appendChild(createTextElement(document, XML_ELEMENT_USER_NAME, userAuthentification.getUserName()));
            // Default credentials get only a username element, which parseAuthentication maps back
            // to default credentials.
            if (!userAuthentification.isCreatedAsDefault()) {
                element.appendChild(createTextElement(document, XML_ELEMENT_PASSWORD, userAuthentification.getEncryptedPassword()));
                element.appendChild(createTextElement(document, XML_ELEMENT_ENCRYPTION_METHOD, userAuthentification.getMethod()));
            }
            return element;
        }

        private Element writeBranchInfo(Document document, BranchInfo branchInfo) {
            Element element = document.createElement(XML_ELEMENT_BRANCHES);
            element.appendChild(writeBranchHierarchy(document, branchInfo));
            return element;
        }

        /**
         * One branch element holding the name, followed by one path element per working path in
         * list order.
         */
        private Element writeBranchHierarchy(Document document, BranchInfo branchInfo) {
            Element element = document.createElement(XML_ELEMENT_BRANCH);
            element.appendChild(createTextElement(document, XML_ELEMENT_NAME, branchInfo.branchName));
            for (Iterator i = branchInfo.workingPathInfos.iterator(); i.hasNext();) {
                element.appendChild(writeWorkingPathInfo(document, (WorkingPathInfo) i.next()));
            }
            return element;
        }

        private Element writeWorkingPathInfo(Document document, WorkingPathInfo workingPathInfo) {
            Element element = document.createElement(XML_ELEMENT_PATH);
            // handle and localPath are always written, and fullDbPath only when known; the reader
            // skips all of this when the file is loaded again.
            element.appendChild(createTextElement(document, XML_ELEMENT_HANDLE, workingPathInfo.nodeHandle.toString()));
            if (workingPathInfo.fullDbPath != null) {
                element.appendChild(createTextElement(document, XML_ELEMENT_DB_PATH, workingPathInfo.fullDbPath));
            }
            element.appendChild(createTextElement(document, XML_ELEMENT_LOCAL_PATH, workingPathInfo.localPath));
            return element;
        }

        private Element createTextElement(Document document, String tagName, String content) {
            Element element = document.createElement(tagName);
            element.appendChild(document.createTextNode(content));
            return element;
        }

        /*
         * Locates the workspace.dtd resource next to this class.
         */
        private URL getWorkspaceDtdURL() throws IOException {
            // Looked up relative to this class's package. A missing resource becomes an
            // IOException, so load reports it instead of trying the version 1 reader.
            URL dtd = WorkspaceStructureCache.class.getResource(DTD_FILE);
            if (dtd == null) {
                throw new IOException(DTD_FILE + " is missing");
            }
            return dtd;
        }

        /**
         * Builds the document in memory and serializes it through XMLHelper with UTF-8 encoding
         * and a doctype that names workspace.dtd by its bare file name, the same DTD the reader
         * passes to XMLHelper. A ParserConfigurationException is treated as impossible and becomes
         * an AssertionError.
         */
        void write(OutputStream out) throws IOException, SAXException {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setValidating(true);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document document = builder.newDocument();
                document.appendChild(writeWorkspace(document));
                Properties outputProperties = new Properties();
                outputProperties.put("doctype-system", DTD_FILE); // NOI18N
                outputProperties.put("encoding", "UTF-8"); // NOI18N
                XMLHelper.writeDocument(document, out, outputProperties);
            } catch (ParserConfigurationException ex) {
                throw new AssertionError(ex);
            }
        }
    }
}
