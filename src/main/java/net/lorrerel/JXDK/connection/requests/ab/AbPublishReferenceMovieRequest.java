/*
 * Publishes a reference movie for a cached masterclip. execute asks the server for a share path,
 * copies the movie file onto that share, and records each published file mob's channel count and
 * the set of published file mob ids. It then stores the share path and relative path on the
 * server. Every step goes through the same factory connection and handle, in that order. Without a
 * reference movie nothing is written, and veto and I/O failures are rethrown as
 * CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.refmedia.PublishReferenceMovieParam;
import net.lorrerel.JXDK.commands.refmedia.RefMediaUtils;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.PublishReferenceMovieRequest;
import net.lorrerel.JXDK.connection.requests.PublishReferenceMovieResponse;

public class AbPublishReferenceMovieRequest extends PublishReferenceMovieRequest {

    private static Logger LOG = Logger.getLogger(AbPublishReferenceMovieRequest.class.getName());
    
    /**
     * Required, non-null factory supplying the connection, the request handle and the cached
     * masterclip.
     */
    private final AbRequestFactory requests;

    public AbPublishReferenceMovieRequest(AbRequestFactory requests) {
        if (requests == null) {
            throw new NullPointerException("requests");
        }
        this.requests = requests;
    }

    @Override
    public PublishReferenceMovieResponse execute() throws CommandFailedException {
        try {
            AbstractAssetFileNode masterclip = requests.cached(AbstractAssetFileNode.class);
            File referenceMovie = getReferenceMovie();
            Set<PublishReferenceMovieParam.MediaInfo> mediaInfos = getMediaInfos();
            // A null reference movie skips publishing but still returns an empty response. A
            // non-null movie with null or empty media info fails with IllegalArgumentException
            // before any server call.
            if (referenceMovie != null) {
                if (mediaInfos == null || mediaInfos.isEmpty()) {
                    throw new IllegalArgumentException("Published reference movie has null or " +
                    		"empty publishedMediaInfo.");
                }
                String sharePath = getSharePathForNewReferenceMovie(masterclip);
                execute(masterclip, sharePath, referenceMovie, mediaInfos);
            }
            return new PublishReferenceMovieResponse();
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }
    
    /**
     * Requests shares for a single mob (MobsCount 1) and returns the first Share value. The reply
     * must contain a Shares list, or getRequired fails.
     */
    private String getSharePathForNewReferenceMovie(AbstractAssetFileNode clip) 
            throws CommandFailedException, OperationVetoException {
        ParamList mobParams = new ParamList();
        mobParams.add("MobHandle", clip.getHandle());
        ParamList inParams = new ParamList();
        inParams.set("Mobs", mobParams);
        inParams.set("MobsCount", 1);
        ParamList outParams = requests.connection().runCommand(requests.handle(), 
                "NxNServer_WgGetSharesForNewRefMovies", inParams);
        ParamList shares = (ParamList) outParams.getRequired("Shares");
        List<Object> sharePaths = shares.getAll("Share");
        assert sharePaths.size() == 1;
        return (String) sharePaths.get(0);
    }

    private void execute(AbstractAssetFileNode clip, String shareURL, File tempRefMediaFile, 
    		Set<PublishReferenceMovieParam.MediaInfo> mediaInfos) throws CommandFailedException {
        try {
            // The file is copied first, and the database is updated only once it is on the share,
            // using the relative path the copy returns. If the copy throws, neither database write
            // runs.
            String newRelativePath = RefMediaUtils.copyMediaFileToShare(
                    shareURL, tempRefMediaFile);
            writePublishedFmobsToDb(clip, mediaInfos);
            writeMediaPathToDb(clip, shareURL, newRelativePath);
        } catch (IOException e) {
            throw new CommandFailedException(e);
        }
    }

    private void writePublishedFmobsToDb(AbstractAssetFileNode masterclip,
    		Set<PublishReferenceMovieParam.MediaInfo> mediaInfos) throws CommandFailedException {
        try {
        	// Keyed by file mob id. If two media infos carry the same id, the one iterated last
        	// supplies the channel count.
        	final Map<String, Integer> publishedFmobIdsAndNumChannels = 
        		new HashMap<String, Integer>();
        	for (PublishReferenceMovieParam.MediaInfo mediaInfo : mediaInfos) {
				publishedFmobIdsAndNumChannels.put(mediaInfo.getFmobId(), 
						mediaInfo.getNumChannels());
			}
            // Resolves the masterclip's file mobs with their name property loaded. Each one is
            // visited by SetFileMobNumChannelsCommand, and replies are discarded through
            // NULL_RESPONSE_HANDLER.
            NodeGenerator fileMobs = AbRequestUtilities.resolveFileMobs(
            		masterclip, Arrays.asList(PropertyKey.NAME_DIRECT));
            fileMobs.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, 
            		new SetFileMobNumChannelsCommand(publishedFmobIdsAndNumChannels));
            // The published id set is written after the channel counts, from the same map's keys.
            RefMediaUtils.setPublishedFmobIds(masterclip, publishedFmobIdsAndNumChannels.keySet());
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }

    /**
     * Stores the share path and relative path for the clip in a single-entry request (Count 1),
     * then flushes the clip's REFERENCED_MEDIA property.
     */
    private void writeMediaPathToDb(AbstractAssetFileNode clip, String sharePath, String relativePath) 
    		throws CommandFailedException {
        ParamList inParams = new ParamList();
        ParamList pathsParams = new ParamList();
        pathsParams.add("MobHandle", clip.getHandle());
        pathsParams.add("SharePath", sharePath);
        pathsParams.add("RefMovieRelativePath", relativePath);
        inParams.set("Paths", pathsParams);
        inParams.set("Count", 1);
        requests.connection().runCommand(requests.handle(), 
                "NxNServer_WgSetPathsForNewRefMovies", inParams);
        clip.properties().flush(PropertyKey.REFERENCED_MEDIA);
    }
    
    /**
     * Sets NUM_CHANNELS_DIRECT on each visited file mob whose name is a published file mob id; all
     * other mobs are left untouched.
     */
    private class SetFileMobNumChannelsCommand extends AbstractCommand<Void> {

		private final Map<String,Integer> publishedFmobIdsAndNumChannels;

		public SetFileMobNumChannelsCommand(Map<String,Integer> publishedFmobIdsAndNumChannels) {
			this.publishedFmobIdsAndNumChannels = publishedFmobIdsAndNumChannels;
		}

		@Override
		protected AbstractVisitorCommand<Void> internalCommand() {
			return new AbstractVisitorCommand<Void>() {
				@Override
				public void visitDbItem(DbNode node)
						throws CommandFailedException, OperationVetoException {
					// The node name serves as the file mob id that the map is keyed by.
					final String fmobId = node.getName();
					if(publishedFmobIdsAndNumChannels.containsKey(fmobId)) {
						final Integer numChannels = publishedFmobIdsAndNumChannels.get(fmobId);
						node.properties().set(AvPropertyKeys.NUM_CHANNELS_DIRECT, numChannels);
					}
				}
			};
		}
	}
}
