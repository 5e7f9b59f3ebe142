package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Generic tree node for the DeleteOption dialog model
 *
 *
 */
public abstract class DeleteOptionsTreeNode implements TreeNode {

	/**
	 * Children are only kept in this list; adding a child here does not set the child's parent.
	 */
	private List<DeleteOptionsTreeNode> children = new ArrayList<>();
	private DeleteOptionsTreeNode parent;
	private boolean enabled;
	private DeleteSummaryBean bean;
	private boolean editable;

	/**
	 * Constructor
	 *
	 * @param parent parent node
	 * @param bean the DeleteSummaryBean object representing the node
	 * @param editable if true the node is editable
	 * @param enabled if true the node is enabled
	 */
	public DeleteOptionsTreeNode(DeleteOptionsTreeNode parent, DeleteSummaryBean bean,
			boolean editable, boolean enabled) {
		super();
		this.editable = editable;
		this.bean = bean;
		this.parent = parent;
		this.enabled = enabled;
	}

	/**
	 * Adds a child to this node
	 *
	 * @param child
	 */
	public void addChild(DeleteOptionsTreeNode child) {
		children.add(child);
	}
	
	/**
	 * Adds children to this node
	 *
	 * @param children
	 */
	public void addChildren(List<? extends DeleteOptionsTreeNode> children) {
		this.children.addAll(children);
	}
	

	/**
	 * Remove a child from this node
	 *
	 * @param index
	 */
	public void removeChild(int index) {
		// An explicit bounds check, so a bad index fails with IndexOutOfBoundsException.
		if(index < 0 || index >= children.size()){
			throw new IndexOutOfBoundsException();
		}
		children.remove(index);
	}
	
	/**
	 * Remove all children
	 */
	public void removeChildren() {
		children.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public DeleteOptionsTreeNode getChildAt(int i) {
		return children.get(i);
	}

	/**
	 * Returns the index of the first child whose bean name equals childName, or -1 if none
	 * matches. This needs every child's bean name to be non-null.
	 */
	public int getChildIndex(String childName){
		int result = -1;
		for (DeleteOptionsTreeNode child: children){
			if (child.getBean().getName().equals(childName)){
				result = getIndex(child);
				break;
			}
		}
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount() {
		return children.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public DeleteOptionsTreeNode getParent() {
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(TreeNode treeNode) {
		// Uses equals on the list, so it returns -1 for a node that is not a direct child.
		return children.indexOf(treeNode);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		return children.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#children()
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<DeleteOptionsTreeNode> children() {
		return Collections.enumeration(children);
	}

	/**
	 * Get value corresponding to column number
	 *
	 * @param column
	 * @return the value shown in the given column
	 */
	public Object getValueAt(int column) {
		// Columns: 0 is the selection state, 1 is the node itself (drawn by the tree), 2 is the
		// count and 3 is the size.
		switch (column) {
		case 0:
			return bean.getSelectedState();
		case 1:
			return this;
		case 2:
			return bean.getCount();
		case 3:
			return bean.getSize();
		default:
			return null;
		}
	}

	/**
	 * Returns true if cell editable
	 * @param column the column to check
	 * @return true if cell editable
	 */
	public boolean isColumnEditable(int column) {
		// Only the selection checkbox column can be edited, and only when the node is editable.
		switch (column) {
		case 0:
			return editable;
		default:
			return false;
		}
	}
	/**
	 * Sets the column of the node editable
	 * @param b set editable or not.
	 */
	public void setEditable(boolean b) {
		editable = b;
	}
	/**
	 * Returns true if cell editable
	 * @return true if the node is editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets value at column
	 * @param aValue the new value
	 * @param column the column to set
	 */
	public void setValueAt(Object aValue, int column) {
		switch (column) {
		case 0:
			// Values other than Boolean are ignored silently.
			if (aValue instanceof Boolean) {
				this.setSelectionState(((Boolean) aValue).booleanValue());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the node name
	 * @return node name
	 */
	public abstract String getName();
	/**
	 * Returns the bean corresponding to the node
	 * @return the bean corresponding to the node
	 */
	public DeleteSummaryBean getBean() {
		return bean;
	}

	/**
	 * Sets the bean corresponding to the node
	 * @param bean the bean corresponding to the node
	 */
	public void setBean(DeleteSummaryBean bean) {
		this.bean = bean;
	}

	/**
	 * Set the TriState model value
	 * @param state the TriState model value
	 */
	protected abstract void setSelectionState(boolean state);

	/**
	 * Set the TriState model value
	 * @param state the TriState model value
	 * @param setParent if true parents are updated
	 * @param setChildren if true children are updated
	 */
	protected abstract void setSelectionState(boolean state, boolean setParent, boolean setChildren);

	@Override
	public String toString() {
		return getName();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
