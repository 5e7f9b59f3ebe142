/*
 * Pairs a node filter with the name and icon shown for it; the three values are fixed at
 * construction and only read afterwards.
 */
package com.dratetro.workgroup.gui.switchpane;

import javax.swing.Icon;

import net.lorrerel.JXDK.filters.NodeFilter;

public class FilterElement {
	private final NodeFilter  filter;
	private final String      displayName;
	private final Icon        icon;

	public FilterElement(NodeFilter filter, String displayName, Icon icon) {
		this.filter = filter;
		this.displayName = displayName;
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public NodeFilter getFilter() {
		return filter;
	}

	public String getDisplayName() {
		return displayName;
	}
}
