package com.dratetro.editor.ui.event;

import java.util.EventListener;

/**
 * Delegate interface between components.
 */
public interface EditingListener extends EventListener {
	/**
	 * Notification sent when editing is done.
	 */
	void stopEditing(EditingEvent evt);
}
