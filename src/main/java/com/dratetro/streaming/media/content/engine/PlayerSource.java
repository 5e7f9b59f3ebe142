package com.dratetro.streaming.media.content.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.JXDK.Track;

/**
 * One media a player plays: where it is (uri), its timing, the part of it that is played (span)
 * and the part its proxy covers, and the tracks to play.
 */
public final class PlayerSource {

	/** A track of the media with its number of audio channels. */
	public static final class SourceTrack {
		private final Track track;
		private final int numChannels;

		public SourceTrack(Track track, int numChannels) {
			this.track = track;
			this.numChannels = numChannels;
		}

		public Track getTrack() {
			return track;
		}

		public int getNumChannels() {
			return numChannels;
		}
	}

	private final float frameRate;
	private final boolean dropFrame;
	private final Span span;
	private final Span proxySpan;
	private final URI uri;
	private final List<SourceTrack> tracks;
	private final boolean ewc;
	private final float defaultAspectRatio;
	private final long clipTimeCodeOffset;

	public PlayerSource(float frameRate, boolean dropFrame, Span span, Span proxySpan, URI uri, List<SourceTrack> tracks,
			boolean ewc, float defaultAspectRatio, long clipTimeCodeOffset) {
		// Only uri is checked; StreamingDataSource copes with a null span.
		if (uri == null) throw new NullPointerException("uri");
		this.frameRate = frameRate;
		this.dropFrame = dropFrame;
		this.span = span;
		this.proxySpan = proxySpan;
		this.uri = uri;
		// Copied and wrapped, so later changes to the caller's list do not show here; a null list
		// throws NullPointerException.
		this.tracks = Collections.unmodifiableList(new ArrayList<SourceTrack>(tracks));
		this.ewc = ewc;
		this.defaultAspectRatio = defaultAspectRatio;
		this.clipTimeCodeOffset = clipTimeCodeOffset;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public boolean isDropFrame() {
		return dropFrame;
	}

	public Span getSpan() {
		return span;
	}

	public Span getProxySpan() {
		return proxySpan;
	}

	public URI getUri() {
		return uri;
	}

	public List<SourceTrack> getTracks() {
		return tracks;
	}

	public boolean isEwc() {
		return ewc;
	}

	/** The aspect ratio of the picture, or -1 when the media does not tell. */
	public float getDefaultAspectRatio() {
		return defaultAspectRatio;
	}

	public long getClipTimeCodeOffset() {
		return clipTimeCodeOffset;
	}
}
