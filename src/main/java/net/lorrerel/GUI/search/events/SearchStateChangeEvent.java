/*
 * Event object carrying only its source, passed to search-state-change listeners.
 */
package net.lorrerel.GUI.search.events;

import java.util.EventObject;

public class SearchStateChangeEvent extends EventObject {

	public SearchStateChangeEvent(Object source) {
		super(source);
	}
}
