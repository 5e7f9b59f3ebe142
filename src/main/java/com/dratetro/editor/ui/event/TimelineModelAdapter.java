/*
 * No-op implementations of all four TimelineModelListener callbacks, so subclasses override only
 * the position, mark or length changes they need.
 */
package com.dratetro.editor.ui.event;

public abstract class TimelineModelAdapter implements TimelineModelListener {
	
	@Override
	public void positionHasChanged(TimelineModelEvent event) {}
	@Override
	public void markInHasChanged(TimelineModelEvent event) {}
	@Override
	public void markOutHasChanged(TimelineModelEvent event) {}
	@Override
	public void lengthHasChanged(TimelineModelEvent event) {}
}
