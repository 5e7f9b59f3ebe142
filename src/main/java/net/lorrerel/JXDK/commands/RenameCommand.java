package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.RenameVisitor;
import net.lorrerel.common.ToStringHelper;

/**
 * Command to rename a node.
 */
public class RenameCommand
    implements Command, Param {
    private String newName;

    protected RenameCommand() {
    }

    /**
     * Creates a new instance of this command.
     * @param newName the new name for the node.
     * @return a new {@code RenameCommand}.
     */
    public static RenameCommand create(final String newName) {
        final RenameCommand cmd = CommandFactory.getInstance().createParam(RenameCommand.class);
        cmd.init(newName);
        return cmd;
    }

    void init(final String theNewName) {
        setNewName(theNewName);
    }

    /**
     * Sets the new name.
     * @param newName the new name.
     */
    public void setNewName(final String newName) {
        if (newName == null) {
            throw new IllegalArgumentException("newName == null");
        }
        // Only the empty string is rejected; equalsIgnoreCase("") is the same as isEmpty(), and
        // whitespace-only names pass.
        if (newName.equalsIgnoreCase("")) {
            throw new IllegalArgumentException("newName is empty");
        }
        this.newName = newName;
    }

    /**
     * Returns the new name.
     * @return the new name.
     */
    public String getNewName() {
        return newName;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough because the only state is an immutable String.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("newName", getNewName()).toString();
    }

    public Object execute(final ResponseHandler handler, final Node node)
        throws CommandFailedException, OperationVetoException {
        executeRename(handler, node);
        return null;
    }

    /**
     * Executes a "Rename" operation on a {@link Node}.
     * @param handler the response handler determining the operations outcome.
     * @param node the {@link Node}.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRename(final ResponseHandler handler, final Node node)
        throws CommandFailedException, OperationVetoException {
        final RenameVisitor visitor;

        // The rename logic lives in the visitor, so node types that the visitor does not handle
        // get whatever its default behaviour is.
        visitor = CommandVisitorAccessor.instance().createRenameVisitor(handler, this);
        node.accept(visitor);
    }
}
