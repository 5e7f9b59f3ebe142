/*
 * Removes one user, given at construction, from the group node the command runs on. It sends a
 * removeUserFromGroup request through the node accessor, then invalidates the user against that
 * group. The user is fixed when the command is created.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;

/**
 * Command for removing a user from a group.
 */
public class RemoveUserFromGroupCommand
    extends AbstractCommand<Void> {

    private final UserNode user;

    protected RemoveUserFromGroupCommand(final UserNode user) {
        this.user = user;
    }

    /**
     * Creates a new instance of this command.
     *
     * @param user to remove.
     * @return a new {@code RemoveUserFromGroupCommand}.
     */
    public static RemoveUserFromGroupCommand create(final UserNode user) {
        return new RemoveUserFromGroupCommand(user);
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitUserGroup(final UserGroupNode group)
                throws CommandFailedException, OperationVetoException {
                getNodeAccessor().requests(group).removeUserFromGroup().setUserNode(RemoveUserFromGroupCommand.this.user).setResponseHandler(getHandler()).execute();
                // This runs only after the removal request returns without throwing, so the user
                // is not invalidated when the request fails.
                getNodeAccessor().invalidate(RemoveUserFromGroupCommand.this.user, getHandler(), group, null);
            }
        };
    }
}
