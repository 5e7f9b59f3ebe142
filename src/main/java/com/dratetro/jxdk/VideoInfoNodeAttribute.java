/*
 * Derives a VideoInfo (start frame, frame rate, drop-frame flag) for a database node. getInternal
 * prefers the node's track info and takes the rate from its chosen track; when there are no tracks
 * it falls back to the node's FPS property. In both paths the start timecode comes from
 * getTimeCode, which uses the master clip's START value for a subclip. A single lazily created
 * instance is shared through getInstance.
 */
package com.dratetro.jxdk;

import com.dratetro.qm.DataDefinition;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.TrackInfo;
import com.dratetro.workgroup.abplugins.util.TrackInfoAttribute;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.wghelpers.timecode.TimeCode;

public class VideoInfoNodeAttribute extends AbstractNodeAttribute<VideoInfo> {
	private static Logger LOG = Logger.getLogger(VideoInfoNodeAttribute.class.getName());

	private static VideoInfoNodeAttribute INSTANCE;

	/**
	 * Synchronized so that two threads calling this for the first time cannot each create an
	 * instance.
	 */
	public synchronized static VideoInfoNodeAttribute getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new VideoInfoNodeAttribute();
		}
		return INSTANCE;
	}

	private VideoInfoNodeAttribute() {
		super(createKeyMap(), VideoInfo.class);
	}

	/**
	 * Every key of TrackInfoAttribute plus FPS and START, so that the track info and the START
	 * value are present in the map getInternal receives.
	 */
	private static Collection<PropertyKey> createKeyMap() {
		final Collection<PropertyKey> all = new ArrayList<PropertyKey>(TrackInfoAttribute.getInstance().getKeys());
		all.addAll(Arrays.asList(new PropertyKey[]{AvPropertyKeys.FPS, AvPropertyKeys.START}));
		return all;
	}

	@Override
	public VideoInfo getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException {
		// Nodes that are not a DbNode yield null here.
		return getInternal(node, valueMap, null);
	}

	private boolean isSubclip(final Node node) throws CommandFailedException {
		return Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.SUBCLIP}).accept(node);
	}


	@Override
	public VideoInfo getInternal(final Node node, final PropertyMap valueMap, final VideoInfo defaultValue) throws CommandFailedException {
		final List<TrackInfo> tracks = TrackInfoAttribute.getInstance().getInternal(node, valueMap, null);

		if(node instanceof DbNode) {
			// Null or empty track info falls back to fromDB; this also guarantees that
			// findFirstVideo never sees an empty list.
			if(tracks == null || tracks.isEmpty()) {
				return fromDB((DbNode) node, valueMap);
			} else {
				return fromTrackInfo((DbNode) node, tracks, valueMap);
			}
		}
		return defaultValue;
	}

	private VideoInfo fromDB(final DbNode node, final PropertyMap valueMap) throws CommandFailedException {
		// FPS is read from the node's own properties, not from valueMap, and must be numeric,
		// since Float.valueOf throws on null or unparsable text.
		final String fpsString = node.properties().getString(AvPropertyKeys.FPS);
		final float rate = Float.valueOf(fpsString);
		final TimeCode start = getTimeCode(node, valueMap, AvPropertyKeys.START, rate);
		final boolean dropFrame = isDropFrame(start);

		return new VideoInfo(start.toFrames(), rate, dropFrame);
	}

	private VideoInfo fromTrackInfo(final DbNode node, final List<TrackInfo> tracks, final PropertyMap valueMap) throws CommandFailedException {
		final TrackInfo track = findFirstVideo(tracks);
		final TimeCode start = getTimeCode(node, valueMap, AvPropertyKeys.START, (float) track.getRate());
		final boolean dropFrame = isDropFrame(start);

		return new VideoInfo(start.toFrames(), (float) track.getRate(), dropFrame);
	}

	/**
	 * The drop-frame flag is taken from the start timecode itself.
	 */
	private boolean isDropFrame(final TimeCode startTimeCode) throws CommandFailedException {
		return startTimeCode.isDropFrame();
	}

	/**
	 * Picks the track with id 1 whose data definition is PICTURE.
	 */
	private TrackInfo findFirstVideo(final List<TrackInfo> tracks) {
		for (final TrackInfo t : tracks) {
			if (t.getId() == 1 && t.getDataDefinition() == DataDefinition.PICTURE) {
				return t;
			}
		}
		return tracks.get(0); // no picture track 1 found, fall back to the first track
	}

	private TimeCode getTimeCode(final DbNode node, final PropertyMap valueMap, final PropertyKey key, final float fps) throws CommandFailedException {
		// returns a zero timecode instead of null when the value is missing or cannot be parsed
		try {
			final String s = valueMap.getString(key, null);
			if (s == null) {
				return TimeCode.valueOf(fps, false, 0);
			}

			final TimeCode timeCode = TimeCode.valueOf(fps, s);

			// For a subclip, the master clip's START replaces the subclip's own value; the subclip
			// value is kept only when the master or its START cannot be found.
			if (!isSubclip(node)) {
				return timeCode;
			}
			final DbNode master = AvUtil.findMasterClip(node);

			if (master == null) {
				LOG.warning("master clip for subclip cannot be found: " + (node.isConnected() ? node.getDbPath() : "-not connected-"));
				return timeCode;
			}

			final String masterClipOffset = master.properties().getString(key, null);
			if (masterClipOffset == null) {
				return timeCode;
			}
			// A ParseException from the master's value also lands in the catch below, which gives
			// a zero timecode rather than the subclip's own.
			return TimeCode.valueOf(fps, masterClipOffset);


		} catch (final ParseException ex) {
			LOG.log(Level.SEVERE, "Cannot resolve timecode. Key: " + key, ex);
			return TimeCode.valueOf(fps, false, 0);
		}
	}
}
