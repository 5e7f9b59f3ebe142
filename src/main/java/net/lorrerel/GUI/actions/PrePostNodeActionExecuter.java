package net.lorrerel.GUI.actions;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * A helping interface providing the before-execution-
 * hook and the after-execution-hook.
 */
public interface PrePostNodeActionExecuter {

    
    /**
     * Method to execute an action before the real execution happens.
     */
    public abstract void performPreAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException;
    
    
    
    /**
     * Method to perform something after the action has been done.
     */
    public abstract void performPostAction(List<? extends Node> nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException;

}
