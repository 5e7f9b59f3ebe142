/*
 * Immutable event pairing a model element with a HeadFrame, used as the payload of
 * HeadFrameServiceListener.headFrameResolved. Neither value is checked for null, but EventObject
 * requires a non-null source.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.service.HeadFrame;

import java.util.EventObject;

public class HeadFrameServiceEvent extends EventObject {
	
	private final HeadFrame headFrame;
	private final ModelElement<?> element;

	public HeadFrameServiceEvent(Object source, ModelElement<?> element, HeadFrame headFrame) {
		super(source);
		
		this.headFrame = headFrame;
		this.element = element;
	}

	public ModelElement<?> getElement() {
		return element;
	}

	public HeadFrame getHeadFrame() {
		return headFrame;
	}
}
