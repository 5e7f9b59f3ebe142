package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Synchronizes a project with the central server. The options name what is synchronized
 * ("SyncAuthorization", "SyncUsermanagement", "SyncAll", "SyncMimetypes"). The result tells whether
 * the server did anything; nodes other than projects yield null.
 */
public class SyncWithCCSCommand extends AbstractCommand<Boolean>
{
    private List<String> options;

    protected SyncWithCCSCommand()
    {
    }

    public static SyncWithCCSCommand create(String... options)
    {
        // Instances come from the factory, never from the constructor directly.
        SyncWithCCSCommand command = CommandFactory.getInstance().createParam(SyncWithCCSCommand.class);
        // A fixed-size list backed by the varargs array, returned as is by getOptions. It is empty
        // when no option is given.
        command.options = Arrays.asList(options);
        return command;
    }

    public List<String> getOptions()
    {
        return options;
    }

    protected AbstractVisitorCommand<Boolean> internalCommand()
    {
        return new AbstractVisitorCommand<Boolean>()
        {
            // Only projects are visited; for other nodes the result is never set, so it stays
            // null.
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                setResult(accessor().requests(node).syncWithCCS().setResponseHandler(getHandler())
                        .setOptions(options).execute().getResult());
            }
        };
    }
}
