package net.lorrerel.GUI.groupabletable;

import java.util.List;

/**
 * GroupableTableProfile can be implemented to store and restore properties of a
 * GroupableTable, e.g. storing grouped columns, column widths etc. This is done
 * independently from the <code>GroupableTableModel</code>.
 */
public interface GroupableTableProfile {
	/**
	 * Returns a list of grouped column identifiers
	 */
	List getGroupedColumns();

	/**
	 * Returns a list of sorted column identifiers
	 */
	List getSortedColumns();

	/**
	 * Sort order for a specific column identifier
	 */
	boolean getSortOrder(Object identifier);

	/**
	 * Column width for a specific column identifier
	 */
	int getColumnWidth(Object identifier);

	/**
	 * Drops the stored settings for the column with this identifier.
	 */
	void remove(Object identifier);

	/**
	 * confirmed column sequence of the profile, while other columns (if existing) not neccessarily follow.
	 */
	List<Object> getColumnIdentifiers();

	/**
	 * sets an order
	 */
	void setColumnIdentifiers(List<Object> columnIdentifiers);
}
