/*
 * Sends a single create-storage-workspace request naming a storage server and a collection of
 * workspace names when the command visits a project node, and produces no result value.
 */
package net.lorrerel.JXDK.commands.mi;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * Creates several storage workspaces on the given storage server.
 */
public class CreateWorkspacesCommand
extends AbstractCommand<Void> 
{

    private final String serverName;
    /**
     * Kept by reference, so the request uses the collection's contents at execution time.
     */
    private final Collection<String> workspaces;

    protected CreateWorkspacesCommand(final String serverName, final Collection<String> workspaces)
    {
        this.serverName = serverName;
        this.workspaces = workspaces;
    }
    
    public static CreateWorkspacesCommand create(final String serverName, final Collection<String> workspaces)
    {
        return new CreateWorkspacesCommand(serverName, workspaces);
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException 
            {
                // All workspaces go in one request through the node accessor's builder. Exceptions
                // from execute propagate unchanged.
                getNodeAccessor().requests(node).createStorageWorkspace().storageServer(serverName)
                        .workspaces(workspaces)
                        .execute();
            }
        };
    }

}
