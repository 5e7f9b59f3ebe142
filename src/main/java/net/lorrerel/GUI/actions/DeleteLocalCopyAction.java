/*
 * Deletes the local copies of selected nodes, running DeleteLocalCopyCommand with the ASK retry
 * policy for each node and without a confirmation dialog. Enabling is decided by
 * DeleteLocalCopyEnableChecker, which tells its DeleteLocalNodePermission whether the selection
 * has more than one node before delegating to a PermissionEnableChecker that wraps that
 * permission. A multi-selection must consist only of version-controlled files that are not links,
 * while a single node also needs its local file to exist.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.attributes.LocalFilePathAttribute;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.RetryPolicy;
import net.lorrerel.JXDK.security.DeleteLocalCopyPermission;
import net.lorrerel.JXDK.security.NodePermissionVisitor;

public class DeleteLocalCopyAction extends AbstractNodeAction {

    protected static final String ICON_RESOURCE = "images/icon_delete_local_copy.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_delete_local_copy_large.png";

    private static final Logger LOG = Logger.getLogger(DeleteLocalCopyAction.class.getName());

    public DeleteLocalCopyAction() {
        super( ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_L );
    }

    protected ActionEnableChecker createEnableChecker() {
        // The same permission object is held by the checker, which switches its selection mode
        // before each check.
        return new DeleteLocalCopyEnableChecker( new DeleteLocalNodePermission() );
    }

    protected AsynchronousExecutor createAsynchronousExecutor( ActionEvent event ) {
        return this.new DeleteLocalCopyExecutor( event );
    }

    /**
     * Executor
     */
    private class DeleteLocalCopyExecutor extends AsynchronousExecutor {

        public DeleteLocalCopyExecutor( ActionEvent event ) {
            super( event );
        }

        protected void performAction( Node node, ResponseHandler responseHandler )
                throws CommandFailedException, OperationVetoException {

            DeleteLocalCopyCommand cmd = DeleteLocalCopyCommand.create();
            cmd.setRetryPolicy( RetryPolicy.ASK );
            cmd.execute( responseHandler, node );
        }

        public boolean showDialog( Component parent, Object preparedValue ) {
            // Returning true without showing anything lets the delete start straight away.
            return true;
        }
        
    } // class DeleteLocalCopyExecutor

    /////////////////////////////////////////////////////////////////////////////
    // Some enable checker private static classes
    
    private static class DeleteLocalNodePermission extends DeleteLocalCopyPermission {

        /**
         * Defaults to multi mode, the weaker check; the enable checker overwrites it before every
         * evaluation.
         */
        private boolean isMultiSelectionMode = true;

        /**
         * @param isMultiSelectionMode
         *            The isMultiSelectionMode to set.
         */
        public void setMultiSelectionMode( boolean isMultiSelectionMode ) {
            this.isMultiSelectionMode = isMultiSelectionMode;
        }

        public boolean accept( final Node selNode, NodePermissionVisitor v )
                throws CommandFailedException {

            if ( this.isMultiSelectionMode ) {
                return super.accept( selNode, v );
            }
            // single selection: the local file has to exist
            if ( super.accept( selNode, v ) ) {
                // Only nodes implementing FileCommands are tested for a local file; other accepted
                // nodes pass.
                if ( selNode instanceof FileCommands ) {
                    // a disconnected project has no local file to delete
                    if ( ( selNode instanceof ProjectNode )
                        && !( (ProjectNode)selNode ).isConnected() ) {
                        return false;
                    }

                    try {
                        return ( (FileCommands)selNode ).getLocalFile().exists();
                    }
                    catch ( PropertyNotSetException e ) {
                        // A missing local path, as before login, disables the action with a
                        // warning; a missing value for any other key is rethrown to the caller.
                        if ( e.getPropertyKey().equals(PropertyKey.LOCALPATH_DIRECT) ) {
                            DeleteLocalCopyAction.LOG
                                    .log( Level.WARNING, "DeleteLocalNodePermission.accept() - " +
                                                         " local path not set, first log in? " + e );
                            return false;
                        } // else re-throw
                        throw e;
                    }
                }
                return true;
            }
            return false;
        }

    } // class DeleteLocalNodePermission

    /**
     * EnableChecker
     */
    private static final class DeleteLocalCopyEnableChecker implements ActionEnableChecker {

        private final DeleteLocalNodePermission permission;
        private final PermissionEnableChecker   permissionHandler;

        DeleteLocalCopyEnableChecker( DeleteLocalNodePermission permission ) {
            super();
            this.permissionHandler = new PermissionEnableChecker( permission );
            this.permission = permission;
        }

        public boolean isActionEnabledFor( List nodes ) throws CommandFailedException,
                                                                           OperationVetoException {
            // a multi-selection is only accepted if it consists of version-controlled files that are not links
            this.permission.setMultiSelectionMode( nodes.size() > 1 );

            if ( nodes.size() > 1 ) {
                for ( Iterator it = nodes.iterator(); it.hasNext(); ) {
                    Object node = it.next();
                    // One node that is not a version-controlled file, or is a link, disables the
                    // action without consulting the permission.
                    if ( !(node instanceof VersionControlFileNode)|| node instanceof LinkNode ) {
                        return false;
                    }
                }
            }
            return this.permissionHandler.isActionEnabledFor( nodes );
        }

        public boolean isHandleUpdateEvents() {
            return this.permissionHandler.isHandleUpdateEvents();
        }

        public Collection<PropertyKey> getKeys() {
            // Returns the local-file-path attribute keys, not the keys of the wrapped checker.
            return LocalFilePathAttribute.getInstance().getKeys();
        }

        public boolean acceptNode( Node node ) throws CommandFailedException {
            return this.permissionHandler.acceptNode( node );
        }
    } // DeleteLocalCopyEnableChecker
}
