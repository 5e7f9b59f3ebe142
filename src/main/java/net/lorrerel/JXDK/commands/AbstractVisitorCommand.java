/*
 * Runs a command by letting the target node dispatch to this visitor's visit methods, which store
 * their outcome through the inherited result setter. execute first clears any earlier result and
 * records the response handler, so an instance can be reused and visit methods can reach the
 * handler through getHandler.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.visitors.ResultNodeVisitor;

/**
 * Abstract implementation of a command that visits nodes.
 */
public abstract class AbstractVisitorCommand<T> extends ResultNodeVisitor<T> implements Command<T>
{
    private ResponseHandler handler;

    /**
     * {@inheritDoc}
     */
    public final T execute(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {
        resetResult();
        setHandler(responseHandler);

        node.accept(this);
        return getResult();
    }

    private void setHandler( ResponseHandler handler ) {
        this.handler = handler;
    }

    protected ResponseHandler getHandler() {
        return handler;
    }
}
