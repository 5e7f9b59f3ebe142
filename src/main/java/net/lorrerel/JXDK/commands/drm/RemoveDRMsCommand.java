/*
 * Builds a command that, when a database item is visited, sends a remove-DRMs request carrying the
 * command's handler and the uid-to-time map. It yields no result value. The map is copied in
 * create, so later changes to the caller's map do not reach the request.
 */
package net.lorrerel.JXDK.commands.drm;

import java.util.HashMap;
import java.util.Map;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Instant;

/**
 * Marks DRMs of an item as deleted; each uid maps to the time of its deletion.
 */
public class RemoveDRMsCommand extends AbstractCommand<Void>
{
    private Map<UMID, Instant> ids;

    protected RemoveDRMsCommand()
    {
    }

    public static RemoveDRMsCommand create(Map<UMID, Instant> ids)
    {
        RemoveDRMsCommand command = CommandFactory.getInstance().createParam(RemoveDRMsCommand.class);
        // A null map fails here with a NullPointerException from the HashMap constructor; an empty
        // map is still copied and sent.
        command.ids = new HashMap<UMID, Instant>(ids);
        return command;
    }

    public Map<UMID, Instant> getIds()
    {
        return ids;
    }

    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                getNodeAccessor().requests(node).removeDRMs().setHandler(getHandler()).setIds(ids).execute();
            }
        };
    }
}
