package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * An asynchronous executor which extends its functionality by 2 extra methods which are
 * applied before or after the asynchronous execution.
 */
public abstract class PrePostAsynchronousExecutor extends AsynchronousExecutor {

    /**
     * May be null, in which case both hooks are skipped.
     */
    private final PrePostNodeActionExecuter prePostExecutor;
    
    
    
    public PrePostAsynchronousExecutor( PrePostNodeActionExecuter ex, ActionEvent event ) {
        super( event );
        prePostExecutor = ex;
    }
    
    

    /**
     * Overridden to process the before-execution-hook.
     */
    protected boolean performNodeListAction(List nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        // The pre-hook runs only when the inherited list action succeeded and a hook was given;
        // the result of the inherited list action is returned.
        boolean result = super.performNodeListAction(nodes, responseHandler);
        if( result  &&  prePostExecutor!=null ) {
            prePostExecutor.performPreAction(nodes, responseHandler);
        }
        
        return result;
    }
    

    
    /**
     * Overridden to process the after-execution-hook.
     */
    protected void performPostAction(List nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        // The inherited post-processing runs first, then the optional hook.
        super.performPostAction(nodes, responseHandler);
        if( prePostExecutor!=null ) {
            prePostExecutor.performPostAction(nodes, responseHandler);
        }
    }
    
    
}
