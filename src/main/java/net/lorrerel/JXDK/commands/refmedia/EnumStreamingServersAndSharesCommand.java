/*
 * Lists the streaming servers and their shares known to the server. A database item is redirected
 * to its project node, where one enumeration request is built from the node accessor and executed,
 * and the list in its response becomes the command result.
 */
package net.lorrerel.JXDK.commands.refmedia;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.EnumStreamingServersAndSharesResponse;

public class EnumStreamingServersAndSharesCommand extends AbstractCommand<List<StreamingServerInfo>> {

    public static EnumStreamingServersAndSharesCommand create() {
        return new EnumStreamingServersAndSharesCommand();
    }

    /**
     * The constructor is private, so instances are created only through create().
     */
    private EnumStreamingServersAndSharesCommand() {}

    @Override
    protected AbstractVisitorCommand<List<StreamingServerInfo>> internalCommand() {
        return new AbstractVisitorCommand<List<StreamingServerInfo>>() {
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                // Forwarding to the project means the enumeration is always run at project level,
                // whatever item the command is given.
                JXDKUtilities.getProjectNode(node).accept(this);
            }

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                RequestFactory requestFactory = getNodeAccessor().requests(node);
                EnumStreamingServersAndSharesResponse result = requestFactory
                        .enumStreamingServersAndShares().execute();

                // The list from the response is set as the result as is.
                List<StreamingServerInfo> streamingServerInfos = result.getStreamingServerAndShareInfos();
                setResult(streamingServerInfos);
            }
        };
    }
}
