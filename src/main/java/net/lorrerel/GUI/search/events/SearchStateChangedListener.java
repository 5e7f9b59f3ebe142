/*
 * Callback a search component uses to report a change in its search state.
 */
package net.lorrerel.GUI.search.events;

import java.util.EventListener;

public interface SearchStateChangedListener extends EventListener {
	public void searchStateChanged(SearchStateChangeEvent e);
}
