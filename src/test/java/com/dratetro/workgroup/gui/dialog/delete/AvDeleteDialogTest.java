package com.dratetro.workgroup.gui.dialog.delete;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Comparator;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTree;

import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.tree.NodeTreeModel;

import org.junit.Test;

/**
 * The tree and the grouped detail table of the delete dialog.
 */
public class AvDeleteDialogTest {

    @Test
    public void sizeColumnUsesTheFileSizeRenderer() throws Exception {
        AvDeleteDetailDataModel model = new AvDeleteDetailDataModel(new Comparator[] {null},
                new DetailsDataTableModel.Converter[] {new DetailsDataTableModel.FileSizeConverter()}, new Object[] {"Size"});
        JTable table = new AvDeleteDetailTableView(model, false).getTable();
        assertSame(table.getDefaultRenderer(FileSize.class), table.getDefaultRenderer(model.getColumnClass(0)));
    }

    @Test
    public void selectedNodeIsDrawnChecked() throws Exception {
        Object wrapper = new NodeTreeModel(new DummyNode()).getRoot();
        Container cell = (Container) new AvDeleteTreeCellRenderer().getTreeCellRendererComponent(new JTree(), wrapper, true, false, true, 0, false);
        assertTrue(((JCheckBox) cell.getComponent(0)).isSelected());
    }
}
