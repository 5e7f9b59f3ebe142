/*
 * Gives a DB item's highest write permissions as integers. visitDbItem runs
 * GetHighestWritePermissionsCommand on the same node, passing this command's handler. It then maps
 * each Permission to its getValue integer and stores the resulting list as the result.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.authorization.Permission;

/**
 * Retrieves the users effective write permissions, as {@link Integer} values, on a DB item.
 */
public final class GetHighestWritePermissionsAsIntegerCommand extends AbstractCommand<Collection<Integer>>
{
    /**
     * The protected constructor leaves creation to create, which goes through CommandFactory.
     */
    protected GetHighestWritePermissionsAsIntegerCommand()
    {

    }

    /**
     * Creates a new instance.
     *
     * @return a new instance.
     */
    public static GetHighestWritePermissionsAsIntegerCommand create()
    {
        return CommandFactory.getInstance().createParam(GetHighestWritePermissionsAsIntegerCommand.class);
    }

    protected AbstractVisitorCommand<Collection<Integer>> internalCommand()
    {
        return new AbstractVisitorCommand<Collection<Integer>>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                // A fresh nested command is created on each visit and run with this command's
                // handler, so its responses reach the same handler.
                GetHighestWritePermissionsCommand cmd = GetHighestWritePermissionsCommand.create();
                Collection<Permission> tmpResult = cmd.execute(getHandler(), node);
                Collection<Integer> result = new ArrayList<Integer>();
                // The inner result is a Set, so the list holds one integer per distinct permission
                // and follows the set's iteration order.
                for (Permission permission : tmpResult)
                {
                    result.add(permission.getValue());
                }
                setResult(result);
            }
        };
    }
}
