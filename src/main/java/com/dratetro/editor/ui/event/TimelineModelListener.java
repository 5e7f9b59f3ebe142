/*
 * One callback per PositionType constant, chosen by ModelEventSupport.firePositionHasChanged from
 * the event's type.
 */
package com.dratetro.editor.ui.event;

import java.util.EventListener;

public interface TimelineModelListener extends EventListener {
	void positionHasChanged(TimelineModelEvent event);
	void markInHasChanged(TimelineModelEvent event);
	void markOutHasChanged(TimelineModelEvent event);
	void lengthHasChanged(TimelineModelEvent event);
}
