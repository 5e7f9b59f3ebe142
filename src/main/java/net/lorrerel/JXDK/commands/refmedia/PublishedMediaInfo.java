/*
 * An immutable record of published media: timing values (offset, duration, frame rate, drop-frame
 * flag, proxy offset and proxy duration), a streaming URI, the reference movie's absolute path,
 * the streaming server info and a list of MediaInfo. Instances come from the nested Builder, which
 * collects values through chained setters. create() passes them to the full constructor, which
 * rejects missing references. createEmpty() ignores the builder state and returns a placeholder.
 * The media list is copied at construction and exposed only as a read-only view.
 */
package net.lorrerel.JXDK.commands.refmedia;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishedMediaInfo {
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	private final long offset;
	private final long duration;
	private final float fps;
	private final boolean dropFrame;
	private final long proxyDuration;
	private final long proxyOffset;
	
	private final URI uri;
	private final String referenceMovieAbsolutePath;
	private final StreamingServerInfo streamingServerInfo;
	private final List<MediaInfo> mediaInfos;
	
	/**
	 * Backs createEmpty(). Each number is set to -1 to mark it as unset, the three reference
	 * getters return null, and the media list is empty.
	 */
	private PublishedMediaInfo() {
		offset = -1L;
		duration = -1L;
		fps = -1.f;
		dropFrame = false;
		uri = null;
		referenceMovieAbsolutePath = null;
		streamingServerInfo = null;
		mediaInfos = new ArrayList<MediaInfo>();
		proxyOffset = -1L;
		proxyDuration = -1L;
	}
	
	/**
	 * Only the four reference arguments are checked, and each null one throws a
	 * NullPointerException naming it. So create() fails unless uri, referenceMovieAbsolutePath and
	 * streamingServerInfo were all set on the builder. Numeric values are stored without any range
	 * check.
	 */
	private PublishedMediaInfo(long proxyOffset, long proxyDuration, long offset, long duration, float fps, boolean dropFrame, URI uri, String referenceMovieAbsolutePath, StreamingServerInfo streamingServerInfo, List<MediaInfo> mediaInfos) {
		if(uri == null) {
			throw new NullPointerException("uri"); 
		}
		if(referenceMovieAbsolutePath == null) {
			throw new NullPointerException("referenceMovieAbsolutePath"); 
		}
		if(streamingServerInfo == null) {
			throw new NullPointerException("streamingServerInfo"); 
		}
		if(mediaInfos == null) {
			throw new NullPointerException("mediaInfos"); 
		}
		this.offset = offset;
		this.duration = duration;
		this.fps = fps;
		this.dropFrame = dropFrame;

		this.uri = uri;
		this.referenceMovieAbsolutePath = referenceMovieAbsolutePath;
		this.streamingServerInfo = streamingServerInfo;
		
		// The copy means that later addMediaInfo calls on the builder that produced this instance
		// do not show up here.
		this.mediaInfos = new ArrayList<MediaInfo>(mediaInfos);
		
		this.proxyOffset = proxyOffset;
		this.proxyDuration = proxyDuration;
	}

	/**
	 * @return the proxyDuration
	 */
	public long getProxyDuration() {
		return proxyDuration;
	}

	/**
	 * @return the proxyOffset
	 */
	public long getProxyOffset() {
		return proxyOffset;
	}

	public long getOffset() {
		return offset;
	}

	public long getDuration() {
		return duration;
	}

	public float getFps() {
		return fps;
	}

	public boolean isDropFrame() {
		return dropFrame;
	}

	public String getReferenceMovieAbsolutePath() {
		return referenceMovieAbsolutePath;
	}

	public URI getUri() {
		return uri;
	}

	public StreamingServerInfo getStreamingServerInfo() {
		return streamingServerInfo;
	}

	/**
	 * Callers can read the list, but add or remove calls on the returned view throw
	 * UnsupportedOperationException.
	 */
	public List<MediaInfo> getMediaInfos() {
		return Collections.unmodifiableList(mediaInfos);
	}
	
	/**
	 * Unset fields keep Java defaults (0, 0.0f, false, null). Here the proxy values default to 0,
	 * while the empty instance uses -1. The builder stays usable after create(), and each create()
	 * copies the list as it is at that moment.
	 */
	public static class Builder {
		private long offset, duration;
		private float fps;
		private boolean dropFrame;
		
		private long proxyOffset=0, proxyDuration=0;
		private String referenceMovieAbsolutePath;
		private URI uri;
		private StreamingServerInfo streamingServerInfo;
		private List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		
		private Builder() {
		}
		
		public PublishedMediaInfo create() {
			return new PublishedMediaInfo(proxyOffset, proxyDuration, offset, duration, fps, dropFrame, uri, referenceMovieAbsolutePath, streamingServerInfo, mediaInfos);
		}
		
		/**
		 * The overloads without arguments read back the current builder value. The overloads with
		 * an argument set it and return the builder for chaining.
		 */
		public long proxyDuration() {
			return proxyDuration;
		}

		public Builder proxyDuration(long offset) {
			this.proxyDuration = offset;
			return this;
		}

		public long proxyOffset() {
			return proxyOffset;
		}

		public Builder proxyOffset(long offset) {
			this.proxyOffset = offset;
			return this;
		}
		
		public Builder offset(long offset) {
			this.offset = offset;
			return this;
		}

		public Builder duration(long duration) {
			this.duration = duration;
			return this;
		}
		
		public Builder fps(float fps) {
			this.fps = fps;
			return this;
		}

		public Builder dropFrame(boolean dropFrame) {
			this.dropFrame = dropFrame;
			return this;
		}
		
		public Builder referenceMovieAbsolutePath(String referenceMovieAbsolutePath) {
			this.referenceMovieAbsolutePath = referenceMovieAbsolutePath;
			return this;
		}

		public Builder streamingServerInfo(StreamingServerInfo streamingServerInfo) {
			this.streamingServerInfo = streamingServerInfo;
			return this;
		}
		
		public Builder uri(URI uri) {
			this.uri = uri;
			return this;
		}
		
		/**
		 * Entries are not checked, so a null MediaInfo ends up in the created list.
		 */
		public Builder addMediaInfo(MediaInfo mediaInfo) {
			this.mediaInfos.add(mediaInfo);
			return this;
		}
		
		/**
		 * Everything set on this builder is discarded. See the private no-argument constructor for
		 * the resulting values.
		 */
		public PublishedMediaInfo createEmpty() {
			return new PublishedMediaInfo();
		}
	}
}
