package com.dratetro.streaming.media.content;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.MediaException;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.ImageToBuffer;

/**
 * Grabs single frames of one media (a stream or a file): for each request a JMF player is opened,
 * started at the frame and closed again once it has shown its first frame, which is the one
 * answered. Frame numbers count from the start of the media. Thread safe; requests are served one
 * after another.
 */
public class GrabFrameEngine {

	private static final Logger LOG = Logger.getLogger(GrabFrameEngine.class.getName());

	/** How long a request waits for the player's first frame. */
	private static final long FRAME_TIMEOUT = 10000;

	private final String url;
	private final int duration;
	private final float frameRate;
	private volatile boolean closed;

	GrabFrameEngine(String url, int duration, float frameRate, boolean dropFrame) {
		if (url == null) throw new NullPointerException("url");
		// Must be positive because frame numbers are turned into seconds by dividing by it.
		if (frameRate <= 0) throw new IllegalArgumentException("frameRate <= 0: " + frameRate);
		this.url = url;
		this.duration = duration;
		this.frameRate = frameRate;
	}

	/**
	 * The frame as decoded by the player, or null when the frame is outside the media, the engine
	 * is closed or the media cannot be opened or shows no frame.
	 */
	public synchronized Buffer grabFrame(int frame) throws InterruptedException {
		// Checking clears the interrupt flag; an interrupted caller gets the exception before any
		// player is opened.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		// duration counts frames, so valid frames are 0 to duration - 1.
		if (closed || frame < 0 || frame >= duration) {
			return null;
		}
		Player player = null;
		try {
			// Realized through PlaybackSubSystem, which realizes only one player at a time.
			player = PlaybackSubSystem.createRealizedPlayer(new MediaLocator(url));
			FrameGrabbingControl grabbing = (FrameGrabbingControl) player.getControl(FrameGrabbingControl.class.getName());
			if (grabbing == null) {
				LOG.warning("No frame grabbing control for " + url);
				return null;
			}
			// Frame to seconds: frame 250 at 25 frames per second starts the player at 10 s.
			player.setMediaTime(new Time(frame / (double) frameRate));
			player.start();
			// Polls every 5 ms until a frame with video data arrives or 10 s have passed. An
			// interrupt during the sleep ends the request with InterruptedException, and the
			// player is still closed.
			long end = System.currentTimeMillis() + FRAME_TIMEOUT;
			Buffer buffer = grabbing.grabFrame();
			while (!isFrame(buffer) && System.currentTimeMillis() < end) {
				Thread.sleep(5);
				buffer = grabbing.grabFrame();
			}
			return isFrame(buffer) ? decoded(buffer) : null;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Cannot grab frame " + frame + " of " + url, e);
			return null;
		} catch (MediaException e) {
			LOG.log(Level.WARNING, "Cannot open " + url, e);
			return null;
		} finally {
			// Runs on every path, including the early returns and exceptions.
			if (player != null) {
				player.close();
			}
		}
	}

	private static boolean isFrame(Buffer buffer) {
		return buffer != null && buffer.getFormat() instanceof VideoFormat && buffer.getData() != null && buffer.getLength() > 0;
	}

	/** A frame the player shows still compressed (JPEG) is decoded to an image buffer. */
	private Buffer decoded(Buffer buffer) throws IOException {
		String encoding = buffer.getFormat().getEncoding();
		// Only JPEG and Motion-JPEG frames are decoded; other formats go back as the player gave
		// them.
		if (!VideoFormat.JPEG.equalsIgnoreCase(encoding) && !VideoFormat.MJPG.equalsIgnoreCase(encoding)) {
			return buffer;
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) buffer.getData(), buffer.getOffset(), buffer.getLength()));
		// Bytes that ImageIO cannot read as an image give null.
		return image == null ? null : ImageToBuffer.createBuffer(image, frameRate);
	}

	/** Later requests give null. */
	public void close() {
		// volatile so a close from another thread is seen without the lock that a running request
		// holds; a running request still finishes.
		closed = true;
	}
}
