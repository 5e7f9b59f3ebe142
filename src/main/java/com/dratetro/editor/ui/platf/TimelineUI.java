package com.dratetro.editor.ui.platf;

import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

/**
 * UI delegate of JTimeline.
 */
public abstract class TimelineUI extends ComponentUI {

	/**
	 * The zoom factor at which the whole timeline fits the component (used while auto zoom is on).
	 */
	public abstract float getAutoZoomFactor();

	/**
	 * The area of the track, in component coordinates.
	 */
	public abstract Rectangle getTrackBounds();
}
