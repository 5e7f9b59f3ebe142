/*
 * Reports the lock state of a server, or of one project on that server. With no project node set,
 * the visitor asks the server for its admin lock info. Otherwise it asks for that project's lock
 * info by name. The returned parameter list is parsed into a LockState and stored as the command's
 * result.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

public class GetLockStateCommand extends AbstractCommand
{
    private ProjectNode projectNode;
    
    protected GetLockStateCommand() {
    }
    
    public static GetLockStateCommand create() {
        CommandFactory factory = CommandFactory.getInstance();
        return factory.createParam(GetLockStateCommand.class);
    }

    public void setProjectNode(ProjectNode projectNode) {
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }

    public LockState executeGetLockState(ResponseHandler handler,
            Node node) throws CommandFailedException,
            OperationVetoException {

        // The cast holds because visitServer is the only method in the visitor that stores a
        // result, and it always stores a LockState.
        return (LockState)execute(handler, node);
    }
	
   
    @Override
    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {
            @Override
            public void visitServer(ServerNode node)
                throws CommandFailedException, OperationVetoException
            {
                LockState lock;
                // Read from the outer command when the visit runs; null selects the server-wide
                // query, anything else the per-project query.
                ProjectNode projectNode = GetLockStateCommand.this.getProjectNode();
                if( projectNode == null ) {
                    /*
                     * Lock state of server
                     */
                    ParamList outParams = getNodeAccessor().runCommand(
                        node, "_AdminLockInfo",  new ParamList() );
                    
                    lock = LockState.parseServerState( outParams );
                } else {
                    /*
                     * Lock state of a project
                     */
                    ParamList inParams = new ParamList();
                    // The project is identified to the server only by its name, passed as the
                    // "Name" parameter.
                    inParams.add( "Name", projectNode.getName() );
                    ParamList outParams = getNodeAccessor().runCommand(
                        node, "NxNServer_GetProjectLockInfo",  inParams );
                    lock = LockState.parseProjectState( outParams );
                }
                setResult( lock );
            }
        };
	}
}
