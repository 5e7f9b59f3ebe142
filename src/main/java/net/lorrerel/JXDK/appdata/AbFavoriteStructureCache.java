package net.lorrerel.JXDK.appdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FavoriteContainerNode;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.cache.VirtualStructureCache;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.job.Job;

/**
 * StructureCache for implementing the favorites folder virtually.
 */
public class AbFavoriteStructureCache extends VirtualStructureCache implements NodeListener {
    /**
     * Failures while resolving favorites or handling events are logged here instead of being
     * thrown to listeners.
     */
    private static final Logger LOG = Logger.getLogger(AbFavoriteStructureCache.class.getName());

    /** Container for public favorites */
    private FolderNode publicContainer;

    /** Container for private favorites */
    private FolderNode privateContainer;

    /** Children of the public and private favorite containers */
    private List<Children> childrenList;

    /**
     * Creates a new instance of AbFavoriteStructureCache for the given parent.
     *
     * @param parent the parent to cache its children
     */
    public AbFavoriteStructureCache(final FavoriteContainerNode parent) {
        // The cache stays empty until initChildren runs; event handlers ignore events while
        // childrenList is null.
        super(parent);
    }

    /**
     * Return the current projectNode.
     *
     * @return the current projectNode to talk to
     */
    public ProjectNode getProject() {
        // The parent is always the FavoriteContainerNode passed to the constructor, so the cast
        // holds.
        return ((FavoriteContainerNode) getParent()).getProject();
    }

    /**
     * Decides whether the given folder is visible to the current user.
     *
     * @param folder a folder to decide its visibility
     * @return <code>true</code> if the folder is a public favorite or has been created by the
     *         current user
     * @throws CommandFailedException
     */
    private static boolean isVisible(DbNode folder) throws CommandFailedException {
        // A favorite created by the current user is visible whatever its public state.
        return InterplayMimeType.FAVORITE.toString().equals(folder.getMimeType()) &&
               AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(folder) || ProjectUtilities.isCreatedByCurrentUser(folder);
    }

    /**
     * Resolves the target and adds the favorite to the cache. If resolving fails with server
     * error code -1986460927, the folder will be ignored.
     * <br>
     * This method checks if the current user is the creator of this folder or the folder
     * is public. If not the folder will be ignored.
     *
     * @param folder the favorite to add
     * @throws CommandFailedException
     */
    private void addFavorite(FolderNode folder) throws CommandFailedException {

        // Invisible folders are dropped silently so other users' private favorites never enter the
        // cache.
        if (isVisible(folder)) {
            FavoriteNode favNode = new FavoriteNode(getParent(), folder);
            try {
                favNode.resolveTarget();
                // initChildren returns at once when the cache is filled, so calls from inside its
                // own fill do not recurse.
                initChildren();
                add(favNode);
            } catch (CommandFailedException ex) {
                // This server error code means the favorite is skipped without logging; any other
                // failure is logged and the favorite is still left out.
                if (ex instanceof ServerCommandFailedException &&
                    ((ServerCommandFailedException) ex).getErrorCode() == -1986460927) {
                    // ignore this favorite node
                    return;
                }
                LOG.log(Level.SEVERE, "", ex);
            }
        }
    }

    // inherit JavaDoc
    @Override
    public void flush() {
        // Dropping the containers and childrenList makes every event handler a no-op until
        // initChildren fills the cache again.
        publicContainer = null;
        privateContainer = null;
        childrenList = null;
        super.flush();
    }

    // inherit JavaDoc
    public void update(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        // Only an already filled cache is refreshed; an unfilled one is read in full on first use
        // anyway.
        if (isFilled() && childrenList != null) {
            for (Children child : childrenList) {
                child.update();
            }
        }
    }

    // inherit JavaDoc
    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        boolean updated = false;
        if (isFilled() && childrenList != null) {
            for (Children child : childrenList) {
                // Short-circuit: once one container reports a change, the other is not asked.
                updated = updated || child.updateIfNeeded();
            }
        }
        return updated;
    }

    /**
     * Creates the public and private favorite containers and reads their favorites, if not
     * already done.
     *
     * @throws CommandFailedException if getting children fails
     */
    protected synchronized void initChildren() throws CommandFailedException {
        if (isFilled()) {
            // already initialized
            return;
        }

        try {
            // Marked filled before reading so addFavorite's call to initChildren returns at once
            // instead of re-entering.
            childrenInitialized = true;

            CreateUserSettingsFolderCommand getCreateRoot =
                new CreateUserSettingsFolderCommand(AbAppDataUtil.FAVORITE_PERSIST_FOLDER);
            // The same command object is reused, first for the public and then for the private
            // container.
            getCreateRoot.setPublicResource(true);
            ResponseHandler rh = new ResponseHandler();
            publicContainer = getCreateRoot.executeCreateUserSettingsFolder(rh, getProject());
            getCreateRoot.setPublicResource(false);
            privateContainer = getCreateRoot.executeCreateUserSettingsFolder(rh, getProject());
            // Cached properties of both containers and their contents are flushed so visibility
            // checks read current public state and creator.
            RecursiveFlushPropertiesCommand cmd = RecursiveFlushPropertiesCommand.create(false);
            cmd.executeRecursiveFlushProperties(new ResponseHandler(), publicContainer);
            cmd.executeRecursiveFlushProperties(new ResponseHandler(), privateContainer);
            // Index 0 holds the public container's children and index 1 the private one's.
            childrenList = new ArrayList<Children>(2);
            childrenList.add(createFavoritesFor(publicContainer));
            childrenList.add(createFavoritesFor(privateContainer));
        } catch (OperationVetoException ex) {
            AssertionError er = new AssertionError("Illegal state: OperationVetoException is thrown");
            er.initCause(ex);
            throw er;
        } catch (CommandFailedException ex) {
            flush();
            throw ex;
        } finally {
            // Registered in finally so events are received even if reading the containers fails;
            // the listener is weak and removed again in finalize.
            NodeEventModel.getInstance().addWeakNodeListener(this);
        }
    }

    // inherit JavaDoc
    @Override
    protected void finalize() throws Throwable {
        try {
            NodeEventModel.getInstance().removeWeakNodeListener(this);
        } finally {
            super.finalize();
        }
    }


    /**
     * Adds every favorite folder directly below the container to the cache and returns the
     * container's children for later updates.
     */
    private Children createFavoritesFor(FolderNode container) throws CommandFailedException {
        Children children = container.children();
        children.updateIfNeeded();
        try {
            // size() forces the children to be read so foreach below runs over a cached list.
            if (!children.isCached()) {
                children.size();
            }
            assert children.isCached();
            if (children.isCached()) {
                children.foreach(null, new Command<Void>() {
                    public Void execute(final ResponseHandler handler, final Node node) throws CommandFailedException, OperationVetoException {
                        if (node instanceof FolderNode) {
                            FolderNode folder = (FolderNode) node;
                            if (InterplayMimeType.FAVORITE.toString().equals(folder.getMimeType())) {
                                addFavorite(folder);
                            }
                        }
                        return null;
                    }
                });
            }
            return children;
        } catch (OperationVetoException ex) {
            AssertionError er = new AssertionError("Illegal state: OperationVetoException is thrown");
            er.initCause(ex);
            throw er;
        }
    }

    /**
     * {@inheritDoc}
     * Does nothing.
     */
    public void nodeFlushed(final NodeEvent event) {
    }

    /**
     * {@inheritDoc}
     *
     * Does nothing for events from the parent, the favorites and message nodes.
     *
     * For every cached favorite whose favorite folder is affected by the event, the favorite
     * is removed if it is no longer visible, otherwise its target is resolved again and an
     * update event is fired.
     *
     * @param event a node event holding the node and all its changed properties.
     */
    public void nodeUpdated(final NodeEvent event) {
        // Events arriving before the cache is filled or after flush are ignored.
        if (childrenList == null) {
            return;
        }

        // update the cached favorites
        if (event.getSource() instanceof FavoriteContainerNode ||
            event.getSource() instanceof FavoriteNode ||
            event.getSource() instanceof MessageNode) {
            // don't consider events from the parent, the favorite nodes or message nodes
            return;
        }

        try {
            // Walks the cached favorites only; an unread children list is left for the next fill.
            Children children = getParent().children();
            if (children.isCached()) {
                FavoriteUpdatedCommand cmd = new FavoriteUpdatedCommand(event);
                children.foreach(null, cmd);
                for (FavoriteNode fav : cmd.removed) {
                    remove(fav);
                }
            }
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "", ex);
        } catch (OperationVetoException ex) {
            AssertionError er = new AssertionError("Illegal state: OperationVetoException is thrown");
            er.initCause(ex);
            throw er;
        }
    }

    /**
     * {@inheritDoc}
     * Adds all new favorites of the favorite containers to the cache.
     * Favorites that are neither public nor created by the current user are ignored.
     */
    public void nodesAdded(final NodeEvent event) {
        // Only additions directly below one of the two favorite containers are of interest.
        if (childrenList == null) {
            return;
        }
        try {
            if (event.getSource() != publicContainer &&
                event.getSource() != privateContainer) {
            } else {
                for (Node node : event.getNodeList()) {
                    if (node instanceof FolderNode) {
                        FolderNode folder = (FolderNode) node;
                        if (InterplayMimeType.FAVORITE.toString().equals(folder.getMimeType())) {
                            // addFavorite itself skips folders not visible to the current user.
                            addFavorite(folder);
                        }
                    }
                }
            }
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
    }

    /**
     * {@inheritDoc}
     * Removes all favorites and targets in event list.
     */
    public void nodesRemoved(final NodeEvent event) {
        if (childrenList == null) {
            return;
        }
        try {
            Children children = getParent().children();
            ProjectNode project = JXDKUtilities.getProjectNode(getParent());
            // Once disconnected, the cached favorites can no longer be checked against the server.
            if (!project.isConnected()) {
                // the project is disconnected, so drop all cached data
                flush();
                return;
            } else {
                if (children.isCached()) {
                    // Removals outside the two containers can only affect the targets favorites
                    // point to.
                    if (event.getSource() != publicContainer &&
                        event.getSource() != privateContainer) {
                        // the target of one favorite has been removed
                        children.foreach(null, new TargetRemovedCommand(event));
                    } else {
                        // a favorite has been removed
                        GeneratorResult<FavoriteNode> result = children.foreach(null, new FavoriteRemovedCommand(event));
                        // Collected results are removed after the walk, so the cached children are
                        // not changed during foreach.
                        if (result != null) {
                            for (FavoriteNode obj : result.results().values()) {
                                // FavoriteRemovedCommand yields null for favorites not hit by the
                                // event.
                                if (obj != null) {
                                    remove(obj);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
    }

    /**
     * Collects the given favorite for removal if it is no longer visible, otherwise resolves its
     * target again and fires an update event.
     */
    private static final class FavoriteUpdatedCommand implements Command<Void> {
        /**
         * Applied to each cached child of the favorite container; every child is expected to be a
         * FavoriteNode.
         */
        private NodeEvent event;
        private final List<FavoriteNode> removed = Collections.synchronizedList(new ArrayList<FavoriteNode>());

        public FavoriteUpdatedCommand(NodeEvent event) {
            this.event = event;
        }

        public Void execute(final ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException {
            final FavoriteNode fav = (FavoriteNode) node;

            // Only favorites whose own folder node is named by the event are touched.
            if (event.isAffectedNode(fav.getFavorite())) {
                final DbNode folder = fav.getFavorite();
                if (!isVisible(folder)) {
                    removed.add(fav);
                } else {
                    fav.resolveTarget();
                    // Listeners are told the favorite changed after its target was resolved again.
                    NodeEventModel.getInstance().fireNodeUpdatedEvent(fav, NodeEvent.ALL_UPDATED);
                }
            }
            return null;
        }
    }

    /**
     * Sets the target of all resolved favorites to null and schedules a background job to load
     * the new target.
     */
    private static final class TargetRemovedCommand implements Command<Void> {
        private NodeEvent event;

        /**
         * Creates a new instance of TargetRemovedCommand for the given node event.
         *
         * @param event the event holding all removed nodes
         */
        public TargetRemovedCommand(NodeEvent event) {
            this.event = event;
        }

        public Void execute(final ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException {
            final FavoriteNode fav = (FavoriteNode) node;
            // Broken favorites have no target to clear and are skipped.
            if (!fav.isBroken() && event.isAffectedNode(fav.getTarget())) {
                // the target is an affected node
                fav.setTarget(null);
                // Resolving runs on a background job so the event thread is not blocked by a
                // server round trip; the target stays null until it finishes.
                Job job = new Job() {
                    @Override
                    public void run() {
                        try {
                            fav.resolveTarget();
                        } catch (CommandFailedException e) {
                            LOG.log(Level.SEVERE, "", e);
                        }
                    }
                };
                job.start();
            }
            return null;
        }
    }

    /**
     * Returns the favorite node if it is in the removed event list.
     */
    private static final class FavoriteRemovedCommand implements Command<FavoriteNode> {
        private NodeEvent event;

        /**
         * Creates a new instance of FavoriteRemovedCommand for the given node event.
         *
         * @param event the event holding all removed nodes
         */
        public FavoriteRemovedCommand(NodeEvent event) {
            this.event = event;
        }

        /**
         * Returns the favorite when its folder node was removed, otherwise null.
         */
        public FavoriteNode execute(final ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException {
            final FavoriteNode fav = (FavoriteNode) node;
            if (event.isAffectedNode(fav.getFavorite())) {
                return fav;
            }
            return null;
        }
    }
}
