/*
 * Shows the DRM records of the pane's current node in a sortable table and rebuilds that table
 * whenever the node changes or F5 is pressed. setNode and the constructor call updateContent. For
 * a DbNode, updateContent starts a ContentLoader, whose construct runs GetAllDRMsCommand and
 * builds a DRMTableModel from the node's enabled columns. Its finished applies that model only if
 * the pane still shows the same node. Any other node gets an empty model with default columns.
 * applyModelToView wraps each model in a GroupableTableModel with per-column comparators before
 * installing it. Key bindings copy the selected rows as tab-separated text, swallow Delete and
 * reload on F5.
 */
package com.dratetro.application.view;

import com.dratetro.application.view.DRMTableColumnUtilities.Column;
import com.dratetro.jxdk.VideoInfoNodeAttribute;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableHeader;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.IconGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;

/**
 * This pane shows all drms that could be found on the currently selected node.
 */
class DRMPane extends JPanel {
    static final String TABLE_NAME = "frame.drm.panel.table";
    /**
     * The node whose DRMs are shown. setNode and ContentLoader.finished compare it by identity, so
     * a loader started for an earlier node cannot overwrite the table of a later one.
     */
    private Node node;
    private GroupableTable table;

    /**
     * Creates a DRMPane and loads its content.
     */
    public DRMPane() {
        setLayout(new BorderLayout());
        // This placeholder model is replaced by applyModelToView, which the updateContent call at
        // the end of the constructor reaches.
        table = new NodeGroupableTable(new GroupableTableModel(new DRMTableModel()));
        ((NodeGroupableTable) table).setPopupBuilder(null);
        table.setName(TABLE_NAME);
        table.setAutoCreateColumnsFromModel(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setShowGrid(false);
        table.setShowVerticalLines(true);
        table.setShowHorizontalLines(false);
        table.setDefaultRenderer(Icon.class, new IconGroupableTableCellRenderer());

        // The application-wide copy action is kept so the focus listener below can route it to
        // innerCopyAction while this table has focus.
        final CopyAction globalCopyAction = (CopyAction) ActionManager.getActionFactory().getAction(CopyAction.class);
        final AbstractGUIAction innerCopyAction = new AbstractGUIAction() {
            {
                setEnabled(true);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int[] rows = table.getSelectedRows();
                if (rows.length == 0) {
                    return;
                }
                TableModel model = table.getModel();
                StringBuffer stringBuffer = new StringBuffer(250);
                for (int row : rows) {
                    boolean first = true;
                    // Columns are walked in view order and mapped back through getModelIndex, so
                    // the copied text follows the on-screen column order even after columns are
                    // moved.
                    Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
                    while (columns.hasMoreElements()) {
                        TableColumn column = columns.nextElement();
                        Object value = model.getValueAt(row, column.getModelIndex());
                        // A tab goes before every value except the first, and a null cell becomes
                        // an empty field. Two selected rows of three columns give
                        // "a\tb\tc\nd\te\tf\n" here.
                        if (!first) {
                            stringBuffer.append("\t");
                        }
                        first = false;
                        if (value != null) {
                            stringBuffer.append(value.toString().trim());
                        }
                    }
                    stringBuffer.append("\n");
                }
                // The buffer always ends with a newline because at least one row was appended, so
                // cutting at the last newline drops only that trailing one, turning "a\tb\n" into
                // "a\tb".
                String value = stringBuffer.substring(0, stringBuffer.lastIndexOf("\n"));
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable transferable = new StringSelection(value);
                clipboard.setContents(transferable, null);
            }
        };
        // The menu shortcut mask is the platform's usual modifier for shortcuts. Cut is bound to
        // the same copy action, so it copies and removes nothing.
        KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        KeyStroke cutKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        table.registerKeyboardAction(innerCopyAction, copyKey, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(innerCopyAction, cutKey, JComponent.WHEN_FOCUSED);
        // While the table has focus, the global copy action hands its work to innerCopyAction.
        // Losing focus clears that handler again so other components copy normally.
        table.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                globalCopyAction.setAlternateCopyHandler(innerCopyAction);
            }

            public void focusLost(FocusEvent e) {
                globalCopyAction.setAlternateCopyHandler(null);
            }

        });


        ActionListener fakeDelAction = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // swallows the delete key so it does nothing in this table
            }
        };
        KeyStroke fakeDelKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        table.registerKeyboardAction(fakeDelAction, fakeDelKey, JComponent.WHEN_FOCUSED);
        // F5 reloads from whatever node is current when the key is pressed.
        ActionListener refreshAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        };
        KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
        table.registerKeyboardAction(refreshAction, refreshKey, JComponent.WHEN_FOCUSED);
        new AutoColumnResizer(table);
        add(new NXNScrollPane(table));
        // node is still null here, so this first call installs the empty default model without
        // running any command.
        updateContent();
    }

    /**
     * Returns the node currently shown in the DRMPane.
     */
    public Node getNode() {
        return node;
    }

    /**
     * Sets the node to show all drms that could be found on the node.
     * 
     * @param node
     *            the one to get the drms from
     */
    public void setNode(Node node) {
        // Comparison is by identity, so passing the node already shown does not reload. Call
        // updateContent directly to force a refresh.
        if (this.node != node) {
            this.node = node;
            updateContent();
        }
    }

    /**
     * Reloads the content to reflect the current node (or an empty model if it is not a database
     * node).
     */
    public void updateContent() {
        if (node != null && node instanceof DbNode) {
            // The loader keeps the node it is given, and its result is shown only while that
            // node is still the pane's node.
            new ContentLoader(node).start();
        } else {
            // Non-database nodes and null get an empty table with all default columns rather than
            // keeping the previous node's rows.
            applyModelToView(new DRMTableModel());
        }
    }

    private void applyModelToView(TableModel model) {
        Comparator<String> comparator = Comparators.comparableComparator();
        // One shared comparator is copied once per column, so the comparator array always matches
        // the model's column count.
        List<Comparator<String>> comparators = Collections.nCopies(model.getColumnCount(), comparator);
        final GroupableTableModel tableModel = new GroupableTableModel(model);
        tableModel.setComparators(ArrayUtilities.createArray(comparators, Comparator.class));
        // The sort and header adjustment are queued to run on a later event, after setModel below
        // has installed tableModel. They sort by column 0, the first enabled column, with sort
        // order flag false.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tableModel.setSortedColumns(new int[] {0});
                tableModel.setSortOrder(0, false);
                GroupableTableHeader.adjustColumns(table);
            }
        });
        table.setModel(tableModel);
    }

    /**
     * Builds the node's column list by taking the node's VideoInfo for the time-based columns and
     * filtering the full column set by the stored column setting, with local settings allowed.
     */
    private static List<Column> getEnabledColumns(Node node) throws CommandFailedException {
        VideoInfo videoInfo = VideoInfoNodeAttribute.getInstance().get(node);
        List<String> setting = DRMTableColumnUtilities.getColumnsFromSetting(node, true);

        return new DRMTableColumnUtilities(videoInfo).getEnabledColumns(setting);
    }

    /**
     * Captures the node at creation so the command runs against that node even if the pane moves
     * on, and finished can detect that it did.
     */
    class ContentLoader extends AvidSwingWorker<DRMTableModel> {
        private final Node node;

        public ContentLoader(Node node) {
            if (node == null) {
                throw new NullPointerException("node");
            }
            this.node = node;
        }

        @Override
        public DRMTableModel construct() throws Exception {
            // Deleted DRMs are requested only when the deleted column is part of the column
            // setting, so rows and that column appear together.
            boolean showDeleted = showDeletedDRMsColumnAndRows();

            GetAllDRMsCommand cmd = GetAllDRMsCommand.create(showDeleted);
            Map<UMID, DRM> result = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);

            // The rows follow the map's iteration order. The visible order comes from the sort
            // queued in applyModelToView.
            List<DRM> drms = new ArrayList<DRM>(result.values());

            return new DRMTableModel(drms, getEnabledColumns(node));
        }

        private boolean showDeletedDRMsColumnAndRows() throws CommandFailedException {
            // getColumnsFromSetting resolves the project node of its argument itself, so here the
            // project node's own project node is consulted.
            List<String> settings = DRMTableColumnUtilities.getColumnsFromSetting(JXDKUtilities.getProjectNode(node), true);
            return settings.contains(DRMTableColumnUtilities.COLUMN_DELETED);
        }

        @Override
        public void finished() {
            // A result for a node the pane no longer shows is discarded, which keeps late loads
            // from replacing newer content.
            if (node != DRMPane.this.node) {
                return;
            }
            DRMTableModel model;
            // A null result falls back to an empty default model, so the table is always replaced
            // and never left showing the previous node's rows.
            if (get() != null) {
                model = get();
            } else {
                model = new DRMTableModel();
            }

            applyModelToView(model);
        }
    }

    /**
     * Table model whose cell (r, c) is columns[c].getValue(rows[r]). The column list alone decides
     * headers, count and values.
     */
    static class DRMTableModel extends AbstractTableModel {
        List<Column> columns;
        List<DRM> rows;

        public DRMTableModel(List<DRM> rows, List<Column> columns) {
            // Both lists are required and kept by reference, not copied.
            if (rows == null || columns == null) {
                throw new NullPointerException("Rows and/or Columns is/are null.");
            }
            this.rows = rows;
            this.columns = columns;
        }

        public DRMTableModel() {
            // No rows, but all ten columns from DRMTableColumnUtilities, built with a fixed
            // VideoInfo since no node supplies one.
            this(Collections.<DRM> emptyList(), createDefaultColumns());
        }

        private static List<Column> createDefaultColumns() {
            VideoInfo videoInfo = new VideoInfo(25f, false);
            return new DRMTableColumnUtilities(videoInfo).getColumns();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columns.get(columnIndex).getName();
        }

        @Override
        public int findColumn(String columnName) {
            for (Pair<Integer, Column> col : ArrayUtilities.withIndex(columns)) {
                // Matches header names ignoring case and returns the first match, or -1 when no
                // column has that name.
                if (col.getSecond().getName().equalsIgnoreCase(columnName)) {
                    return col.getFirst();
                }
            }
            return -1;
        }

        public int getColumnCount() {
            return columns.size();
        }

        public int getRowCount() {
            return rows.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Column col = columns.get(columnIndex);
            DRM row = rows.get(rowIndex);

            return col.getValue(row);
        }
    }
}
