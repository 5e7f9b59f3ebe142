package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import net.lorrerel.GUI.model.attributes.FileSize;

/**
 * Root Node for the DeleteOptions Tree Model
 *
 *
 */
public class DeleteOptionsRootNode extends DeleteOptionsTreeNode {

	/**
	 * Constructor
	 */
	public DeleteOptionsRootNode() {
		// The root has no parent and no bean, so any inherited code that reads the bean would fail
		// on this node.
		super(null, null, false, true);
	}

	@Override
	public Object getValueAt(int column) {
		// The root is not shown as a row, so it supplies no column values.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#getName()
	 */
	@Override
	public String getName() {
		return "Root";
	}

	/**
	 * Size
	 * 
	 * @return always null, the root node has no size
	 */
	public FileSize getSize() {
		return null;
	}

	/**
	 * The root node has no textual representation
	 */
	@Override
	public String toString() {
		// The tree's text for the root is null, so nothing is drawn for it.
		return null;
	}

	/**
	 * The root holds no selection state; selection changes stop at the category level.
	 */
	@Override
	public void setSelectionState(boolean isSelected) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#setSelectionState(boolean, boolean, boolean)
	 */
	@Override
	public void setSelectionState(boolean isSelected, boolean setParent, boolean setChildren) {

	}
}
