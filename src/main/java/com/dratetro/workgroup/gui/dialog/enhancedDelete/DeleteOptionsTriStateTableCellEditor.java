/*
 * Edits the selection column of the Delete Options tree table with a plain check box that applies
 * one new state to all selected rows. Each call to getTableCellEditorComponent records the row,
 * the table, the clicked node and whether that row was selected, then builds a fresh check box
 * whose action listener reads those fields. On a click the listener picks the new state from the
 * first selected row and writes it through column 0 of the tree table model. It then stops
 * editing, which notifies the model and later refocuses and repaints the table.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.groupabletable.AbstractTreeTableModel;

/**
 * Check box cell editor for the selection column of the Delete Options tree table. Toggling the
 * check box applies the new selection state to every selected row.
 * 
 * 
 */
@SuppressWarnings("javadoc")
public class DeleteOptionsTriStateTableCellEditor extends AbstractCellEditor implements
		TableCellEditor {

	protected Object value;
	protected int clickCountToStart = 2;
	private boolean newIsSelected = false;
	private boolean isSelected = false;
	private int row = 0;
	private JTreeTable treeTable = null;
	private DeleteOptionsTreeNode clickedNode;
	private JCheckBox cb;

	DeleteOptionsTriStateTableCellEditor() {
	}

	/*
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object node, boolean isSelected,
			int row, int column) {
		this.isSelected = isSelected;
		this.row = row;
		// The table must be a JTreeTable or this cast fails; the stored table is what the listener
		// and fireEditingStopped use afterwards.
		treeTable = (JTreeTable) table;
		clickedNode = getNodeForRow(row, treeTable);
		cb = createCheckBox();
		return cb;
	}

	/*
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		// Holds the selection state of the last row changed by the check box, or whatever
		// setCellEditorValue last stored.
		return value;
	}

	public void setCellEditorValue(Object value) {
		this.value = value;
	}

	/**
	 * Specifies the number of clicks needed to start editing.
	 * 
	 * @param count an int specifying the number of clicks needed to start editing
	 * @see #getClickCountToStart
	 */
	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	/**
	 * Returns the number of clicks needed to start editing.
	 * 
	 * @return the number of clicks needed to start editing
	 */
	public int getClickCountToStart() {
		return clickCountToStart;
	}

	// ////////////////////////////
	// Handle the editor //
	// ////////////////////////////

	/* (non-Javadoc) @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject) */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/* (non-Javadoc) @see javax.swing.CellEditor#stopCellEditing() */
	@Override
	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	/* (non-Javadoc) @see javax.swing.CellEditor#cancelCellEditing() */
	@Override
	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	/* (non-Javadoc) @see javax.swing.AbstractCellEditor#fireEditingStopped() */
	@Override
	protected void fireEditingStopped() {
		super.fireEditingStopped();
		if (treeTable != null) {
			TreeNode treeNode = getTreeNodeForRow(row, treeTable);
			((AbstractTreeTableModel) treeTable.getTreeTableModel()).nodeChanged(treeNode);
			// The nested invokeLater postpones focus and repaint to a later pass of the event
			// queue, after events queued while the first runnable runs have been handled.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							treeTable.requestFocus();
							treeTable.repaint();
						}
					});
				}

			});
		}
	}

	public DeleteOptionsTreeNode getNodeForRow(int row, JTreeTable treeTable) {
		TreePath treePath = treeTable.getTree().getPathForRow(row);
		return (DeleteOptionsTreeNode) treePath.getLastPathComponent();
	}

	private TreeNode getTreeNodeForRow(int row, JTreeTable treeTable) {
		TreePath treePath = treeTable.getTree().getPathForRow(row);
		return (TreeNode) treePath.getLastPathComponent();
	}

	private JCheckBox createCheckBox() {
		JCheckBox cb = new JCheckBox();
		cb.setName(clickedNode.getName());
		cb.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				ListSelectionModel selectionModel = treeTable.getSelectionModel();
				// Clicking the box of an unselected row first makes that row the only selection,
				// so the change applies to that row alone.
				if (!isSelected) {
					selectionModel.clearSelection();
					selectionModel.addSelectionInterval(row, row);
				}
				int min = selectionModel.getMinSelectionIndex();
				int max = selectionModel.getMaxSelectionIndex();
				int viewIndex = treeTable.convertColumnIndexToView(1);
				// Nothing changes when no row is selected or when model column 1 is not shown in
				// the view, since convertColumnIndexToView then returns -1.
				if (min != -1 && viewIndex != -1 && max != -1) {
					DeleteOptionsTreeNode node = getNodeForRow(min, treeTable);
					// The target state comes from the first selected row: everything is turned on
					// only when that row is not selected, so a selected or partly selected first
					// row turns all selected rows off. For example, with rows 2, 3 and 5 selected
					// and row 2 unselected, min is 2 and max is 5, rows 2, 3 and 5 become
					// selected, and row 4 is skipped.
					newIsSelected =
							(node.getBean().getSelectedState() == TriStateModel.State.NOT_SELECTED_STATE);
					for (int i = min; i < max + 1; i++) {
						if (selectionModel.isSelectedIndex(i)) {
							node = getNodeForRow(i, treeTable);
							if (node != null) {
								treeTable.getTreeTableModel().setValueAt(newIsSelected, node, 0);
								value = node.getBean().getSelectedState();
                                TreeNode treeNode = getTreeNodeForRow(row, treeTable);
                                ((AbstractTreeTableModel) treeTable.getTreeTableModel())
                                        .nodeChanged(treeNode);
                            }
						}
					}
				}
				fireEditingStopped();
			}
		});

		if (clickedNode != null) {
			// The box shows as checked for both the full and the partial selection state.
			cb.setSelected(clickedNode.getBean().getSelectedState() != TriStateModel.State.NOT_SELECTED_STATE);
		} else {
			cb.setSelected(newIsSelected);
		}
		cb.setBackground(UIManager.getColor("Table.selectionBackground"));
		return cb;
	}

}
