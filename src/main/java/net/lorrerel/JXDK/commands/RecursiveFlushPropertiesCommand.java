package net.lorrerel.JXDK.commands;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * Command to recursively flush the properties of {@link net.lorrerel.JXDK.DbNode DbNodes}.
 */
public class RecursiveFlushPropertiesCommand
    implements Command<Void>, Param {
    private boolean fireNodeUpdatedEvent;
    private Set<PropertyKey> keys;

    protected RecursiveFlushPropertiesCommand() {
    }

    /**
     * Creates a new instance of this command.
     * @param fireNodeUpdatedEvent {@code true} if the {@link net.lorrerel.JXDK.Node Node} affected by this command should fire
     *            a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent}.
     * @return a new {@code RecursiveFlushPropertiesCommand}.
     */
    public static RecursiveFlushPropertiesCommand create(boolean fireNodeUpdatedEvent) {
        // An empty key set means that every property is flushed, not none.
        return create(Collections.<PropertyKey>emptySet(), fireNodeUpdatedEvent);
    }

    /**
     * Creates a new instance of this command.
     * @param keys the property keys to be flushed.
     * @param fireNodeUpdatedEvent {@code true} if the {@link net.lorrerel.JXDK.Node Node} affected by this command should fire
     *            a {@link net.lorrerel.JXDK.events.NodeUpdatedEvent NodeUpdatedEvent}.
     * @return a new {@code RecursiveFlushPropertiesCommand}.
     */
    public static RecursiveFlushPropertiesCommand create(Collection<PropertyKey> keys, boolean fireNodeUpdatedEvent) {
        RecursiveFlushPropertiesCommand cmd =
            CommandFactory.getInstance().createParam(RecursiveFlushPropertiesCommand.class);
        cmd.setFireNodeUpdatedEvent(fireNodeUpdatedEvent);
        cmd.setKeys(keys);
        return cmd;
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

    public void setKeys(Collection<PropertyKey> keys) {
        // Null keys are rejected up front rather than failing later inside the flush.
        if (keys == null || keys.contains(null)) {
            throw new NullPointerException();
        }
        // The keys are copied into an unmodifiable set, so later changes to the caller's
        // collection do not reach the command, and duplicates collapse.
        this.keys = Collections.unmodifiableSet(new HashSet<PropertyKey>(keys));
    }

    /**
     * Returns the keys that will be flushed.
     * @return the keys that will be flushed.
     */
    public Set<PropertyKey> getKeys() {
        return keys;
    }

    /**
     * Executes a "Recursive Flush Properties" operation on a node.
     * @param handler the response handler determining the operations outcome.
     * @param node the node.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRecursiveFlushProperties(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        // Checked up front because the visitor later passes the handler down to every child visit.
        if (handler == null) {
            throw new NullPointerException("handler");
        }

        // flush cached children first, then the item itself
        AbstractVisitorCommand<Void> cmd = new AbstractVisitorCommand<Void>() {
            @Override
            public void visitDbItem(DbNode node)
                throws CommandFailedException, OperationVetoException {
                final Children children = node.children();
                // Only children already loaded are visited, so a flush never forces the children
                // to be fetched; uncached subtrees are skipped.
                if (children.isCached()) {
                    // Children are visited first, then this node is flushed, so descendants are
                    // flushed and notified before their ancestors.
                    children.foreach(getHandler(), this);
                }
                // An empty key set selects flushAll() with no arguments; any other set flushes
                // only those keys.
                if (RecursiveFlushPropertiesCommand.this.keys.isEmpty()) {
                    node.properties().flushAll();
                }
                else {
                    node.properties().flushAll(RecursiveFlushPropertiesCommand.this.keys);
                }
                if (RecursiveFlushPropertiesCommand.this.fireNodeUpdatedEvent) {
                    NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.PROPERTIES_UPDATED);
                }
            }
        };
        cmd.execute(handler, node);
    }

    public Void execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        executeRecursiveFlushProperties(handler, node);
        return null;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("key", keys)
            .append("fireNodeUpdatedEvent", fireNodeUpdatedEvent)
            .toString();
    }

    @Override
    public Object clone() {
        try {
            // The shallow clone shares the key set, which is fine because that set is
            // unmodifiable.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
