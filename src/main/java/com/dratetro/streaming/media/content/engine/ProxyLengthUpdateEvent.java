package com.dratetro.streaming.media.content.engine;

/**
 * Sent by a streaming player (as one of its controller events) when the proxy of a media it plays
 * has grown, as it does while the media is still being captured.
 */
public interface ProxyLengthUpdateEvent {

	/** The index of the segment (played source) whose proxy changed. */
	int getSegmentIndex();

	/** The new start of the proxy, in frames. */
	long getOffset();

	/** The new length of the proxy, in frames. */
	long getDuration();
}
