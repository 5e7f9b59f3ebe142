/*
 * Do-nothing base for listeners; subclasses override searchStateChanged to react.
 */
package net.lorrerel.GUI.search.events;

abstract public class SearchStateChangedAdapter implements SearchStateChangedListener {
	public void searchStateChanged(SearchStateChangeEvent e) {
	}
}
