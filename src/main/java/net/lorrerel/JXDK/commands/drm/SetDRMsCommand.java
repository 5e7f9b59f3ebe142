/*
 * Builds a command that, when a database item is visited, sends a create-DRMs request with the
 * stored list of DRMs and yields no result value. create copies the given collection into an
 * ArrayList, so the request sees the DRMs in the collection's iteration order, unaffected by later
 * changes to that collection.
 */
package net.lorrerel.JXDK.commands.drm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Stores DRMs on an item: new uids are created, known ones are modified when the given DRM is
 * newer than the stored one.
 */
public class SetDRMsCommand extends AbstractCommand<Void>
{
    private List<DRM> drms;

    protected SetDRMsCommand()
    {
    }

    public static SetDRMsCommand create(Collection<? extends DRM> drms)
    {
        SetDRMsCommand command = CommandFactory.getInstance().createParam(SetDRMsCommand.class);
        // A null collection throws NullPointerException here; an empty one gives an empty list
        // that is still sent.
        command.drms = new ArrayList<DRM>(drms);
        return command;
    }

    public List<DRM> getDRMs()
    {
        return drms;
    }

    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                getNodeAccessor().requests(node).createDRMs().setDRMs(drms).execute();
            }
        };
    }
}
