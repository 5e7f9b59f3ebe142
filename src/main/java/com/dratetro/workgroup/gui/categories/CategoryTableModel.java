/*
 * Backs an editable one-column table of category names. add trims, lower-cases and de-duplicates
 * incoming names, then sorts the whole list with CategoryUtil.CATEGORY_COMPARATOR and fires a full
 * data change; remove deletes one row and fires the same.
 */
package com.dratetro.workgroup.gui.categories;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CategoryTableModel extends AbstractTableModel {
	
	/**
	 * Row order of the table; kept sorted by add.
	 */
	List<String> categoryList = new ArrayList<String>();

	CategoryTableModel(List<String> categoryList) {
		this.add(categoryList);
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return this.categoryList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, @SuppressWarnings("unused") int columnIndex) {
		return this.categoryList.get(rowIndex);
	}
	
	@Override
	public boolean isCellEditable(@SuppressWarnings("unused") int rowIndex, @SuppressWarnings("unused") int columnIndex) {
		return true;
	}
	
	/**
	 * Values that are not strings, or that are blank after trimming, are ignored. An accepted edit
	 * is trimmed but, unlike add, not lower-cased, not checked for duplicates and not re-sorted.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, @SuppressWarnings("unused") int columnIndex) {
		if(!(aValue instanceof String)) {
			return;
		}
		
		String newValue = ((String)aValue).trim();
		if(newValue.length() > 0) {
			this.categoryList.set(rowIndex, newValue);	
		}
	}
	
	public void remove(int rowIndex) {
		this.categoryList.remove(rowIndex);
		this.fireTableDataChanged();
	}
	
	/**
	 * Example: adding [" Foo ", "foo"] to an empty model stores "foo" once, since the second value
	 * matches after trimming and lower-casing.
	 */
	public void add(List<String> values) {
		for (String newValue : values) {
			newValue = newValue.trim();	
			newValue = newValue.toLowerCase();				
			if(!this.categoryList.contains(newValue)) {
				this.categoryList.add(newValue);	
			}
		}
		Collections.sort(this.categoryList, CategoryUtil.CATEGORY_COMPARATOR);
		this.fireTableDataChanged();
	}
	
	/**
	 * Returns the backing list itself, so changes made through it alter the rows without firing a
	 * table event.
	 */
	public List<String> getCategories() {
		return this.categoryList;
	}
}
