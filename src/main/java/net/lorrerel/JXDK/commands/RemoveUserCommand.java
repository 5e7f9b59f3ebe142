package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;

public class RemoveUserCommand
    extends AbstractCommand<Void> {
    protected RemoveUserCommand() {
    }

    public static RemoveUserCommand create() {
        final CommandFactory factory = CommandFactory.getInstance();
        return factory.createParam(RemoveUserCommand.class);
    }

    /**
     * Executes a "Remove User" operation on a {@link UserNode}.
     * @param handler the response handler determining the operations outcome.
     * @param node the {@code UserNode}.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRemoveUser(final ResponseHandler handler, final Node node)
        throws CommandFailedException, OperationVetoException {
        execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitUser(final UserNode node)
                throws CommandFailedException, OperationVetoException {
                // This cast assumes a user's parent is a DbNode, which is where the group removal
                // is then run.
                final DbNode parent = (DbNode)node.getParent();
                if (null != parent) {
                    RemoveUserFromGroupCommand.create(node).execute(getHandler(), parent);
                } else {
                    // A user with no parent cannot be removed, because removal means removing it
                    // from its parent group.
                    throw new CommandFailedException("parent node not set");
                }
            }
        };
    }

}
