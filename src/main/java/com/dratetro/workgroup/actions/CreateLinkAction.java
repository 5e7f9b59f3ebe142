package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.interfaces.AvAddAssociationCmd;

import java.awt.event.ActionEvent;
import java.util.Collections;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.FinalAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 *  Defines a derived version of the base action class {@link net.lorrerel.GUI.actions.CreateLinkAction}.
 * 
 */
public class CreateLinkAction extends net.lorrerel.GUI.actions.CreateLinkAction implements FinalAction {

  // protected members
  
  /** {@inheritDoc} */
  @Override
  protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
    return new CreateLinkExecutor(event);
  }
  
  // inner classes
  
  /**
   * Creates a reference to a selected (source) file.
   */
  private static class CreateLinkExecutor extends net.lorrerel.GUI.actions.CreateLinkAction.CreateLinkExecutor {
    
    // Public method
    
    /**
     * Constructor 
     * @param event  action event
     */
    public CreateLinkExecutor(ActionEvent event) {
      super(event);
    }

    // protected methods
    
    /**
     * Performs the create link operation. 
     * @param node  node selected.
     * @param responseHandler  response handler.
     * @throws CommandFailedException  subclass should throw this exception if the command failed
     * @throws OperationVetoException  subclass should throw this exception if a listener has vetoed
     * the operation.
     */
    protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
        OperationVetoException {

      AvAddAssociationCmd addAssocCmd = AvAddAssociationCmd.create();
      addAssocCmd.setNodes(Collections.singletonList(node));
      // The new association is placed under the executor's parent node, not under the selected
      // node.
      addAssocCmd.execute(responseHandler, getParentNode());
      // The transfer action is reset to 0 after each node has been linked.
      setTransferAction(0);
    }

  }  
}
