/*
 * Lets the user hide and show the columns of a JTable through a dialog with one checkbox per model
 * column. Hidden TableColumn objects are removed from the table's column model and kept in a map
 * keyed by model index. When shown again, they are reinserted by insertColumn near their model
 * position. The dialog is created lazily, cached, and reused until it is disposed.
 */
package net.lorrerel.GUI.util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;

public class TableColumnConfigurer {
    private JTable table = null;
    private JDialog dialog = null;
    /**
     * Holds only the hidden columns. An entry is added when a column is removed from the view and
     * dropped when it is reinserted.
     */
    private Map colums = new HashMap(); // <Index, TableColum>
    
    
    public TableColumnConfigurer(JTable table) {
        this.table = table;
    }
    
    public JDialog getDialog(Window owner) {
    	String title = GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.TableColumnConfigurer.getDialog.title.selectColumns");
     	return getDialog(owner, title);
    }
    
    public JDialog getDialog(Window owner, String title) {
        // The cached dialog is returned as is, so the title of a later call is not applied. An
        // owner that is not a Dialog is cast to Frame.
        if (dialog == null) {
            if(owner instanceof Dialog) {
                dialog = new ConfigureDialog((Dialog)owner, title);
            } else {
                dialog = new ConfigureDialog((Frame)owner, title);
            }
        }
        
        return dialog;
    }
    
    public boolean isColumVisible(int modelColumnIndex) {
        // convertColumnIndexToView gives -1 when the column is absent from the column model, which
        // here means hidden.
        return table.convertColumnIndexToView(modelColumnIndex) != -1;
    }
    
    public TableColumn getColumn(int modelColumnIndex) {
        int columIdx = table.convertColumnIndexToView(modelColumnIndex);
        TableColumn c = null;
        
        // Hidden columns are no longer in the column model, so they are found in the map instead.
        if (columIdx == -1) {
            c = (TableColumn) colums.get(new Integer(modelColumnIndex));
        } else {
            c = table.getColumnModel().getColumn(columIdx);
        }
        
        return c;
    }
    
    public void setColumVisible(int modelColumnIndex, boolean isVisible) {
        TableColumn c = getColumn(modelColumnIndex);
        
        // This is null when the index is neither visible nor hidden here, for example out of
        // range, so the call does nothing.
        if (c == null) {
            return;
        } else if(isVisible) {
            if (isColumVisible(modelColumnIndex)) {
                return;
            }
            
            // Insertion uses the stored TableColumn, so its width and renderer survive the hide
            // and show.
            insertColumn(c);
            colums.remove(new Integer(modelColumnIndex));
        } else {
            if (!isColumVisible(modelColumnIndex)) {
                return;
            }
            
            table.removeColumn(c);
            colums.put(new Integer(modelColumnIndex), c);
        }
    }
    
    /**
     * addColumn appends at the end. The column is then moved in front of the first column, in view
     * order, whose model index is larger. For example, with visible model columns 0,2,3, showing 1
     * appends it at view 3 and then moveColumn(3,1) restores 0,1,2,3. If no larger index exists,
     * it stays last.
     */
    private void insertColumn(TableColumn newColumn){
        table.addColumn(newColumn);
        int modelColumnIndex = newColumn.getModelIndex();
        int oldPos = table.convertColumnIndexToView(modelColumnIndex);
        
        Enumeration e = table.getColumnModel().getColumns();
        while(e.hasMoreElements()) {
            TableColumn tc = (TableColumn)e.nextElement(); 
            if(tc.getModelIndex() > modelColumnIndex) {
                int newPos = table.convertColumnIndexToView(tc.getModelIndex());
                table.moveColumn(oldPos, newPos);
                // Only one move is needed, and it stops the enumeration after the model has
                // changed.
                break;
            }
        }
    }
    
    
    
    private class ConfigureDialog extends JDialog {
        JCheckBox[] cb = null;
        
        public ConfigureDialog(Dialog owner, String title){
            super(owner, title);
            initLayout();
        }
        
        public ConfigureDialog(Frame owner, String title){
            super(owner, title);
            initLayout();
        }
        
        /**
         * Clearing the cached field makes the next getDialog build a fresh dialog with freshly
         * read checkbox states.
         */
        public void dispose()
        {
            super.dispose();
            TableColumnConfigurer.this.dialog = null;
        }
        
        private void initLayout() {
            // Closing only hides the window, so the cached dialog and its checkboxes are kept.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                }
            });
            
            Container cp = getContentPane();
            JPanel p = new JPanel();
            p.setLayout(new GridLayout(0, 1));
            
            cp.add(p);
            
            // cb is null at this point, so a new array is always allocated.
            cb = createCheckBoxes(cb);
            for(int i = 0; i < cb.length; i++) {
                p.add(cb[i]);
            }
            
            pack();
        }
        
        /**
         * Builds one checkbox per model column, labelled with the model's column name and ticked
         * from the current visibility. Each checkbox calls setColumVisible for its own model
         * index.
         */
        private JCheckBox[] createCheckBoxes(JCheckBox[] ret) {
            TableModel tm = table.getModel();
            int size = tm.getColumnCount();
            
            if (ret == null || ret.length != size) {
                ret = new JCheckBox[size];
            }
           
            for (int i = 0; i < size; i++) {
                final int col = i;
                ret[i] = new JCheckBox();
                ret[i].setText(tm.getColumnName(i));
                ret[i].setSelected(isColumVisible(i));
                ret[i].addActionListener(new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        setColumVisible(col, ((JCheckBox)e.getSource()).isSelected());
                    }
                });
            }
            
            return ret;
        }
    }
}
