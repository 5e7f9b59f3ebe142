package com.dratetro.streaming.media.content.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * The audio output of this client.
 */
public final class ClientMixer {

	/**
	 * Created eagerly, together with the class.
	 */
	private static final ClientMixer INSTANCE = new ClientMixer();

	/** The format the players play their audio in: 48 kHz, 16 bit, stereo. */
	private static final AudioFormat FORMAT = new AudioFormat(48000f, 16, 2, true, false);

	public static ClientMixer getInstance() {
		return INSTANCE;
	}

	private ClientMixer() {
	}

	/**
	 * Whether the system has an audio output that can play the players' audio.
	 */
	public boolean isAudioAvailable() {
		// The line is only asked about, not opened. A failing sound system counts as no audio
		// instead of reaching the caller.
		try {
			return AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, FORMAT));
		} catch (RuntimeException e) {
			return false;
		}
	}
}
