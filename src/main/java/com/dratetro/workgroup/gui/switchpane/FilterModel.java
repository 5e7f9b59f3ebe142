/*
 * Combo-box model whose entries are FilterElements, reachable by index, as the current selection,
 * or by iteration.
 */
package com.dratetro.workgroup.gui.switchpane;

import javax.swing.ComboBoxModel;

/**
 * A ComboBoxModel for filters.
 *
 */
public interface FilterModel extends ComboBoxModel, Iterable<FilterElement> {
	FilterElement getFilterAt(int index);

	FilterElement getSelectedFilter();
}
