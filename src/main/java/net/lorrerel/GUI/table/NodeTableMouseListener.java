package net.lorrerel.GUI.table;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;

/**
 * Mouse handling of node tables: a click on an unselected row selects it before its popup menu
 * opens or its double-click action runs.
 */
public class NodeTableMouseListener extends AbstractNodeMouseListener {

    protected boolean selectItem(MouseEvent event) {
        JTable table = (JTable) event.getSource();
        int row = table.rowAtPoint(event.getPoint());
        // A click below the last row selects nothing and leaves the selection as it is.
        if (row == -1)
            return false;
        ListSelectionModel selection = table.getSelectionModel();
        // A click on a selected row keeps a multiple selection, so the popup or action works on
        // all selected rows.
        if (!selection.isSelectedIndex(row))
            selection.setSelectionInterval(row, row);
        // Ends any adjusting run still open, so selection listeners see a final value.
        selection.setValueIsAdjusting(false);
        return true;
    }
}
