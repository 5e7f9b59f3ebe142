/*
 * Sends the selected nodes through a MailDialog opened for the first node's project; command
 * failures are logged and shown in a message dialog. Enablement builds on
 * SameProjectEnableChecker. The messenger module must be enabled, and all nodes must share one
 * connected project that has an inbox. Each node must also pass the attachment filter or be a
 * FavoriteNode. The nested abstract classes let other actions reuse this send path, label and
 * enablement, and their checker wraps the one created by the registered SendLinkToAction.
 */
package net.lorrerel.GUI.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.dialogs.MailDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * This Action shows a mail dialog for sending the selected nodes.
 */
public class SendLinkToAction
extends AbstractNodeSelectionAction
{
    private static final String ICON_RESOURCE = "images/icon_send_link_to.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_send_link_to_large.png";

    
    public SendLinkToAction()
    {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, 89);

        this.setShowsDialog(true);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        sendNodes(getSelectedNodes(), getParentFrame());
    }
    
    
    private static void sendNodes(List nodes, Frame parentFrame)
    {
        try
        {
			// Relies on a non-empty list; the enable checker refuses empty selections and mixed
			// projects, so the first node's project stands for all.
			ProjectNode projectNode = JXDKUtilities.getProjectNode((Node)nodes.get(0));
            MailDialog dialog = new MailDialog(projectNode, nodes);
            dialog.show();
        }
        catch (CommandFailedException ex)
        {
            // On failure the error is both logged and shown against the parent frame, and no mail
            // dialog opens.
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(parentFrame, ex);
        }
    }

    
    public ActionEnableChecker createEnableChecker()
    {
        return new SendLinkToEnableChecker();
    }

    
    
    
    private static class SendLinkToEnableChecker
    extends SameProjectEnableChecker
    {
    	/**
    	 * A node qualifies either as a mail attachment or as a FavoriteNode.
    	 */
    	private NodeFilter filter = Filters.or(
    			MailDialog.getAttachmentNodeFilter(),
                new ClassNodeFilter(FavoriteNode.class)); 

        public SendLinkToEnableChecker()
        {
            // Handles update events; the result depends on connection state and inbox
            // availability, which can change while the selection stays the same.
            setHandleUpdateEvents(true);
        }

        
        protected boolean acceptProject(ProjectNode project)
        throws 
            CommandFailedException
        {
        	// With the messenger module off, nothing can be sent, whatever the project.
        	if (!MessengerModule.getInstance().isModuleEnabled())
        	{
        		return false;
        	}
        	else
        	{
        		return project != null && 
        		       project.isConnected() && 
        		       MessengerModule.getInstance().getInbox(project) != null;
        	}
        }
        
        public boolean acceptNode(Node selNode)
        throws CommandFailedException
        {
            return filter.accept(selNode);
        }

        
        public Collection getKeys()
        {
        	return filter.getKeys();
        }
    }

    
    
    public static abstract class AbstractSendAction
    extends AbstractNodeSelectionAction
    {
        public AbstractSendAction(NodeSelectionModel model)
        {
            super(model, false);

            // Uses SendLinkToAction's localization key, so every subclass shows the same label.
            putValue(NAME, GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.SendLinkToAction.Name"));
        }
        
        
        protected void sendNodes(List nodes)
        {
            // Delegates to the shared static sendNodes, reporting errors against this action's
            // parent frame.
            SendLinkToAction.sendNodes(nodes, getParentFrame());
        }
    }
    
    
    
    public static abstract class AbstractSendEnableChecker
	extends SameProjectEnableChecker
    {
        /**
         * Built once per checker from the SendLinkToAction held by the action factory, so that
         * action must be obtainable when a subclass is instantiated.
         */
        private final ActionEnableChecker inner =
            ((SendLinkToAction)ActionManager.getActionFactory().getAction(SendLinkToAction.class)).
                createEnableChecker();

        public AbstractSendEnableChecker()
        {
        }

        protected boolean internalIsActionEnabledFor(List selNodes) 
        throws 
            CommandFailedException, 
            OperationVetoException
        {
            // The inner checker (attachment filter, module, inbox) and this class's same-project
            // rule must both pass; inner is asked first.
            return inner.isActionEnabledFor(selNodes) && 
                   super.internalIsActionEnabledFor(selNodes);
        }
        
        public boolean acceptNode(Node node)
        throws CommandFailedException
        {
            // A node must pass the inner filter; super accepts every node.
            return inner.acceptNode(node) && super.acceptNode(node);
        }

        protected boolean acceptProject(ProjectNode project)
        throws 
            CommandFailedException, 
            OperationVetoException
        {
            // project is non-null here, because the inherited same-project loop returns false
            // before reaching acceptProject when any node lacks a project.
            return project.isConnected();
        }


        public Collection getKeys()
        {
            // Only the inner checker's keys are reported.
            return inner.getKeys();
        }
    }
}
