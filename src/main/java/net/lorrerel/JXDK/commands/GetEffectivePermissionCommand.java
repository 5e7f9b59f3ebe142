/*
 * Returns the current user's effective permissions on a DB item as integer values. visitDbItem
 * first flushes the keys of EffectivePermissionsAttribute from the node's properties. It then
 * reads the permissions through that attribute and converts each Permission to its getValue
 * integer before storing the list as the result.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;

/**
 * Returns the permissions current user has on a given object, as integer.
 *
 * @see GetEffectivePermissionsCommand
 */
public class GetEffectivePermissionCommand extends AbstractCommand<Collection<Integer>>
{
    /**
     * Creates a new instance.
     *
     * @return a new instance.
     */
    public static GetEffectivePermissionCommand create()
    {
        CommandFactory factory = CommandFactory.getInstance();
        return factory.createParam(GetEffectivePermissionCommand.class);
    }

    protected AbstractVisitorCommand<Collection<Integer>> internalCommand()
    {
        return new AbstractVisitorCommand<Collection<Integer>>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                // The attribute's keys are flushed first, so the read below is not served from
                // values the node's properties held before this call.
                node.properties().flushAll(EffectivePermissionsAttribute.getInstance().getKeys());

                Collection<Permission> permissions =
                        EffectivePermissionsAttribute.getInstance().get(node);
                Collection<Integer> result = new ArrayList<Integer>();
                // The list follows the iteration order of the returned collection, and an empty
                // permission collection yields an empty list.
                for (Permission perm : permissions)
                {
                    result.add(perm.getValue());
                }
                setResult(result);
            }
        };
    }
}
