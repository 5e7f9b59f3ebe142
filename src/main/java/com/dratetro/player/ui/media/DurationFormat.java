package com.dratetro.player.ui.media;

import java.text.DecimalFormat;
import java.text.Format;

import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeCodeDetails;

public class DurationFormat {

	/** Framerate. */
	private final float fps;

	/** DropFrame. */
	private final boolean dropFrame;

	/** Format. */
	private final Format format;

	public DurationFormat(final float fps, final boolean dropFrame) {
		// Init format.
		this.format = new DecimalFormat("00");

		this.fps = fps;
		this.dropFrame = dropFrame;
	}

	/**
	 * Formats the given duration rounded to whole seconds, or as tenths
	 * of a second if it is shorter than one second.
	 *
	 * @param duration
	 *            the duration in frames
	 * @return the formatted duration as String.
	 */
	public String format(final int duration) {
		// Duration is given in frames and turned into a time code with the configured rate and
		// drop-frame setting.
		final TimeCode tc = TimeCode.valueOf(fps, dropFrame, duration);
		final TimeCodeDetails details = tc.toDetails();

		int hours = details.getHours();
		int minutes = details.getMinutes();
		int seconds = details.getSeconds();
		final int frames = details.getFrames();

		final StringBuilder result = new StringBuilder();

		if (hours > 0 || minutes > 0 || seconds > 0) {
			// The leftover frames are rounded into seconds; a result of 60 carries into minutes
			// and then hours. Example: 59 s plus 20 of 25 frames becomes 1:00.
			seconds = Math.round(seconds + frames / tc.getFps());

			if (seconds == 60) {
				seconds = 0;
				minutes++;

				if (minutes == 60) {
					minutes = 0;
					hours++;
				}
			}

			if (hours > 0) {
				result.append(hours).append(":").append(format.format(minutes));
			} else {
				if (minutes > 0) {
					result.append(minutes);
				}
			}
			// Always add ":<seconds>" token no matter what contents before that.
			result.append(":").append(format.format(seconds));
		} else {
			// Below one second, tenths are shown, clamped to 1..9, so any non-zero frame count
			// never shows ".0". At 25 fps, 12 frames gives ".5".
			int value = Math.round(details.getFrames() / tc.getFps() * 10);
			if (details.getFrames() > 0 && value == 0) {
				value = 1;
			} else if (value > 9) {
				value = 9;
			}

			result.append(".").append(value);
		}

		return result.toString();
	}
}
