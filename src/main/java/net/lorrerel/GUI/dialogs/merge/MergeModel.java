/*
 * Adapts the merge tree to a five-column tree-table: a blank-headed first column, then target,
 * source, common and result columns. A parallel array maps each column to a DataType, and every
 * cell value is the tree node itself. The model registers with the root item, so an item update
 * fired through the root becomes a nodeChanged notification for that node.
 */
package net.lorrerel.GUI.dialogs.merge;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.JXDK.merge.DataType;

class MergeModel extends DefaultTreeModel implements TreeTableModel, ChangeListener {

    private final String[] columnNames;
    /**
     * Indexed like columnNames, with the first entry null, so callers of getColumnDataType must
     * accept null for column 0.
     */
    private final DataType[] types = new DataType[]{null, DataType.TARGET_BRANCH_TYPE, DataType.SOURCE_BRANCH_TYPE, DataType.COMMON_BRANCH_TYPE, DataType.RESULT_BRANCH_TYPE};

    public MergeModel(final MergeRootItem root) {
        super(root);

        root.addChangeListener(this);

        String targetName = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.TargetColumn.TransactionMerge.Value");
        String sourceName = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.SourceColumn.TransactionMerge.Value");

        // The target and source headers come from message patterns filled with localized branch
        // labels, and the others are plain localized strings.
        columnNames = new String[]{" "
                , GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.MergeDialog.TargetColumn.Name", new Object[]{targetName})
                , GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.MergeDialog.SourceColumn.Name", new Object[]{sourceName})
                , GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.CommonColumn.Name")
                , GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.ResultColumn.Name")};
    }

    /**
     * The event source is the updated MergeItem that fireMergeItemUpdated put into the
     * ChangeEvent.
     */
    public void stateChanged(ChangeEvent e) {
        nodeChanged((MergeItem) e.getSource());
    }

    public DataType getColumnDataType(int column) {
        return types[column];
    }

    public Class getColumnClass(int column) {
        if (column == 1) {
            return TreeTableModel.class;
        } else {
            return Object.class;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * The cell is the node for every column, and the branch it stands for comes from
     * getColumnDataType.
     */
    public Object getValueAt(Object node, int column) {
        return node;
    }

    /**
     * The table is read-only, which is why setValueAt ignores its arguments.
     */
    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object aValue, Object node, int column) {
    }

}
