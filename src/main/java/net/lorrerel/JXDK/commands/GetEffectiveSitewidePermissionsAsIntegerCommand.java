/*
 * Gives a project's effective sitewide permissions as integers. visitProject runs
 * GetEffectiveSitewidePermissionsCommand on the same project node, passing this command's handler.
 * It then maps each SitewidePermission to its getValue integer and stores the resulting list as
 * the result, so the conversion is the only logic added here.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.authorization.SitewidePermission;

/**
 * Retrieves the users effective sitewide permissions, as {@link Integer} values, regardless of location in
 * the project tree.
 */
public class GetEffectiveSitewidePermissionsAsIntegerCommand extends AbstractCommand<Collection<Integer>>
{
    /**
     * Creates a new instance.
     *
     * @return a new instance.
     */
    public static GetEffectiveSitewidePermissionsAsIntegerCommand create()
    {
        CommandFactory factory = CommandFactory.getInstance();
        return factory
                .createParam(GetEffectiveSitewidePermissionsAsIntegerCommand.class);
    }

    protected AbstractVisitorCommand<Collection<Integer>> internalCommand()
    {
        return new AbstractVisitorCommand<Collection<Integer>>()
        {
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                // A fresh nested command is created on each visit and run with this command's
                // handler, so responses from the inner request reach the same handler.
                GetEffectiveSitewidePermissionsCommand cmd = GetEffectiveSitewidePermissionsCommand.create();
                Collection<SitewidePermission> tmpResult = cmd.execute(getHandler(), node);
                Collection<Integer> result = new ArrayList<Integer>();

                // The inner result is a Set, so the list has one integer per distinct permission
                // and follows the set's iteration order.
                for (SitewidePermission swp : tmpResult)
                {
                    result.add(swp.getValue());
                }
                setResult(result);
            }
        };
    }
}
