/*
 * Checks that replacing a tab panel view's table model after construction reaches the table that
 * the view displays.
 */
package com.dratetro.workgroup.gui.dialog;

import static org.junit.Assert.assertSame;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The tab panel view shows its table model.
 */
public class AvTabPanelViewTest {

    @Test
    public void showsAFilledModelSetAfterAnEmptyOne() throws Exception {
        AvTabPanelView view = new AvTabPanelView(new DefaultTableModel(0, 2), new Dimension(200, 100));
        DefaultTableModel filled = new DefaultTableModel(3, 2);
        view.setTableModel(filled);
        // The table is reached through the view's first child, a scroll pane, and then that pane's
        // viewport.
        JTable table = (JTable) ((JScrollPane) view.getComponent(0)).getViewport().getView();
        assertSame(filled, table.getModel());
    }
}
