/*
 * Joins any number of node filters with logical AND and relays change events from its
 * ViewNodeFilter members to its own listeners. Every successful add or remove fires a
 * filters-changed event. One listener instance, created when the first ViewNodeFilter joins,
 * forwards each member property change through firePropertyChanged. Only add and remove are
 * synchronized.
 */
package net.lorrerel.GUI.model.filters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.NodeFilter;

public class CompositeViewNodeFilter extends AbstractViewNodeFilter {
	/**
	 * Stays null until a ViewNodeFilter is added, so removal only passes it to filters that were
	 * registered with it.
	 */
	private PropertyChangeListener changeListener= null;
	private List<NodeFilter> filterList;

	public CompositeViewNodeFilter() {
		this(null);
	}

	public CompositeViewNodeFilter(NodeFilter[] filterList) {
		if (filterList != null) {
			this.filterList = new ArrayList<NodeFilter>(
					filterList.length);
			for (NodeFilter filter : filterList) {
				// Each array element goes through addFilter, so a null element throws and each
				// element fires a filters-changed event.
				addFilter(filter);
			}
		} else {
			this.filterList = new ArrayList<NodeFilter>();
		}
	}
	
	public synchronized void addFilter(NodeFilter filter) {
		if (filter == null) {
			throw new NullPointerException("filter");
		}
		if (filter instanceof ViewNodeFilter) {
			if (changeListener == null) {
				changeListener = new FilterChangeListener();
			}
			((ViewNodeFilter) filter).addPropertyChangeListener(changeListener);
		}
		filterList.add(filter);
		fireFiltersChanged();
	}

	/**
	 * Returns false and leaves listeners untouched when the filter was not in the list; only a
	 * removed filter fires a filters-changed event.
	 */
	public synchronized boolean removeFilter(NodeFilter filter) {
		if (filter == null) {
			throw new NullPointerException("filter");
		}
		if (filterList.remove(filter)) {
			if (filter instanceof ViewNodeFilter) {
				((ViewNodeFilter) filter)
						.removePropertyChangeListener(changeListener);
			}
			fireFiltersChanged();
			return true;
		}
		return false;
	}

	public boolean accept(Node node) throws CommandFailedException {
		// An empty list accepts every node. The first rejection ends the loop, so later filters
		// are not consulted.
		for (NodeFilter filter : filterList) {
			if (filter.accept(node) == false) {
				return false;
			}
		}
		return true;
	}

	public Collection<PropertyKey> getKeys() {
		List<PropertyKey> allKeys = new ArrayList<PropertyKey>();
		for (NodeFilter filter : filterList) {
			// Keys are concatenated in filter order, and duplicates across filters are kept.
			allKeys.addAll(filter.getKeys());
		}
		return Collections.unmodifiableCollection(allKeys);
	}

	class FilterChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			firePropertyChanged(evt);
		}
	}
}
