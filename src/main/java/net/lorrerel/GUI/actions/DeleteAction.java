/*
 * Provides the delete action for navigator nodes. A delete permission combined with a node-class
 * filter decides when the action is enabled, and each run creates a DeleteExecutor that picks one
 * of three paths from the selection. prepareDialog checks the selection (one project, no
 * asset/media mix), sets the media-only and enhanced flags, and queues the default dialog on the
 * event thread. showDialog and performNodeListAction then branch on those same flags: media-only
 * selections go to a confirmed media delete command, enhanced-capable projects to the enhanced
 * dialog and command, and everything else through performAction to the configured default dialog.
 * The flags, the candidate list and the dialogs are executor fields, so each later step depends on
 * prepareDialog having run first.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.abplugins.commands.delete.DeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;
import com.dratetro.workgroup.abplugins.commands.delete.GetDeleteBehaviorCommand;
import com.dratetro.workgroup.abplugins.commands.delete.LockDeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.OmfDeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.OmfDeletePolicy;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.DeleteDialog;
import com.dratetro.workgroup.gui.dialog.EnhancedDeleteDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TooManyListenersException;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.enhancedDelete.EnhancedDeleteCommand;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.security.DeletePermission;
import net.lorrerel.JXDK.security.NodePermissionVisitor;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

public class DeleteAction extends AbstractNodeAction {
    protected static final String ICON_RESOURCE = "images/icon_delete.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_delete_large.png";

    /**
     * Default constructor
     */
    public DeleteAction() {
        super( ICON_RESOURCE, LARGE_ICON_RESOURCE, -1 );

        setShowsDialog( true );

        setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.Name"));

        // The shortcut is read from the UIManager defaults under this key, so a look-and-feel or
        // startup code can supply it; a missing entry leaves setAcceleratorKey uncalled.
        KeyStroke acceleratorKey = (KeyStroke) UIManager.get( "DeleteAction.acceleratorKey" );
        if ( acceleratorKey != null ) {
            setAcceleratorKey( acceleratorKey );
        }
        setEnabled( true );

        // A single listener for the action; every delete run fires one pre-delete notification.
        DeleteAction.this.addAsynchronousOperationListener(new AsynchronousOperationListener() {
            @Override
            public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
                Application.getInstance().getDeleteService().firePreDeleteEvent();
            }

            @Override
            public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    // overrides standard behaviour to remove the user warning modal dialog

    @Override
    protected ResponseHandler createResponseHandler( Frame parentFrame ) {
        // Starts from the base handler and swaps its one user listener for a wrapper; a handler
        // without user listeners is returned unchanged.
        ResponseHandler handler = super.createResponseHandler( parentFrame );

        UserListener[] listeners = handler.getUserListeners();
        if ( listeners.length > 0 ) {
            assert listeners.length == 1; // <- if not, we have to put additional effort in the following code!
            final UserListener innerListener = listeners[0];
            // the original user listener is wrapped so that the modal dialog
            // informing the user of a delete warning is skipped.
            handler.removeUserListener( innerListener );

            try {
                handler.addUserListener( new UserListener() {
                    public int notifyUser( UserEvent e ) throws OperationVetoException {
                        // Only events with the ID Delete.Warning are answered here, with 0 and
                        // without reaching the wrapped listener; every other ID, including the
                        // media-delete warning from performUnreferencedMediaDeleteAction, still
                        // goes to it.
                        if ( "Delete.Warning".equals(e.getID()) ){
                            return 0;
                        } else {
                            return innerListener.notifyUser( e );
                        }
                    }
                } );
            }
            catch ( TooManyListenersException e ) {
                // The old listener was removed just before, so this add replaces it rather than
                // adding a second; the checked exception is turned into an AssertionError instead
                // of being declared.
                throw new AssertionError( e ); // should NEVER occur!
            }
        }

        return handler;
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        // Enables the action only for nodes that pass both the base DeletePermission and
        // AvDeleteNodeFilter.
        return new PermissionEnableChecker( new AvDeletePermission() );
    }

    ////////////////////////////////////////////////////////////////////////////
    // overrides standard behaviour to enable the IPoC delete action

    public AsynchronousExecutor createAsynchronousExecutor( ActionEvent event ) {
        return new DeleteExecutor( event );
    }

    /**
     * Executor for one delete run; its fields carry state set in prepareDialog and read by the
     * later showDialog, performNodeListAction and performAction calls.
     */
    public class DeleteExecutor extends AsynchronousExecutor<Object> {

        /**
         * True when the selection's project has the enhanced-delete-info capability; set in
         * checkNodeSelection.
         */
        private boolean enhancedInfoDialog = false;
        
        /**
         * Nodes handed to the enhanced dialog or to the DeleteDataModel; filled in prepareDialog.
         */
        private List<DbNode> deleteCandidates;

        private List<Node> refAssetLinks = new ArrayList<Node>();
        
        /**
         * Created in showEnhancedInfoDialog and read afterwards by performEnhancedInfoDeleteAction
         * for the chosen assets and media, so it is null until that dialog has been shown.
         */
        private EnhancedDeleteDialog dialog;
        
        /**
         * True when the first selected node is a MediaNode; set in checkNodeSelection.
         */
        private boolean unreferencedMediaDelete = false;
        /**
         * Model for the default dialog; stays null when the candidate list is empty or building
         * the model vetoes.
         */
        private DeleteDataModel avDDM = null;
        private DeleteDialog defaultDialog;
        /**
         * Written from the default dialog's result on the event thread; read by the internal
         * listener, showDialog, performAction and checkNodeSelection.
         */
        private boolean cancelled = false;
        
        /**
         * Given to DeleteDataModel in place of the action's response handler, so the model's
         * operation events go to the listener registered in the constructor.
         */
        private final ResponseHandler internalResponseHandler = new ResponseHandler(); // just to catch the OperationListener events

        protected DeleteExecutor( ActionEvent event ) {
            super( event );
            
            // Created once per executor, bound to the action's response handler and parent frame;
            // prepareDialog shows it and performAvidDelete configures it and shows it again.
            defaultDialog = new DeleteDialog( getResponseHandler(), getParentFrame() );

            // During the user interaction within the delete dialog, the changes should not be already visible in the navigator
            internalResponseHandler.addOperationListener(new OperationListener() {
                public void operationStarted(OperationEvent e) throws OperationVetoException {
                }

                public void operationProgress(OperationEvent e) throws OperationVetoException {
                }

                public void operationFinished(OperationEvent e) throws OperationVetoException {
                    // Once the user has cancelled the default dialog, a finished event is vetoed
                    // so the change does not reach the GUI; before that, finished events pass
                    // through.
                    if (cancelled) {
                        // no changes in the gui, if this action is only a confirmation.
                        throw new OperationVetoException("finished explicitely!");
                    }
                }
            });
        }

        @Override
        protected Object prepareDialog( final List workingNodes ) throws CommandFailedException {
            
            if (workingNodes == null) {
                throw new NullPointerException("workingNodes is null");
            }

            // An empty selection yields FALSE, which showDialog turns into false before any flag
            // is set.
            if (workingNodes.isEmpty()) {
                return Boolean.FALSE;
            }

            // Throws CommandFailedException when the selection spans two projects or mixes media
            // into an asset selection, and sets the two mode flags that every later step branches
            // on.
            checkNodeSelection( workingNodes );

            // The default dialog runs later on the event thread, on the default path only: the
            // media-only and enhanced paths ask through dialogs of their own. After the dialog
            // closes, a cancel fires the end event, and the internal listener turns that into a veto.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Both flags are set before this runnable is queued, so on the special paths
                    // it skips the default dialog and the view refresh.
                    if ( unreferencedMediaDelete || enhancedInfoDialog ) {
                        return;
                    }
                    // The dialog returning false counts as a cancel.
                    cancelled = !defaultDialog.showDialog();
                    if (cancelled) {
                        internalResponseHandler.fireOperationEndEvent();
                    }
                    // Runs whether the user confirmed or cancelled, so folder contents refresh in
                    // either case.
                    updateViewNodes(workingNodes);
                }

                private void updateViewNodes(final List<Node> workingNodes) {
                    // Now (after the dialog has been closed): Update the viewNodes (folders), so that the pending view selection is visible
                    new AvidSwingWorker<Set<Node>>() {
                    
                        @Override
                        public Set<Node> construct() throws Exception {
                            // Folders are refreshed themselves and other nodes through their
                            // parent; the set makes a parent shared by several selected nodes
                            // update once, e.g. two files in folder F plus F itself give the set
                            // {F}. Nodes with the invalid handle are skipped.
                            Set<Node> nodesToUpdate = new HashSet<Node>();
                            for(Node node : workingNodes) {
                                if (node instanceof FolderNode) {
                                    if (!((FolderNode)node).getHandle().equals(Handle.INVALID_HANDLE)) {
                                        nodesToUpdate.add(node);
                                    }
                                } else {
                                    Node parent = node.getParent();
                                    // The cast requires the parent of a non-folder node to be a
                                    // FolderNode; null parents and parents with the invalid handle
                                    // are skipped.
                                    if (parent != null && !((FolderNode)parent).getHandle().equals(Handle.INVALID_HANDLE)) {
                                        nodesToUpdate.add(parent);
                                    }
                                }
                            }
                            for(Node node : nodesToUpdate) {
                                node.children().update(false);  // without render 
                            }
                            return nodesToUpdate;
                        }
                        @Override
                        public void finished() {
                            // calling repaint not really necessary..
                        }                   
                    }.start();
                }
            });

            // Media-only selections get no default dialog; their confirmation is the yes/no event
            // in performUnreferencedMediaDeleteAction.
            if ( unreferencedMediaDelete ) {
                return Boolean.TRUE; // no dialog
            }

            if ( enhancedInfoDialog ) {
                // only DB nodes can be handled by the enhanced delete dialog
                deleteCandidates = new ArrayList<DbNode>( workingNodes.size() );
                // Any non-DbNode makes the whole preparation return FALSE, so a mixed selection is
                // never offered in the enhanced dialog.
                for ( Node node : (List<Node>) workingNodes ) {
                    if ( node instanceof DbNode ) {
                        deleteCandidates.add( (DbNode)node );
                    } else {
                        return Boolean.FALSE;
                    }
                }
            }
            else {
                try { // creating the DeleteDataModel may veto
                    deleteCandidates = new ArrayList<DbNode>( workingNodes.size() );
                    deleteCandidates.addAll( workingNodes );
                    if ( !deleteCandidates.isEmpty() ) {
                        // A veto while building the model is caught below and leaves avDDM null.
                        this.avDDM = new DeleteDataModel( internalResponseHandler, deleteCandidates );
                    }
                }
                catch ( OperationVetoException e ) {
                    // currently, it should never occur... however, if it does, we don't do anything
                }
            }
            
            // Reports the cancel state as last written; the queued dialog may not have run yet, in
            // which case this is still the initial false.
            return Boolean.valueOf(!cancelled);
        }

        @Override
        protected boolean showDialog( Component parent, Object prepared ) {
            // prepared is the Boolean from prepareDialog; FALSE (empty selection, or a non-DbNode
            // in enhanced mode) stops the run here.
            if (!((Boolean)prepared).booleanValue()) {
                return false;
            }

            if ( unreferencedMediaDelete ) {
                return true;
            }
            
            if ( enhancedInfoDialog ) {
                return showEnhancedInfoDialog( parent, prepared );
            }
            else {
                // Default path: no dialog is shown here; the answer comes from the default dialog
                // already queued by prepareDialog.
                return !cancelled;
            }
        }

        @Override
        protected boolean performNodeListAction( List nodes, ResponseHandler responseHandler )
                throws CommandFailedException, OperationVetoException {

            // The two special paths handle the whole list at once and their helpers return false.
            // The default path returns true and leaves the nodes to performAction, which vetoes if
            // reached in either special mode.
            if ( unreferencedMediaDelete ) {
                return performUnreferencedMediaDeleteAction( nodes, responseHandler );
            }

            if ( enhancedInfoDialog ) {
                return performEnhancedInfoDeleteAction( nodes, responseHandler );
            }
            return true;
        }

        @Override
        protected void performAction( Node node, ResponseHandler responseHandler )
                throws CommandFailedException, OperationVetoException {

            // After a cancelled default dialog, each node is skipped without an error.
            if ( cancelled ) {
                return;
            }
            if ( unreferencedMediaDelete ) {
                throw new OperationVetoException( "performAction shouldn't be called for unreferenced media delete action." );
            }
            if ( enhancedInfoDialog ) {
                throw new OperationVetoException( "performAction shouldn't be called for IPoC delete action." ); // IPoC
            }
            
            performAvidDelete( node, responseHandler );
        }

        /**
         * Checks, if all selected nodes belong to one project.<br>
         * Fills various members:<br>
         * - unreferencedMediaDelete<br>
         * - enhancedInfoDialog<br>
         * 
         * @param nodeList
         * @throws CommandFailedException
         */
        private void checkNodeSelection( final List<Node> nodeList )
                                    throws CommandFailedException {
            
            Set<ProjectNode> projects = new HashSet<ProjectNode>();
            // The first node alone decides the mode: a MediaNode there selects media-only deletion
            // for the whole list.
            unreferencedMediaDelete = !nodeList.isEmpty() && nodeList.get( 0 ) instanceof MediaNode;
            
            for ( Node node : nodeList ) {
                
                if ( cancelled ) {
                    break;
                }
                
                ProjectNode project = JXDKUtilities.getProjectNode( node );
                // add returns true only when a project is first seen, so the count and capability
                // checks run once per distinct project. Example: assets in P1, P1, P2 pass the
                // first two nodes and throw at the third, when the set reaches two.
                boolean added = projects.add( project );
                
                if ( added ) {
                    if ( projects.size() > 1 ) {
                        throw new CommandFailedException( GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.MultipleProjctsErrorMessage"));
                    }
                    
                    // A capable project switches the run to the enhanced dialog; since only one
                    // project is allowed, this reflects that project.
                    if ( project.hasCapability( CapabilityType.ENHANCED_DELETE_INFO_CAPABLE ) ) { // IPoC
                        enhancedInfoDialog = true;
                    }
                }
                // Only a media node after a non-media first node throws here; when the first node
                // is media, the loop does not test the types of later nodes.
                if ( node instanceof MediaNode && !this.unreferencedMediaDelete ) {
                    throw new CommandFailedException( GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.MixedAssetAndMediaErrorMessage")
                        );
                }
            }
        }

        private boolean performUnreferencedMediaDeleteAction( final List<Node> nodes,
            ResponseHandler responseHandler ) throws OperationVetoException, CommandFailedException {
            
            final String WARNING_RESPONSE_ID = "DeleteAction.DeleteMedia.Warning";
            
            String message = GuiLocalization.getInstance().formatMessage( "net.lorrerel.GUI.actions.DeleteAction.DeleteMedia.Warning",
                new Object[] { nodes.size() } );
            
            // The confirmation goes through the response handler under its own ID, which the
            // wrapper from createResponseHandler does not intercept; only the answer 0 runs the
            // delete, and any other answer deletes nothing.
            if ( 0 == responseHandler.fireYesNoUserEvent( nodes.get( 0 ), message,
                WARNING_RESPONSE_ID  ) ) {

                DeleteMediaCommand cmd = new DeleteMediaCommand();
                cmd.setMedia( nodes );
                // reference one node on the same project
                ProjectNode project = ( (MediaNode)nodes.get( 0 ) ).getProject();
                // the project may not be available
                if(project != null){ 
                    cmd.execute( responseHandler, project );
                    // fire a nodes removed event, so the media disappears in the navigator
                    Node fakeParent = nodes.get( 0 );
                    // assume that all medias are on the same branch within the project tree
                    NodeEventModel.getInstance().fireNodesRemovedEvent( fakeParent, nodes );
                }
            }
            // Returns false whether or not the user confirmed.
            return false;
        }

        private boolean performEnhancedInfoDeleteAction( final List nodes,
            ResponseHandler responseHandler ) throws CommandFailedException, OperationVetoException {
            
            // Reads the choices from the dialog kept by showEnhancedInfoDialog, so this must run
            // after that dialog has closed with the delete option.
            Set<Handle> assetsToDelete = dialog.getAssetsToDelete();
            Set<MediaIdentifier> mediaToDelete = dialog.getMediaToDelete();

            // The command runs only if at least one asset or media item was picked, and it is
            // executed against the first node.
            if ( !nodes.isEmpty() && ( !assetsToDelete.isEmpty() || !mediaToDelete.isEmpty() ) ) {

                EnhancedDeleteCommand cmd = EnhancedDeleteCommand.create( assetsToDelete,
                    mediaToDelete );
                cmd.execute( responseHandler, (Node)nodes.get( 0 ) );
            }
            return false;
        }

        private void performAvidDelete( Node node, ResponseHandler responseHandler ) throws CommandFailedException,
                                                                                    OperationVetoException {

            // On success this method ends by throwing a veto; the dialog it queues at the end is
            // what the user acts on.
            try {
                // sends an empty event before showing a modal dialog.
                responseHandler.fireOperationEvent(
                    null,
                    null,
                    false
                );
                
                final ProjectNode projectNode = JXDKUtilities.getProjectNode( node );

                final DeleteBehavior behavior = GetDeleteBehaviorCommand.create().execute(
                    responseHandler, projectNode );
                boolean isAdmin = JXDKUtilities.isCurrentUserAdmin( node );
                boolean isArchiveProject = AvUtil.isArchiveNode( node );

                // An archive project turns off OMF deletion, force deletion and per-workspace
                // deletion, whatever the server behavior says.
                boolean allowOmfDeletion = behavior.getOmfDeleteBehavior() == OmfDeleteBehavior.ALLOW
                                        && !isArchiveProject;
                // Example: ALLOW_USER_CHOICE for a non-admin on a normal project enables force
                // options; an admin gets them under any lock behavior; an archive project never
                // does.
                boolean forceDeletionEnabled = ( behavior.getLockDeleteBehavior() == LockDeleteBehavior.ALLOW_USER_CHOICE
                                              || isAdmin )
                                            && !isArchiveProject;
                boolean deletePerWorkspaceEnabled = !isArchiveProject;

                // Extract the force delete capable capability
                boolean forceDeleteCapable = projectNode
                    .hasCapability( CapabilityType.FORCE_DELETE_LOCKED_CAPABLE );

                // Extract the delete render of ref-asset capable and boolean configuration
                boolean refAssetDeleteSupported = projectNode
                    .hasCapability( CapabilityType.REFASSET_DELETION_CAPABLE );
                // Ref-asset deletion is offered only if the project supports it, this
                // configuration key (default true) is not false, and rendered effects are not
                // emulated.
                boolean refAssetDeleteAllowed = Configuration.getInstance().getBoolean(
                    "com.dratetro.workgroup.abplugins.commands.allowRefAssetDelete", true );

                // determine if we're emulating rendered effects; if so, ref-asset deletion is not offered
                boolean emulatedRenderedEffects = false;
                final NodeSelectionModel nodeSelectionModel = DeleteAction.this.getNodeSelectionModel();
                // A missing model, context or attribute map leaves emulation off; only
                // Boolean.TRUE under this attribute turns it on.
                if ((nodeSelectionModel != null) && (nodeSelectionModel.getNodeSelectionContext() != null)) {
                    final Map<Object, Object> nodeSelectionContextAttributes = nodeSelectionModel.getNodeSelectionContext().getNodeSelectionAttributes(nodeSelectionModel); 
                    if ((nodeSelectionContextAttributes != null) && (Boolean.TRUE.equals(nodeSelectionContextAttributes.get("NodeSelection.renderedEffects.emulated")))) {
                    emulatedRenderedEffects = true;
                    }
                }
                defaultDialog.configureDeleteDialog( avDDM,
                                                            allowOmfDeletion,
                                                            deletePerWorkspaceEnabled,
                                                            (refAssetDeleteSupported
                                                             && refAssetDeleteAllowed
                                                             && !emulatedRenderedEffects),
                                                            emulatedRenderedEffects );

                // Configure the Force Delete Capable options and default state
                defaultDialog.setForceDeleteOptionsEnabled(forceDeleteCapable && forceDeletionEnabled);
                // Force deletion starts checked only when the server behavior is FORCE; this
                // default is set even when the force options are disabled.
                defaultDialog.setForceLockedDeletion(behavior.getLockDeleteBehavior() == LockDeleteBehavior.FORCE);

                // Default value MXF_AND_OMF
                defaultDialog.setOmfDeletionPolicy( OmfDeletePolicy.MXF_AND_OMF );
                // The OMF option is enabled only when allowOmfDeletion holds, while the policy
                // default above is set regardless.
                defaultDialog.setOmfDeletionOptionEnable( allowOmfDeletion );

                // The dialog is configured on this thread but shown later on the event thread,
                // after this method has already thrown.
                SwingTask.invokeLater( new Runnable() {
                    public void run() {
                        defaultDialog.showDialog();
                    }
                } );

                // This veto is not caught below and propagates to the caller; only
                // CommandFailedException is logged and shown to the user.
                throw new OperationVetoException();
            }
            catch ( CommandFailedException cf ) {
                Log.write( cf );
                ShowMessageDialogInvoker.handleException( getParentFrame(), cf );
                return;
            }
        }

        private boolean showEnhancedInfoDialog( Component parent, Object prev ) {

            // Kept in a field because performEnhancedInfoDeleteAction reads the chosen assets and
            // media from it after it has been disposed.
            this.dialog = new EnhancedDeleteDialog( DialogUtilities.getFrame( parent ) );

            boolean modalBlock = true;

            dialog.setContent( null, deleteCandidates );
            dialog.setVisible( modalBlock );
            dialog.dispose();

            // the delete proceeds only for the confirming option
            return dialog.getSelectedOption() == EnhancedDeleteDialog.DELETE_OPTION;
        }
    } // class DeleteExecutor

    /**
     * Command to delete media.
     */
    private static class DeleteMediaCommand extends AbstractVisitorCommand {

        /**
         * Set by setMedia before execution and sent as the media of the enhanced delete request.
         */
        private List<Node> media;

        public void setMedia( List<Node> media ) {
            this.media = media;
        }

        public void visitProject( ProjectNode project ) throws CommandFailedException,
                                                       OperationVetoException {

            // fire preliminary information
            int eventFlags = 2;
            // A progress event for the project is fired before the server request.
            getHandler().fireOperationEvent( 
                project, // source node
                "DeleteMedia",
                -1, // progressEstimate
                "Executing server command ...", // progressMessage 
                eventFlags ); // eventFlags
            
            // Sends one enhanced delete request for all media, addressed through the project.
            getNodeAccessor().requests( project )
                             .enhancedDelete().media( media ).execute();
        }
    } // class DeleteMediaCommand

    /**
     * an enable checker for the Delete action:
     * Checks the DeletePermission + Filter
     */
    private static class AvDeletePermission extends DeletePermission {
        private AvDeleteNodeFilter filter = new AvDeleteNodeFilter();

        @Override
        public boolean accept( Node n, NodePermissionVisitor v ) throws CommandFailedException {
            // Both checks must accept; the base permission runs first, so the filter only sees
            // nodes it allows.
            return super.accept( n, v ) && this.filter.accept( n );
        }
    }

    /**
     * Filter for delete action:
     * -accept folder, asset file, link, file and media nodes
     * -reject project nodes
     * -reject FM assets and media that is not deletable
     */
    private static final class AvDeleteNodeFilter extends ClassNodeFilter {
        // collect additional keys
        private static final Collection<PropertyKey> KEYS = new ArrayList<PropertyKey>( MimeTypeAttribute.getInstance().getKeys() );

        static {
            // KEYS holds the mime-type attribute keys plus this archive-manager key and is what
            // getKeys returns.
            KEYS.add( AvPropertyKeys.IS_ARCHIVE_MANAGER_DIRECT );
        }

        public AvDeleteNodeFilter() {
            // Classes registered with accept pass the base class check; ProjectNode is rejected
            // explicitly.
            super.accept( FolderNode.class );
            super.accept( AbstractAssetFileNode.class );
            super.accept( LinkNode.class );
            super.accept( FileNode.class );
            super.accept( MediaNode.class );
            super.reject( ProjectNode.class );
        }

        @Override
        public boolean accept( Node node ) throws CommandFailedException {
            // After the class check, version-controlled folders pass only with the folder mime
            // type, asset files fail with the filemob mime type, and media must be deletable;
            // other accepted classes pass.
            if ( super.accept( node ) ) {
                if ( node instanceof VersionControlFolderNode ) {
                    return AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER
                        .equals( MimeTypeAttribute.getInstance().get( node ) );
                }
                else if ( node instanceof AbstractAssetFileNode ) {
                    if ( AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB
                        .equals( MimeTypeAttribute.getInstance().get( node ) ) ) {
                        return false;
                    }
                }
                else if ( node instanceof MediaNode ) {
                    MediaNode mediaNode = (MediaNode)node;
                    if ( !mediaNode.isDeletable() ) {
                        return false; // reject if not deletable
                    } // else accept
                    
                    UserNode user = mediaNode.getProject().getCurrentUser();
                    
                    return this.acceptUser( user );
                }
                return true;
            }
            return false;
        }

        public Collection<PropertyKey> getKeys() {
            return DeleteAction.AvDeleteNodeFilter.KEYS;
        }

        /**
         * Additional user acceptance test; currently accepts every user.
         * 
         * @param user
         * @return always true
         */
        private boolean acceptUser( UserNode user ) {
            return true;
        }

    } // class AvDeleteNodeFilter
}
