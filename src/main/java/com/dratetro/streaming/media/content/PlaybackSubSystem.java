package com.dratetro.streaming.media.content;

import java.io.IOException;

import javax.media.Manager;
import javax.media.MediaException;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PlugInManager;
import javax.media.protocol.DataSource;

/**
 * Entry point of the playback system for engines that work on a media outside a player.
 */
public final class PlaybackSubSystem {

	static {
		PlugInManager.addPlugIn(JpegDecoder.class.getName(), JpegDecoder.INPUTS, JpegDecoder.OUTPUTS, PlugInManager.CODEC);
	}

	private PlaybackSubSystem() {
	}

	/**
	 * An engine that grabs frames of the media at url, which has duration frames at frameRate.
	 */
	public static GrabFrameEngine createGrabFrameEngine(String url, int duration, float frameRate, boolean dropFrame) {
		return new GrabFrameEngine(url, duration, frameRate, dropFrame);
	}

	/**
	 * A realized player of the data source. Players are realized one at a time: JMF's RTSP client
	 * mixes up the answers of two sessions that are set up at once.
	 */
	public static synchronized Player createRealizedPlayer(DataSource source) throws IOException, MediaException {
		return Manager.createRealizedPlayer(source);
	}

	/** A realized player of the media at the locator, realized one at a time as above. */
	static synchronized Player createRealizedPlayer(MediaLocator locator) throws IOException, MediaException {
		return Manager.createRealizedPlayer(locator);
	}
}
