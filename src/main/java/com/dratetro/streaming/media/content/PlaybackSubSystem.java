package com.dratetro.streaming.media.content;

/**
 * Entry point of the playback system for engines that work on a media outside a player.
 */
public final class PlaybackSubSystem {

	private PlaybackSubSystem() {
	}

	/**
	 * An engine that grabs frames of the media at url, which has duration frames at frameRate.
	 */
	public static GrabFrameEngine createGrabFrameEngine(String url, int duration, float frameRate, boolean dropFrame) {
		return new GrabFrameEngine(url, duration, frameRate, dropFrame);
	}
}
