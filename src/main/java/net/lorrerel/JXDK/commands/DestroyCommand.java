/*
 * Runs a destroy by handing a DestroyVisitor to the target node. execute delegates to
 * executeDestroy, which gets the visitor from CommandVisitorAccessor, built from the handler and
 * this command's inherited destroy parameters, and then lets the node accept it; create obtains
 * instances through CommandFactory.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.DestroyParamBase;
import net.lorrerel.JXDK.visitors.DestroyVisitor;

/**
 * {@link Command} for "destroying" items.
 */
public class DestroyCommand extends DestroyParamBase implements Command<Void> {
    protected DestroyCommand() {
    }

    public static DestroyCommand create() {
        return CommandFactory.getInstance().createParam(DestroyCommand.class);
    }

    @Override
    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeDestroy(handler, node);
        return null;
    }

    public void executeDestroy(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        DestroyVisitor visitor = CommandVisitorAccessor.instance().createDestroyVisitor(handler, this);
        node.accept(visitor);
    }
}
