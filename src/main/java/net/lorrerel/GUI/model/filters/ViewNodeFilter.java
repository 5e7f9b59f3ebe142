package net.lorrerel.GUI.model.filters;

import java.beans.PropertyChangeListener;

import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A {@link NodeFilter} that notifies listeners of changes.
 */
public interface ViewNodeFilter extends NodeFilter {
	/**
	 * Adds a {@link PropertyChangeListener} for changes.
	 * 
	 * @param listener
	 * @see #removePropertyChangeListener(PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes the given listener.
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
