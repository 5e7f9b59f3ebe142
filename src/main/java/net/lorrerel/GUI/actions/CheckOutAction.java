/*
 * Builds one check-out command, lets the user adjust it in a dialog unless that dialog is hidden
 * for the event, then executes it against each node handed to performAction. The executor's
 * showDialog creates the shared param field that performAction later reads, so showDialog has to
 * run first. The enable checker allows the action only for version-controlled database nodes
 * outside disconnected projects. Such a node must also not be checked out already, though folders
 * are exempt from that rule, and it must pass a check-out permission check.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.commands.CheckOutDialog;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.security.CheckOutPermission;

/**
 * Check out action.
 * 
 */
public class CheckOutAction extends AbstractNodeAction {
    
    protected static final String ICON_RESOURCE = "images/icon_checkout.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_checkout_large.png";
        
    /**
     * Construct a new CheckOutAction
     */
    public CheckOutAction() {
        // Uses the default check-out icons with the O key as accelerator.
        this(ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_O);
    }
    
    /**
     * Construct a new CheckOutAction with specified resources and accelerator
     * key.
     */
    public CheckOutAction(String iconResource, String largeIconResource, int acceleratorKey) {
        super(iconResource, largeIconResource, acceleratorKey);
        setShowsDialog(true);
    }
    
    /** @see AbstractNodeAction#createAsynchronousExecutor(ActionEvent) */
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new CheckOutExecutor(event);
    }
    
    /**
     * Helper class that performs check out action.
     */
    protected class CheckOutExecutor extends AsynchronousExecutor {
        
        /**
         * Command built in showDialog and reused by performAction for every node; it stays null
         * until showDialog has run.
         */
        private CheckOutCommand param;
        
        protected CheckOutExecutor(ActionEvent event) {
            super(event);
        }
        
        /**
         * @see AsynchronousExecutor#showDialog(Component, Object)
         */
        @Override
        protected boolean showDialog(Component parent, Object preparedValue) throws CommandFailedException {
            
            // Defaults are set before the hidden-dialog test: an empty comment plus the
            // version-control recursion and node filters. A hidden dialog therefore still produces
            // a complete command.
            param = CheckOutCommand.create();
            param.setComment("");
            param.setRecursionFilter(VersionControlFilters.getVersionControlRecursionFilter());
            param.setFilter(VersionControlFilters.getVersionControlNodeFilter());            
            
            // When the user asked to hide this dialog, the defaults above are kept and true is
            // returned without prompting.
            if (!HiddenDialogUtilities.isDialogHidden(getEvent())) {
                CheckOutDialog dialog = new CheckOutDialog(CheckOutAction.this);
                dialog.updateOptions(param);
                // Without multiple check-out support, exclusive check-out is forced on and its
                // checkbox disabled, so the user cannot request a shared check-out.
                if (!isMultipleCheckOutEnabled(getWorkingNodes())) {
                    dialog.setCheckOutExclusive(true);
                    dialog.setExclusiveCheckoutBoxEanbled(false);
                }
                // OK copies the dialog choices into param and stores the hide-dialog preference,
                // then proceeds. Cancel falls through to default, and both return false to abort
                // the action.
                switch (dialog.showDialog(parent)) {
                case JOptionPane.OK_OPTION:
                    // update parameters
                    dialog.updateParam(param);
                    
                    // save preferences
                    HiddenDialogUtilities.setDialogHidden(getEvent(), dialog.isHideDialogSelected());
                    break;
                case JOptionPane.CANCEL_OPTION:
                    /** @todo Should it update hide dialog option?? */
                default:
                    return false;
                }
            }
            return true;
        }

        /**
         * Determines whether the project of the first node in the specified
         * list is connected and has multiple check out capability.
         * 
         * @param nodes the list of nodes.
         * 
         * @return true if the project of the first node supports multiple check out.
         */
        private boolean isMultipleCheckOutEnabled(List nodes) throws CommandFailedException {
            
            // Only the first node is consulted. A null or empty list returns false, which forces
            // exclusive check-out. True needs a connected project with both the transaction and
            // the multiple check-out capability.
            if (nodes != null && !nodes.isEmpty()) {            
                Node node = (Node) nodes.get(0);
                ProjectNode prj = JXDKUtilities.getProjectNode(node);
                return (JXDKUtilities.isConnected(prj) 
                        && prj.hasCapability(CapabilityType.TRANSACTION_CAPABLE) 
                        && prj.hasCapability(CapabilityType.MULTIPLE_CHECKOUT_CAPABLE));
            }
            
            return false;
        }
        
        protected CheckOutCommand getParam() {
            return param;
        }

        /**
         * @see AsynchronousExecutor#performAction(Node, ResponseHandler)
         */
        protected void performAction(Node node, ResponseHandler responseHandler) 
            throws CommandFailedException, OperationVetoException 
        {
            // Executes the command prepared in showDialog on this node, reporting results through
            // the response handler.
            getParam().execute(responseHandler, node);
        }
    }

    /** @see AbstractNodeAction#createEnableChecker() */
    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new CheckOutEnableChecker();
    }
    
    /**
     * Enable checker that handles check out action.
     */
    protected static class CheckOutEnableChecker extends AbstractActionEnableChecker {
        
        /**
         * One permission instance shared by every acceptNode call of this checker.
         */
        private CheckOutPermission permission = new CheckOutPermission();
        
        public CheckOutEnableChecker() {
            setHandleUpdateEvents(true);
        }
        
        /** @see ActionEnableChecker#acceptNode(Node) */
        public boolean acceptNode(Node selNode) throws CommandFailedException {
            // only supports features of already connected prjs
            if (selNode instanceof DbNode && selNode instanceof BasicVersionControlCommands) {
               
                // A project node is rejected when not connected; any other qualifying node
                // continues to the checks below.
                if (selNode instanceof ProjectNode &&
                    ((ProjectNode) selNode).isConnected() == false) 
                {                    
                    return false;
                }
                
                // cannot check out a checked out file
                DbNode dbNode = (DbNode) selNode;
                // A checked-out file is rejected. A folder reaches the permission check whether or
                // not it is checked out; for example, a checked-out folder returns the security
                // manager's verdict, while a checked-out file returns false.
                if(dbNode.isCheckedOut() == false || selNode instanceof FolderNode)
                {
                    // check node user's security
                    return selNode.getSecurityManager().check(selNode, permission);                    
                }
            }
            return false;
        }

        /** @see Prefetchable#getKeys() */
        public Collection getKeys() {
            // Asks for exactly one property key, FLAGS_DIRECT, to be prefetched for the selection.
            return Collections.singleton(PropertyKey.FLAGS_DIRECT);
        }

    }
}
