/*
 * Renders Boolean cells of a groupable table with the look-and-feel check icons, starting from the
 * default groupable renderer's component.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class BooleanGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {
	private static final Icon TRUE_ICON = UIManager.getIcon("BooleanRenderer.true.icon");
	private static final Icon FALSE_ICON = UIManager.getIcon("BooleanRenderer.false.icon");

	/**
	 * Decides what the rendering shall look like.
	 */
	@Override
	protected Component getGroupableTableCellRendererComponent(
	        final GroupableTable groupableTable,
	        final GroupableTableModelRow rowObject,
	        final Object value,
	        final boolean isSelected,
	        final boolean hasFocus,
	        final int row,
	        final int column,
	        final boolean isExpanded,
	        final boolean isLeaf,
	        final GroupableTableModelGroup columnGroup) {
		final Component component = super.getGroupableTableCellRendererComponent(
		        groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);

		if (component instanceof JLabel) {
			final JLabel label = (JLabel) component;
			// Every label is reset to left alignment first, so only the leaf case below ends up
			// centred; non-Boolean values keep the default rendering apart from this alignment.
			label.setHorizontalAlignment(SwingConstants.LEFT);

			if (value instanceof Boolean) {
				// A group row shows its group text plus the icon, a leaf shows only a centred
				// icon, and any other row in this column shows nothing.
				if (columnGroup == rowObject) {
					label.setText(getGroupText("", columnGroup));
					label.setIcon(getIcon(value));

				} else if (isLeaf) {
					label.setHorizontalAlignment(SwingConstants.CENTER);
					label.setIcon(getIcon(value));
					label.setText("");

				} else {
					label.setIcon(null);
					label.setText("");
				}
			}
		}
		return component;
	}

	private Icon getIcon(final Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? TRUE_ICON : FALSE_ICON;
		}
		// Non-Boolean input maps to the false icon.
		return FALSE_ICON;
	}
}
