package com.dratetro.streaming.media.content;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.media.Manager;
import javax.media.MediaException;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PlugInManager;
import javax.media.protocol.DataSource;
import javax.swing.JPanel;

/**
 * Entry point of the playback system for engines that work on a media outside a player.
 */
public final class PlaybackSubSystem {

	static {
		// Runs once, when the class is first used and before any player is made through it, so
		// JPEG streams find the decoder.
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
	 * mixes up the answers of two sessions that are set up at once. A player of media without
	 * video (audio only) shows an empty panel as its visual component.
	 */
	public static synchronized Player createRealizedPlayer(DataSource source) throws IOException, MediaException {
		// The class lock keeps realizing to one player at a time.
		final Player player = Manager.createRealizedPlayer(source);
		if (player.getVisualComponent() != null) {
			return player;
		}
		final JPanel noVideoPanel = new JPanel();
		noVideoPanel.setOpaque(false);
		// A proxy instead of a subclass: every Player call except getVisualComponent goes to the
		// real player.
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getVisualComponent")) {
						return noVideoPanel;
					}
					try {
						return method.invoke(player, args);
					} catch (InvocationTargetException ex) {
						// Unwrapped so callers see the player's own exception, not
						// InvocationTargetException.
						throw ex.getTargetException();
					}
				});
	}

	/** A realized player of the media at the locator, realized one at a time as above. */
	static synchronized Player createRealizedPlayer(MediaLocator locator) throws IOException, MediaException {
		// Holds the same class lock as the DataSource variant, so both kinds of realizing wait for
		// each other.
		return Manager.createRealizedPlayer(locator);
	}
}
