package net.lorrerel.JXDK.commands;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsResponse;

/**
 * Command for retrieving the current users effective write permissions on a DB item.
 *
 * <p>
 * See, e.g., {@link net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsRequest}.
 * </p>
 *
 *
 * @see GetHighestWritePermissionsAsIntegerCommand
 */
public final class GetHighestWritePermissionsCommand extends AbstractCommand<Set<Permission>>
{
    protected GetHighestWritePermissionsCommand()
    {

    }

    /**
     * Creates a new instance.
     *
     * @return a new instance.
     */
    public static GetHighestWritePermissionsCommand create()
    {
        return CommandFactory.getInstance().createParam(GetHighestWritePermissionsCommand.class);
    }

    protected AbstractVisitorCommand<Set<Permission>> internalCommand()
    {
        return new AbstractVisitorCommand<Set<Permission>>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                // The response cast assumes the request returns a
                // GetHighestWritePermissionsResponse. Any other type fails with a
                // ClassCastException.
                setResult(getNodeAccessor().requests(node)
                        .getHighestWritePermissions().execute().writePermissions());
            }
        };
    }
}
