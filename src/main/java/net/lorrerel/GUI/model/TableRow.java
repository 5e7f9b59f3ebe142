/*
 * A row wrapper that reads cells and reports its source row index.
 */
package net.lorrerel.GUI.model;

public interface TableRow
{

	Object getValueAt(int columnIndex);

    int getRowIndex();

}
