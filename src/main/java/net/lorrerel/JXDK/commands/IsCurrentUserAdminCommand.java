package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Determines whether the current user is an administrator of the project.
 */
public class IsCurrentUserAdminCommand extends AbstractCommand<Boolean>
{
    /**
     * Creates a new {@link IsCurrentUserAdminCommand} command.
     * 
     * @return a new {@link IsCurrentUserAdminCommand} command.
     */
    public static IsCurrentUserAdminCommand create()
    {
        return CommandFactory.getInstance().createParam(IsCurrentUserAdminCommand.class);
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    protected AbstractVisitorCommand<Boolean> internalCommand()
    {
        return new AbstractVisitorCommand<Boolean>()
        {
            /*
             * (non-Javadoc)
             * 
             * @see
             * net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitProject(net.lorrerel
             * .JXDK.ProjectNode)
             */
            public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                // Only a project node yields a result here.
                setResult(JXDKUtilities.isCurrentUserAdmin(node));
            }
        };
    }
}
