package net.lorrerel.GUI.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;

/*
* Internal table cell editor toggling the import status of nodes.
*/
class ImportCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Import status produced by the last edit.
     */
    protected Object  value;

    /**
     * Number of clicks to start editing.
     */
    protected int     clickCountToStart = 2;

    // Current state of import
    private boolean importStatus = false;

    private boolean isSelected = false;

    private int row = 0;

    private JTreeTable treeTable = null;

    private ImportNode clickedNode;

    private JCheckBox cb;


    /**
     * Creates a new check box which is used as the editor
     * component.
     */
    public Component getTableCellEditorComponent(JTable table, Object node, boolean isSelected, int row, int column) {
        // Editing state is captured here because the check box listener reads these fields later,
        // when the user clicks, not when the editor is created.
        this.isSelected = isSelected;
        this.row = row;

        // The cast assumes this editor is only installed on a JTreeTable; rows are resolved
        // through its tree, not the table model.
        treeTable = (JTreeTable) table;
        clickedNode = (ImportNode)getNodeForRow(row, treeTable);
        // A new check box with a new listener is built on every edit, so each listener sees the
        // fields as set for this edit.
        cb = createCheckBox();


        return cb;
    }


    /**
     * Returns the value of this cell.
     * @return the value of this cell
     */
    public Object getCellEditorValue() {
       return value;
    }

    /**
     * Sets the value of this cell.
     * @param value the new value of this cell
     */
    public void setCellEditorValue(Object value) {
        this.value = value;
    }

    /**
     * Specifies the number of clicks needed to start editing.
     * @param count  an int specifying the number of clicks needed to start editing
     * @see #getClickCountToStart
     */
    public void setClickCountToStart(int count) {
       clickCountToStart = count;
    }

    /**
     * Returns the number of clicks needed to start editing.
     * @return the number of clicks needed to start editing
     */
    public int getClickCountToStart() {
       return clickCountToStart;
    }

    //
    //  Implementing the CellEditor Interface
    //
    /** Returns true to indicate that the editing cell may be selected.
     *
     * @return true
     * @param   anEvent     the event
     * @see #isCellEditable
     */
    public boolean shouldSelectCell(EventObject anEvent) { return true; }

    /**
     * Stops editing and
     * returns true to indicate that editing has stopped.
     * This method calls <code>fireEditingStopped</code>.
     *
     * @return  true
     */
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    /**
     * Cancels editing.  <code>fireEditingCanceled</code> is called.
     */
    public void cancelCellEditing() {
       super.fireEditingCanceled();
    }

    /**
     * Ensure we let the tree model know that the node has changed whenever the cell
     * editor goes away.
     */
    protected void fireEditingStopped() {
        super.fireEditingStopped();

        // Guard for a stop before any edit has begun, when no table has been captured yet.
        if (treeTable != null) {
            // Uses the row captured at edit start; if the tree expanded or collapsed since, this
            // can name a different node.
            TreeNode treeNode = getTreeNodeForRow(row, treeTable);
            ((NodeTreeModel)treeTable.getTreeTableModel()).nodeChanged(treeNode);
        }
    }


    public Node getNodeForRow(int row, JTreeTable treeTable) {
        TreePath treePath = treeTable.getTree().getPathForRow(row);
        // Throws NullPointerException when the row has no path, for example row -1 or a row past
        // the last visible one.
        return ((TreeNodeWrapper)treePath.getLastPathComponent()).getNode();
    }

    private TreeNode getTreeNodeForRow(int row, JTreeTable treeTable) {
        TreePath treePath = treeTable.getTree().getPathForRow(row);
        return (TreeNodeWrapper)treePath.getLastPathComponent();
    }


    private JCheckBox createCheckBox() {
        JCheckBox cb = new JCheckBox();

        cb.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Model column 1 is the import column; -1 means it is hidden, and the click is
                    // then ignored.
                    int column = treeTable.convertColumnIndexToView(1);
                    ImportNode node = null;

                    ListSelectionModel selectionModel = treeTable.getSelectionModel();

                    // A click on an unselected row acts on that row alone, replacing any existing
                    // multi-row selection.
                    if (!isSelected) {
                        selectionModel.clearSelection();
                        selectionModel.addSelectionInterval(row, row);
                    }

                    int modelIndex1 = selectionModel.getMinSelectionIndex();
                    int modelIndex2 = selectionModel.getMaxSelectionIndex();

                    // Nothing selected, or the import column not shown: leave the nodes untouched;
                    // the finally block still ends the edit.
                    if ((modelIndex1 == -1) || (column == -1) || (modelIndex2 == -1)) {
                        return;
                    }
                    node = (ImportNode)getNodeForRow(modelIndex1, treeTable);

                    // All selected rows take the inverse of the first selected row's state
                    importStatus = node.getImportStatus() == ImportNode.ImportStatus.NONE;

                    // Min and max bound the selection, but rows in gaps between the intervals are
                    // skipped by isSelectedIndex.
                    for (int i = modelIndex1; i < modelIndex2 + 1; i++) {
                        if (selectionModel.isSelectedIndex(i)) {

                            node = (ImportNode)getNodeForRow(i, treeTable);

                            if (node != null) {
                                node.setImportStatus(importStatus);
                                value = node.getImportStatus();

                                // Notifies the edited row, not row i, so other selected rows
                                // repaint only through the nodeChanged in fireEditingStopped or a
                                // later refresh.
                                TreeNode treeNode = getTreeNodeForRow(row, treeTable);
                                ((NodeTreeModel)treeTable.getTreeTableModel()).nodeChanged(treeNode);
                            }
                        }
                    }
                }
                catch (CommandFailedException ex) {
                    Log.write(ex);
                }
                finally {
                    // Runs even after an early return or a failure, so the editor always closes
                    // and the table leaves edit mode.
                    fireEditingStopped();
                }
            }
        });

        if (clickedNode != null) {
            // Any status other than NONE, partial included, shows as checked; a click then clears
            // the whole selection.
            cb.setSelected(clickedNode.getImportStatus() != ImportNode.ImportStatus.NONE);
        }
        else {
            cb.setSelected(importStatus);
        }

        // Always painted in the selection colour, since the cell under edit is normally selected.
        cb.setBackground(UIManager.getColor("Table.selectionBackground"));

        return cb;
    }
}
