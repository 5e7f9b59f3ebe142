/*
 * Builds parts of the delete dialog directly, without a dialog window: the detail table for a
 * file-size column, the tree renderer for a selected node, and the detail model when a selected
 * progress row is replaced.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Comparator;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;

import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.tree.NodeTreeModel;

import org.junit.Test;

/**
 * The tree and the grouped detail table of the delete dialog.
 */
public class AvDeleteDialogTest {

    @Test
    public void sizeColumnUsesTheFileSizeRenderer() throws Exception {
        // One column with no comparator and the file-size converter; the renderer for the class
        // the model reports must be the same one the table holds for FileSize.
        AvDeleteDetailDataModel model = new AvDeleteDetailDataModel(new Comparator[] {null},
                new DetailsDataTableModel.Converter[] {new DetailsDataTableModel.FileSizeConverter()}, new Object[] {"Size"});
        JTable table = new AvDeleteDetailTableView(model, false).getTable();
        assertSame(table.getDefaultRenderer(FileSize.class), table.getDefaultRenderer(model.getColumnClass(0)));
    }

    @Test
    public void selectedNodeIsDrawnChecked() throws Exception {
        Object wrapper = new NodeTreeModel(new DummyNode()).getRoot();
        // Drawn as a selected, collapsed leaf in row 0 without focus; the returned container's
        // first child is the check box.
        Container cell = (Container) new AvDeleteTreeCellRenderer().getTreeCellRendererComponent(new JTree(), wrapper, true, false, true, 0, false);
        assertTrue(((JCheckBox) cell.getComponent(0)).isSelected());
    }

    /** The status dialog's progress row is replaced as the count goes on; a row the user clicked stays within the table. */
    @Test
    public void replacedProgressRowKeepsTheSelectionInTheTable() throws Exception {
        // the model and table of the delete status dialog
        AvDeleteDetailDataModel model = new AvDeleteDetailDataModel(new Comparator[] {Comparators.toStringComparator()},
                new DetailsDataTableModel.Converter[] {DetailsDataTableModel.NULL_CONVERTER}, new Object[] {"Status"});
        // Built with its second argument true, unlike the size test; the table sits in the view's
        // first child, a scroll pane.
        JTable table = (JTable) ((JScrollPane) new AvDeleteDetailTableView(model, true).getComponent(0)).getViewport().getView();
        model.addData(new Object[][] {{"50 files deleted"}});
        table.setRowSelectionInterval(0, 0);
        // Same row count, new text: afterwards one row must remain, and the selected index 0 must
        // stay below the row count.
        model.updateData(new Object[][] {{"100 files deleted"}});
        assertEquals(1, table.getRowCount());
        assertTrue(table.getSelectionModel().getMaxSelectionIndex() < table.getRowCount());
    }
}
