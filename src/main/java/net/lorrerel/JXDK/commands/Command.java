package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * A command that is executed on a single node and yields a result.
 */
public interface Command<T>
{
    /**
     * A command that does nothing and returns null.
     */
    Command NULL_COMMAND = new Command<Object>() {
        // Ignores both arguments. As a raw Command it can stand in wherever any result type is
        // expected.
        public Object execute(ResponseHandler handler, Node node) {
            return null;
        }
    };

    /**
     * Executes this command on the given node.
     */
    T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException;
}
