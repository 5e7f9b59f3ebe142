/*
 * Fetches the current user's effective sitewide permissions for a project node. visitProject
 * builds the request through the node accessor, executes it, and stores the response's permission
 * set as the command result. This is the command that the integer variant runs internally before
 * converting its result.
 */
package net.lorrerel.JXDK.commands;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsResponse;

/**
 * Command for retrieving the current users effective sitewide permissions.
 *
 * <p>
 * See, e.g., {@link net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsRequest}.
 * </p>
 *
 *
 * @see GetEffectiveSitewidePermissionsAsIntegerCommand
 */
public final class GetEffectiveSitewidePermissionsCommand extends AbstractCommand<Set<SitewidePermission>>
{
    /**
     * The protected constructor leaves creation to create, which goes through CommandFactory.
     */
    protected GetEffectiveSitewidePermissionsCommand()
    {

    }

    /**
     * Creates a new instance.
     *
     * @return a new instance.
     */
    public static GetEffectiveSitewidePermissionsCommand create()
    {
        return CommandFactory.getInstance().createParam(GetEffectiveSitewidePermissionsCommand.class);
    }

    protected AbstractVisitorCommand<Set<SitewidePermission>> internalCommand()
    {
        return new AbstractVisitorCommand<Set<SitewidePermission>>()
        {
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                // The request is built for the visited project node and runs synchronously inside
                // the visit; the set taken from the response becomes the result unchanged.
                setResult(getNodeAccessor().requests(node)
                        .getEffectiveSitewidePermissions().execute().sitewidePermissions());
            }
        };
    }
}
