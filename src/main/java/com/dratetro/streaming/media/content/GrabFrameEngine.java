package com.dratetro.streaming.media.content;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaException;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;

/**
 * Grabs single frames of one media (a stream or a file) through a JMF player that is opened on the
 * first request and kept until {@link #close()}. Frame numbers count from the start of the media.
 * Thread safe; requests are served one after another.
 */
public class GrabFrameEngine {

	private static final Logger LOG = Logger.getLogger(GrabFrameEngine.class.getName());

	private final String url;
	private final int duration;
	private final float frameRate;
	private final boolean dropFrame;
	private Player player;
	private boolean closed;

	GrabFrameEngine(String url, int duration, float frameRate, boolean dropFrame) {
		if (url == null) throw new NullPointerException("url");
		if (frameRate <= 0) throw new IllegalArgumentException("frameRate <= 0: " + frameRate);
		this.url = url;
		this.duration = duration;
		this.frameRate = frameRate;
		this.dropFrame = dropFrame;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isDropFrame() {
		return dropFrame;
	}

	/**
	 * The frame as decoded by the player, or null when the frame is outside the media, the engine
	 * is closed or the media cannot be opened or grabbed.
	 */
	public synchronized Buffer grabFrame(int frame) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (closed || frame < 0 || frame >= duration) {
			return null;
		}
		Player p = getPlayer();
		if (p == null) {
			return null;
		}
		FramePositioningControl positioning = (FramePositioningControl) p.getControl(FramePositioningControl.class.getName());
		if (positioning != null) {
			positioning.seek(frame);
		} else {
			p.setMediaTime(new Time(frame / (double) frameRate));
		}
		FrameGrabbingControl grabbing = (FrameGrabbingControl) p.getControl(FrameGrabbingControl.class.getName());
		if (grabbing == null) {
			LOG.warning("No frame grabbing control for " + url);
			return null;
		}
		return grabbing.grabFrame();
	}

	private Player getPlayer() {
		if (player == null) {
			try {
				player = Manager.createRealizedPlayer(new MediaLocator(url));
				player.prefetch();
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Cannot open " + url, e);
				closed = true;
			} catch (MediaException e) {
				LOG.log(Level.WARNING, "Cannot open " + url, e);
				closed = true;
			}
		}
		return player;
	}

	/** Frees the player; later requests give null. */
	public synchronized void close() {
		closed = true;
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
