/*
 * Table model whose rows are Object arrays, with column i described by columnNames[i], displayed
 * through converters[i] and sortable by whoever reads comparators[i]. Rows are appended, or the
 * last row is replaced, and each change fires the matching table event.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AvDeleteDetailDataModel extends AbstractTableModel implements DetailsDataTableModel {

	private List<Object[]> alist = new ArrayList<Object[]>();
	
	private final Comparator[] comparators;
	
	private final Object[] columnNames;
	
	private final Converter[] converters;
	
	public AvDeleteDetailDataModel(Comparator[] comparators, Converter[] converters, Object[] columnNames) {
		// All three arrays need the same length, one entry per column; a mismatch throws
		// IllegalArgumentException.
		if (converters.length != comparators.length || columnNames.length != converters.length) {
			throw new IllegalArgumentException("length");
		}

		this.comparators = comparators;
		this.converters = converters;
		this.columnNames = columnNames;
	}
	
	public Converter[] getConverter() {
		return converters;
	}
	
	public Comparator[] getComparators() {
		return comparators;
	}

	public void addData(Object[][] newData) {
		
		int first = alist.size();
		
		for (Object[] ele : newData) {
			alist.add(ele);
		}
		
		// Example: with 3 rows present and two new ones, rows 3 to 4 are reported as inserted.
		fireTableRowsInserted(first, alist.size() - 1);
	}
	
	public void add(Object[] newData) {
		
		int first = alist.size();
		
		alist.add(newData);
		
		fireTableRowsInserted(first, alist.size() -1);
	}

	/**
	 * Replaces the last row with the given rows. With an empty model nothing is removed and
	 * nothing is added.
	 */
	public void updateData(Object[][] newData) {
		// change last entry
		
		Object[] obj = null;
		int idx = (alist.size() - 1);
		
		if (idx >= 0) {
			obj = alist.remove(idx);
			fireTableRowsDeleted(idx, idx);
		}
		
		if (obj != null) {
			addData(newData);
		}
		
	}

	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		return alist.size();
	}
	
	public String getColumnName(int col) {
		// Column names must be Strings, or this cast fails.
		return (String)columnNames[col];
	}
	
	public Object getValueAt(int row, int col) {
		Object[] ary = alist.get(row);
		// Rows hold raw values and conversion happens on each read, so every row array needs at
		// least one entry per column.
		return converters[col].convert(ary[col]);
	}

	public Class<?> getColumnClass(int c) {
		// Returns the class of the converted value, so the table looks up renderers by value type.
		return converters[c].getType();
	}
}
