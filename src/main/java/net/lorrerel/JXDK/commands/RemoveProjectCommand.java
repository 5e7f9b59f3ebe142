package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Removes a project from a server. Can be invoked only on a {@link net.lorrerel.JXDK.ServerNode}.
 */
public class RemoveProjectCommand
    extends AbstractCommand {
    private ProjectNode projectNode;

    protected RemoveProjectCommand() {
    }

    /**
     * Creates a new instance of this command.
     * @param projectNode the project.
     * @return a new {@code RemoveProjectCommand}.
     */
    public static RemoveProjectCommand create(final ProjectNode projectNode) {
        final CommandFactory factory = CommandFactory.getInstance();
        final RemoveProjectCommand cmd = factory.createParam(RemoveProjectCommand.class);
        cmd.setProjectNode(projectNode);
        return cmd;
    }

    /**
     * Sets the project node.
     * @param projectNode the project node.
     */
    public void setProjectNode(final ProjectNode projectNode) {
        if (projectNode == null) {
            throw new NullPointerException("projectNode");
        }
        this.projectNode = projectNode;
    }

    /**
     * Returns the project node that should be removed from the server.
     * @return the project node that should be removed from the server.
     * @see #setProjectNode
     */
    public ProjectNode getProjectNode() {
        return projectNode;
    }

    /**
     * Executes a "Remove Project" operation on a server node. Same as executing {@link
     * #execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)}.
     * @param handler the response handler determining the operations outcome.
     * @param node the {@code ServerNode}.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRemoveProject(final ResponseHandler handler, final Node node)
        throws CommandFailedException, OperationVetoException {
        execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {
            @Override
            public void visitServer(final ServerNode node)
                throws CommandFailedException, OperationVetoException {
                final ParamList inParams = new ParamList();
                final ProjectNode project = RemoveProjectCommand.this.getProjectNode();

                final ResponseHandler responseHandler = getHandler();
                // Events are fired on the project being removed, not on the server node that was
                // visited.
                responseHandler.fireOperationEvent(project, RemoveProjectCommand.this.getOperationId(), true, null, 2);
                try {
                    // The project path is taken from the server node before the remote call. If
                    // the call fails, the child list is left unchanged.
                    inParams.add("ProjectPath", node.getProFilePath(project));
                    RemoveProjectCommand.this.accessor().runCommand(node, "_RecentProjectRemove", inParams);
                    // The project is removed from the local children only after the server command
                    // succeeds.
                    node.children().remove(project);
                } finally {
                    responseHandler.fireOperationEvent(project, RemoveProjectCommand.this.getOperationId(), false, null, 0);
                }
            }
        };
    }
}
