/*
 * Builds a command that, when a database item is visited, sends a get-all-DRMs request for that
 * item and makes the returned map of DRMs, keyed by uid, the command's result. The getDeleted flag
 * is set once in create and read only when the request is built, so it must be set before the
 * command runs.
 */
package net.lorrerel.JXDK.commands.drm;

import java.util.Map;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Reads the DRMs of an item, keyed by their uid; deleted DRMs only when asked for.
 */
public class GetAllDRMsCommand extends AbstractCommand<Map<UMID, DRM>>
{
    /**
     * False unless create(true) was used; passed unchanged to the request's getDeleted option.
     */
    private boolean getDeleted;

    protected GetAllDRMsCommand()
    {
    }

    /**
     * @return a command that leaves out deleted DRMs
     */
    public static GetAllDRMsCommand create()
    {
        return create(false);
    }

    public static GetAllDRMsCommand create(boolean getDeleted)
    {
        GetAllDRMsCommand command = CommandFactory.getInstance().createParam(GetAllDRMsCommand.class);
        command.getDeleted = getDeleted;
        return command;
    }

    public boolean getDeleted()
    {
        return getDeleted;
    }

    protected AbstractVisitorCommand<Map<UMID, DRM>> internalCommand()
    {
        return new AbstractVisitorCommand<Map<UMID, DRM>>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {
                // The flag is read at visit time, so whatever create stored is what the request
                // uses.
                setResult(getNodeAccessor().requests(node).getAllDRMs().getDeleted(getDeleted).execute().getDRMs());
            }
        };
    }
}
