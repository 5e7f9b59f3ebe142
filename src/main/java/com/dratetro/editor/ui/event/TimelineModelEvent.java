/*
 * Immutable timeline change: which position kind changed, its old and new values, and the
 * adjusting flag.
 */
package com.dratetro.editor.ui.event;

import java.util.EventObject;

public class TimelineModelEvent extends EventObject {
	private final long oldValue;
	private final long newValue;
	private final PositionType type;
	private final boolean adjusting;

	public TimelineModelEvent(Object source, PositionType type, long oldValue, long newValue, boolean adjusting) {
		super(source);
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
		// For example, moving the mark-in from 100 to 250 yields type MarkIn, old value 100 and
		// new value 250; values are not range-checked.
		this.adjusting = adjusting;
	}
	
	public PositionType getType() {
		return type;
	}

	public long getOldValue() {
		return oldValue;
	}

	public long getNewValue() {
		return newValue;
	}
	
	public boolean isAdjusting() {
		return adjusting;
	}
}
