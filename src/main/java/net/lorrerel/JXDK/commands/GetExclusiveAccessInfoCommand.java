package net.lorrerel.JXDK.commands;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Retrieves exclusive access status.
 */
public class GetExclusiveAccessInfoCommand extends AbstractExclusiveAccessCommand<ExclusiveAccessInfo>
{
    private static final Logger LOG = Logger.getLogger(GetExclusiveAccessInfoCommand.class.getName());

    private GetExclusiveAccessInfoCommand()
    {
        super();
    }

    /**
     * Creates a new command.
     *
     * @return a new command.
     */
    public static GetExclusiveAccessInfoCommand create()
    {
        return new GetExclusiveAccessInfoCommand();
    }

    /**
     * Checks exclusive access status on the given server.
     *
     * @param handler the response handler.
     * @param node a server.
     *
     * @return {@link ExclusiveAccessInfo}, or <code>null</code> if neither a host nor a user holds exclusive access.
     *
     * @throws CommandFailedException if the command fails.
     * @throws OperationVetoException if execution is canceled by vote.
     */
    public ExclusiveAccessInfo executeGetExclusiveAccessInfo(ResponseHandler handler, ServerNode node)
            throws CommandFailedException, OperationVetoException
    {
        return execute(handler, node);
    }

    protected AbstractVisitorCommand<ExclusiveAccessInfo> internalCommand()
    {
        return new AbstractVisitorCommand<ExclusiveAccessInfo>()
        {
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException
            {
                // Capabilities are checked before any server call, so an unsupported server fails
                // early.
                AbstractExclusiveAccessCommand.checkCapabilities(node);

                ParamList params = new ParamList();

                try
                {
                    ParamList outParams = runCommand(node, "NxNServer_GetExclusiveAccessInfo", params);
                    ExclusiveAccessInfo info = createExclusiveAccessInfo(outParams);
                    setResult(info);
                }
                catch (ServerCommandFailedException e)
                {
                    // The server failure is logged and then rethrown, wrapped as a
                    // CommandFailedException with the original as its cause.
                    LOG.severe("Could not get exclusive access info!");
                    throw new CommandFailedException("Could not get exclusive access info!", e);
                }
            }
        };
    }

    /**
     * Returns null when neither a host nor a user is reported, meaning nobody holds exclusive
     * access. The timeout and comment are then ignored. The third constructor argument is always
     * true.
     */
    protected ExclusiveAccessInfo createExclusiveAccessInfo(ParamList params) throws CommandFailedException
    {
        String hosts = params.getString("Host");
        int timeout = params.getInt("Timeout");
        String userName = params.getString("User");
        String comment = params.getString("Comment");
        if (isEmpty(hosts) && isEmpty(userName))
        {
            return null;
        }
        else
        {
            return new ExclusiveAccessInfo(hosts, timeout, true, userName, comment);
        }
    }
}
