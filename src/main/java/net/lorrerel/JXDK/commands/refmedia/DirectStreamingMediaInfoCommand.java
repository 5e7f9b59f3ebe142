/*
 * Requests published media information for an asset from a named streaming server. The visitor
 * follows links that are not broken to their targets. Asset files that pass the default
 * reference-media filter are sent as a single direct-streaming request, and its PublishedMediaInfo
 * becomes the result.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.DirectStreamingMediaInfoRequest;

public class DirectStreamingMediaInfoCommand extends AbstractCommand<PublishedMediaInfo> {

    /**
     * The server name is passed unchanged to every request this command makes.
     */
    private final String streamingServer;

    public DirectStreamingMediaInfoCommand(String streamingServer) {
        this.streamingServer = streamingServer;
    }

    @Override
    protected AbstractVisitorCommand<PublishedMediaInfo> internalCommand() {
        return new InternalCommand();
    }


    public static DirectStreamingMediaInfoCommand create(String streamingServer) {
        return new DirectStreamingMediaInfoCommand(streamingServer);
    }

    private class InternalCommand extends AbstractVisitorCommand<PublishedMediaInfo> {

        @Override
        public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
            // A broken link is skipped without setting a result.
            if (!node.isBroken()) {
                node.getTarget().accept(this);
            }
        }

        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
            // Assets rejected by RefMediaUtils.defaultCommandFilter are also skipped without
            // setting a result.
            if (RefMediaUtils.defaultCommandFilter().accept(node)) {
                final RequestFactory requestFactory = getNodeAccessor().requests(node);
                final DirectStreamingMediaInfoRequest request = requestFactory.getDirectStreamMediaInfo(streamingServer);
                PublishedMediaInfo publishedMediaInfo = request.execute().publishedMediaInfo();
                setResult(publishedMediaInfo);
            }
        }
    }

}
