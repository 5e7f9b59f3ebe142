package com.dratetro.player.ui.media;

import com.dratetro.editor.ui.model.TimelineModel;

import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.media.Control;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Timeline control for a player that supports annotations. <br>
 * <p>
 * This control can be used to get the current position and length of the media
 * within the player. It can also be used to receive change events concerning to
 * position and length.
 * </p>
 */
public interface TimelineControl extends Control {

	public void setPosition(long l);

	/**
	 * Both mark setters return a long; what it holds is left to the implementation.
	 */
	public long setMarkIn(long l);

	public long setMarkOut(long markOut);

	public long getMarkIn();

	public long getMarkOut();

	public long getPosition();

	public long getLength();

	public boolean isAdjusting();

	public void addPropertyChangeListener(
			PropertyChangeListener propertyChangelistener);

	public void removePropertyChangeListener(
			PropertyChangeListener contentPropertyChangeListener);

	public void setPaintAnnotations(boolean b);

	public boolean isPaintAnnotations();

	/**
	 * Property name used for change events when annotation painting is switched on or off.
	 */
	public static final String PAINT_ANNOTATIONS = "paintAnnotations";

	public TimeCode getInitTimeCode();

	public void addTimeCodeListener(TimeCodeListener timeCodeLabel);

	public void removeTimecodeListener(
			TimeCodeListener contentTimeCodeListener);

        public TimelineModel getModel();
	
	/**
	 * Receives timecode updates from the control; register it with addTimeCodeListener.
	 */
	public interface TimeCodeListener extends EventListener {

		public void timecodeUpdate(TimeCode tc);
	}
}
