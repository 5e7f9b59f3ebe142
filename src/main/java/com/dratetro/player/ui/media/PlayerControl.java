package com.dratetro.player.ui.media;

import java.awt.Component;

import javax.media.Control;
import javax.swing.event.ChangeListener;

/**
 * Control exposing the transport, mark and audio functions of a player.
 */
public interface PlayerControl extends Control {

	/**
	 * Starts playing the media from the current position.
	 */
	void play();

	/**
	 * Starts playing the media from the current markin to the current markout.
	 */
	void playInOut();

	/**
	 * Stops a playing transition.
	 */
	void stop();

	void stepForward();

	void stepBackwards();
	
	/**
	 * Returns a long value; its meaning is defined by the implementation.
	 */
	long setMarkIn();

	long setMarkOut();

	void fastForward();

	void fastBackward();

	void createLocator();

	/**
	 * When startEditing is set, the reached annotation is also opened for editing.
	 */
	void jumpToNextAnnotation(boolean startEditing);

	void jumpToPreviousAnnotation(boolean startEditing);

	void jumpToMarkIn();

	void jumpToMarkOut();
	/**
	 * @return true when player is playing
	 */
	boolean isPlaying();

	/**
	 * @return true when player is playing in / to out points
	 */
	boolean isPlayingInOut();

	/**
	 * @return true when in and out point are set
	 */
	boolean isCreateSubclipEnabled();

	/**
	 * Starts the {@link MultiTrackGainControl} for configuring audio levels. Opens the
	 * mixer dialog above after the specified parent component.
	 * 
	 * @param parentComponent
	 *          the parent component
	 */
	void openMixer(Component parentComponent);

	/**
	 * @return true if the mute mode is set
	 */
	boolean isMute();

	/**
	 * Reports whether a gain control exists, matching the check used by the gain action.
	 */
	boolean isGainAvailable();

	boolean isPrefetching();

	void openGain(Component parentComponent);

	void addChangeListener(ChangeListener listener);
	void removeChangeListener(ChangeListener listener);

	boolean isEnabled();
	
	/**
	 * Creates the action bound to this control for the given type.
	 */
	PlayerAction createAction(ActionType action);

	/**
	 * Moves one frame forward when forward is true, otherwise one frame back.
	 */
	void stepFrame(boolean forward);
}
