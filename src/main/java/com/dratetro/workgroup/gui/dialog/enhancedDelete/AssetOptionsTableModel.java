/*
 * Adapts a tree of DeleteOptionsTreeNode objects to a four-column tree table: a tri-state check,
 * the asset name tree column, a count and a size. Reads and writes are delegated to the node for
 * the column. After a write whose new value is a different object, every registered listener gets
 * a property change named Options with the node as its source.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreeNode;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.components.TriStateModel.State;
import net.lorrerel.GUI.groupabletable.AbstractTreeTableModel;
import net.lorrerel.GUI.model.attributes.FileSize;

public class AssetOptionsTableModel extends AbstractTreeTableModel {

	public static final String ASSET_OPTIONS = "Options";
	/**
	 * Parallel to columnClass, both indexed by column number.
	 */
	private String[] columnNames = {" ", "Assets", "Number of assets", "Size"};
	/**
	 * TreeTableModel marks column 1 as the tree column, and the other classes select the renderers
	 * registered by AssetOptionsPanel.
	 */
	private Class[] columnClass = {State.class, TreeTableModel.class, Integer.class, FileSize.class};
	/**
	 * Stays null until the first listener is added, and setValueAt then skips notification. Being
	 * a set, it keeps a listener that is added twice only once.
	 */
	private Set<PropertyChangeListener> propertyChangeListeners;

	public AssetOptionsTableModel(TreeNode root) {
		super(root);
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(Object node, int column) {
		// Every node passed in must be a DeleteOptionsTreeNode, or the cast throws.
		return ((DeleteOptionsTreeNode) node).getValueAt(column);
	}

	@Override
	public Object getChild(Object node, int index) {
		return ((DeleteOptionsTreeNode) node).getChildAt(index);
	}

	@Override
	public int getChildCount(Object node) {
		return ((DeleteOptionsTreeNode) node).getChildCount();
	}

	@Override
	public Class getColumnClass(int column) {
		return columnClass[column];
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		// A cell is editable if the base model allows it or the node reports that column as
		// editable.
		return super.isCellEditable(node, column) || ((DeleteOptionsTreeNode) node).isColumnEditable(column);
	}

	@Override
	public void setValueAt(Object aValue, Object node, int column) {
		// Old value is read before the write so the event can carry both.
		Object oldValue = ((DeleteOptionsTreeNode) node).getValueAt(column);
		((DeleteOptionsTreeNode) node).setValueAt(aValue, column);
		// Compares by reference, so an equal but distinct object still fires an event, while
		// writing back the same instance does not.
		if (oldValue != aValue && propertyChangeListeners != null) {
			for (PropertyChangeListener l : propertyChangeListeners) {
				l.propertyChange(new PropertyChangeEvent(node, ASSET_OPTIONS, oldValue, aValue));
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (propertyChangeListeners == null) {
			propertyChangeListeners = new HashSet<PropertyChangeListener>();
		}
		propertyChangeListeners.add(l);
	}
}
