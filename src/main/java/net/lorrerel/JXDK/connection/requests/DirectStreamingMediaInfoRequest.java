package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.JXDK.commands.refmedia.GetClipInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Pair;

/**
 * Template for reading published media info. The masterclip is looked up first, then media infos
 * are added, then clip timing.
 */
public abstract class DirectStreamingMediaInfoRequest implements Request<GetPublishedMediaInfoResponse> {

    protected final GetPublishedMediaInfoResponse executeTemplate(RequestFactory requests)
        throws CommandFailedException
    {
        // Uses the cached asset node from the factory for the masterclip lookup.
        DbNode masterclip = getMasterclip(requests.cached(AbstractAssetFileNode.class));
        // Its result is discarded; the call only lets a CommandFailedException abort the request
        // before the builder is used.
        getPublishedClipInfo(masterclip);
        PublishedMediaInfo.Builder builder = PublishedMediaInfo.newBuilder();
        // When no media info exists, an empty info is returned and the clip info lookup is
        // skipped.
        if (!setPublishedMediaInfos(requests, builder)) {
            return new GetPublishedMediaInfoResponse(PublishedMediaInfo.newBuilder().createEmpty());
        }
        setClipInfo(requests, builder);
        return new GetPublishedMediaInfoResponse(builder.create());
    }

    /**
     * Get the ultimate masterclip MOB used for ref media publishing
     * @param mob associated with media to be published
     * @return the master clip MOB
     * @throws CommandFailedException if error occurs
     */
    protected abstract DbNode getMasterclip(AbstractAssetFileNode mob) throws CommandFailedException;

    /**
     * Get the full path to the master clip for a given MOB
     * @param masterclip the masterclip of the MOB
     * @return a 2-tuple of master clip file url and associated streaming server info
     * @throws CommandFailedException if error occurs
     */
    protected abstract Pair<String, StreamingServerInfo> getPublishedClipInfo(DbNode masterclip)
        throws CommandFailedException;

    /**
     * Add media info to publish builder. Return false if no such info exists.
     * @param requests access to command execution of available refmedia commands
     * @throws CommandFailedException if error occurs
     */
    protected abstract boolean setPublishedMediaInfos(RequestFactory requests, PublishedMediaInfo.Builder builder)
        throws CommandFailedException;


    /**
     * Copies offset and duration into both the proxy fields and the main fields, so the two always
     * match here.
     */
    protected final void setClipInfo(RequestFactory requests, PublishedMediaInfo.Builder builder)
        throws CommandFailedException
    {
        try {
            AbstractAssetFileNode mob = requests.cached(AbstractAssetFileNode.class);
            // Runs with the null response handler, so nothing reports back from this call.
            final ClipInfo result = GetClipInfoCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, mob);
            builder.proxyOffset(result.getOffset());
            builder.proxyDuration(result.getDuration());
            builder.offset(result.getOffset());
            builder.duration(result.getDuration());
            builder.dropFrame(result.isDropFrame());
            builder.fps(result.getFps());
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }
}
