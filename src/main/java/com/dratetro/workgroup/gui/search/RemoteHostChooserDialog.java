/*
 * Shows a dialog where the user ticks which remote hosts to use, with a fixed, always-ticked
 * Localhost row at the top. HostTableModel puts that row at index 0 and maps each later row r to
 * entry r-1 of the host list from RemoteHostModel, keeping each host's tick in a table keyed by
 * the host. initContentPanel is where the table is assigned, so it must run before getModel or
 * getSelectedItems. Select All ticks every host, and Select Default clears every host so only
 * Localhost stays ticked. getSelectedItems reads the ticked hosts back after OK.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;

public class RemoteHostChooserDialog extends AbstractOkCancelDialog {

    private RemoteHostModel hostModel;

    private JTable table;

    private JButton selectAllButton;

    private JButton selectDefaultButton;

    /**
     * Hosts to show ticked when the table model is built; may be null, which starts with nothing
     * ticked.
     */
    private List<RemoteHost> selection;

    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    public RemoteHostChooserDialog(Frame frame, RemoteHostModel model,
            List<RemoteHost> selection) {
        super(frame, localize("com.dratetro.workgroup.gui.search.RemoteHostChooserDialog.Title"),
                "RemoteHostChooserDialog");
        this.hostModel = model;
        this.selection = selection;
    }

    protected void initContentPanel(JPanel contentPanel) {
        selectAllButton = new JButton(localize("net.lorrerel.GUI.UIManager.SelectAllButtonText"));
        selectDefaultButton = new JButton(localize("com.dratetro.workgroup.gui.search.RemoteHostChooserDialog.SelectDefault"));
        selectAllButton.setName(getName() + ".SelectAll");
        selectDefaultButton.setName(getName() + ".SelectDefault");
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getModel().selectAll();
            }

        });
        selectDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the tick of every host row; row 0 ignores writes, so Localhost stays
                // ticked.
                getModel().selectDefault();
            }

        });
        // The model copies the initial selection into its own map once, here; later changes to the
        // selection list do not reach it.
        table = new JTable(new HostTableModel(hostModel, selection));
        table.setName(getName() + "RemoteHostTable");
        // The JTable constructor has already created the columns; turning this off keeps the
        // renderer, editor and width set below if the model later reports a structure change.
        table.setAutoCreateColumnsFromModel(false);
        // With auto-resize off, column widths come only from their preferred widths, which the
        // resize listener below sets for column 1.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setTableHeader(null);
        table.setShowGrid(false);
        table.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        table.setDefaultEditor(Boolean.class, new BooleanEditor());

        // Column 0 holds only the checkbox, so it gets a fixed 20-pixel width.
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(0).setResizable(false);
        table.getColumnModel().getColumn(0).setCellRenderer(new BooleanRenderer());
        table.getColumnModel().getColumn(0).setCellEditor(new BooleanEditor());

        contentPanel.setLayout(new GridBagLayout());

        GridBagConstraints constrains = new GridBagConstraints();
        // A gridheight of 0 is GridBagConstraints.REMAINDER, so the table spans every row and
        // takes all spare space through its weights.
        constrains.gridheight = 0;
        constrains.fill = GridBagConstraints.BOTH;
        constrains.insets = new Insets(4, 4, 4, 4);
        constrains.weightx = 1;
        constrains.weighty = 1;
        contentPanel.add(new NXNScrollPane(table), constrains);

        constrains = new GridBagConstraints();
        // A gridwidth of 0 is REMAINDER, so each button ends its row and the two stack vertically
        // beside the table, anchored at the top.
        constrains.gridwidth = 0;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.anchor = GridBagConstraints.NORTH;
        constrains.insets = new Insets(4, 4, 4, 4);
        contentPanel.add(selectAllButton, constrains);
        contentPanel.add(selectDefaultButton, constrains);

        // this listener allows resetting the width of the second column to 
        // take all the viewport available
        table.getParent().addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                // For example a parent 300 pixels wide with column 0 at 20 gives column 1 a
                // preferred width of 280.
                int width = table.getParent().getWidth() - table.getColumnModel().getColumn(0).getPreferredWidth();
                table.getColumnModel().getColumn(1).setPreferredWidth(width);
            }
        });
    }

    /**
     * The cast holds because the table's model is only ever the HostTableModel set in
     * initContentPanel.
     */
    private HostTableModel getModel() {
        return (HostTableModel) table.getModel();
    }

    /**
     * Only hides and disposes; the ticks stay in the table model, so getSelectedItems still works
     * after OK.
     */
    protected boolean okAction() {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Returns null rather than an empty list when no host is ticked; Localhost is never part of
     * the result.
     */
    public List<RemoteHost> getSelectedItems() {
        return ((HostTableModel) table.getModel()).getSelectedItems();
    }

    /**
     * Draws column 0: row 0 always as a ticked, disabled box for Localhost, other rows as an
     * enabled box showing the model's value, with the background following the row's selection
     * colour.
     */
    class BooleanRenderer extends JCheckBox implements TableCellRenderer {

        public BooleanRenderer() {
            super();
            setBorderPaintedFlat(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (value instanceof Boolean) {
                if (row != 0) {
                    boolean selected = ((Boolean) value);
                    setSelected(selected);
                    setEnabled(true);
                } else {
                    setSelected(true);
                    setEnabled(false);
                }
            }
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * Edits column 0 with a checkbox given the same flat border as the renderer, so editing does
     * not change how the cell looks.
     */
    class BooleanEditor extends DefaultCellEditor {

        public BooleanEditor() {
            super(new JCheckBox());
            ((JCheckBox) getComponent()).setBorderPaintedFlat(true);
        }
    }

    /**
     * Host list plus one leading Localhost row; data is the list from RemoteHostModel.getHostList
     * and selectionState holds a Boolean for each host that has been ticked or unticked.
     */
    static class HostTableModel extends AbstractTableModel {

        private String[] columns = new String[]{" ", GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.RemoteHostChooserDialog.HostTableModel.column.nickname")};

        private List<RemoteHost> data = null;

        private RemoteHostModel model;

        /**
         * Keyed by host, so a tick follows the host object rather than its row; hosts missing from
         * the map read as unticked.
         */
        private Hashtable<RemoteHost, Boolean> selectionState = new Hashtable<RemoteHost, Boolean>();

        boolean loading = false;

        public HostTableModel(RemoteHostModel model,
                List<RemoteHost> selection) {
            super();
            // A null model is rejected at once; a null selection is allowed and starts with no
            // ticks.
            if (model == null) {
                throw new NullPointerException("model");
            }
            this.model = model;

            this.data = model.getHostList();

            // Every host in the initial selection is ticked, even one not in the host list; such
            // an entry never shows and getSelectedItems leaves it out.
            if (selection != null) {
                Iterator<RemoteHost> i = selection.iterator();
                RemoteHost item;
                while (i.hasNext()) {
                    item = i.next();
                    selectionState.put(item, Boolean.TRUE);
                }
            }
        }

        public Class getColumnClass(int columnIndex) {
            return columnIndex == 0 ? Boolean.class : Object.class;
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            // One more row than hosts for Localhost: with 3 hosts there are 4 rows, and row 2 maps
            // to host index 1.
            return data.size() + 1;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Writes to the name column or to the Localhost row are ignored; only a Boolean may be
            // written to a host's checkbox.
            if (columnIndex == 0 && rowIndex > 0) {
                if (aValue instanceof Boolean) {
                    RemoteHost item = data.get(rowIndex - 1);
                    selectionState.put(item, (Boolean) aValue);
                    // Firing the update repaints just this cell, which is also how Select All and
                    // Select Default refresh each row.
                    this.fireTableCellUpdated(rowIndex, columnIndex);
                } else {
                    throw new AssertionError("value must be a boolean"); //$NON-NLS-1$
                }
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Row 0 has no host behind it: it always reads as a tick and the label Localhost.
            if (rowIndex == 0) {
                if (columnIndex == 0) {
                    return Boolean.TRUE;
                } else {
                    return "Localhost"; //$NON-NLS-1$
                }
            } else {
                RemoteHost item = data.get(rowIndex - 1);
                if (columnIndex == 0) {
                    Boolean selected = selectionState.get(item);
                    return selected == null ? Boolean.FALSE : selected;
                } else {
                    return item.getNickName();
                }
            }
        }

        public boolean isCellEditable(int row, int column) {
            return column == 0 && row != 0;
        }

        /**
         * Walks the host list in order, so the result follows list order rather than the order of
         * the initial selection, and is null if the list is null or no host is ticked.
         */
        public List<RemoteHost> getSelectedItems() {
            if (data == null) {
                return null;
            }
            List<RemoteHost> result = new ArrayList<RemoteHost>(data.size());
            RemoteHost item;
            Boolean selected;
            for (int i = 0; i < data.size(); i++) {
                item = data.get(i);
                selected = selectionState.get(item);
                if (selected != null && selected) {
                    result.add(item);
                }
            }
            if (result.size() == 0) {
                return null;
            } else {
                return result;
            }
        }

        public void selectAll() {
            select(true);
        }

        public void selectDefault() {
            select(false);
        }

        private void select(boolean select) {
            // Starts at row 1 to skip Localhost; the primitive argument is autoboxed to Boolean,
            // so setValueAt accepts it.
            for (int i = 1; i < getRowCount(); i++) {
                setValueAt(select, i, 0);
            }
        }
    }

}
