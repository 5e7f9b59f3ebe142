package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.platform.PlatformFile;

/**
 * Retrieves the current working directory of this version control folder.
 */
public class GetWorkingDirectoryCommand extends AbstractCommand<PlatformFile>
{
    /**
     * Creates a new {@link GetWorkingDirectoryCommand} object.
     */
    protected GetWorkingDirectoryCommand()
    {
    }


    /**
     * Creates a new {@link GetWorkingDirectoryCommand} object.
     * 
     * @return A new {@link GetWorkingDirectoryCommand} object.
     */
    public static GetWorkingDirectoryCommand create()
    {
        return CommandFactory.getInstance().createParam(GetWorkingDirectoryCommand.class);
    }


    /**
     * Returns the current working directory of this version control folder.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            a node object
     * @return The local path of the current working directory.
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     */
    public PlatformFile executeGetWorkingDirectory(final ResponseHandler handler, final Node node)
            throws CommandFailedException, OperationVetoException
    {
        return execute(handler, node);
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    protected AbstractVisitorCommand<PlatformFile> internalCommand()
    {
        return new AbstractVisitorCommand<PlatformFile>()
        {
            public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException,
                    OperationVetoException
            {
                // Only a version control folder yields a result; the path comes from the server's
                // working directory response.
                setResult(GetWorkingDirectoryCommand.this.accessor().requests(node).getWorkingDirectory().execute()
                        .getWorkingDirectory());
            }
        };
    }
}
