/*
 * Looks up the items checked out by one user, or by any user, below a folder. The user name set at
 * creation is resolved only when the folder is visited. The CURRENT_USER marker triggers a login
 * to the node's project and uses the authenticated name, ANY_USER is sent as a null user, and any
 * other name is passed as it is, together with the inherited sort order.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;

/**
 * {@link Command} for finding all checked out items of a user.
 */
public class FindCheckedOutItemsCommand extends FindItemsCommand {
    protected FindCheckedOutItemsCommand() {
    }

    /**
     * Defaults to the CURRENT_USER marker, so the real name is looked up only at execution.
     */
    public static FindCheckedOutItemsCommand create() {
        return create(FindItemsCommand.CURRENT_USER);
    }

    public static FindCheckedOutItemsCommand create(String user) {
        FindCheckedOutItemsCommand cmd = CommandFactory.getInstance().createParam(FindCheckedOutItemsCommand.class);
        cmd.setUserName(user);
        return cmd;
    }

    public NodeCollection executeFindCheckedOutItems(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }

    /**
     * Returns the current user, logging in to the project of the node.
     */
    private String getCurrentUser(Node node) throws CommandFailedException {
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        assert projectNode != null : "No project found";
        // The login happens before the authentication is read, on every execution that resolves
        // CURRENT_USER.
        projectNode.login();
        return projectNode.getAuthentification().getUserName();
    }

    private String getUser(Node node) throws CommandFailedException {
        if (getUserName().equals(CURRENT_USER))
            return getCurrentUser(node);
        return getUserName();
    }

    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand() {
        return new AbstractVisitorCommand<NodeCollection>() {
            @Override
            public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
                String user = getUser(node);
                setResult(
                        getNodeAccessor().requests(node).checkedOut().user(user.equals(ANY_USER) ? null : user).sortOrder(getSortOrder()).execute().collection()
                );
            }
        };
    }
}
