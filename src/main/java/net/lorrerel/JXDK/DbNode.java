package net.lorrerel.JXDK;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetTransactionMergeReportCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushParentPropertiesCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.RequestFactories;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.ServerInfo;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.TransactionManager;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.util.ReferenceType;
import net.lorrerel.JXDK.util.TimedReferenceFactory;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * An abstract item contained within a server project, identified by a
 * {@link Handle} and accessed through a {@link RequestFactory}.
 * <p>
 * Properties, children and dependencies of the item are cached through
 * references that may be cleared, in which case they are recreated on the
 * next access.
 */
public abstract class DbNode extends DefaultNode {

    /**
     * One shared factory creates the property references for all nodes. Its timeout is read once,
     * when the class loads, from the given configuration key, with a default of 5000. A later
     * change to the configuration does not affect nodes already loaded.
     */
    private static final TimedReferenceFactory<NodeProperties> referenceFactory =
            new TimedReferenceFactory<NodeProperties>(Configuration.getInstance().getLong(
                    "net.lorrerel.JXDK.cache.SimplePropertyCache.refTimeout", 5000L),
                    ReferenceType.TYPE_SOFT);


    /**
     * Placeholder used when the parent of an item is not known yet.
     */
    public static final DbNode NO_PARENT = new NoParentNode();
    /**
     * The RequestFactory used to communicate with the server for this item.
     */
    private RequestFactory requests;
    /**
     * The parent item for this item. A cleared reference is reported as
     * {@link #NO_PARENT}, and the parent is then resolved again from the server.
     */
    private Reference<Node> parent;

    /**
     * The cached properties of this item.
     */
    private Reference<NodeProperties> properties;

    /**
     * The cached structure (children) of this item.
     */
    private Reference<StructureCache> structureCache;

    /**
     * Dependencies.
     * @see #getDependencies()
     */
    private Reference<NodeDependencies> dependencies;

    // Object flag bits, as returned by getFlags()
    public static final int OBJECT_FILE = 1;
    public static final int OBJECT_LINK = 2;
    public static final int OBJECT_SYSTEM = 4;
    public static final int OBJECT_LOCKED = 16;
    public static final int OBJECT_CHECKED_OUT = 32;
    public static final int OBJECT_LOCKED_MULTIPLE = 128;
    public static final int OBJECT_LOCKED_EXCLUSIVE = 256;
    public static final int OBJECT_HIDDEN = 512;
    static final int OBJECT_BRANCH = 4096;
    static final int OBJECT_ACTIVE_CHANGE_SET = 8192;
    public static final int OBJECT_VIRTUAL = 32768;
    public static final int OBJECT_ABSTRACT = 524288;
    static final int OBJECT_LOWLEVEL_LOCK = 131072;
    static final int OBJECT_LOWLEVEL_LOCK_CURRENT = 262144;
    /**
     * OBJECT_ACTIVE_CHANGE_SET and OBJECT_PENDING_STRUCTURAL_CHANGE_LOCAL both use 8192, so a flag
     * test for one also matches the other.
     */
    static final int OBJECT_CHANGE_SET = 1048576;
    static final int OBJECT_PENDING_STRUCTURAL_CHANGE_LOCAL = 8192;
    static final int OBJECT_PENDING_STRUCTURAL_CHANGE_OTHER = 4194304;

    protected DbNode(RequestFactory requests, Node parent) {
        if (requests == null) {
            throw new NullPointerException("requests");
        }
        this.requests = requests;
        this.parent = createParentReference(parent);
    }

    DbNodeProperties createProperties() {
        return new DbNodeProperties(this);
    }

    StructureCache createStructureCache() {
        return StructureCache.EMPTY_STRUCTURE_CACHE; // Subclasses must override to do something.
    }

    /**
     * Reset the structure for this node.
     */
    void resetChildren() {
        // The handle object is the lock for every cached reference of this node. Properties,
        // structure and dependencies are all guarded by it, so any code that replaces one of them
        // must lock the same object.
        synchronized (getHandle()) {
            structureCache = null;
        }
    }

    void resetProperties() {
        synchronized (getHandle()) {
            properties = null;
        }
    }

    /**
     * A structure cache that existed but was cleared by the collector fires a flush event with
     * code 16, so listeners learn that cached children were dropped. A cache that was never
     * created fires nothing. The event is fired outside the handle lock, so listeners do not run
     * while it is held.
     */
    StructureCache getStructureCache() {
        boolean mustFireFlush = false;
        StructureCache cache;
        synchronized (getHandle()) {
            if (structureCache == null) {
                cache = null;
            } else {
                cache = structureCache.get();
                if (cache == null) {
                    mustFireFlush = true;
                }
            }

            if (cache == null) {
                cache = createStructureCache();
                structureCache = new SoftReference<StructureCache>(cache);
            }
        }

        if (mustFireFlush) {
            NodeEventModel.getInstance().fireNodeFlushedEvent(this, NodeEvent.NON_RECURSIVE_FLUSH);
        }
        return cache;
    }

    NodeProperties getDbNodeProperties() {
        return getDbNodeProperties(null);
    }

    NodeProperties getDbNodeProperties(final NodePropertiesContext context) {
        synchronized (getHandle()) {
            NodeProperties retVal;
            if (context == null) {
                // With no context, the cached properties are used or recreated after being
                // cleared. Any state held only in the released instance is lost. With a context,
                // the context supplies the properties and the cache is not touched.
                retVal = this.properties == null ? null : this.properties.get();
                if (retVal == null) {
                    retVal = createProperties();
                    this.properties = referenceFactory.createReference(retVal);
                }
            } else {
                retVal = context.getProperties(this);
            }
            return retVal;
        }
    }

    public Children children() {
        return new StructureCacheChildren(getStructureCache());
    }

    @NonNls
    public String getName() throws CommandFailedException {
        return properties().getString(PropertyKey.NAME_DIRECT);
    }

    /**
     * Get the properties of an item. The properties are cached and created
     * again if the cached instance has been released.
     *
     * @return the properties for this item
     */
    @Override
    public NodeProperties properties() {
        return getDbNodeProperties(null);
    }

    @Override
    public NodeProperties properties(final NodePropertiesContext context) {
        return getDbNodeProperties(context);
    }

    @Override
    public final boolean equals(final Object o) {
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    public int getFlags() throws CommandFailedException {
        return properties().getInt(PropertyKey.FLAGS_DIRECT);
    }

    public Node getParent() throws CommandFailedException {
        Node resolvedParent = getParentInternal();
        // A cleared weak reference means the parent is unknown, not absent. It is resolved again
        // from the server's parent handle property and cached weakly once more. A null result,
        // meaning no parent was ever set, is returned as is.
        if (resolvedParent == NO_PARENT) {
            resolvedParent = resolveParent();
            parent = createParentReference(resolvedParent);
        }
        return resolvedParent;
    }

    /**
     * Look up the parent of this item using the parent handle property.
     * This call may result in remote connection activity.
     *
     * @return the parent of this item
     * @throws CommandFailedException if the parent could not be retrieved
     */
    Node resolveParent() throws CommandFailedException {
        Handle parentHandle = getParentHandleFromServer();
        Node result = createFromHandle(getConnection(), parentHandle);
        if (result == null) {
            throw new AssertionError("Invalid object handle: " + parentHandle);
        }
        return result;
    }

    private Handle getParentHandleFromServer() throws CommandFailedException {
        try {
            return properties().getHandle(PropertyKey.PARENTHANDLE_DIRECT);
        } catch (PropertyNotSetException e) {
            Object[] objects = {getHandle()};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.ParentHandleNotSet",
                    objects);
            cfe.initCause(e);
            throw cfe;
        }
    }

    /**
     * Set the parent. If a different parent is currently known, this item is
     * removed from that parent's children.
     *
     * @param newParent the new parent
     * @throws CommandFailedException if the children of the old parent could not be updated
     */
    void setParent(Node newParent) throws CommandFailedException {
        final Node parent = getParentInternal();
        // The identity check makes repeating the same parent a no-op. A known old parent, meaning
        // neither null nor NO_PARENT, loses this node from its children. A cleared old parent does
        // not, because it can no longer be reached.
        if (parent != newParent) {
            if (parent != NO_PARENT && parent != null) {
                parent.children().remove(this);
            }
            this.parent = createParentReference(newParent);
        }

    }

    /**
     * Initialize the structure cache of this node from the given child items.
     *
     * @param dbNodes the child items for this node
     * @throws CommandFailedException if a result could not be retrieved from
     *                                the server
     */
    void initFromDbNodes(final List<? extends DbNode> dbNodes) throws CommandFailedException {
        StructureCache cache = getStructureCache();
        synchronized (cache) {
            cache.initFromDbNodes(new NodeListNodeCollection(dbNodes));
        }
    }

    Reference<Node> createParentReference(final Node parent) {
        // The parent is held weakly so that a child never keeps its parent in memory. A null
        // parent gives a null reference, which getParentInternal reports as null rather than
        // NO_PARENT.
        return parent != null ? new WeakReference<Node>(parent) : null;
    }

    /**
     * Three results: null when no parent reference was ever set, NO_PARENT when the weak reference
     * has been cleared, otherwise the referenced node. Callers treat null and NO_PARENT
     * differently, so the two must stay distinct.
     */
    private Node getParentInternal() {
        final Node result;
        if (parent != null) {
            // A NullPointerException from the reference is treated as "no parent set".
            try {
                result = parent.get();
            } catch (NullPointerException e) {
                return null;
            }
            if (result == null) {
                return NO_PARENT;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * @return the connection to the server for which this is a reference.
     */
    public ProjectConnection getConnection() {
        return requests.connection();
    }

    /**
     * Check that this DbNode is connected.
     *
     * @return true if there is a connection and it is not disconnected.
     * @see net.lorrerel.JXDK.connection.Connection.Status
     */
    public boolean isConnected() {
        ProjectConnection connection = getConnection();
        // A missing connection counts as not connected. Any status other than DISCONNECTED counts
        // as connected.
        return connection != null && connection.getStatus() != Connection.Status.DISCONNECTED;
    }

    /**
     * @return the handle for this item
     */
    public Handle getHandle() {
        return requests.handle();
    }

    /**
     * Get the RequestFactory associated with this DbNode.
     * @return the RequestFactory
     */
    RequestFactory requests() throws CommandFailedException {
        return requests;
    }

    /**
     * Set the RequestFactory associated with this DbNode and update the
     * node cache of the connection accordingly.
     *
     * @param requests the RequestFactory to use.
     * @return <code>this</code>, for chained calls
     */
    protected DbNode requests(RequestFactory requests) {
        if (requests == null) {
            throw new NullPointerException("requests");
        }
        // Passing the same factory again does nothing. On a real change, the node is first removed
        // from the connection's node cache under its old handle. It is then added under the new
        // handle unless that handle is invalid, so an invalidated node never stays in the cache.
        if (requests != this.requests) {
            if (getConnection() != null) {
                getConnection().getNodeCache().remove(getHandle());
            }
            this.requests = requests;
            // After the reassignment, getHandle() and getConnection() already reflect the new
            // factory.
            if (!getHandle().equals(Handle.INVALID_HANDLE)) {
                getConnection().getNodeCache().add(getHandle(), this);
            }
        }
        return this;
    }

    /**
     * Check to see if the server capability specified is supported by the
     * connection that provides access to this item.
     *
     * @param type the capability to check for
     * @return <code>true</code> if the capability is supported
     * @throws CommandFailedException if the capabilities list could not be retrieved
     *                                from the server
     */
    public boolean hasCapability(final CapabilityType type) throws CommandFailedException {
        ProjectConnection conn = getConnection();
        if (conn == null) {
            return false;
        }
        ServerInfo info = conn.getServerInfo();
        return info.getCapabilities().contains(type);
    }

    //
    // Attributes
    //

    /**
     * Get the path of an item in a project. 
     * 
     * @return the path of an item in a project
     * @throws CommandFailedException if the property was not found
     */
    public String getDbPath() throws CommandFailedException {
        return properties().getString(PropertyKey.DBPATH_DIRECT);
    }

    @Override
    public String getPath() throws CommandFailedException {

        String path = properties().getString(PropertyKey.DBPATH_DIRECT, null);
        if (path == null) {
            return super.getPath();
        }

        // The returned path is the project root's path with its trailing slash removed, followed
        // by the item's path. For example, "/proj/" and "/a/b" give "/proj/a/b". The project node
        // must already be in the node cache.
        DbNode projectNode = getConnection().getNodeCache().get(getConnection().getRootHandle());

        if (projectNode == null) {
            Object[] objects = new Object[0];
            throw CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.DbNode.getPath.errorMessage.projectNotFound",
                    objects);
        }

        String parentPath = projectNode.getPath();

        if (parentPath.endsWith("/")) {
            parentPath = parentPath.substring(0, parentPath.length() - 1);
        }

        return parentPath + path;
    }

    /**
     * Get the MIME type of the item, including inherited values.
     * 
     * @return A string that represents this node's MIME type.
     * @throws CommandFailedException if value could not be retrieved.
     */
    public String getMimeType() throws CommandFailedException {
        return properties().getString(PropertyKey.MIMETYPE_INHERIT);
    }

    /**
     * Get the name of the owner of the item. This is its
     * {@link PropertyKey#OWNER_NAME}. If it is not set,
     * {@link PropertyKey#CREATEDBY_DIRECT} is returned.
     * 
     * @return the owner of the item
     * @throws CommandFailedException if the property was not found
     */
    public String getOwnerName() throws CommandFailedException {
        final PropertyKey ownerKey = PropertyKey.OWNER_NAME;
        // The fallback CREATEDBY_DIRECT value is read before the owner lookup, so a missing
        // creator property fails even when an owner name is set.
        return properties().getString(ownerKey, properties().getString(PropertyKey.CREATEDBY_DIRECT));
    }

    //
    // Status checkers
    //

    /**
     * Check if the given object is a system object.
     * 
     * @return <code>true</code> if the object is a system object
     */
    public boolean isSystemObject() throws CommandFailedException {
        return (getFlags() & OBJECT_SYSTEM) != 0;
    }

    /**
     * Check if the given object is hidden.
     * 
     * @return <code>true</code> if the object is hidden
     */
    public boolean isHidden() throws CommandFailedException {
        return (getFlags() & OBJECT_HIDDEN) != 0;
    }

    /**
     * Check if the given object is checked out.
     * 
     * @return <code>true</code> if the object is checked out
     */
    public boolean isCheckedOut() throws CommandFailedException {
        return (getFlags() & OBJECT_CHECKED_OUT) != 0;
    }

    /**
     * Check if the given object is checked out or locked.
     *
     * @return <code>true</code> if the object is checked out or locked
     */
    public boolean isChangedByAnyUser() throws CommandFailedException {
        return isCheckedOut() || isLocked();
    }

    /**
     * Check if the given object is locked.
     * 
     * @return <code>true</code> if the object is locked
     */
    public boolean isLocked() throws CommandFailedException {
        return (getFlags() & OBJECT_LOCKED) != 0;
    }

    //
    // Transactional methods
    //

    /**
     * Begin a transaction. Does nothing if the server does not support
     * transactions.
     * 
     * @throws CommandFailedException if the transaction could not be begun
     * @throws IllegalStateException if the connection does not exist
     */
    public void beginTransaction(final ResponseHandler responseHandler) throws CommandFailedException {
        if (getConnection() == null) {
            throw new IllegalStateException("beginTransaction called before connection was established");
        }

        TransactionManager transactionManager = getConnection().getTransactionManager();
        // On servers without transactions, begin, end and rollback all do nothing, so no
        // transaction is required in that case.
        if (transactionManager.getSupportsTransactions()) {
            transactionManager.getTransaction(true).begin();
        }
    }

    /**
     * Commits a transaction. If a merge is required, the handler is notified
     * with a merge report; a veto rolls the transaction back.
     * 
     * @throws CommandFailedException if committing changes fails
     * @throws IllegalStateException if the connection does not exist or no
     *             transaction is open
     */
    public void endTransaction(final ResponseHandler responseHandler) throws CommandFailedException {
        if (getConnection() == null) {
            throw new IllegalStateException("endTransaction called before connection was established");
        }
        TransactionManager transactionManager = getConnection().getTransactionManager();

        if (transactionManager.getSupportsTransactions()) {
            Transaction transaction = transactionManager.getTransaction(false);
            if (transaction == null) {
                throw new IllegalStateException("Called endTransaction without Transaction.");
            }
            try {
                transaction.end();
            } catch (MergeRequiredException ex) {
                handleMergeRequired(ex, responseHandler, transaction);
            }
        }
    }

    private void handleMergeRequired(final MergeRequiredException ex,
            final ResponseHandler handler,
            final Transaction transaction) throws CommandFailedException {
        // The merge report is always cleaned up after the handler has been notified. A veto from
        // the handler, or from building the report, rolls the transaction back instead of being
        // thrown.
        try {
            MergeReport report = GetTransactionMergeReportCommand.create().executeGetMergeReport(handler, this);
            try {
                handler.fireMergeRequiredEvent(ex, transaction, this, report);
            } finally {
                report.cleanUp();
            }

        } catch (OperationVetoException vetoEx) {
            transaction.rollback();
        }
    }

    /**
     * Run a command for this item. Delegates to ProjectConnection.
     */
    public ParamList runCommand(final ResponseHandler responseHandler,
            final @NonNls String opCode,
            final ParamList params) throws CommandFailedException {
        return getConnection().runCommand(getHandle(), opCode, params);
    }

    /**
     * Rolls back a transaction.
     * 
     * @throws CommandFailedException if rolling back the changes fails
     * @throws IllegalStateException if the connection does not exist or no
     *             transaction is open
     */
    public void rollbackTransaction(final ResponseHandler responseHandler) throws CommandFailedException {
        if (getConnection() == null) {
            throw new IllegalStateException("Rollback called before connection was established");
        }

        TransactionManager transactionManager = getConnection().getTransactionManager();
        if (transactionManager.getSupportsTransactions()) {
            Transaction transaction = transactionManager.getTransaction(false);
            if (transaction == null) {
                throw new IllegalStateException("Called rollbackTransaction without Transaction.");
            }
            transaction.rollback();
        }
    }

    //
    // Internal management methods
    //
    
    /**
     * Invalidate this DbNode. The old parent, the new parent and this node
     * are marked as modified in the current transaction, and the properties
     * of the old parent are flushed.
     * <p>
     * This method will also remove this DbNode and all its recursive children
     * from the cache, and switch it to an invalid RequestFactory.
     * 
     * @param oldParent the node that formerly was the parent of this
     *            object.
     * @param newParent the Handle of the new parent of this object.
     */
    void invalidate(final ResponseHandler responseHandler, final Node oldParent,
                    final Handle newParent) throws CommandFailedException, OperationVetoException {

        // Touched handles are recorded only when a transaction is open. The flushing and cache
        // removal after this point run either way.
        final Transaction transaction =
                getConnection().getTransactionManager().getTransaction(false);

        if (transaction != null) {
            if (oldParent != null && oldParent instanceof DbNode) {
                transaction.setModified(((DbNode) oldParent).getHandle());
            }
            if (newParent != null) {
                transaction.setModified(newParent);
            }
            transaction.setModified(getHandle());
        }

        // The old parent's properties are flushed before this subtree leaves the cache. The
        // recursive removal below needs the node still attached to its RequestFactory, so
        // invalidate() must run last.
        if (oldParent != null) {
            RecursiveFlushParentPropertiesCommand.create(false).execute(responseHandler, oldParent);
            oldParent.properties().flushAll();
        }
        recursiveRemoveFromCache(responseHandler);
        invalidate();
    }

    /**
     * Do the dirty work for the variants of {@link #invalidate(ResponseHandler, Node, Handle)}.
     * @throws CommandFailedException if the parent could not be reset
     */
    void invalidate() throws CommandFailedException {
        // The parent is cleared first, while the connection is still valid. requests() then
        // removes the node from the cache under its old handle and switches to an invalid factory,
        // which is never re-added.
        setParent(null);
        requests(RequestFactories.invalid(getConnection()));
    }

    /**
     * Perform the necessary operations such that this DbNode may be moved to
     * another location in the project hierarchy.
     *
     * @param oldParent the current parent DbNode.
     * @param newParent the DbNode that will become the parent of this DbNode.
     */
    void internalMove(final ResponseHandler responseHandler,
                      final Node oldParent,
                      final DbNode newParent) throws CommandFailedException, OperationVetoException {
        Transaction transaction =
                getConnection().getTransactionManager().getTransaction(false);
        if (transaction != null) {
            transaction.setModified(getHandle());
            if (oldParent instanceof DbNode) {
                transaction.setModified(((DbNode) oldParent).getHandle());
            }
            transaction.setModified(newParent.getHandle());
        }
        // The order matters. Setting the parent detaches this node from the old parent's children
        // before it is added to the new parent's. The properties are then flushed, so values that
        // depend on position, such as the path, are fetched again.
        setParent(newParent);
        newParent.children().add(this);
        RecursiveFlushPropertiesCommand.create(true).execute(responseHandler, this);
        RecursiveFlushParentPropertiesCommand.create(false).execute(responseHandler, this);

    }

    /**
     * Create the node for a newly created child and add it to this node's children.
     *
     * @param newDbHandle the handle
     */
    DbNode getNewDbChild(final ResponseHandler responseHandler,
                         final Handle newDbHandle,
                         final PropertyMap properties) throws CommandFailedException, OperationVetoException {
        // An invalid handle is rejected here, because createFromHandle would return null for it.
        if (newDbHandle.equals(Handle.INVALID_HANDLE)) {
            throw new IllegalArgumentException("Invalid handle: " + newDbHandle);
        }
        TransactionManager tm = getConnection().getTransactionManager();
        Transaction databaseTransaction = tm.getTransaction(false);
        if (databaseTransaction != null) {
            databaseTransaction.setCreated(newDbHandle);
            databaseTransaction.setModified(getHandle());
        }

        DbNode newDbNode = createFromHandle(this, newDbHandle, properties);
        if (newDbNode == null) {
            throw new AssertionError("Can't create node for handle " + newDbHandle);
        }
        // The parent is set before the node is added to the children. The parent flush then sees
        // the new child in place.
        newDbNode.setParent(this);
        children().add(newDbNode);
        RecursiveFlushParentPropertiesCommand.create(false).execute(responseHandler, newDbNode);
        return newDbNode;
    }

    /**
     * Recursively remove children from the cache.
     *
     * @throws CommandFailedException if there is a problem
     */
    private void recursiveRemoveFromCache(final ResponseHandler responseHandler)
            throws CommandFailedException, OperationVetoException {
        RemoveFromCacheCommand cmd = new RemoveFromCacheCommand();

        cmd.execute(responseHandler, this);
    }

    /**
     * A Visitor that only removes children from the cache.
     */
    private static class RemoveFromCacheCommand extends AbstractVisitorCommand<Void> {
        @Override
        public void visitNode(final Node node) throws CommandFailedException, OperationVetoException {
            final Children children = node.children();
            // Only children already loaded are visited. An unloaded subtree has no cached nodes to
            // remove, so it is not fetched from the server just to be discarded.
            if (children.isCached()) {
                children.resolve(Collections.emptyList()).foreach(getHandler(), this);
            }
        }

        @Override
        public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
            // The children are visited first, then this node leaves the connection's node cache.
            super.visitDbItem(node);
            node.getConnection().getNodeCache().remove(node.getHandle());
        }
    }

    /**
     * Return an object that can be used to determine the relationships between
     * objects in a project.
     *
     * @return the {@link NodeDependencies} object for this instance
     */
    @Override
    public NodeDependencies dependencies() {
        return getDependencies();
    }

    // Dependencies
    private NodeDependencies getDependencies() {
        synchronized (getHandle()) {
            NodeDependencies retVal = this.dependencies == null ? null : this.dependencies.get();
            if (retVal == null) {
                retVal = createDependencies();
                this.dependencies = new SoftReference<NodeDependencies>(retVal);
            }
            return retVal;
        }
    }

    private NodeDependencies createDependencies() {
        return new DbNodeDependencies(this);
    }

    public static DbNode createFromHandle(final ProjectConnection connection, final Handle handle)
            throws CommandFailedException {
        // An invalid handle gives null without a server call. A cached node is returned as is, and
        // the given properties are then ignored.
        if (handle.equals(Handle.INVALID_HANDLE)) {
            return null;
        }

        DbNode node = connection.getNodeCache().get(handle);
        if (node != null) {
            return node;
        }

        try {
            return createFromHandle(connection, Collections.singletonList(handle),
                    Collections.singletonMap(handle, PropertyMap.EMPTY_MAP), false).get(0);
        } catch (ServerCommandFailedException e) {
            int errorCode = e.getErrorCode();

            // These server error codes result in null instead of an exception.
            if (errorCode == 0x89990037
                    || errorCode == 0x89990032
                    || errorCode == 0x89990040) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Get or create the node for an object that has already been created at the server.
     * 
     * @param connection the project connection to use to find the object
     * @param handle the handle to look up
     * @param properties the properties to assign to the node if it is created. This
     *                   should include all of the properties for the current
     *                   {@code NodeFactory}'s {@link NodeFactory#getRequiredKeys()}.
     * @return the DbNode created, or {@code null} if the object is invalid
     * @throws CommandFailedException if there is a server-related error
     */
    public static DbNode createFromHandle(final ProjectConnection connection,
                                          final Handle handle,
                                          final PropertyMap properties) throws CommandFailedException {
        if (handle.equals(Handle.INVALID_HANDLE)) {
            return null;
        }

        DbNode node = connection.getNodeCache().get(handle);
        if (node != null) {
            return node;
        }

        try {
            return createFromHandle(connection, Collections.singletonList(handle),
                    Collections.singletonMap(handle, properties), false).get(0);
        } catch (ServerCommandFailedException e) {
            int errorCode = e.getErrorCode();

            // These server error codes result in null instead of an exception.
            if (errorCode == 0x89990037
                    || errorCode == 0x89990032
                    || errorCode == 0x89990040) {
                return null;
            } else {
                throw e;
            }
        }
    }

    public static DbNode createFromHandle(final DbNode node, final Handle handle) throws CommandFailedException {
        ProjectConnection connection = node.getConnection();
        if (connection == null) {
            throw new ConnectionNotOpenException();
        }
        return createFromHandle(connection, handle);
    }

    private static DbNode createFromHandle(final DbNode node, final Handle handle,
                                           final PropertyMap properties) throws CommandFailedException {
        ProjectConnection connection = node.getConnection();
        if (connection == null) {
            throw new ConnectionNotOpenException();
        }
        return createFromHandle(connection, handle, properties);
    }

    public static List<DbNode> createFromHandle(final ProjectConnection connection,
                                                final List<Handle> handles,
                                                final boolean invalidHandlesAllowed) throws CommandFailedException {
        // The raw empty map means no properties are known for any handle. Every handle that is not
        // cached is then fetched from the server.
        return createFromHandle(connection, handles, Collections.EMPTY_MAP, invalidHandlesAllowed);
    }

    private static List<DbNode> createFromHandle(final ProjectConnection connection,
                                                 final List<Handle> handles,
                                                 final Map<? extends Handle, ? extends PropertyMap> properties,
                                                 final boolean invalidHandlesAllowed)
            throws CommandFailedException {
        if (handles.isEmpty()) {
            return Collections.emptyList();
        }

        Map<Handle, DbNode> results = new HashMap<Handle, DbNode>(properties.size());
        List<Handle> getFromServer = new ArrayList<Handle>(properties.size());

        // Use cached nodes, make objects for handles with properties, and collect the rest.
        for (Handle handle : new HashSet<Handle>(handles)) {
            if (invalidHandlesAllowed && Handle.INVALID_HANDLE.equals(handle)) {
                results.put(handle, null);
                continue;
            }
            DbNode node = connection.getNodeCache().get(handle);
            if (node != null) {
                results.put(handle, node);
            } else if (properties.get(handle) != null && !PropertyMap.EMPTY_MAP.equals(properties.get(handle))) {
                final PropertyMap propertyMap = properties.get(handle);
                final DbNode newNode =
                        (DbNode) connection.getFreeNodeFactory().createNode(NO_PARENT, handle, propertyMap);
                results.put(handle, newNode);
            } else {
                getFromServer.add(handle);
            }
        }

        if (!getFromServer.isEmpty()) {
            NodeFactory factory = connection.getFreeNodeFactory();
            NodeCollection collection =
                    new HandleNodeCollection(connection, getFromServer).
                            failOnInvalidHandle(!invalidHandlesAllowed).
                            resolve(factory.getRequiredKeys());
            try {
                collection.foreach(null, new AbstractVisitorCommand<Void>() {
                    @Override
                    public void visitDbItem(final DbNode node) {
                        results.put(node.getHandle(), node);
                    }
                });
            } catch (OperationVetoException e) {
                throw new AssertionError(e);
            }
        }

        List<DbNode> resultList = new ArrayList<DbNode>(properties.size());
        for (Handle handle : handles) {
            resultList.add(results.get(handle));
        }
        assert invalidHandlesAllowed || !resultList.contains(null) : "null DbNode in result list";
        return resultList;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("handle", getHandle())
                .toString();
    }

    /**
     * The sentinel uses an invalid request factory and returns empty children, properties and
     * dependencies. Visiting it throws, so a walk over the tree cannot go past an unknown parent
     * by mistake.
     */
    private static class NoParentNode extends DbNode {

        private NoParentNode() {
            super(RequestFactories.invalid(), null);
        }

        @Override
        public Children children() {
            return StructureCacheChildren.EMPTY_CHILDREN;
        }

        @Override
        public NodeProperties properties() {
            return NodeProperties.EMPTY_PROPERTIES;
        }

        @Override
        public NodeDependencies dependencies() {
            return NodeDependencies.EMPTY_DEPENDENCIES;
        }

        @Override
        public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
            throw new CommandFailedException("Called on NO_PARENT");
        }

        @Override
        public String getDisplayName() {
            return "NO_PARENT";
        }

        @Override
        public String getName() {
            return "NO_PARENT";
        }

        @Override
        public Node getParent() {
            return null;
        }

        @Override
        public String toString() {
            return "NO_PARENT";
        }
    }
}
