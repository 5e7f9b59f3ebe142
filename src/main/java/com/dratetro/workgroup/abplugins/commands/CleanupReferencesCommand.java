/*
 * Removes, from version-control folders, link nodes flagged as referenced assets, unless the asset
 * they resolve to is reached through "Abstract_Mob_Dependency" backward links by an asset whose
 * name matches an unreferenced link in the same folder. For each visited folder, CleanupModel
 * sorts the children into subfolders, referenced links and unreferenced links keyed by name.
 * CleanupCommand then visits the referenced links, and CheckRefCommand walks each asset's backward
 * dependencies, descending through subclips. Finding a match throws UnreferencedAssetException,
 * which keeps that link. The links that remain are deleted in one metadata-only AvDeleteCommand.
 * When recursive, reference data is cleared before subfolders are visited with fresh models.
 * Operation events bracket each node and phase.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * Delete Unused references to an Asset from a folder.
 * This command will remove all references which not used as soruce for any other dependency.
 */
public class CleanupReferencesCommand extends AbstractCommand<Void>
{
    private static Logger LOG = Logger.getLogger(CleanupReferencesCommand.class.getName());
    /**
     * Decides whether subfolders found in a processed folder are cleaned as well.
     */
    private final boolean recursive;

    public static CleanupReferencesCommand create(boolean recusive)
    {
        return new CleanupReferencesCommand(recusive);
    }

    public boolean isRecursive()
    {
        return recursive;
    }

    public CleanupReferencesCommand(boolean recursive)
    {
        this.recursive = recursive;
    }

    /**
     * Each execution gets a new visitor bound to this command's operation id and recursion flag.
     */
    @Override
    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new InternalCommand(getOperationId(), recursive);
    }

    private static class InternalCommand extends AbstractVisitorCommand<Void>
    {
        private final boolean recursive;
        private final String operationId;

        public InternalCommand(String operationId, boolean recursive)
        {
            // Fails fast, because every operation event fired during the cleanup carries this id.
            if (operationId == null) {
                throw new NullPointerException("operationId");
            }
            this.recursive = recursive;
            this.operationId = operationId;
        }

        /**
         * Builds a model from this folder's children, deletes unused references, then drops the
         * referenced list and the name map before recursing. The folders collection survives
         * clearRefInfo, so the recursion can still iterate it, and each subfolder builds its own
         * model when visited by this same visitor.
         */
        @Override
        public void visitVersionControlFolder(VersionControlFolderNode node)
                throws CommandFailedException, OperationVetoException
        {
            LOG.info("visitVersionControlFolder: " + node.getPath());

            CleanupModel model = CleanupModel.valueOf(node, getHandler(), operationId);
            CleanupCommand cleanup = new CleanupCommand(model, operationId);
            cleanup.deleteUnused(getHandler());
            model.clearRefInfo();
            if (recursive) {
                model.folders().foreach(getHandler(), this);
            }
        }
    }

    /**
     * Collects deletable links in nodesToDelete while visiting, then removes them in a single
     * batch through delete.
     */
    private static class CleanupCommand extends AbstractVisitorCommand<Void>
    {
        private final CleanupModel model;
        private final List<DbNode> nodesToDelete = new ArrayList<DbNode>();
        private final String operationId;

        public CleanupCommand(CleanupModel model, String operationId)
        {
            if (model == null) {
                throw new NullPointerException("model");
            }
            if (operationId == null) {
                throw new NullPointerException("operationId");
            }
            this.model = model;
            this.operationId = operationId;
        }

        /**
         * One begin/end event pair brackets the scan of referenced links, delete brackets its own
         * phase with a second pair, and an event carrying the value 2 is fired before both.
         */
        public void deleteUnused(ResponseHandler handler) throws CommandFailedException,
                OperationVetoException
        {
            handler.fireOperationEvent(model.getParent(), operationId, 2);
            handler.fireOperationEvent(model.getParent(), operationId, true);
            // Each referenced link is dispatched back to this visitor, so visitLink decides
            // whether to keep it.
            model.referenced().foreach(handler, this);
            handler.fireOperationEvent(model.getParent(), operationId, false);
            delete(handler);
        }

        /**
         * With nothing collected it only logs. Otherwise it runs one AvDeleteCommand with forced
         * lock deletion, every AssetType and only the METADATA selector, against the parent
         * folder. The list is cleared in both branches, so a later call never deletes the same
         * nodes again.
         */
        private void delete(ResponseHandler handler)
                throws OperationVetoException, CommandFailedException
        {
            handler.fireOperationEvent(model.getParent(), operationId, true);
            if (nodesToDelete.isEmpty()) {
                LOG.info("Nothing to delete: " + model.getParent().getPath());
            } else {
                LOG.info("Delete '" + nodesToDelete.size() + "' references: " + model.getParent()
                        .getPath());
                AvDeleteCommand cmd = AvDeleteCommand
                        .create(new AvDeleteCommand.NodeDataSource(nodesToDelete, false));
                cmd.setForceLockDeletion(true);
                //all types
                cmd.setMediaTypes(Arrays.asList(AssetType.values()));
                // only metaData
                cmd.setSelector(Arrays.asList(AvDeleteCommand.Selector.METADATA));
                cmd.execute(handler, model.getParent());
            }
            nodesToDelete.clear();
            handler.fireOperationEvent(model.getParent(), operationId, false);
        }

        /**
         * A ReferencedAssetNode is deliberately left untouched; only links are candidates.
         */
        public void visitReferencedAsset(ReferencedAssetNode node)
                throws CommandFailedException, OperationVetoException
        {
        }

        /**
         * A link is collected only when it has a MIME type and its REFERENCED_ASSET flag is true;
         * the flag defaults to false when missing. Each link is bracketed by its own begin/end
         * events.
         */
        public void visitLink(LinkNode node)
                throws CommandFailedException, OperationVetoException
        {
            // Checked only when assertions are enabled. The empty-string default keeps equals from
            // running on null.
            assert !MimeTypeAttribute.getInstance()
                    .get(node, "").equals(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);

            getHandler().fireOperationEvent(node, operationId, true);
            boolean referencedAsset = node.properties()
                    .getBoolean(AvPropertyKeys.REFERENCED_ASSET, false);

            String mimeType = MimeTypeAttribute.getInstance().get(node, null);
            if (mimeType != null && referencedAsset) {
                AbstractAssetFileNode orginal = AvUtil.resolveNode(node);
                try {
                    // Control flow by exception. If the backward walk returns normally, no
                    // dependency matched an unreferenced name and the link is queued. If it
                    // throws, the walk stops at the first match and the link is kept.
                    checkBackward(orginal);
                    nodesToDelete.add(node);
                } catch (UnreferencedAssetException ex) {
                    LOG.info("Do not delete: " + DisplayNameAttribute.getInstance().get(node) +
                            " becaus is referenced by " + DisplayNameAttribute.getInstance()
                                .get(ex.getNode()));
                }
            }
            getHandler().fireOperationEvent(node, operationId, false);
        }


        /** Checks if the orginal asset is referenced by a not yet referenced asset. */
        private void checkBackward(AbstractAssetFileNode orginal)
                throws CommandFailedException, OperationVetoException
        {
            // Every backward dependency is fed to a fresh CheckRefCommand that shares this
            // folder's model.
            getBackwardDependencies(orginal).foreach(getHandler(), new CheckRefCommand(model,
                    false));
        }

        /** Checks if the orginal asset has a forward dependency to a not yet referenced asset. */
        private void checkForward(AbstractAssetFileNode orginal)
                throws CommandFailedException, OperationVetoException
        {
            getForwardDependencies(orginal).foreach(getHandler(), new CheckRefCommand(model,
                    true));
        }

        private static NodeGenerator getForwardDependencies(AbstractAssetFileNode orginal)
                throws CommandFailedException
        {
            return orginal.dependencies().usage("Abstract_Mob_Dependency")
            .type(DependencyType.TYPE_FORWARD_LINK).resolve(getPrefetchProperties());
        }

        private static NodeGenerator getBackwardDependencies(AbstractAssetFileNode orginal)
                throws CommandFailedException
        {
            // Restricts the dependencies to the "Abstract_Mob_Dependency" usage and the
            // backward-link type, and prefetches the properties the checks read.
            return orginal.dependencies().usage("Abstract_Mob_Dependency")
                    .type(DependencyType.TYPE_BACKWARD_LINK).resolve(getPrefetchProperties());
        }

        /**
         * Carries the node whose match vetoed the deletion, so the log message can name it.
         */
        private static class UnreferencedAssetException extends OperationVetoException
        {
            private DbNode node;

            public UnreferencedAssetException(DbNode node)
            {
                this.node = node;
            }

            public DbNode getNode()
            {
                return node;
            }
        }

        /**
         * Cecks if the dependencencie is a subclip.
         * The Nodes in the DependencyGenerator are Assets
         * If a node is a subclip then the subclip dependencies would be also checked.
         */
        private static class CheckRefCommand extends AbstractCommand<Void>
        {
            /**
             * The model of the folder being cleaned, whose unreferenced-name map decides every
             * match.
             */
            private final CleanupModel model;

            public CheckRefCommand(CleanupModel model, boolean isForward)
            {
                this.model = model;
            }

            @Override
            protected AbstractVisitorCommand<Void> internalCommand()
            {
                // Dispatch sends only AbstractAssetFileNode instances to the real check; all other
                // node types fall through to the empty visitNode.
                return new AbstractVisitorCommand<Void>()
                {
                    public void visitNode(Node node)
                            throws CommandFailedException, OperationVetoException
                    {
                        // ignore all other nodes
                    }

                    // Fires a begin event and throws as soon as the asset's name is in the
                    // folder's unreferenced map. For a subclip it repeats the check over the
                    // subclip's own backward dependencies with this same visitor. When it throws,
                    // the matching end event is not fired.
                    public void visitAbstractAssetFile(AbstractAssetFileNode node)
                            throws CommandFailedException, OperationVetoException
                    {
                        getHandler().fireOperationEvent(node, CheckRefCommand.this.getOperationId(), true);
                        if (model.isUnreferencedAssest(node)) {
                            throw new UnreferencedAssetException(node);
                        }
                        if (AvUtil.isSubClip(node)) {
                            getBackwardDependencies(node).foreach(getHandler(), this);
                        }
                        getHandler().fireOperationEvent(node, CheckRefCommand.this.getOperationId(), false);
                    }
                };
            }
        }
    }


    /**
     * Holding all references,
     * referencedLinks, unreferencedLinks
     */
    private static class CleanupModel
    {
        /**
         * folders holds child version-control folders, referenced holds links flagged
         * REFERENCED_ASSET, and unrefMap holds the remaining links keyed by node name.
         */
        private FolderNode folder;
        private Collection<DbNode> folders = new ArrayList<DbNode>();
        private Collection<DbNode> referenced = new ArrayList<DbNode>();
        private HashMap<String, Node> unrefMap = new HashMap<String, Node>();

        /**
         * The only way to build a model, so the collections are always filled from the folder's
         * children before use.
         */
        public static CleanupModel valueOf(FolderNode folder, ResponseHandler handler,
                                           String operationId) throws CommandFailedException,
                                                                      OperationVetoException
        {
            CleanupModel model = new CleanupModel(folder);
            model.init(handler, operationId);
            return model;
        }

        private CleanupModel(FolderNode folder)
        {
            if (folder == null) {
                throw new NullPointerException("folder");
            }
            this.folder = folder;
        }

        public FolderNode getParent()
        {
            return folder;
        }

        /**
         * Children are fetched with the prefetch properties and sorted by type. Nodes that are
         * neither version-control folders nor links are ignored. Unreferenced links with a
         * duplicate name overwrite each other in unrefMap, which is harmless because lookups only
         * test whether a name is present.
         */
        private void init(ResponseHandler handler, final String operationId)
                throws CommandFailedException, OperationVetoException
        {
            folder.children().resolve(getPrefetchProperties())
                    .foreach(handler, new Command<Void>()
                    {
                        public Void execute(ResponseHandler handler, Node node)
                                throws CommandFailedException, OperationVetoException
                        {
                            handler.fireOperationEvent(node, operationId, true);
                            if (node instanceof VersionControlFolderNode) {
                                folders.add((DbNode) node);
                            } else if (node instanceof LinkNode) {
                                if (node.properties()
                                        .getBoolean(AvPropertyKeys.REFERENCED_ASSET, false)) {
                                    referenced.add((DbNode) node);
                                } else {
                                    unrefMap.put(node.getName(), node);
                                }
                            }
                            handler.fireOperationEvent(node, operationId, false);
                            return null;
                        }
                    });
        }

        public NodeGenerator referenced() throws CommandFailedException
        {
            return new NodeListNodeCollection(referenced).resolve(getPrefetchProperties());
        }

        /**
         * Matching is by name only. An asset counts as unreferenced when any unreferenced link in
         * the folder has the same getName, for example an asset named "clip1" next to an
         * unreferenced link named "clip1".
         */
        public boolean isUnreferencedAssest(AbstractAssetFileNode node)
                throws CommandFailedException
        {
            return unrefMap.get(node.getName()) != null;
        }

        /**
         * Leaves folders intact, because the recursive step iterates it after the reference data
         * is dropped.
         */
        public void clearRefInfo()
        {
            unrefMap.clear();
            referenced.clear();
        }

        /**
         * Unlike referenced, the folders collection is returned without property prefetching.
         */
        public NodeGenerator folders() throws CommandFailedException
        {
            return new NodeListNodeCollection(folders);
        }
    }

    /**
     * Builds a new list on each call from the MIME type keys, the REFERENCED_ASSET flag, the
     * direct name, the forward display name and the link properties, which covers what init,
     * visitLink and the logging read.
     */
    private static Collection<PropertyKey> getPrefetchProperties()
    {
        Collection<PropertyKey> props = new ArrayList<PropertyKey>(
                MimeTypeAttribute.getInstance().getKeys());
        props.add(AvPropertyKeys.REFERENCED_ASSET);
        props.add(PropertyKey.NAME_DIRECT);
        props.add(PropertyKey.DISPLAY_NAME_FORWARD);
        props.addAll(LinkNode.LINK_PROPERTIES);
        return props;
    }


}
