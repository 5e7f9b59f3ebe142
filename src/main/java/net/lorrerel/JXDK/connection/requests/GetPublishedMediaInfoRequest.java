/*
 * Builds a description of how a clip is published for streaming. executeTemplate resolves the
 * masterclip from the cached asset node and asks the subclass for the published movie path and
 * streaming server. When there is none, it returns an empty result. Otherwise one builder passes
 * in turn through the published track list, the clip's timing data, and the streaming URI and
 * path. Subclasses supply only getMasterclip and getPublishedClipInfo; the three fill-in methods
 * are final.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.JXDK.commands.refmedia.GetClipInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.MediaInfo;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.commands.refmedia.RefMediaUtils;
import net.lorrerel.JXDK.commands.refmedia.StreamableMediaInfo;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.RepublishRequiredException;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Pair;

public abstract class GetPublishedMediaInfoRequest implements Request<GetPublishedMediaInfoResponse>
{
	
	
	/**
	 * Exceptions from any step propagate, so a partly built response is never returned.
	 */
	protected final GetPublishedMediaInfoResponse executeTemplate(RequestFactory requests) throws CommandFailedException
	{
		DbNode masterclip = getMasterclip(requests.cached(AbstractAssetFileNode.class));
		Pair<String, StreamingServerInfo> publishedClipInfo = getPublishedClipInfo(masterclip);
		// A null pair means the clip isn't published, so the empty result is returned without
		// running the streamable-media or clip-info commands.
		if (publishedClipInfo == null)
		{
			return new GetPublishedMediaInfoResponse(PublishedMediaInfo.newBuilder().createEmpty());
		}
		
		PublishedMediaInfo.Builder builder = PublishedMediaInfo.newBuilder();
		setPublishedMediaInfos(requests, builder);
		setClipInfo(requests, builder);
		setUriAndPath(publishedClipInfo.getFirst(), publishedClipInfo.getSecond(), builder);
		return new GetPublishedMediaInfoResponse(builder.create());
	}
	
	protected abstract DbNode getMasterclip(AbstractAssetFileNode mob) throws CommandFailedException;
	
	/**
	 * @return <code>null</code> if not available
	 */
	protected abstract Pair<String, StreamingServerInfo> getPublishedClipInfo(DbNode node) throws CommandFailedException;
	
	protected final void setPublishedMediaInfos(RequestFactory requests, PublishedMediaInfo.Builder builder)
		throws CommandFailedException
	{
		StreamableMediaInfo streamableMediaInfo = requests
			.getStreamableMediaInfo().execute().getStreamableMediaInfo();
		
		// Only entries mapped to true are added, in the map's iteration order; unboxing a null
		// value would raise NullPointerException.
		for (Map.Entry<MediaInfo, Boolean> mediaInfo : streamableMediaInfo.getMediaInfos().entrySet())
		{
			Boolean isPublishedInRefMovie = mediaInfo.getValue();
			if (isPublishedInRefMovie)
			{
				// An audio track with a negative channel count aborts the whole request, even
				// after earlier tracks were already added to the builder.
				if (Track.Type.AUDIO == mediaInfo.getKey().getTrack().getType()
					&& mediaInfo.getKey().getNumChannels() < 0)
				{
					throw new RepublishRequiredException();
				}
				builder.addMediaInfo(mediaInfo.getKey());
			}
		}
	}
	
	protected final void setClipInfo(RequestFactory requests, PublishedMediaInfo.Builder builder)
		throws CommandFailedException
	{
		try
		{
			AbstractAssetFileNode mob = requests.cached(AbstractAssetFileNode.class);
			// Runs the clip-info command on the same cached asset node that executeTemplate used,
			// with the no-op response handler.
			ClipInfo result = GetClipInfoCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, mob);
			
			builder.proxyOffset(result.getProxyOffset());
			builder.proxyDuration(result.getProxyDuration());
			
			builder.offset(result.getOffset());
			builder.duration(result.getDuration());
			
			builder.dropFrame(result.isDropFrame());
			builder.fps(result.getFps());
		}
		catch (OperationVetoException e)
		{
			// A veto is treated as impossible here and surfaces as an AssertionError instead of a
			// declared exception.
			throw new AssertionError(e);
		}
	}
	
	protected final void setUriAndPath(String referenceMoviePath, StreamingServerInfo streamingServerAndShare, PublishedMediaInfo.Builder builder)
	{
		// The URI and the absolute path are both derived from the same server/share and relative
		// movie path, so they always agree with the stored server info.
		builder
			.uri(RefMediaUtils.toStreamingURI(streamingServerAndShare, referenceMoviePath))
			.referenceMovieAbsolutePath(RefMediaUtils.toReferenceMovieAbsolutePath(streamingServerAndShare, referenceMoviePath))
			.streamingServerInfo(streamingServerAndShare)
			;
	}
}
