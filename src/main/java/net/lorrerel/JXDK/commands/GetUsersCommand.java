package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.search.Condition;

/**
 * Determines a list of all users in the given {@link Node} node.
 */
public class GetUsersCommand extends AbstractCommand<NodeCollection>
{
    /**
     * The user name pattern to search.
     */
    private String userName;

    /**
     * If set to <code>true</code> this command returns groups in addition to
     * users.
     */
    private boolean returnGroupsEnabled;


    /**
     * Creates a new {@link GetUsersCommand} object.
     */
    protected GetUsersCommand()
    {
    }


    /**
     * Creates a new {@link GetUsersCommand} object.
     * 
     * @return A new {@link GetUsersCommand} object.
     */
    public static GetUsersCommand create()
    {
        // Both fields are reset explicitly, so a fresh command searches users only, with no name
        // pattern.
        final GetUsersCommand cmd = CommandFactory.getInstance().createParam(GetUsersCommand.class);
        cmd.setReturnGroupsEnabled(false);
        cmd.setUserName(null);

        return cmd;
    }


    /**
     * Determines whether groups should be returned or not.
     * 
     * @return <code>true</code> if groups are returned as well. Otherwise
     *         <code>false</code> is returned.
     */
    public boolean isReturnGroupsEnabled()
    {
        return this.returnGroupsEnabled;
    }


    /**
     * Determines a flag indicating whether groups should be returned too or not.
     * 
     * @param returnGroupsEnabled
     *            If set to <code>true</code> this command returns groups in
     *            addition to users.
     */
    public void setReturnGroupsEnabled(final boolean returnGroupsEnabled)
    {
        this.returnGroupsEnabled = returnGroupsEnabled;
    }


    /**
     * Returns the user name pattern to search.
     * 
     * @return The user name pattern to search. May be <code>null</code>.
     */
    public String getUserName()
    {
        return this.userName;
    }


    /**
     * Sets the user name pattern to search.
     * 
     * @param userName
     *            The user name pattern to search. May be <code>null</code>.
     */
    public void setUserName(final String userName)
    {
        this.userName = userName;
    }


    /**
     * Executes this command on the given {@link Node} node.
     * 
     * @param handler
     *            A {@link ResponseHandler} object. Must not be <code>null</code>.
     * @param node
     *            The context node where to run this command. Must not be
     *            <code>null</code>.
     * @return A non-<code>null</code> collection of {@link UserBaseNode}. They
     *         might not be fully loaded. Usually they are only loaded with
     *         their names and handles.
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the operation is vetoed by someone else.
     */
    public NodeCollection executeGetUsers(final ResponseHandler handler, final Node node) throws CommandFailedException,
            OperationVetoException
    {
        return execute(handler, node);
    }


    /**
     * Returns the {@link UserBaseNode} object of a single user. If no such
     * node exists then <code>null</code> is returned.
     * 
     * @param handler
     *            A {@link ResponseHandler} object. Must not be <code>null</code>.
     * @param node
     *            The context node where to run this command. Must not be
     *            <code>null</code>.
     * @return The requested user node or <code>null</code> if no such node
     *         exists.
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the operation is vetoed by someone else.
     */
    public UserBaseNode executeGetSingleUser(final ResponseHandler handler, final Node node)
            throws CommandFailedException, OperationVetoException
    {
        // A null collection and an empty one both mean "not found", so callers get null rather
        // than an exception.
        final NodeCollection collection = executeGetUsers(handler, node);

        if (collection == null) { return null; }
        final Node[] nodes = Algorithms.toArray(collection);
        if (nodes.length == 0) { return null; }

        // Only the first hit is returned; with several matches the rest are ignored. The cast
        // assumes the search yields only user or group nodes.
        return (UserBaseNode) nodes[0];
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand()
    {
        return new AbstractVisitorCommand<NodeCollection>()
        {
            @Override
            public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException
            {
                // Any database item is redirected to its project, so the search always starts at
                // the project's user folder whatever node the caller passed.
                final ProjectNode project = JXDKUtilities.getProjectNode(node);
                // Every database item is expected to belong to a project; a missing one is treated
                // as an internal error, not a command failure.
                if (project == null) { throw new AssertionError("The given node has no project: " + node); }

                project.accept(this);
            }


            @Override
            public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                // Prefers the "everyone" folder and falls back to the "users" folder; with neither
                // present the command fails with a localized message.
                UserGroupNode searchRoot = (UserGroupNode) node
                        .getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE);
                if (searchRoot == null)
                {
                    // In CMS and previous version "Users" folder
                    // contains all users
                    searchRoot = (UserGroupNode) node.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);

                    if (searchRoot == null)
                    {
                        // We have neither everyone nor users, something is
                        // fishy
                        final Object[] objects = new Object[0];
                        throw CommandFailedException.format(JXDKLocalization.getInstance(),
                                "net.lorrerel.JXDK.ExceptionMessage.NoUsersFolder", objects);
                    }
                }
                searchRoot.accept(this);
            }


            @Override
            public void visitUserGroup(final UserGroupNode node) throws CommandFailedException, OperationVetoException
            {
                // An exact name match on the group itself short-circuits the search and returns
                // just that group. With a null user name this never matches, since equals(null) is
                // false.
                if (node.getName().equals(GetUsersCommand.this.getUserName()))
                {
                    // user group with exact name found, just return it
                    setResult(new NodeListNodeCollection(new DbNode[] { node }));

                }
                else
                {
                    // Otherwise the server builds a search condition from the name pattern and the
                    // groups flag, and FindCommand runs it below this group.
                    final Condition condition = getNodeAccessor().requests(node).getUserSearchCondition()
                            .userName(GetUsersCommand.this.getUserName())
                            .returnGroups(GetUsersCommand.this.isReturnGroupsEnabled()).execute().get();

                    setResult(FindCommand.create(condition).execute(getHandler(), node));
                }
            }
        };
    }

}
