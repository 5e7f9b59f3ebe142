/*
 * Selects which TimelineModelListener callback firePositionHasChanged calls for a change.
 */
package com.dratetro.editor.ui.event;

public enum PositionType {
	Current,
	MarkIn,
	MarkOut,
	ProxyLength,
}
