/*
 * Checks whether a project is migrated and runs the server's migration command on it. isMigrated
 * compares the GUID of the server's central project with the project's CCS_GUID property, ignoring
 * case. determineMigrationState turns that answer into a ProjectMigrationState and maps one server
 * error code to a deleted project. Running the command goes through execute, which builds a new
 * visitor per call; its visitProject wraps the server call in start and end operation events.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.DebugUtilities;

/**
 * Migrates a project by running the NxNServer_ProjectMigrateNomerge command on it.
 */
public class MigrateProjectCommand extends RoleModificationCommand
{
    private static final String COMMAND = "NxNServer_ProjectMigrateNomerge";
    private static final String NOIMMEDIATESYNC = "NoImmediateSync";

    /**
     * Passed only to the start event; the end event in visitProject uses the overload without it.
     */
    private int eventFlag = 3;

    public static boolean isMigrated(ServerNode serverNode, ProjectNode projectNode) throws CommandFailedException
    {
        // Fails fast when called on the GUI thread, before any node is queried.
        DebugUtilities.assertIsNotGuiThread();
        ProjectNode ccsProjectNode = serverNode.getCentralProjectNode();
        ProjectGUID ccsProjectGuid = ccsProjectNode.getGUID();
        // A central project without a GUID is an error here, not a "not migrated" answer.
        if (ccsProjectGuid == null)
        {
            throw new NullPointerException("ccsProjectGuid");
        }
        String ccsGuid = serverNode.properties(projectNode).getString(PropertyKey.CCS_GUID);
        // True only when both GUIDs match ignoring case; a null property value gives false.
        return ccsProjectGuid.toString().equalsIgnoreCase(ccsGuid);
    }

    public static ProjectMigrationState determineMigrationState(ServerNode serverNode, ProjectNode projectNode)
        throws CommandFailedException
    {
        try
        {
            return isMigrated(serverNode, projectNode) ? ProjectMigrationState.MIGRATION_STATE_OK
                : ProjectMigrationState.MIGRATION_STATE_REQUIRES_MIGRATION;
        }
        catch (ServerCommandFailedException ex)
        {
            // Only this one error code becomes MIGRATION_STATE_PROJECT_DELETED; any other server
            // failure is rethrown unchanged.
            if (ex.getErrorCode() == -1986461615)
            {
                return ProjectMigrationState.MIGRATION_STATE_PROJECT_DELETED;
            }
            throw ex;
        }
    }

    public static MigrateProjectCommand create()
    {
        return CommandFactory.getInstance().createParam(MigrateProjectCommand.class);
    }

    protected MigrateProjectCommand()
    {
    }

    public void executeMigrate(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException,
            OperationVetoException
    {
        execute(responseHandler, projectNode);
    }

    @Override
    public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        // A null node is rejected before the visitor is built.
        if (node == null)
        {
            throw new NullPointerException("node");
        }

        MigrateProjectVisitorCommand visitor = new MigrateProjectVisitorCommand();
        return visitor.execute(responseHandler, node);
    }

    protected class MigrateProjectVisitorCommand extends AbstractVisitorCommand
    {
        @Override
        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
        {
            try
            {
                // getClass() here is the inner visitor's class, so the event name is
                // MigrateProjectCommand$MigrateProjectVisitorCommand.
                getHandler().fireOperationEvent(node, getClass().getName(), true, MigrateProjectCommand.this.eventFlag);
                ParamList inParams = new ParamList();
                inParams.set(NOIMMEDIATESYNC, false);
                node.runCommand(getHandler(), COMMAND, inParams);
            }
            finally
            {
                // Placed in finally so listeners always get the end event, even when the migration
                // command throws.
                getHandler().fireOperationEvent(node, getClass().getName(), false);
            }
        }
    }
}
