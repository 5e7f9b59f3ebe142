package com.dratetro.ui;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane with tabs that can be shown but not selected ({@link #isSelectableAt(int)}):
 * selecting such a tab keeps the current selection.
 */
public class ExtendedTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public ExtendedTabbedPane() {
	}

	public ExtendedTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	/**
	 * Whether the tab may become the selected one; by default every enabled tab.
	 */
	public boolean isSelectableAt(int index) {
		return isEnabledAt(index);
	}

	@Override
	public void setSelectedIndex(int index) {
		// Out-of-range indices, including -1 for no selection, pass to JTabbedPane unchanged.
		if (index >= 0 && index < getTabCount() && !isSelectableAt(index)) {
			return;
		}
		super.setSelectedIndex(index);
	}
}
