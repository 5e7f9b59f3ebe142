/*
 * Contract for objects whose node filter can be set and read back.
 */
package net.lorrerel.GUI.model.filters;

import net.lorrerel.JXDK.filters.NodeFilter;

public interface NodeFiltering {
	public void setFilter(NodeFilter filter);

	public NodeFilter getFilter();
}
