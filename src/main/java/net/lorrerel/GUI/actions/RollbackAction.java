/*
 * Offers rollback for history entries and folders, enabling it only where the node passes the
 * rollback permission check and the folder versioning filter. Before any work, the executor
 * collects options. A single selected history node gets an inline dialog with a comment and a
 * get-local checkbox. Any other selection goes through RollbackDialog, which also yields a date
 * and a label. The options go into the per-event executor's fields and performAction reads them
 * later, so the dialog must complete first; each node is then dispatched by type to a
 * RollbackCommand built from those fields.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.combobox.MemoryComboBox;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.commands.RollbackDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.JXDK.security.RollbackPermission;
import net.lorrerel.common.Instant;

public class RollbackAction
extends AbstractNodeAction
{
    protected static final String ICON_RESOURCE = "images/icon_rollback.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_rollback_large.png";
    
    // property names for automatic testing
    public static final String ROLLBACK_DIALOG_NAME = "rollback.dialog";
    public static final String COMMENT_COMBO_BOX_NAME = "rollback.dialog.comment.box";
    
    
    public RollbackAction()
    {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        
        // Flags the action as dialog-showing; both branches of the executor's showDialog open a
        // dialog before anything runs.
        setShowsDialog(true);
    }
    
    
    
    
    /**
     * Decides per node whether rollback is offered. A history node with a parent qualifies when
     * the node it belongs to is not a folder and that node's security manager grants
     * RollbackPermission. A folder qualifies on the same permission unless it is a saved search.
     * Every other node type is refused.
     */
    protected class RollbackActionFilter
    implements NodeFilter
    {
        /**
         * Created once per filter and reused for every permission check.
         */
        private RollbackPermission rollbackPermission = new RollbackPermission();
        private NodeFilter noSavedSearch = Filters.not(SearchUtilities.SEARCH_NODE_FILTER);
        
        public boolean accept(Node node)
        throws
            CommandFailedException
        {
            boolean enable = false;
            
            // A history node without a parent is refused; the permission is checked against its db
            // parent, not the history node itself.
            if (node instanceof HistoryNode && node.getParent() != null)
            {
                HistoryNode historyNode = (HistoryNode)node;
                Node assetNode = historyNode.getDbParent();
                
                enable = !(assetNode instanceof FolderNode) &&
                            assetNode.getSecurityManager().check(assetNode, rollbackPermission);
            }
            else if (node instanceof FolderNode)
                enable = (node.getSecurityManager().check(node, rollbackPermission) && noSavedSearch.accept(node));

            // Applied last so it can veto either branch: a permitted folder or history entry still
            // stays disabled when the folder versioning filter rejects it.
            if (!(VersionControlNodeFilters.folderVersioningFilter.accept(node)))
            {
                enable = false;
            }

            return enable;
        }

        /**
         * Reports only the saved-search filter's keys; the permission and versioning checks
         * contribute none.
         */
        public Collection getKeys()
        {
            return noSavedSearch.getKeys();
        }
    }
    
    
    
    @Override
    protected ActionEnableChecker createEnableChecker()
    {
        return new NodeFilterEnableChecker(new RollbackActionFilter(), false);
    }
    
    
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
    {
        // A fresh executor per event, so comment, date, label and getLocal start over on every
        // invocation.
        return new RollbackActionExecutor(event);
    }

    
    
    private class RollbackActionExecutor
    extends AsynchronousExecutor
    {
        /**
         * Starts true, which is also the initial state of the get-local checkbox in the inline
         * dialog.
         */
        private boolean getLocal = true;
        private String comment;
        /**
         * Only showRollbackDialog fills date and label; after the inline dialog they stay null,
         * and only visitNode reads them.
         */
        private Instant date;
        private LabelNode label;

        
        public RollbackActionExecutor(ActionEvent event)
        {
            super(event);
        }
        
        
        protected boolean showDialog(Component parent, Object preparedValue)
        throws 
            Exception
        {
            List nodes = getWorkingNodes();
            
            // The inline dialog is used only for exactly one selected history node; two history
            // nodes, or a single folder, go to RollbackDialog instead.
            if (nodes.size() == 1 && nodes.get(0) instanceof HistoryNode)
            {
        		HistoryNode historyNode = (HistoryNode)nodes.get(0);
                    
	            // The get-local option is shown only when the history belongs to something other
	            // than an AbstractAssetFileNode. When it is hidden, the checkbox cannot change, so
	            // reading it on OK returns the value it was created with.
	            boolean showAdvancedPanel = !(historyNode.getDbParent() instanceof AbstractAssetFileNode);

	            //Build message panel
	            JPanel inputPanel = new JPanel(new GridBagLayout());
	            String labelText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.CommentLabel.Text");
	            GridBagConstraints c = new GridBagConstraints();
	            c.anchor = GridBagConstraints.WEST;
	            c.ipadx = 10;
	            c.gridx = 0;
	            c.gridy = 0;
	            inputPanel.add(new JLabel(labelText), c);
	            MemoryComboBox commentBox = new CommentComboBox();
				commentBox.setRequestFocusEnabled(true);
				commentBox.setName(COMMENT_COMBO_BOX_NAME);   // property name for automatic testing
	            c.weightx = 1.00;
	            c.gridx = 1;
	            c.gridy = 0;
	            c.fill = GridBagConstraints.HORIZONTAL;
	            inputPanel.add(commentBox, c);
	            
	            //Build Advanced panel
	            JPanel advancedPanel = new JPanel();
	            String getLocalText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.Rollback.GetLocal.Text");
	            JCheckBox getLocalBox = new JCheckBox(getLocalText, getLocal);
	            advancedPanel.setLayout(new GridBagLayout());
	            // The constraints object is reused from the comment row: anchor, weightx and grid
	            // position are reset, but fill HORIZONTAL and ipadx 10 carry over to the checkbox.
	            c.anchor = GridBagConstraints.WEST;
	            c.weightx = 1.0;
	            c.gridx = 0;
	            c.gridy = 0;
	            advancedPanel.add(getLocalBox, c);

	            // show dialog
	            AdvancedDialog dialog = new AdvancedDialog(inputPanel);
	            dialog.setIcon(RollbackAction.this.getLargeIcon());
	            if (showAdvancedPanel)
	            {
	                dialog.setAdvanced(advancedPanel);
	            }
	            dialog.setTitle(RollbackAction.this.getName());
	            dialog.setOkButtonText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.RollbackAction.Name"));
				dialog.setDialogComponentName(ROLLBACK_DIALOG_NAME); // property name for automatic testing
	            // A result of 0 is taken as confirmation; any other result returns false and
	            // cancels the action.
	            switch (dialog.showDialog(parent)) {
	                case 0:
	                    comment = commentBox.getText();
						// The entered comment is saved through the combo box's settings only on
						// confirmation, so a cancelled comment is not kept.
						commentBox.saveToSettings();
						getLocal = getLocalBox.isSelected();
	                    return true;
	                default:
	                    return false;
	            }
            }
            else
            {
                // Handles multi-selections and non-history nodes; this dialog also supplies the
                // time and label that visitNode uses.
                return showRollbackDialog(nodes);
            }
        }

        
        @Override
        protected void performAction(Node node, final ResponseHandler responseHandler)
        throws
            CommandFailedException,
            OperationVetoException
        {
            // Dispatches on node type. A version rolls its parent back to the version's time, and
            // a label rolls its parent back to that label. Any other node is rolled back itself,
            // using the date and label chosen in RollbackDialog. All three share the comment and
            // the get-local setting. Example: a selected version node targets
            // version.getDbParent() at version.getTime(), with a null label.
            AbstractVisitorCommand performActionCmd = new AbstractVisitorCommand() {
                public void visitVersion(VersionNode version)
                throws
                    CommandFailedException, 
                    OperationVetoException 
                {
                    RollbackCommand cmd = createCommand(version.getTime(), null);
                    cmd.executeRollback(responseHandler, version.getDbParent());
                }

                public void visitLabel(LabelNode label)
                throws
                    CommandFailedException, 
                    OperationVetoException 
                {
                    RollbackCommand cmd = createCommand(null, label);
                    cmd.executeRollback(responseHandler, label.getDbParent());
                }

                public void visitNode(Node node) 
                throws 
                    CommandFailedException, 
                    OperationVetoException 
                {
                    RollbackCommand cmd = createCommand(RollbackActionExecutor.this.date, RollbackActionExecutor.this.label);
                    cmd.executeRollback(responseHandler, node);
                }
                
                private RollbackCommand createCommand(Instant date, LabelNode label)
                {
                    RollbackCommand cmd = RollbackCommand.create(date, label);
                    cmd.setComment(RollbackActionExecutor.this.comment);
                    cmd.setGetLocalCopy(RollbackActionExecutor.this.getLocal);
                    return cmd;
                }
            };
            
            performActionCmd.execute(responseHandler, node);
        }
        
        
        private boolean showRollbackDialog(List nodes)
        throws
            CommandFailedException
        {
            RollbackDialog dialog = new RollbackDialog(RollbackAction.this, nodes);
            // Only OK_OPTION copies the dialog's values into the fields; on cancel the fields stay
            // untouched and the action stops.
            if (dialog.showDialog(getParentFrame()) == JOptionPane.OK_OPTION)
            {
                getLocal = dialog.getGetLocal();
                comment = dialog.getComment();
                date = dialog.getTime();
                label = dialog.getLabel();
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
}
