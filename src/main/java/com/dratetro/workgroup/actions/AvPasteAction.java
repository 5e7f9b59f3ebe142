/*
 * Paste action whose executor uses AvNodePasteJob for clipboard contents in the node-list flavor.
 */
package com.dratetro.workgroup.actions;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.List;

import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.datatransfer.NodeSelection;

public class AvPasteAction extends PasteAction {

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent)
    {
        return new AvPasteActionExecutor(actionEvent);
    }
    
    private class AvPasteActionExecutor extends PasteActionExecutor {

        public AvPasteActionExecutor(ActionEvent actionEvent)
        {
            super(actionEvent);
        }
        
        /**
         * The job gets a response handler built for the parent frame; any other clipboard flavor
         * raises an AssertionError.
         */
        protected AbstractNodeActionJob createNodeActionJob(List nodes)
        {
            Transferable transferable = getTransferable();
            if (transferable.isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
                AvNodePasteJob job = new AvNodePasteJob(getParentFrame(), getTargetNode(), transferable);
                job.setResponseHandler(AvPasteAction.this.createResponseHandler(getParentFrame()));
               return job;
            } 
            else {
            	throw new AssertionError("Currently only NodeSelection.nodeListFlavor supported");
            }
        }
        
    }

}
