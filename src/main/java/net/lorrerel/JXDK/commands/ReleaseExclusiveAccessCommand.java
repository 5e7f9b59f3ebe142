package net.lorrerel.JXDK.commands;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

public class ReleaseExclusiveAccessCommand extends AbstractExclusiveAccessCommand<ExclusiveAccessInfo>{

    private static final Logger LOG = Logger.getLogger(ReleaseExclusiveAccessCommand.class.getName());

    private String userName;

    /**
     * The constructor is private and the factory is bypassed; instances come only from create().
     */
    private ReleaseExclusiveAccessCommand(final String userName) {
        setUserName(userName);
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Name of an user associated with this exclusive access session.
     * <p/>
     * If null, then name of the current server user account is used.
     *
     * @param userName user name associated with the exclusive access, or {@code null} to use
     * the current server user account name.
     */
    public void setUserName(final String userName) {
        this.userName = userName;
    }

    /**
     * Creates a command that releases an exclusive access held by the current server user account.
     *
     * @return a command for releasing an exclusive access.
     */
    public static ReleaseExclusiveAccessCommand create() {
        return create(null);
    }

    /**
     * Creates a command that releases an exclusive access.
     *
     * @param userName name of an user account associated with this exclusive access session, or {@code null} to
     * use the current server user account name.
     *
     * @return a command for releasing an exclusive access.
     */
    public static ReleaseExclusiveAccessCommand create(final String userName) {
        return new ReleaseExclusiveAccessCommand(userName);
    }

    /**
     * Executes a "Release Exclusive Access" operation on a server node. Same as executing {@link
     * #execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)}.
     *
     * @param handler the response handler determining the operations outcome.
     * @param node    the {@code ServerNode}.
     *
     * @return current exclusive access info for the host server.
     *
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public ExclusiveAccessInfo executeReleaseExclusiveAccess(final ResponseHandler handler, final ServerNode node)
    throws CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<ExclusiveAccessInfo> internalCommand() {
        return new AbstractVisitorCommand<ExclusiveAccessInfo>() {
            @Override
            public void visitServer(final ServerNode node)
            throws CommandFailedException, OperationVetoException {

                // Checked before anything is sent to the server, so a server without the needed
                // capabilities fails before any release is attempted.
                AbstractExclusiveAccessCommand.checkCapabilities(node);

                final String userName;
                // A null user name means the account this server connection is authenticated as.
                if (ReleaseExclusiveAccessCommand.this.getUserName() == null) {
                    userName = node.getAuthentication().getUserName();
                } else {
                    userName = ReleaseExclusiveAccessCommand.this.getUserName();
                }

                final ParamList params = new ParamList();
                params.add("User", userName);

                try {
                    ReleaseExclusiveAccessCommand.this.runCommand(node, "NxNServer_ReleaseExclusiveAccess", params);
                    // After the release, the access info is fetched again so the result shows the
                    // server's state after the release, not before it.
                    final GetExclusiveAccessInfoCommand getExclusiveAccessInfoCommand = GetExclusiveAccessInfoCommand.create();
                    final ExclusiveAccessInfo info = getExclusiveAccessInfoCommand
                        .executeGetExclusiveAccessInfo(getHandler(), node);

                    setResult(info);
                } catch (final ServerCommandFailedException e) {
                    LOG.severe("Could not release exclusive access!");
                    throw new CommandFailedException("Could not release exclusive access!", e);
                }


            }
        };
    }


}
