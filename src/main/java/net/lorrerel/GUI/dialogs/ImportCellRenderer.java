package net.lorrerel.GUI.dialogs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.components.JTriStateBox;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.JXDK.Node;

/**
 * Specialized tri-state control for import selection column
 */
class ImportCellRenderer extends JTriStateBox implements TableCellRenderer, UIResource {

    public ImportCellRenderer() {
        super();

        setBorderPaintedFlat( true );
    }

    /**
     * Sets the layout and background of the renderer
     */
    private void initComponents( ) {

        // Not called from the constructor, so this layout and white background are never applied
        // as written.
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );

        setBackground( Color.white );
    }

    /**
     * Returns the component rendering the import status of the cell.
     *
     * @param table      The Jtable to which this renderer is attached
     * @param value      The Object value of the cell to be rendered.
     * @param isSelected True if the cell is to be rendered with the selection highlighted; otherwise false.
     * @return A component showing the import status of the cell.
     */
    public Component getTableCellRendererComponent(
                                            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // For a tree table the value the table passes in is ignored and read from the node, so the
        // cell follows the node even when the model value is stale.
        if (table instanceof JTreeTable) {
            Object node = getNodeForRow(row, (JTreeTable) table);
            // Assumes every row of the tree table wraps an ImportNode; anything else throws
            // ClassCastException.
            value = ((ImportNode)node).getImportStatus();
        }

        // Set selectionstate according to parameter value
        if (value instanceof ImportNode.ImportStatus) {
            ImportNode.ImportStatus importStatus = (ImportNode.ImportStatus)value;
            TriStateModel.State state;

            if (importStatus == ImportNode.ImportStatus.NONE) {
                state = TriStateModel.State.NOT_SELECTED_STATE;
            } else if (importStatus == ImportNode.ImportStatus.ALL) {
                state = TriStateModel.State.SELECTED_STATE;
            } else {
                // Every status other than NONE and ALL, such as a partly chosen folder, shows as
                // the third state.
                state = TriStateModel.State.OTHER_SELECTED_STATE;
            }

            setSelectionState(state);
        }

        // Table colors must match treecolors to avoid gap
        if ( isSelected ) {
            // Matching the table colours keeps the renderer from showing a strip of a different
            // colour beside the tree column.
            setBackground( table.getSelectionBackground() );
        } else {
            setBackground( table.getBackground() );
        }

        return this;
    }

    public Node getNodeForRow(int row, JTreeTable treeTable) {
        TreePath treePath = treeTable.getTree().getPathForRow(row);
        return ((TreeNodeWrapper)treePath.getLastPathComponent()).getNode();
    }

}
