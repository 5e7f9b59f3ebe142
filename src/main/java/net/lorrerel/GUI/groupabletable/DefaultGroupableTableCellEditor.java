/*
 * Cell editor for groupable tables that never starts editing; instead it uses mouse clicks on the
 * tree column to expand or collapse group rows.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;

/**
 * A cell editor for group- and subtree handling in GroupableTables 
 */

public class DefaultGroupableTableCellEditor extends DefaultCellEditor {
	public DefaultGroupableTableCellEditor(final JTextField textField) {
		super(textField);
	}

	public DefaultGroupableTableCellEditor(final JCheckBox checkBox) {
		super(checkBox);
	}

	public DefaultGroupableTableCellEditor(final JComboBox comboBox) {
		super(comboBox);
	}

	/**
	 * Handles the expand/collapse by doubleclick/click in none-editable mode
	 * Consumes the Event if it was a 2 click.
	 */
	@Override
	public boolean isCellEditable(final EventObject e) {
		if (e instanceof MouseEvent) {
			// The event source is cast without a check, so this editor expects mouse events coming
			// from a GroupableTable.
			final GroupableTable groupableTable = (GroupableTable) e.getSource();

			final MouseEvent me = (MouseEvent) e;

			final int column = groupableTable.columnAtPoint(me.getPoint());
			final int xrel = ((MouseEvent) e).getX() - groupableTable.getCellRect(0, column, false).x;

			if (groupableTable.getColumnClass(column) == TreeTableModel.class) {
				// Example: in a cell starting at x=100, a click at x=110 gives xrel 10, under 16,
				// so a single click toggles; a click at x=130 toggles only as a double click,
				// which is then consumed.
				if (xrel < 16 || me.getClickCount() == 2) {
					if (me.getClickCount() == 2) {
						me.consume();
					}

					final int row = groupableTable.rowAtPoint(me.getPoint());
					// this column index yields the row object itself
					final GroupableTableModelRow rowObject =
					        (GroupableTableModelRow) groupableTable.getValueAt(row, GroupableTableModel.ROW_COLUMN);
					final GroupableTableModelGroup columnGroup = groupableTable.getColumnGroup(rowObject, column);

					// Only group rows toggle; clicks on ordinary rows leave the tree unchanged.
					if (rowObject == columnGroup) {
						if (groupableTable.getTree().isExpanded(row)) {
							groupableTable.getTree().collapseRow(row);

						} else {
							groupableTable.getTree().expandRow(row);
						}
					}
				}
			}
		}
		// Always false, even after toggling, so cells are never edited through this editor.
		return false;
	}
}
