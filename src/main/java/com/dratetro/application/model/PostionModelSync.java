package com.dratetro.application.model;

import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.TimelineModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Both the timeline model and the position model describe similar things. The
 * difference is that the TimeLine model can additionally have an length. This
 * class is to sync changes in an playable model to the position model and vice
 * versa.
 */
public final class PostionModelSync implements TimelineModelListener,
		ChangeListener {

	private boolean handleEvents = true;

	private final TimelineModel model;

	private final PositionModel posModel;

	public PostionModelSync(TimelineModel model, PositionModel posModel) {
		this.model = model;
		this.posModel = posModel;
	}

	/*
	 * Changes in PositionModel
	 */
	public void stateChanged(ChangeEvent e) {
		// The flag blocks the echo: writing to one model fires its listener, which would otherwise
		// write back into the other model.
		if (!handleEvents) {
			return;
		}
		// Not reset in a finally block, so an exception from a setter leaves syncing switched off.
		handleEvents = false;
		model.setMarkIn(posModel.getMarkIn());
		model.setMarkOut(posModel.getMarkOut());
		model.setPosition(posModel.getPosition());
		handleEvents = true;
	}

	/*
	 * Changes in the TimelineModel: MarkIn
	 */
	public void markInHasChanged(TimelineModelEvent event) {
		if (!handleEvents) {
			return;
		}
		handleEvents = false;
		posModel.setMarkIn(event.getNewValue());
		handleEvents = true;
	}

	/*
	 * Changes in the TimelineModel: MarkOut
	 */
	public void markOutHasChanged(TimelineModelEvent event) {
		if (!handleEvents) {
			return;
		}
		handleEvents = false;
		posModel.setMarkOut(event.getNewValue());
		handleEvents = true;
	}

	public void lengthHasChanged(TimelineModelEvent event) {
		// we don't have an api in the PositionModel to reflect the
		// length property
	}

	/*
	 * Changes in the TimelineModel: position has changed
	 */
	public void positionHasChanged(TimelineModelEvent event) {
		if (!handleEvents) {
			return;
		}
		handleEvents = false;
		posModel.setPosition(event.getNewValue());
		handleEvents = true;
	}

	/**
	 * Add listeners
	 */
	public void install() {
		// Marks are copied to the timeline only when both lie below its total length; the unset
		// value -1 always passes this test.
		if (model.getTotalLength() > posModel.getMarkIn()
				&& model.getTotalLength() > posModel.getMarkOut()) {
			model.setMarkIn(posModel.getMarkIn());
			model.setMarkOut(posModel.getMarkOut());
		}
		// Listeners are added after the initial copy, so that copy does not trigger syncing back.
		model.addTimelineModelListener(this);
		posModel.addChangeListener(this);
	}

	/**
	 * Remove listeners
	 */
	public void uninstall() {
		model.removeTimelineModelListener(this);
		posModel.removeChangeListener(this);
	}

}
