/*
 * Event with no data beyond its source, passed to EditingListener.stopEditing.
 */
package com.dratetro.editor.ui.event;

import java.util.EventObject;

public class EditingEvent extends EventObject {

	private static final long serialVersionUID = -6502662404328419341L;

	public EditingEvent(Object source) {
		super(source);
	}
}
