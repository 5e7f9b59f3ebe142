/*
 * Declares a JMF Control that tells registered listeners when a video drag starts and ends, and
 * that accepts SWC controls to attach.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.swc.SwcControl;

import java.util.EventListener;

import javax.media.Control;

public interface VideoDragControl extends Control {

	public interface DragControlListener extends EventListener {

		public void dragStarted();

		public void dragEnded();

	}

	public void addDragControlListener(DragControlListener listener);
	
	public void removeDragControlListener(DragControlListener listener);

	/**
	 * Adds an SWC control.
	 */
	public void addSwcControl(SwcControl swcControl);
	
}
