package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesResponse;
import net.lorrerel.common.Configuration;

/**
 * Retrieves the working paths of all working directories that have been used in
 * this branch.
 */
public class GetWorkingPathsCommand extends AbstractCommand<List<GetWorkingPathsCommand.WorkingPathInfo>>
{
    /**
     * These keys and the limit are not read anywhere in this class.
     */
    private static final PropertyKey WORKINGPATH_DIRECT = PropertyKey.get("WorkingPath", 0);
    private static final PropertyKey BRANCHHANDLE_DIRECT = PropertyKey.get("BranchHandle", 0);
    /**
     * Read once at class load from the configuration, with 1000 as the default.
     */
    private static final int MAX_WORKING_PATHS = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.commands.GetWorkingPathsCommand.maxPaths",
            1000);


    /**
     * Creates a new {@link GetWorkingPathsCommand} object.
     */
    protected GetWorkingPathsCommand()
    {
    }


    /**
     * Creates a new {@link GetWorkingPathsCommand} object.
     * 
     * @return A new {@link GetWorkingPathsCommand} object.
     */
    public static GetWorkingPathsCommand create()
    {
        return CommandFactory.getInstance().createParam(GetWorkingPathsCommand.class);
    }


    /**
     * Returns a list of {@link WorkingPathInfo} objects of this project.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            a node object
     * @return The list of working path infos.
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     */
    public List<WorkingPathInfo> executeGetWorkingPaths(final ResponseHandler handler, final Node node)
            throws CommandFailedException, OperationVetoException
    {
        return super.execute(handler, node);
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    protected AbstractVisitorCommand<List<WorkingPathInfo>> internalCommand()
    {
        return new GetWorkingPathVisitor();
    }

    private class GetWorkingPathVisitor extends AbstractVisitorCommand<List<WorkingPathInfo>>
    {
        /*
         * (non-Javadoc)
         * 
         * @see
         * net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitProject(net.lorrerel.JXDK
         * .ProjectNode)
         */
        public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException
        {
            // One request lists every working directory known to the project. The cast assumes the
            // request returns this response type.
            final List<EnumWorkingDirectoriesResponse.WorkingDirectoryInfo> workingDirectories = GetWorkingPathsCommand.this.accessor()
                    .requests(projectNode).enumWorkingDirectories().execute().getWorkingDirectories();

            // Sized to match, since exactly one info is produced per directory.
            final List<WorkingPathInfo> result = new ArrayList<WorkingPathInfo>(workingDirectories.size());

            for (final EnumWorkingDirectoriesResponse.WorkingDirectoryInfo workingDirectory : workingDirectories)
            {
                // Each entry is copied into the public subtype so callers do not depend on the
                // response class.
                result.add(new WorkingPathInfo(workingDirectory));
            }

            setResult(result);
        }
    }

    /**
     * Represents a working path.
     */
    public static class WorkingPathInfo extends EnumWorkingDirectoriesResponse.WorkingDirectoryInfo
    {
        /**
         * Creates a new {@link WorkingPathInfo} object.
         * 
         * @param workingDirectory
         *            The working directory to copy.
         */
        private WorkingPathInfo(final EnumWorkingDirectoriesResponse.WorkingDirectoryInfo workingDirectory)
        {
            // Copies handle, local path and database path; any other fields of the source are not
            // carried over.
            super(workingDirectory.getObjectHandle(), workingDirectory.getLocalPath(), workingDirectory.getDbPath());
        }
    }
}
