/*
 * A reference movie path paired with a map from each MediaInfo to a flag saying whether it is
 * published. The map is filled through the nested Builder. Because it is a HashMap, iteration
 * order is not insertion order, and an entry equal to an existing one replaces that entry's flag.
 */
package net.lorrerel.JXDK.commands.refmedia;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.common.ToStringHelper;

public final class StreamableMediaInfo {

	public static Builder newBuilder(String referenceMoviePath) {
		return new Builder(referenceMoviePath);
	}
	
	private final String referenceMoviePath;
	private final Map<MediaInfo, Boolean> mediaInfos;
	
	/**
	 * Only the map is checked for null, so the reference movie path may be null.
	 */
	StreamableMediaInfo(String refMoviePath, Map<MediaInfo, Boolean> mediaInfos) {
		if(mediaInfos == null) {
			throw new NullPointerException("mediaInfos");
		}
		
		this.referenceMoviePath = refMoviePath;
		this.mediaInfos = mediaInfos;
	}
	
	public String getReferenceMoviePath() {
		return referenceMoviePath;
	}
	
	/**
	 * Returns MediaInfos. The {@link Boolean} value tells whether
	 * the media is published.
	 */
	public Map<MediaInfo, Boolean> getMediaInfos() {
		return mediaInfos;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
	
	public static final class Builder {
		private String refMoviePath;
		private Map<MediaInfo, Boolean> mediaInfos = new HashMap<MediaInfo, Boolean>();
		
		private Builder(String refMoviePath) {
			this.refMoviePath = refMoviePath;
		}
		
		/**
		 * Null media is refused here rather than stored as a HashMap null key.
		 */
		public Builder addMediaInfo(MediaInfo mediaInfo, boolean isPublished) {
			if(mediaInfo == null) {
				throw new NullPointerException("mediaInfo");
			}
			
			this.mediaInfos.put(mediaInfo, isPublished);
			return this;
		}
		
		public StreamableMediaInfo create() {
			return new StreamableMediaInfo(refMoviePath, mediaInfos);
		}
	}
}
