/*
 * Asks whether a node's local file is up to date, modified or missing, by running a visitor
 * supplied by CommandVisitorAccessor through AbstractCommand.execute.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public class GetLocalFileStateCommand extends AbstractCommand<GetLocalFileStateCommand.LocalFileState>
{
    public static enum LocalFileState {
        UP_TO_DATE,
        MODIFIED,
        NO_LOCAL
    }
    
    protected GetLocalFileStateCommand() {
    }
    
    public static GetLocalFileStateCommand create() {
        return CommandFactory.getInstance().
        	createParam(GetLocalFileStateCommand.class);
    }

    public LocalFileState executeGetLocalFileState(ResponseHandler handler,
    		Node node) throws CommandFailedException,
    		OperationVetoException {
        // Typed entry point over execute; the returned state is whatever the visitor stored as its
        // result.
        return execute(handler, node);
    }
    
    @Override
    protected AbstractVisitorCommand<LocalFileState> internalCommand() {
    	return CommandVisitorAccessor.instance().createGetLocalFileStateVisitor();
    }
}
