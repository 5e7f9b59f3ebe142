package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.ToStringHelper;

/**
 * A command for unlocking a server or project.
 * The command may be used on nodes of any type but it won't have
 * any effect on nodes which is not a project or server.
 *
 */
public class UnlockCommand extends AbstractCommand {

    private String token;
    private ProjectNode projectNode;
    
    protected UnlockCommand() {
        // This goes through the setter so the token is never null. Its default is the empty
        // string.
        setToken("");
    }
    
    /**
     * Create an unlock command.
     */
    public static UnlockCommand create() {
        return CommandFactory.getInstance().createParam(UnlockCommand.class);
    }
    
    /**
     * Setup server or project to unlock.
     * If not set unlocking will be on server level.
     * @param projectNode the project to unlock, null for server.
     */
    public void setProjectNode(ProjectNode projectNode) {
        this.projectNode = projectNode;
    }
    
    /**
     * Get the project to unlock.
     * If uninitialized, server unlocking is assumed.
     * @return projectnode to unlock, null for server.
     */
    public ProjectNode getProjectNode() {
        return this.projectNode;
    }

    /**
     * The secret for unlocking.
     * <p>
     * Default: Empty string
     * 
     * @param token
     *            the secret
     * @throws NullPointerException
     *             if token is null
     */
    public void setToken(String token) {
        if (token == null) throw new NullPointerException("token");

        this.token = token;
    }

    /**
     * Get the secret for unlocking.
     * <p>
     * Default: Empty string
     * 
     * @return the token.
     */
    public String getToken() {
        return token;
    }

    public void executeUnlock(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        execute(handler, node);
    }
    
    @Override
    public String toString() {
        // The token is masked in the toString output, so it will not appear wherever this object is
        // logged.
        return new ToStringHelper(this)
            .append("token", "***")
            .toString();
    }

    @Override
    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {
            @Override
            public void visitServer(ServerNode node)
                throws CommandFailedException, OperationVetoException {
                // The visitor only handles server nodes. Other node types fall back to the base
                // behaviour, which the class comment says has no effect.
                ProjectNode project = getProjectNode();
                
                // null means unlock server
                if (project == null) {
                    node.unlockAndLogin(getHandler(), getToken());
                } else {
                    unlockProject(getHandler(), project, node);
                }
            }
        };
    }

    private void unlockProject(ResponseHandler handler, ProjectNode project, ServerNode server) throws CommandFailedException, OperationVetoException
    {
        GetLockStateCommand cmd = GetLockStateCommand.create();
        cmd.setProjectNode(project);
        // The lock state is checked first, and an unlocked project returns early without sending
        // UnlockProject to the server.
        LockState projectLock = cmd.executeGetLockState(handler, server);
        if (!projectLock.isLocked())
        {
            return;
        }

        ParamList inParams = new ParamList();
        // The server finds the project by its name.
        inParams.add("ProjectName", project.getName());
        
        accessor().runCommand(server, "UnlockProject", inParams);
    }
}
