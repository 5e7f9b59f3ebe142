/*
 * Builds a command that sets the working directory of a version control folder. create gets the
 * instance from the shared CommandFactory and stores the directory, which may be null. Running the
 * command goes through AbstractCommand.execute to a visitor that overrides only the version
 * control folder case, and that case sends the request.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.platform.PlatformFile;

/**
 * Sets the working directory of a version control folder. A null directory makes the folder
 * inherit the working directory of its parent.
 */
public class SetWorkingDirectoryCommand extends AbstractCommand<Void>
{
    private PlatformFile workingDirectory;

    protected SetWorkingDirectoryCommand()
    {
    }

    public static SetWorkingDirectoryCommand create(final PlatformFile workingDirectory)
    {
        SetWorkingDirectoryCommand command = CommandFactory.getInstance().createParam(SetWorkingDirectoryCommand.class);
        // create is the only place that sets this field, so commands made any other way carry a
        // null directory.
        command.workingDirectory = workingDirectory;
        return command;
    }

    public PlatformFile getWorkingDirectory()
    {
        return workingDirectory;
    }

    public void executeSetWorkingDirectory(final ResponseHandler handler, final Node node)
            throws CommandFailedException, OperationVetoException
    {
        execute(handler, node);
    }

    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException,
                    OperationVetoException
            {
                // The qualified this reaches the outer command's accessor from the anonymous
                // visitor. The field is read when the node is visited, not when the visitor is
                // built.
                SetWorkingDirectoryCommand.this.accessor().requests(node).setWorkingDirectory()
                        .file(workingDirectory).execute();
            }
        };
    }
}
