/*
 * Builds the streamable media description for the master clip behind a cached asset node. execute
 * finds the master clip and reads its referenced media path, its published file mob IDs and its
 * streamable resolutions. It then resolves the matching file mobs and visits each one with
 * BuildMediaInfoCommand. That command turns each file mob's properties into a MediaInfo and adds
 * it to one shared StreamableMediaInfo builder. The builder is created before the visit and built
 * only after foreach returns, so that order matters. File mobs with a missing or unparseable track
 * type are classified as picture or audio from their resolution ID.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.refmedia.MediaInfo;
import net.lorrerel.JXDK.commands.refmedia.RefMediaUtils;
import net.lorrerel.JXDK.commands.refmedia.StreamableMediaInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetStreamableMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetStreamableMediaInfoResponse;

public class AbGetStreamableMediaInfoRequest extends GetStreamableMediaInfoRequest {

	private final AbRequestFactory requests;

	public AbGetStreamableMediaInfoRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override
	public GetStreamableMediaInfoResponse execute() throws CommandFailedException {
		try {
			
			// The asset comes from the request factory, but every later lookup works on its master
			// clip, not on the asset itself.
			DbNode node = requests.cached(AbstractAssetFileNode.class);
			DbNode masterclip = AbRefMediaUtil.getMasterclip(node);
			
			String referenceMoviePath = masterclip.properties().getString(PropertyKey.REFERENCED_MEDIA, null);
			// Published IDs are fetched only when the master clip has a referenced media path.
			// Otherwise the list is empty, so no MediaInfo added later is flagged as published.
			List<String> publishedFmobIds = referenceMoviePath == null ? Collections.<String>emptyList() : RefMediaUtils.getPublishedFmobIds(masterclip);
			List<Integer> streamableResolutions = RefMediaUtils.getStreamableResolutions(masterclip);
			
			// The keys from prefetchProperties are the same five that visitDbItem reads from each
			// file mob, so the two lists must be changed together.
			NodeGenerator fileMobs = AbRequestUtilities.resolveStreamableFileMobs(masterclip, prefetchProperties(), streamableResolutions);
			
			StreamableMediaInfo.Builder builder = StreamableMediaInfo.newBuilder(referenceMoviePath);
			
			// The visitor fills the builder created just above as a side effect, one entry per
			// visited file mob.
			fileMobs.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new BuildMediaInfoCommand(builder, publishedFmobIds));
			
			return new GetStreamableMediaInfoResponse().setStreamableMediaInfo(builder.create());
			
		} catch (OperationVetoException e) {
			// An OperationVetoException is treated as impossible here and rethrown as an Error, so
			// callers only ever see CommandFailedException as a checked failure.
			throw new AssertionError(e);
		}
	}



	private Collection<PropertyKey> prefetchProperties() {
		return Arrays.asList(
	      AvPropertyKeys.RESOLUTIONUIDDIRECT,
	      AvPropertyKeys.FILEMOBSIZEDIRECT,
	      AvPropertyKeys.TRACKTYPEDIRCT,
	      AvPropertyKeys.FILE_MOB_LOCATORDIRECT,
	      AvPropertyKeys.NUM_CHANNELS_DIRECT);
	}

	/**
	 * Holds the shared builder and the published ID list for the duration of one foreach pass.
	 */
	private static class BuildMediaInfoCommand extends AbstractCommand<Void> {

		private StreamableMediaInfo.Builder streamableMediaInfoBuilder;
		private List<String> publishedFmobIds;

		public BuildMediaInfoCommand(StreamableMediaInfo.Builder builder, List<String> publishedFileMobs) {
			streamableMediaInfoBuilder = builder;
			publishedFmobIds = publishedFileMobs;
		}

		@Override
		protected AbstractVisitorCommand<Void> internalCommand() {
			return new AbstractVisitorCommand<Void>() {

				@Override
				public void visitDbItem(net.lorrerel.JXDK.DbNode node) throws net.lorrerel.JXDK.CommandFailedException, OperationVetoException {

					// The node name serves as the file mob ID, both in the MediaInfo and for the
					// published check in the last step.
					String fmobId = node.getName();
					NodeProperties properties = node.properties();

					// Integer.MIN_VALUE marks a missing resolution ID, which is rejected just
					// below instead of producing an entry.
					int resId = properties.getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, Integer.MIN_VALUE);
					// A default of -1 marks an unknown size. A stored value of 500 becomes 512000
					// in the MediaInfo.
					long mediaSize = properties.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, -1);
					String trackTypeString = properties.getString(AvPropertyKeys.TRACKTYPEDIRCT, null);
					String uncPath = properties.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
					int numChannels = properties.getInt(AvPropertyKeys.NUM_CHANNELS_DIRECT, -1);

					if (resId == Integer.MIN_VALUE) {
						throw new CommandFailedException("No resolutionId specified.");
					}
					Track track;
					// A null track type and an unparseable one both end in the resolution-based
					// fallback.
					try {
						if (trackTypeString == null) {
							track = resolveTrackFallback(resId);
						} else {
							track = Track.valueOf(trackTypeString);
						}
					} catch (ParseException ex) {
						// if the track type could not be parsed we fall back to using
						// the resolution info to decide what kind of track this is but we still want to get
						// the output
						track = resolveTrackFallback(resId);
					}
					assert track != null;

					// the stored size is scaled by 1024; -1 means unknown and is passed on unchanged
					MediaInfo.Builder builder = MediaInfo
							.newBuilder(fmobId, resId)
							.mediaSize(mediaSize != -1 ? mediaSize * 1024 : mediaSize)
							.trackType(track)
							.mediaFilePath(uncPath)
							.numChannels(numChannels);

					// The entry is flagged as published only if its file mob ID appears in
					// publishedFmobIds.
					streamableMediaInfoBuilder.addMediaInfo(builder.create(), publishedFmobIds.contains(fmobId));

				};
			};
		}

		/**
		 * Uses the resolution's video flag to decide the track type: video gives a PICTURE track,
		 * anything else an AUDIO track, both with index -1.
		 */
		private Track resolveTrackFallback(int resId) {
			Resolution resolution = Resolutions.fromVCID(resId);
			Track track;
			if (resolution.isVideo()) {
				track = Track.valueOf(Track.Type.PICTURE, -1);
			} else {
				track = Track.valueOf(Track.Type.AUDIO, -1);
			}
			return track;
		}
	}
}
