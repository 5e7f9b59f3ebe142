/*
 * Describes a media item as an immutable value: an optional URI, a high-quality span and a proxy
 * span, video info, an EWC flag, a clip time code offset and a list of track sources. The Builder
 * gathers these values, validates tracks as they are appended, and sorts them by track in create()
 * before calling the package-private constructor, which copies the list into a read-only one.
 * Derived instances from modifyEWC and fromSpan reuse the same fields. Equality and hashing cover
 * every field, so two sources built from the same inputs compare equal.
 */
package net.lorrerel.GUI.media;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lorrerel.JXDK.Track;
import net.lorrerel.common.ToStringHelper;

/**
 * Defines the type of source a delivering media object. The <code>VideoSource</code> is used to make it possible to wrap
 * various type of media, e.g local files or IEE medai resources.  
 * 
 */

public final class VideoSource {

	/**
	 * Read-only copy, taken when the object is built; when built through the Builder it is in
	 * track order.
	 */
	private final Collection<TrackSource> sources;
	private final Span span; // << HQ span
	private final Span proxySpan;
	private final VideoInfo videoInfo;
	private final URI uri;
	private final boolean ewc;
	/**
	 * Zero unless set on the Builder.
	 */
	private final long clipTimeCodeOffset;

	/**
	 * Create a offline media source with HQ and proxy first=0 and duration=1.
	 * 
	 * @return MediaSource offline
	 */
	public static VideoSource createOffline() {
		// The URI is null and no tracks are appended, so isOffline() returns true for the result.
		return newBuilder(null, new Span(0, 1), new Span(0, 1), new VideoInfo(25, false)).create();
	}

	/**
	 * Create an offline media source that uses the given span as HQ and proxy span. A null videoInfo is replaced
	 * by a default one.
	 * @param span
	 * @return MediaSource offline
	 */
	public static VideoSource createOffline(Span span, VideoInfo videoInfo) {
		// The span is used for both the HQ span and the proxy span; a null span makes the Builder
		// constructor throw NullPointerException.
		return newBuilder(null, span, span, videoInfo == null ? new VideoInfo(25, false) : videoInfo).create();
	}
	
	public static VideoSource creatLocalMediaInstance(URI uri){
		// Appends one picture track with 0 channels, which is allowed because only audio tracks
		// must have at least one channel.
		return newBuilder(null, new Span(0, 1), new Span(0, 1), new VideoInfo(25, false)).uri(uri).appendTrack(Track.valueOf(Track.Type.PICTURE, 1), 0, -1).create();
	}

	/**
	 * Create video source builder. The builder can be used to construct immutable video source objects.
	 * 
	 * @param uri
	 *            URI
	 * @param span
	 *            Span - the duration used by the GUI components.
	 * @param proxySpan
	 *            Span
	 * @param videoInfo
	 *            VideoInfo
	 * @return Builder
	 */
	public static Builder newBuilder(URI uri, Span span, Span proxySpan, VideoInfo videoInfo) {
		return new Builder(uri,  span, proxySpan, videoInfo);
	}

	/**
	 * Does not sort the tracks; callers outside the Builder get the order they pass in.
	 */
	VideoSource(URI uri, Collection<TrackSource> sources, Span span, Span proxySpan, VideoInfo videoInfo, boolean isEWC, long clipTimeCodeOffset) {

		if (sources == null) {
			throw new NullPointerException("uris");
		}
		if (span == null) {
			throw new NullPointerException("span");
		}
		if (proxySpan == null) {
			throw new NullPointerException("proxySpan");
		}
		if (videoInfo == null) {
			throw new NullPointerException("videoInfo");
		}

		this.uri = uri;
		this.span = span;
		this.proxySpan = proxySpan;
		this.videoInfo = videoInfo;
		// Read-only list, so that sources with equal tracks compare equal (a read-only collection
		// view compares by identity).
		this.sources = Collections.unmodifiableList(new ArrayList<TrackSource>(sources));
		this.ewc = isEWC;
		this.clipTimeCodeOffset = clipTimeCodeOffset;
	}

	public URI getUri() {
		return uri;
	}

	/**
	 * Returns the same instance when the flag already matches, so callers can compare by identity
	 * to detect a change.
	 */
	public VideoSource modifyEWC(boolean newValue) {
		if (isEwc() == newValue) {
			return this;
		}
		return new VideoSource(uri, sources, span, proxySpan, videoInfo, newValue, clipTimeCodeOffset);
	}

	/**
	 * Replaces only the HQ span; the proxy span, tracks and all other fields are carried over
	 * unchanged.
	 */
	public VideoSource fromSpan(int offset, int duration) {
		return new VideoSource(uri, sources, new Span(offset, duration), proxySpan, videoInfo, ewc, clipTimeCodeOffset);
	}

	public Collection<TrackSource> getTracks() {
		return sources;
	}

	/**
	 * Either condition alone is enough; for example, a URI with zero appended tracks is still
	 * offline.
	 */
	public boolean isOffline() {
		return uri == null || sources.isEmpty();
	}

	public Span getSpan() {
		return span;
	}
	
	public Span getProxySpan(){
		return proxySpan;
	}

	public long getClipTimeCodeOffset() {
		return clipTimeCodeOffset;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	/**
	 * Compares the same seven fields that hashCode combines, which keeps the two methods
	 * consistent.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;

		VideoSource that = (VideoSource)o;

		if (ewc != that.ewc)
			return false;
		if (proxySpan != null ? !proxySpan.equals(that.proxySpan) : that.proxySpan != null)
			return false;
		if (sources != null ? !sources.equals(that.sources) : that.sources != null)
			return false;
		if (span != null ? !span.equals(that.span) : that.span != null)
			return false;
		if (uri != null ? !uri.equals(that.uri) : that.uri != null)
			return false;
		if (videoInfo != null ? !videoInfo.equals(that.videoInfo) : that.videoInfo != null)
			return false;
		if (clipTimeCodeOffset != that.clipTimeCodeOffset) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the usual 31-multiplier chain, with Long.hashCode folding the 64-bit offset into an
	 * int.
	 */
	public int hashCode() {
		int result;
		result = (sources != null ? sources.hashCode() : 0);
		result = 31 * result + (span != null ? span.hashCode() : 0);
		result = 31 * result + (proxySpan != null ? proxySpan.hashCode() : 0);
		result = 31 * result + (videoInfo != null ? videoInfo.hashCode() : 0);
		result = 31 * result + (uri != null ? uri.hashCode() : 0);
		result = 31 * result + (ewc ? 1 : 0);
		result = 31 * result + Long.valueOf(clipTimeCodeOffset).hashCode();
		return result;
	}

	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}

	public boolean isEwc() {
		return ewc;
	}

	/**
	 * One track of the source, plus its channel count and aspect ratio. Equality uses all three
	 * fields, but ordering uses the track alone.
	 */
	public static final class TrackSource implements Comparable<TrackSource> {

		private final TrackSourceComparator COMPARATOR = new TrackSourceComparator();
		private final Track track;
		private final int numChannels;
		private final float aspectRatio;

		TrackSource(Track track, int numChannels, float aspectRatio) {

			if (track == null) {
				throw new NullPointerException("track");
			}

			// Only audio tracks are checked; for example, a picture track may carry 0 channels,
			// while an audio track with 0 channels throws IllegalArgumentException.
			if (Track.Type.AUDIO.equals(track.getType())) {
				if (numChannels < 1) {
					throw new IllegalArgumentException("audio track with < 1 channel");
				}
			}

			this.aspectRatio = aspectRatio;
			this.track = track;
			this.numChannels = numChannels;
		}

		public Track getTrack() {
			return track;
		}

		public int getNumChannels() {
			return numChannels;
		}

		public float getAspectRatio() {
			return aspectRatio;
		}

		public String toString() {
			return new ToStringHelper(this).appendProperties(this).toString();
		}

		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof TrackSource)) {
				return false;
			}
			TrackSource that = (TrackSource) o;
			return track.equals(that.track) && numChannels == that.numChannels
					&& Float.compare(aspectRatio, that.aspectRatio) == 0;
		}

		public int hashCode() {
			int result = track.hashCode();
			result = 31 * result + numChannels;
			result = 31 * result + Float.floatToIntBits(aspectRatio);
			return result;
		}

		/**
		 * Returns 0 for two entries with the same track even if their channels or aspect ratio
		 * differ.
		 */
		public int compareTo(TrackSource o) {
			return COMPARATOR.compare(this, o);
		}
	}

	private static class TrackSourceComparator implements Comparator<TrackSource> {

		/**
		 * Puts null before any non-null entry; two references to the same object, or two nulls,
		 * return 0.
		 */
		public int compare(TrackSource o1, TrackSource o2) {
			if (o1 == o2) {
				return 0;
			}

			if (o1 == null) {
				return -1;
			}

			if (o2 == null) {
				return 1;
			}

			return o1.getTrack().compareTo(o2.getTrack());
		}
	}

	/**
	 * Mutable and not thread-safe; each create() call builds a new VideoSource from the current
	 * state, so one builder can produce several instances.
	 */
	public static final class Builder {

		private Span span;
		private Span proxySpan;
		private VideoInfo videoInfo;
		private long clipTimeCodeOffset;
		private URI uri;
		private boolean ewc = false;
		/**
		 * Kept in append order until create() sorts a copy, so later appends never change
		 * instances that were already created.
		 */
		private final Collection<TrackSource> sources = new ArrayList<TrackSource>();

		/**
		 * The URI may be null, which yields an offline source; the other three arguments are
		 * required.
		 */
		private Builder(URI uri, Span span, Span proxySpan, VideoInfo videoInfo) {
			if (span == null) {
				throw new NullPointerException("span");
			}
			if (proxySpan == null) {
				throw new NullPointerException("proxySpan");
			}
			if (videoInfo == null) {
				throw new NullPointerException("videoInfo");
			}
			this.span = span;
			this.proxySpan = proxySpan;
			this.videoInfo = videoInfo;
			this.uri = uri;
			clipTimeCodeOffset = 0;
		}

		public boolean isEwc() {
			return ewc;
		}

		public Builder ewc(boolean isEWC) {
			ewc = isEWC;
			return this;
		}

		public URI getUri() {
			return uri;
		}

		public Builder uri(URI uri) {
			this.uri = uri;
			return this;
		}

		public Span getSpan() {
			return span;
		}

		/**
		 * The setters accept null without checking; a null span, proxy span or video info is only
		 * rejected later by the VideoSource constructor when create() runs.
		 */
		public Builder span(Span span) {
			this.span = span;
			return this;
		}
		
		public Span getProxySpan() {
			return proxySpan;
		}
		
		public Builder proxySpan(Span proxySpan) {
			this.proxySpan = proxySpan;
			return this;
		}

		public long clipTimeCodeOffset() {
			return clipTimeCodeOffset;
		}

		public Builder clipTimeCodeOffset(long clipTimeCodeOffset) {
			this.clipTimeCodeOffset = clipTimeCodeOffset;
			return this;
		}

		public VideoInfo getVideoInfo() {
			return videoInfo;
		}

		public Builder videoInfo(VideoInfo videoInfo) {
			this.videoInfo = videoInfo;
			return this;
		}

		/**
		 * Validation happens here rather than in create(), so an invalid audio track fails at the
		 * append call.
		 */
		public Builder appendTrack(Track track, int numChannels, float aspectRatio) {
			sources.add(new TrackSource(track, numChannels, aspectRatio));
			return this;
		}

		public VideoSource create() {
			List<TrackSource> sortedList = new ArrayList<TrackSource>(sources);
			// The sort is stable, so tracks that compare equal keep their append order; for
			// example, appending audio channel 2 and then audio channel 2 again leaves the first
			// one first.
			Collections.sort(sortedList);
			return new VideoSource(uri, sortedList, span, proxySpan, videoInfo, ewc, clipTimeCodeOffset);
		}
	}
}
