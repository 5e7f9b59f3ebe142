package net.lorrerel.JXDK.commands;

import java.net.UnknownHostException;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Command that acquires exclusive access on a server. The client host, timeout, user name and
 * comment are passed to the server; afterwards the current exclusive access information is
 * returned as the result.
 *
 */
public class AcquireExclusiveAccessCommand extends AbstractExclusiveAccessCommand<ExclusiveAccessInfo>
{
    private static final Logger LOG = Logger.getLogger(AcquireExclusiveAccessCommand.class.getName());

    private String clientHost;
    private String userName;
    private int timeout;
    private String comment;

    // private constructor to make factory pattern work
    private AcquireExclusiveAccessCommand(String clientHost, int timeout, String userName, String comment)
    {
        setClientHost(clientHost);
        setTimeout(timeout);
        setUserName(userName);
        setComment(comment);
    }

    public String getClientHost()
    {
        return clientHost;
    }

    public void setClientHost(String clientHost)
    {
        this.clientHost = clientHost;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        // Zero is accepted and is the default used by create().
        if (timeout < 0) {
            throw new IllegalArgumentException("invalid timeout: " + timeout);
        }
        this.timeout = timeout;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Creates a command that acquires exclusive access using the default user name and client
     * host name and a timeout of 0.
     *
     * @return the command
     *
     */
    public static AcquireExclusiveAccessCommand create()
    {
        return create(null, 0, null, null);
    }

    /**
     * Creates a command that acquires exclusive access using the default user name and client
     * host name and the specified timeout.
     *
     * @param timeout the timeout passed to the server
     * @param comment the comment to associate with the exclusive access
     *
     * @return the command
     *
     */
    public static AcquireExclusiveAccessCommand create(int timeout, String comment)
    {
        return create(null, timeout, null, comment);
    }

    /**
     * Creates a command that acquires exclusive access using the specified client
     * host name and user name and the specified timeout.
     * Specify null for clientHost or user name to indicate default respectively.
     * 
     * @param clientHost the client host to report to the server
     * @param timeout the timeout passed to the server
     * @param userName the user name to report to the server
     * @param comment the comment to associate with the exclusive access
     *
     * @return the command
     *
     */
    public static AcquireExclusiveAccessCommand create(String clientHost, int timeout, String userName, String comment)
    {
        return new AcquireExclusiveAccessCommand(clientHost, timeout, userName, comment);
    }

    /**
     * Specialized command execution method to execute the command.
     *
     * @param handler the response handler
     * @param node the server node
     * @return the exclusive access information after acquiring
     * @throws CommandFailedException if exclusive access could not be acquired
     * @throws OperationVetoException if the operation was vetoed
     */
    public ExclusiveAccessInfo executeAcquireExclusiveAccess(ResponseHandler handler, ServerNode node)
        throws CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<ExclusiveAccessInfo> internalCommand() {
        return new AbstractVisitorCommand<ExclusiveAccessInfo>()
        {
            @Override
            public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
                // Checks the capability first, so an unsupported server fails before any host
                // lookup or server call.
                checkCapabilities(node);

                // This refers to the outer command's getter, not the inherited
                // getClientHost(ServerNode) helper, which takes a node.
                String clientHost = getClientHost(); //explicitly specified client host, if any
                if (clientHost == null) {
                    try {
                        clientHost = getClientHost(node); //get the user defined (persisted) or OS specific client information
                    } catch (UnknownHostException ex) {
                        LOG.severe("Couldn't not resolve client host name");
                        throw new CommandFailedException("Couldn't resolve client host name", ex);
                    }
                }
                String userName = getUserName();
                // Null means use the default from the node's authentication; an empty string is
                // sent to the server unchanged.
                if (userName == null) { //null means user didn't specify so, use default
                    userName = node.getAuthentication().getUserName();
                }
                String comment = getComment();
                if (comment == null) {
                    // The server always receives a Comment parameter, never null.
                    comment = "";
                }

                ParamList params = new ParamList();
                params.add("Host", clientHost);
                params.add("Timeout", getTimeout());
                params.add("User",userName);
                params.add("Comment",comment);
                try {
                    runCommand(node, "NxNServer_AcquireExclusiveAccess", params);
                    
                    // The result is read back from the server instead of being built from the
                    // values that were sent.
                    GetExclusiveAccessInfoCommand getExclusiveAccessInfoCommand = GetExclusiveAccessInfoCommand.create();
                    // Reuses this visitor's handler, so the nested command reports through the
                    // same response handler.
                    ExclusiveAccessInfo info = getExclusiveAccessInfoCommand.executeGetExclusiveAccessInfo(getHandler(),node);
                    setResult(info);
                } catch (ServerCommandFailedException e) {
                    LOG.severe("Could not acquire exclusive access!");
                    throw new CommandFailedException("Could not acquire exclusive access!", e);
                }
            }
        };
    }
}
