package com.dratetro.application;

import java.util.Collection;

/**
 * Definition of predefined frame layout.
 */
public interface FrameSet {
	/**
	 * Returns the views this frame set shows.
	 */
	public abstract Collection<ViewDescription> getViewDescriptions();
}
