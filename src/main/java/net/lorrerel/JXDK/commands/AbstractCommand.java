package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for commands that delegate their work to an internal visitor command. Also
 * includes convenience methods for subclasses.
 *
 */
public abstract class AbstractCommand<T> implements Param, Command<T>
{
    private final int operationEventFlags;

    public AbstractCommand()
    {
        this(0);
    }

    public AbstractCommand(int operationEventFlags)
    {
        this.operationEventFlags = operationEventFlags;
    }

    /**
     * Fires a start event, runs a fresh visitor command, and fires an end event in the finally
     * block, so the end event goes out even when the visitor throws or vetoes.
     */
    public T execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        try {
            // The start event carries this command's event flags; the end event in the finally
            // block always passes 0.
            handler.fireOperationEvent(node, getOperationId(), true, null, operationEventFlags);
            // A new visitor comes from internalCommand() on each call, so no result or handler is
            // carried over between executions.
            AbstractVisitorCommand<T> cmd = internalCommand();
            cmd.execute(handler, node);
            return cmd.getResult();
        } finally {
            handler.fireOperationEvent(node, getOperationId(), false, null, 0);
        }
    }

    @NonNls
    protected String getOperationId() {
        // Defaults to the fully qualified class name, so each subclass reports a distinct
        // operation id unless it overrides this.
        return getClass().getName();
    }

    /**
     * @return a new visitor command that performs the actual work
     */
    protected abstract AbstractVisitorCommand<T> internalCommand();

    @Override
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            // should never be reached
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString()
    {
        return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
    }

    /**
     * @return the accessor object from the CommandNodeAccessor singleton
     */
    protected final NodeAccessor accessor() {
        return CommandNodeAccessor.instance;
    }
}
