package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.LocalFileRecursionParam;
import net.lorrerel.JXDK.visitors.DeleteLocalCopyVisitor;

/**
 * {@link Command} for deleting a local copy.
 *
 * @see #getRemoveWritable()
 */
public class DeleteLocalCopyCommand extends LocalFileRecursionParam implements Command<Void> {
    /**
     * The three policy fields start null but the constructor sets each through its setter, so they
     * are never null after construction.
     */
    private RetryPolicy retryPolicy;
    private RemovePolicy removeCheckedOut;
    private RemovePolicy removeWritable;
    private boolean updateEventFired = true;

    /**
     * Defaults ask about checked out and writable files, and fail rather than retry on locked
     * files.
     */
    protected DeleteLocalCopyCommand() {
        setRemoveWritable( RemovePolicy.ASK);
        setRemoveCheckedOut( RemovePolicy.ASK);
        setRetryPolicy(RetryPolicy.FAIL);
    }

    public static DeleteLocalCopyCommand create() {
        return CommandFactory.getInstance().createParam(DeleteLocalCopyCommand.class);
    }

    /**
     * Flag indicating whether
     * an update event is fired to listeners.
     * By default the value is true.
     */
    public boolean isUpdateEventFired() {
        return updateEventFired;
    }

    /**
     * @see #isUpdateEventFired
     */
    public void setUpdateEventFired( boolean updateEventFired ) {
        this.updateEventFired = updateEventFired;
    }

    /**
     * Returns the policy what to do with checked out files.
     */
    public RemovePolicy getRemoveCheckedOut() {
        return removeCheckedOut;
    }

    /**
     * @throws NullPointerException
     *             if <code>removeCheckedOut</code> is <code>null</code>
     * @see #getRemoveCheckedOut()
     */
    public void setRemoveCheckedOut( RemovePolicy removeCheckedOut ) {
        if ( removeCheckedOut == null )
            throw new NullPointerException( "removeCheckedOut" );
        this.removeCheckedOut = removeCheckedOut;
    }

    /**
     * Returns the policy what to do with writable files.
     */
    public RemovePolicy getRemoveWritable() {
        return removeWritable;
    }

    /**
     * @throws NullPointerException
     *             if <code>removeWritable</code> is <code>null</code>
     * @see #getRemoveWritable
     */
    public void setRemoveWritable(RemovePolicy removeWritable ) {
        if ( removeWritable == null )
            throw new NullPointerException( "removeWritable" );
        this.removeWritable = removeWritable;
    }

    /**
     * Retrying of the deletion in case of locked files.
     */
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * @throws NullPointerException
     *             if <code>retryPolicy</code> is <code>null</code>
     * @see #getRetryPolicy()
     */
    public void setRetryPolicy( RetryPolicy retryPolicy ) {
        if ( retryPolicy == null )
            throw new NullPointerException( "retryPolicy" );
        this.retryPolicy = retryPolicy;
    }


    @Override
    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeDeleteLocalCopy(handler, node);
        return null;
    }

    /**
     * The visitor reads the policies from this command, and only the update event flag is copied
     * onto it explicitly.
     */
    public void executeDeleteLocalCopy(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        DeleteLocalCopyVisitor visitor = CommandVisitorAccessor.instance().createDeleteLocalCopyVisitor(handler, this);
        visitor.setUpdateEventFired( updateEventFired );
        // The node dispatches to the visitor, which decides what to delete from this node and,
        // depending on the recursion settings, below it.
        node.accept(visitor);
    }
}
