/*
 * Delivers one search-state-change notification to every SearchStateChangedListener in a Swing
 * EventListenerList, all sharing a single lazily created event.
 */
package net.lorrerel.GUI.search.events;

import javax.swing.event.EventListenerList;

public class SearchStateChangeSupport {

	public static void fireSearchStateChanged(EventListenerList listenerList, Object source) {
		Object[] listeners = listenerList.getListenerList();
		SearchStateChangeEvent event = null;

		// Entries are stored as class-then-listener pairs, so stepping back by two notifies
		// listeners in reverse registration order.
		for (int i = listeners.length - 2; i >= 0 ; i -= 2) {
			if (listeners[i] == SearchStateChangedListener.class) {
				if (event == null) {
					event = new SearchStateChangeEvent(source);
				}
				((SearchStateChangedListener)listeners[i+1]).searchStateChanged(event);
			}
		}
	}
}
