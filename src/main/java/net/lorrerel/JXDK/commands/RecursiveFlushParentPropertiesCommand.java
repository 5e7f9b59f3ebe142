package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;

/**
 * Recursively flushes all the parent properties of a node and calls {@link NodeEventModel#fireNodeUpdatedEvent(Node, int)}
 * 
 */
public class RecursiveFlushParentPropertiesCommand
    implements Command, Param {
    private boolean fireNodeUpdatedEvent;

    protected RecursiveFlushParentPropertiesCommand() {
    }

    /**
     * Creates a new instance of this command.
     * @param fireNodeUpdatedEvent {@code true} if the {@link net.lorrerel.JXDK.Node Node} affected by this command should fire
     *            a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent}.
     * @return a new {@code RecursiveFlushParentPropertiesCommand}.
     */
    public static RecursiveFlushParentPropertiesCommand create(boolean fireNodeUpdatedEvent) {
        // Instances come from the factory rather than the protected constructor, so the flag must
        // be set after creation.
        RecursiveFlushParentPropertiesCommand cmd =
            CommandFactory.getInstance().createParam(RecursiveFlushParentPropertiesCommand.class);
        cmd.setFireNodeUpdatedEvent(fireNodeUpdatedEvent);
        return cmd;
    }

    /**
     * Executes a "Recursive Flush Parent Properties" operation on a node.
     * @param handler the response handler determining the operations outcome.
     * @param node the node.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRecursiveFlushParentProperties(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        // Walks upward from the parent, so the node passed in is never flushed itself, and a root
        // node (no parent) makes the loop do nothing.
        for (Node n = node.getParent(); n != null; n = n.getParent()) {
            // Every ancestor up to the root is flushed completely; there is no key filter here,
            // unlike the recursive child flush.
            n.properties().flushAll();
            if (fireNodeUpdatedEvent) {
                // Fired once per ancestor, nearest first, while the walk continues, so listeners
                // may see a parent updated before its own parents are flushed.
                NodeEventModel.getInstance().fireNodeUpdatedEvent(n, NodeEvent.PROPERTIES_UPDATED);
            }
        }
    }

    public Object execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        // The handler is passed through but the walk never uses it, so a null handler does not
        // fail here.
        executeRecursiveFlushParentProperties(handler, node);
        return null;
    }

    /**
     * Sets whether a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent} should be fired by the
     * {@link net.lorrerel.JXDK.Node Nodes} affected by this command.
     * @param fireNodeUpdatedEvent {@code true} if a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent}
     *            should be fired, {@code false} otherwise.
     */
    public void setFireNodeUpdatedEvent(boolean fireNodeUpdatedEvent) {
        this.fireNodeUpdatedEvent = fireNodeUpdatedEvent;
    }

    /**
     * Returns whether a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent} should be fired by the
     * {@link net.lorrerel.JXDK.Node Nodes} affected by this command.
     * @return {@code true} if a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent} should be fired,
     *         {@code false} otherwise.
     */
    public boolean getFireNodeUpdatedEvent() {
        return fireNodeUpdatedEvent;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough because the only state is a primitive flag.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
