/*
 * JMF frame positioning for one player, converting between frame numbers and media time through
 * timecodes built from the video's frame rate and drop-frame flag. seek sets an absolute position,
 * and skip moves relative to the current frame and refuses moves outside the media. skip uses both
 * conversions, so their rounding must agree.
 */
package com.dratetro.player.ui.media;

import java.awt.Component;
import java.util.logging.Logger;

import javax.media.Player;
import javax.media.Time;
import javax.media.control.FramePositioningControl;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

public class FramePositioningControlImpl implements FramePositioningControl {

	private static final Logger LOG = Logger.getLogger(
			FramePositioningControlImpl.class.getName());

	private final Player player;

	private final VideoInfo videoInfo;

	/**
	 * While set, the next seek leaves the media time alone and then clears the flag; volatile
	 * makes changes visible across threads.
	 */
	private volatile boolean valueIsAdjusting;

	public FramePositioningControlImpl(final Player player, final VideoInfo videoInfo) {
		if (player == null) {
			throw new NullPointerException("player");
		}

		if (videoInfo == null) {
			throw new NullPointerException("videoInfo");
		}

		this.player = player;
		this.videoInfo = videoInfo;
	}

	@Override
	public Component getControlComponent() {
		return null;
	}

	@Override
	public int seek(final int frame) {
		try {
			if (!valueIsAdjusting) {
				Time newTime = Time.TIME_UNKNOWN;

				// Frame -1 maps to an unknown media time instead of a converted one.
				if (frame != -1) {
					newTime = mapFrameToTime(frame);
				}

				player.setMediaTime(newTime);
			}

			// The requested frame is returned whether or not the player was moved.
			return frame;
		} finally {
			valueIsAdjusting = false;
		}
	}

	@Override
	public int skip(final int frames) {
		if (frames == 0) {
			return 0;
		}

		// Serializes concurrent skips so that two steps cannot both start from the same current
		// time.
		synchronized (this) {
			final Time currentTime = player.getMediaTime();

			// The step goes from the frame the current time falls in to that many frames on, as
			// an absolute seek there does, so it moves exactly the frames asked.
			long nanosecs = mapFrameToTime(mapTimeToFrame(currentTime) + frames).getNanoseconds();

			// A target before zero or past the duration leaves the player where it is and reports
			// zero frames moved.
			if ((nanosecs < 0) || (player.getDuration().getNanoseconds() < nanosecs)) {
				return 0;
			}

			final Time nextFrameStepTime = new Time(nanosecs);


			final boolean isPlaying = player.getState() == Player.Started;

			// A started player is stopped around the seek and then restarted, so playback resumes
			// from the new frame.
			if (isPlaying) {
				player.stop();
				player.setMediaTime(nextFrameStepTime);
				player.start();
			} else {
				player.setMediaTime(nextFrameStepTime);
			}

			return frames;
		}
	}

	@Override
	public Time mapFrameToTime(final int frame) {
		final TimeCode position = TimeCode.valueOf(videoInfo.getFrameRate(), videoInfo.isDropFrame(),
				frame);

		final float framesPerSecond = position.getFps();
		// Formel für den Wert eines Frames:
		// (1 / Framerate) * SECONDS_TO_NANOS
		final float nanosPerFrame = (1f / framesPerSecond) * TimeUnit.SECONDS_TO_NANOS;
		// Half a frame is added so the time lies inside the frame rather than on its edge; at 25
		// fps frame 10 starts at 400 ms and maps to 420 ms.
		final long nanos = (long)(position.toTimeUnit().toNanoseconds() + (nanosPerFrame / 2f));
		final Time time =  new Time(nanos);

		LOG.fine("CONTROL: Convert frame " + frame + " TO TIME " + position);

		return time;
	}

	@Override
	public int mapTimeToFrame(final Time mediaTime) {
		final TimeCode position = TimeCode.valueOf(videoInfo.getFrameRate(), videoInfo.isDropFrame(),
				TimeUnit.valueOf(mediaTime.getNanoseconds()));
		return position.toFrames();
	}
}
