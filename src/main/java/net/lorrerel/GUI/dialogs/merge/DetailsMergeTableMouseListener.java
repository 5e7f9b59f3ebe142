package net.lorrerel.GUI.dialogs.merge;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;

import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.JXDK.merge.DataType;

class DetailsMergeTableMouseListener
extends AbstractNodeMouseListener {

    // the branch type
    private DataType type;
    // the action factory
    private MergeActionFactory actionFactory;

    public DetailsMergeTableMouseListener(MergeActionFactory actionFactory) {
        super(new MergePopupMenuBuilder(actionFactory));
        
        this.actionFactory = actionFactory;
    }
    
    
    private void handleSelection(MouseEvent e) {
        // get the table and model
        JTable table = (JTable)e.getSource();
        DetailsMergeTableModel model = (DetailsMergeTableModel)table.getModel();
        // resolve the column
        int column = table.columnAtPoint(e.getPoint());
        // Column 0 holds property names and has no branch, so clicking there clears the selection.
        if (column > 0) {
            // get the select branch type
            this.type = model.getColumnDataType(column);
            // selected cell was not the first column - pass selection to the action factory
            if (type != null) {
                // The selection always holds just the one item shown in the table.
                MergeItem items[] = {model.getMergeItem()};
                actionFactory.setSelection(new MergeSelection(type, items));
            }
        } else {
            // selected cell was the first column - null the selection on the action factory
            actionFactory.setSelection(null);
        }
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // Popup triggers are handled by the superclass menu builder, so they do not change the
        // selection here.
        if (!e.isPopupTrigger()) {
            selectItem(e);
        }
    }
    
    
    protected boolean selectItem(MouseEvent e) {
        JTable table = (JTable)e.getSource();
        table.getModel();
        
        if (table != null) {
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            // A click outside any cell clears the selection.
            if ((row == -1) || column == -1) {
                actionFactory.setSelection(null);
                return false;
            } else {
                // set the selected cell
                ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
                selectionModel.setSelectionInterval(column, column);
            }
    
            handleSelection(e);
    
            RepaintManager repaintManager = RepaintManager.currentManager(table);
            // Paints the new column highlight right away, before the action factory is updated
            // further.
            repaintManager.paintDirtyRegions();
    
            // adjust possible value changes early on
            table.getSelectionModel().setValueIsAdjusting(false);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(false);
            return true;
        }
        
        actionFactory.setSelection(null);
        return false;
    }

}
