package net.lorrerel.JXDK.visitors;

import com.dratetro.workgroup.util.InterplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.commands.RenameCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.RenamePermission;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * This visitor handles {@code Rename} commands, using the parameters of a
 * {@link RenameCommand}.
 */
public class RenameVisitor extends ResponseHandlerVisitor {
    private static final Logger LOG = Logger.getLogger(RenameVisitor.class
            .getName());

    /** The new name the node shall get. */
    private String newName;

    /**
     * Creates a new rename visitor.
     * 
     * @param responseHandler
     *            The response handler that calls this visitor.
     * @param param
     *            The rename command holding the new name.
     * @throws IllegalArgumentException
     *             if responseHandler or param is null
     */
    protected RenameVisitor(ResponseHandler responseHandler, 
            RenameCommand param) {
        // The superclass rejects a null response handler before the param check runs, so a null
        // handler fails with that message even when param is also null.
        super(responseHandler);
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }
        // The name is read once here; later changes to the command do not affect this visitor.
        newName = param.getNewName();
    }
    
    /**
     * Renames a node.
     * 
     * @param node
     *            The node to rename.
     * @throws CommandFailedException
     *             if renaming the node fails
     * @throws OperationVetoException
     *             if the event is vetoed by an event listener
     */
    @Override
    public void visitDbItem(DbNode node) throws
        CommandFailedException, OperationVetoException {
        rename(node);        
    }

    /**
     * Order matters: the operation-start event and the pre-rename event fire before any change,
     * and the post-rename and operation-end events fire only after the node has been renamed
     * without an exception.
     */
    private void rename(DbNode node) throws CommandFailedException,
            OperationVetoException {
        
        ResponseHandler responseHandler = getResponseHandler();
        
        // The "Rename" operation event is paired with the closing call below only on success; a
        // failure leaves it without its closing "false" event.
        responseHandler.fireOperationEvent(node, "Rename", true);
        String oldName = node.getName();
        
        // A listener may veto here with OperationVetoException, which leaves this method before
        // anything is renamed and before any failed-rename event is fired.
        NodeEventModel.getInstance().firePreRenameEvent(node,
                responseHandler, oldName, newName);
        
        try {
            // The inner visitor picks the rename strategy by node type, so one entry point covers
            // folders, files, links, assets and plain database items.
            node.accept(new InternalRenameVisitor());
        } catch (final CommandFailedException ex) {            
            NodeEventModel.getInstance().fireFailedRenameEvent(
                    node, responseHandler, ex, oldName, newName);
            throw ex;
        } catch (final OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedRenameEvent(
                    node, responseHandler, ex, oldName, newName);
            throw ex;
        } catch (final RuntimeException ex) {
            NodeEventModel.getInstance().fireFailedRenameEvent(
                    node, responseHandler, ex, oldName, newName);
            throw ex;
        }
        
        NodeEventModel.getInstance().firePostRenameEvent(
                node, responseHandler, oldName, newName);
        
        responseHandler.fireOperationEvent(node, "Rename", false);
    }

    private String getNewName() {
        return newName;
    }

    /**
     * Renames a local file if it exists.
     * 
     * @param oldLocalFile
     *            The file to rename.
     * @param newLocalFile
     *            The file it shall be renamed to.
     * @throws CommandFailedException
     *             if the file cannot be renamed
     */
    private void renameLocalFile(final PlatformFile oldLocalFile,
                                 final PlatformFile newLocalFile) 
        throws CommandFailedException {
        // A missing local copy is not an error; the node may exist only on the server.
        if (oldLocalFile.exists()) {
            try {
                oldLocalFile.renameFile(newLocalFile);
            } catch (final IOException ex) {
                // The message names the old file and the requested name, with the IOException as
                // the last argument.
                final Object[] objects = {oldLocalFile, newName, ex};
                
                final CommandFailedException cfe = 
                    CommandFailedException.format(JXDKLocalization
                                                   .getInstance(),
                                               "net.lorrerel.JXDK.ExceptionMessage."
                                               + "RenameFailed", objects);
                // The IOException is kept as the cause so its detail is not lost behind the
                // localized message.
                cfe.initCause(ex);
                throw cfe;
            }
        }
    }

    /**
     * A helper class to visit the node passed to the {@link RenameVisitor}
     */
    private class InternalRenameVisitor extends DefaultNodeVisitor {
        /**
         * Renames a folder, locally and on the server.
         * 
         * @param node
         *            The folder to rename.
         * @throws CommandFailedException
         *             if the folder cannot be renamed
         * @throws OperationVetoException
         *             if the event is vetoed by an event listener
         */
        @Override
        public void visitVersionControlFolder(final VersionControlFolderNode node)
                throws CommandFailedException, OperationVetoException {
            // The permission check comes first so a denied rename leaves both the local directory
            // and the server untouched.
            node.checkPermission(new RenamePermission());
            
            /* Rename the local directory */
            final PlatformFile oldLocalFile = node.getLocalFile();
            final PlatformFile newLocalFile = 
                PlatformManager.fileFromLocalPath(
                                                  oldLocalFile.getParent(),
                                                  getNewName());
            // The local directory is renamed before the server call so a local failure stops the
            // operation before the server changes.
            renameLocalFile(oldLocalFile, newLocalFile);
            
            // rename on server
            try {
                // The MIME type is read before the server rename, since the properties may be
                // flushed by the rename.
                final String mimeType = 
                    node.properties().getString(PropertyKey.MIMETYPE_FORWARD);
                
                super.visitVersionControlFolder(node);
                
                // Only plain folders also get their display name changed; other folder types keep
                // their display name.
                if (mimeType.equals(InterplayMimeType.FOLDER.toString())) {
                    node.properties().set(PropertyKey.DISPLAY_NAME_FORWARD, 
                            RenameVisitor.this.
                            getNewName());
                }
            } catch (final CommandFailedException ex) {
                // If the server rename fails, the local directory is moved back so local and
                // server names stay matched.
                try {
                    renameLocalFile(newLocalFile, oldLocalFile);
                } catch (final Exception ex2) {
                    LOG.log(Level.SEVERE, "", ex2);
                }
                throw ex;
            }
        }

        
        
        /**
         * Renames a link.
         * 
         * @param node
         *            The link to rename.
         * @throws CommandFailedException
         *             if the node has invalid state
         * @throws OperationVetoException
         *             if the event is vetoed by an event listener
         */
        @Override
        public void visitLink(final LinkNode node)
                throws CommandFailedException, OperationVetoException {
            final String mimeType =  node.
            properties().getString(PropertyKey.MIMETYPE_FORWARD);
            
            // Media links are renamed on their target unless the link itself supports renaming;
            // all other links go through the file path.
            if (InterplayUtil.getAllAvidTypes().contains(mimeType)
                && !node.hasCapability(CapabilityType.MOB_RENAME_CAPABLE)) {
                // handle links to media as the target object
                node.acceptOnTarget(this);
            } else {
                visitVersionControlFile(node);
            }

            // Fire updated events for links to this item
            for (final Handle handle : getLinkHandleList(node)) {
                final DbNode updated = node.getConnection()
                    .getNodeCache().get(handle);
                // Handles not in the node cache are skipped; only nodes already loaded need an
                // update event.
                if (updated != null) {
                    NodeEventModel.getInstance()
                        .fireNodeUpdatedEvent(updated, NodeEvent.PROPERTIES_UPDATED);
                }
            }

        }

        
        /**
         * Renames an asset file; items in the media library only get a new
         * display name.
         * 
         * @exception CommandFailedException
         *                if the file cannot be renamed
         */
        @Override
        public void visitAbstractAssetFile(final AbstractAssetFileNode node)
                throws CommandFailedException, OperationVetoException {
            // Items under this path only get a new display name; their database name stays as it
            // is.
            if (node.getDbPath().startsWith("/_NXN_SERVER_PRIVATE_ASSETS_/Media Library")) {
                node.properties().set(PropertyKey.DISPLAY_NAME_FORWARD, 
                                        RenameVisitor.this.
                                        getNewName());
            }
            else {
                super.visitAbstractAssetFile(node);
            }
        }

        /**
         * Same local-first, server-second order as for folders, with the local rename undone on
         * server failure.
         */
        @Override
        public void visitVersionControlFile(final VersionControlFileNode node)
                throws CommandFailedException, OperationVetoException {
            node.checkPermission(new RenamePermission());
                        
            /* Rename existing local file. */
            final PlatformFile oldLocalFile = node.getLocalFile();
            final PlatformFile newLocalFile = 
                PlatformManager.fileFromLocalPath(
                                                    oldLocalFile.getParent(),
                                                    getNewName());
            renameLocalFile(oldLocalFile, newLocalFile);
            
            /* Rename file on server. */
            try {
                super.visitVersionControlFile(node);
            } catch (final CommandFailedException ex) {
                // undo local rename
                try {
                    // This undo calls renameFile directly and so also runs when the old file never
                    // existed, in which case it fails and is only logged.
                    newLocalFile.renameFile(oldLocalFile);
                } catch (final IOException ex2) {
                    LOG.log(Level.SEVERE, "", ex2);
                }
                throw ex;
            }
            
        }

        /**
         * Renames an Interplay object.
         * 
         * @param node
         *            The node to rename.
         * @throws CommandFailedException
         *             if the node has invalid state
         * @throws OperationVetoException
         *             if the event is vetoed by an event listener
         */
        @Override
        public void visitDbItem(final DbNode node)
                throws CommandFailedException, OperationVetoException {
            node.checkPermission(new RenamePermission());
             
            // This is the server-side rename that the file and folder overrides reach through
            // their super calls.
            getNodeAccessor().requests(node).
                rename().
                newName(getNewName()).
                execute();
            
            // Mark object as dirty.
            final Transaction databaseTransaction = node.
                getConnection().
                getTransactionManager().
                getTransaction(false);
            // With no open transaction there is nothing to mark; the rename still happens.
            if (databaseTransaction != null) {
                databaseTransaction.setModified(node.getHandle());
            }
            
            // Fire updated event.
            NodeEventModel
                .getInstance()
                    .fireNodeUpdatedEvent(node, NodeEvent.ALL_UPDATED);
            
            /* Refresh the properties for this node */
            RecursiveFlushPropertiesCommand
                .create(true).execute(getResponseHandler(), node);
        }

        
        /**
         * LINKTARGETEDBY is a "|"-separated list of handles; for example "a||b" yields two
         * handles, since empty parts are skipped.
         */
        private List<Handle> getLinkHandleList(final DbNode node)
                throws CommandFailedException {
            final String linkHandles = node.
                properties().
                getString(PropertyKey.LINKTARGETEDBY_FORWARD, null);
            final String[] handleStrings;
            final List<Handle> handles;

            // A missing or empty property means no links, giving an empty list rather than null.
            if (linkHandles == null || linkHandles.length() == 0) {
                return Collections.emptyList();
            }
            handleStrings = linkHandles.split("\\|");
            handles = new ArrayList<Handle>(handleStrings.length);
            for (final String handleString : handleStrings) {
                if (handleString.length() > 0) {
                    handles.add(TypeConverters.abConverter().parseHandle(
                            handleString));
                }
            }
            return handles;
        }
    }
}
