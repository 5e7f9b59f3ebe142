/*
 * Table header for a groupable tree table that splits each header cell into a group zone at its
 * left edge and a sort zone for the rest. A single left click in the group zone changes which
 * model columns are grouped, a click elsewhere changes the sort column or order, and a double
 * click on a resize edge fits the column to its content. The renderer draws a group icon, the
 * header text and a sort icon, tinting grouped columns by their grouping depth, and the cursor
 * shows the same zones. A popup menu offers expanding or collapsing all groups of a grouped column
 * and adjusting all columns. Each path reaches the GroupableTableModel by unwrapping the table's
 * TreeTableModelAdapter, so the table model must be that adapter.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.common.ResourceUtilities;

public class GroupableTableHeader extends AbstractTableHeader {

    /**
     * Cursor images are loaded once per class; each header turns them into cursors on first use
     * through getGroupedCursor and getUnGroupedCursor.
     */
    private final static Image groupedCursorImage = ResourceUtilities.loadImageResource(
                                                                                       "images/cursor_group_mode_grouped.gif");
    private final static Image ungroupedCursorImage = ResourceUtilities.loadImageResource(
                                                                                         "images/cursor_group_mode_ungrouped.gif");
    /**
     * Extra pixels past the group icon width that still count as the group zone; with a 16-pixel
     * icon, x offsets 0 to 18 from the column's left edge hit the group zone.
     */
    private final static int FREE_X = 3;

    /**
     * Per-instance cursor cache, created lazily so the Toolkit is only asked when the cursor is
     * first needed.
     */
    private Cursor groupedCursor;
    private Cursor ungroupedCursor;

    public GroupableTableHeader() {
        this(null);
    }

    public GroupableTableHeader(TableColumnModel cm) {
        super(cm);
        // The popup menu built by HeaderPopupMenu is passed to the column mouse handler, which
        // reacts to the mouse events this header dispatches.
        addMouseListener(new HeaderColumnMouseHandler(new HeaderPopupMenu()));
    }

    /**
     * The wrapping renderer casts the delegate's component to JLabel, so the default renderer must
     * return a JLabel.
     */
    protected TableCellRenderer createDefaultRenderer() {
        return new GroupableTableHeaderRenderer(super.createDefaultRenderer());
    }

    @Override
    public void setTable(JTable table) {
        // Only a GroupableTable, or null to detach, is accepted, because the popup actions cast
        // getTable() to GroupableTable.
        if (table != null && !(table instanceof GroupableTable)) {
            throw new IllegalArgumentException("Not a groupable table.");
        }
        super.setTable(table);
    }

    /**
     * Measures the point's x offset from the column's left edge, taken from the table's cell
     * rectangle for row 0, against the group icon width plus FREE_X; with no table or no column
     * under the point the result is false.
     */
    private boolean isInGroupZone(final Point p) {
        if (table != null) {
            final int column = super.columnAtPoint(p);
            if (column >= 0) {
                final Rectangle rect = table.getCellRect(0, column, false);
                final int xrel = p.x - rect.x;
                final int iconWidth = GroupableTableHeaderRenderer.groupedIcon.getIconWidth();
                return xrel < (iconWidth + FREE_X);
            }
        }
        return false;
    }

    /**
     * A single left click is handled here and returns without calling super, so registered mouse
     * listeners never receive that event; every other event falls through to super after the
     * double-click check.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        final Point p = e.getPoint();
        final int column = columnAtPoint(p);
        if (column >= 0) {
            final TableColumn tableColumn = getColumnModel().getColumn(column);
            final int modelColumn = tableColumn.getModelIndex();
            final TreeTableModelAdapter adapter = (TreeTableModelAdapter) getTable().getModel();
            final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            if ((e.getID() == MouseEvent.MOUSE_CLICKED) && (e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON1)) {
                // Clicks on a resize edge are consumed so that finishing a resize does not also
                // sort or group the column.
                if (isInResizeZone(p)) {
                    e.consume();
                }
                else {
                    if (isInGroupZone(p)) {
                        // Holding Ctrl makes processGrouping replace the grouping with this column
                        // alone instead of adding or removing it.
                        final boolean toggle = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
                        processGrouping(model, modelColumn, toggle);
                        getTable().requestFocus();
                    }
                    else {
                        processSorting(model, modelColumn, true);
                        // The clicked view column becomes the selected column, so the sort click
                        // also moves the column selection.
                        getTable().getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                        getTable().requestFocus();
                    }
                }
                // The cursor is refreshed at once because the click may have changed grouping or
                // sort order, which decides the cursor shown.
                setCursor(e);
                return;
            }
            else {
                // A double click while the superclass records a resizingColumn fits that column to
                // its content.
                if ((e.getClickCount() == 2) && (resizingColumn != null)) {
                    e.consume();
                    // Auto-resize mode is switched to AUTO_RESIZE_NEXT_COLUMN for the width
                    // change, so only the neighbouring column absorbs it, and restored afterwards.
                    final int oldMode = table.getAutoResizeMode();
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
                    // The resizing column's view index is looked up by identifier because
                    // calculateOptimalWidth expects a view index.
                    final int resizeColumn = getColumnModel().getColumnIndex(resizingColumn.getIdentifier());
                    final int newWidth = calculateOptimalWidth(table, resizeColumn);
                    resizingColumn.setPreferredWidth(newWidth);
                    resizingColumn.setWidth(newWidth);
                    table.repaint();
                    table.setAutoResizeMode(oldMode);
                }
            }
        }
        super.processMouseEvent(e);
    }

    /**
     * Chooses the cursor by zone: the resize cursor on an edge, in the group zone the grouped
     * cursor for an ungrouped column and the ungrouped cursor otherwise, and elsewhere a sort
     * cursor. getSortOrder false shows the descending cursor and true the ascending one, the
     * reverse of the renderer's icon mapping.
     */
    protected void setCursor(final MouseEvent e) {
        final Point p = e.getPoint();
        final int column = super.columnAtPoint(p);
        if (column >= 0) {
            final TableColumn tableColumn = getColumnModel().getColumn(column);
            final int modelColumn = tableColumn.getModelIndex();
            final TreeTableModelAdapter adapter = (TreeTableModelAdapter) getTable().getModel();
            final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            Cursor newCursor = null;
            if (isInResizeZone(p)) {
                newCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            }
            // test if cursor is in the group zone
            else if (isInGroupZone(p)) {
                newCursor = (!model.isColumnGrouped(modelColumn) ? getGroupedCursor() : getUnGroupedCursor());
            }
            else {
                newCursor = (!model.getSortOrder(modelColumn) ? getDescendingSortCursor() : getAscendingSortCursor());
            }
            setCursor(newCursor);
        }
        else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds the custom cursor on first call with its hotspot at the image's top-left corner and
     * reuses it afterwards.
     */
    private Cursor getGroupedCursor() {
        if (groupedCursor == null) {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            groupedCursor = toolkit.createCustomCursor(groupedCursorImage, new Point(0, 0), "groupedCursor");
        }
        return groupedCursor;
    }

    private Cursor getUnGroupedCursor() {
        if (ungroupedCursor == null) {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            ungroupedCursor = toolkit.createCustomCursor(ungroupedCursorImage, new Point(0, 0), "ungroupedCursor");
        }
        return ungroupedCursor;
    }

    /**
     * Without Ctrl the column is appended to the grouped columns or removed if already grouped;
     * with Ctrl the grouping becomes only this column. Example: grouped {2, 5}; clicking 5 gives
     * {2}, clicking 7 gives {2, 5, 7}, Ctrl-clicking 7 gives {7}. A null grouping always becomes
     * {column}.
     */
    private void processGrouping(final GroupableTableModel model, final int modelColumn, final boolean toggle) {
        if (toggle) {
            model.setGroupedColumns(new int[] { modelColumn });
        }
        else {
            final int[] groupedColumns = model.getGroupedColumns();
            if (groupedColumns == null) {
                model.setGroupedColumns(new int[] { modelColumn });
            }
            else {
                int[] newGroupedColumns;
                if (model.isColumnGrouped(modelColumn)) {
                    newGroupedColumns = remove(groupedColumns, modelColumn);
                }
                else {
                    newGroupedColumns = add(groupedColumns, modelColumn);
                }
                model.setGroupedColumns(newGroupedColumns);
            }
        }
    }

    /**
     * A grouped column only flips its own sort order and leaves the sorted columns untouched.
     * Otherwise, with exactly one sorted column and toggle set, clicking that column flips its
     * order and clicking another replaces it with order false; toggle unset clears sorting. With
     * no sorted columns or several, the clicked column becomes the only sorted one with order
     * false. Example: sorted {3} with order false; clicking 3 sets true, clicking 4 gives {4} with
     * false.
     */
    protected void processSorting(final AbstractTreeTableModel tableModel, final int modelColumn, final boolean toggle) {
        final GroupableTableModel model = (GroupableTableModel) tableModel;
        if (model.isColumnGrouped(modelColumn)) {
            model.setSortOrder(modelColumn, !model.getSortOrder(modelColumn));
        }
        else {
            final int[] sortedColumns = model.getSortedColumns();
            if ((sortedColumns != null) && (sortedColumns.length == 1)) {
                if (toggle) {
                    if (sortedColumns[0] == modelColumn) {
                        model.setSortOrder(modelColumn, !model.getSortOrder(modelColumn));
                    }
                    else {
                        model.setSortedColumns(new int[] { modelColumn });
                        model.setSortOrder(modelColumn, false);
                    }
                }
                else {
                    model.setSortedColumns(null);
                }
            }
            else {
                model.setSortedColumns(new int[] { modelColumn });
                model.setSortOrder(modelColumn, false);
            }
        }
    }

    /**
     * Returns a new array one longer with value appended; the input array is left unchanged.
     * Example: {2, 5} and 7 give {2, 5, 7}.
     */
    static int[] add(final int[] array, final int value) {
        final int[] newArray = new int[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, array.length);
        newArray[array.length] = value;
        return newArray;
    }

    /**
     * Expects value to occur exactly once. The copy is one element shorter, so an absent value
     * throws ArrayIndexOutOfBoundsException and a repeated value leaves the last slot 0. Example:
     * {2, 5, 7} without 5 gives {2, 7}.
     */
    static int[] remove(final int[] array, final int value) {
        final int[] newArray = new int[array.length - 1];
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != value) {
                newArray[j] = array[i];
                j++;
            }
        }
        return newArray;
    }

    /**
     * One panel is built once and reconfigured on every call, so it serves as the component for
     * all header cells.
     */
    protected static class GroupableTableHeaderRenderer implements TableCellRenderer {

        protected final static Icon ascendingOrderIcon = ResourceUtilities.loadIconResource(
                                                                                            "images/icon_sort_mode_ascending.gif");
        protected final static Icon descendingOrderIcon = ResourceUtilities.loadIconResource(
                                                                                             "images/icon_sort_mode_descending.gif");
        protected final static Icon groupedIcon = ResourceUtilities.loadIconResource(
                                                                                      "images/icon_group_mode_grouped.png");
        protected final static Icon notGroupedIcon = ResourceUtilities.loadIconResource(
                                                                                         "images/icon_group_mode_ungrouped.png");

        /**
         * The delegate supplies each cell's text, border and background; the panel copies them.
         */
        private final TableCellRenderer delegate;
        private final JLabel groupingLabel;
        private final JLabel sortingLabel;
        private final JLabel textLabel;
        /**
         * Built on the first render rather than in the constructor because the label heights come
         * from the table's row height.
         */
        private JPanel container;
        private final GridBagLayout layout;
        private final GridBagConstraints gbc;
        private final Insets labelInsets;

        protected GroupableTableHeaderRenderer(final TableCellRenderer delegate) {
            this.delegate = delegate;
            layout = new GridBagLayout();
            // The same Insets object is held by gbc and changed before the sorting label is added.
            labelInsets = new Insets(0, 2, 0, 2);
            gbc = new GridBagConstraints();
            gbc.insets = labelInsets;
            groupingLabel = new JLabel();
            sortingLabel = new JLabel();
            textLabel = new JLabel();
        }

        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // The column index passed in is a view index; model state is queried by the model
            // index.
            final int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
            final TreeTableModelAdapter adapter = (TreeTableModelAdapter) table.getModel();
            final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            final JLabel delegateComponent = (JLabel) delegate.getTableCellRendererComponent(table, value,
                                                                                             isSelected, hasFocus,
                                                                                             row, column);

            if (container == null) {
                container = new JPanel();
                container.setLayout(layout);
                final int headerHeigth = table.getRowHeight();
                // Both icon labels are at least the group icon width plus 2 pixels wide and one
                // table row high, so the header keeps room for an icon even when the sort icon is
                // absent.
                groupingLabel.setMinimumSize(new Dimension((groupedIcon.getIconWidth() + 2), headerHeigth));
                sortingLabel.setMinimumSize(new Dimension((groupedIcon.getIconWidth() + 2), headerHeigth));
                // add "grouping" component
                gbc.gridx = 0;
                gbc.anchor = GridBagConstraints.WEST;
                container.add(groupingLabel, gbc);
                // add "text" component
                gbc.gridx = 1;
                gbc.anchor = GridBagConstraints.CENTER;
                // The text label takes all spare width; gbc fields persist between adds, so the
                // sorting label resets weightx to 0.
                gbc.weightx = 1;
                container.add(textLabel, gbc);
                // add "sorting" component
                gbc.gridx = 2;
                gbc.fill = GridBagConstraints.NONE;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.weightx = 0;
                // Raises the right inset from 2 to 4 for the sorting label only; GridBagLayout
                // keeps a copy of the constraints at add time, so the labels added earlier keep 2.
                labelInsets.right = labelInsets.right + 2;
                gbc.insets = labelInsets;
                container.add(sortingLabel, gbc);
                // The border is copied only once, while the background is copied again on every
                // call below.
                container.setBorder(delegateComponent.getBorder());
                container.setBackground(delegateComponent.getBackground());
                container.validate();
            }

            container.setBackground(delegateComponent.getBackground());

            groupingLabel.setIcon(model.isColumnGrouped(modelColumn) ? groupedIcon : notGroupedIcon);

            // Depth is the column's 1-based position in the grouped columns; for grouped {4, 1,
            // 6}, column 1 gives depth 2, and that depth with the delegate's background picks the
            // tint.
            if (model.isColumnGrouped(modelColumn)) {
                final int[] groupIndizes = model.getGroupedColumns();
                int depth = 0;
                for (int i = 0; i < groupIndizes.length; i++) {
                    depth = i + 1;
                    if (groupIndizes[i] == modelColumn) {
                        break;
                    }
                }
                container.setBackground(LedgerLookTableCellRenderer.getGroupingColor(delegateComponent.getBackground(),
                                                                                      depth));
            }

            textLabel.setText(delegateComponent.getText());

            // Grouped or sorted columns show a sort icon, true mapping to the descending icon;
            // other columns show none.
            if (model.isColumnGrouped(modelColumn) || model.isColumnSorted(modelColumn)) {
                sortingLabel.setIcon(model.getSortOrder(modelColumn) ? descendingOrderIcon : ascendingOrderIcon);
            }
            else {
                sortingLabel.setIcon(null);
            }
            return container;
        }

    }

    /**
     * Collects the tree paths of the groups that table.getColumnGroup returns for each group row
     * and columnIndex, a view column index handed in by the popup menu.
     */
    private static abstract class AbstractGroupingAction extends AbstractGUIAction {

        final GroupableTable table;
        final int columnIndex;

        AbstractGroupingAction(final GroupableTable table, final int columnIndex) {
            setEnabled(true);
            this.table = table;
            this.columnIndex = columnIndex;
        }

        /**
         * Groups that getColumnGroup does not return, and groups without a tree path, are skipped.
         */
        private void addPath(final List treePaths, final GroupableTableModelRow groupRow) {
            final GroupableTableModelGroup columnGroup = table.getColumnGroup(groupRow, columnIndex);
            if (columnGroup != null) {
                final TreePath path = columnGroup.getTreePath();
                if (path != null) {
                    treePaths.add(path);
                }
            }
        }

        /**
         * Walks the model depth-first from parent, descending only into group nodes; each group's
         * path is added before those of its subgroups, so parents precede their children in the
         * list.
         */
        protected void walkRows(final GroupableTableModel model, final List treePaths, final Object parent) {
            final int rowCount = model.getChildCount(parent);
            for (int idx = 0; idx < rowCount; idx++) {
                final Object rowObject = model.getChild(parent, idx);
                if (rowObject instanceof GroupableTableModelGroup) {
                    final GroupableTableModelGroup group = (GroupableTableModelGroup) rowObject;
                    addPath(treePaths, group);
                    walkRows(model, treePaths, group);
                }
            }
        }

    }

    private static final class ExpandAllGroupsAction extends AbstractGroupingAction {

        ExpandAllGroupsAction(final GroupableTable table, final int columnIndex) {
            super(table, columnIndex);
        }

        /**
         * Clears the selection, then expands every collected path in list order, parents before
         * children, and repaints.
         */
        public void actionPerformed(final ActionEvent e) {
            final TreeTableModelAdapter adapter = (TreeTableModelAdapter) table.getModel();
            final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            table.clearSelection();
            List treePaths = new ArrayList();
            final Object parent = model.getRoot();
            walkRows(model, treePaths, parent);
            final Iterator iter = treePaths.iterator();
            while (iter.hasNext()) {
                final TreePath path = (TreePath) iter.next();
                if (path != null) {
                    table.getTree().expandPath(path);
                }
            }
            treePaths.clear();
            treePaths = null;
            table.repaint();
        }

    }

    private static final class CollapseAllGroupsAction extends AbstractGroupingAction {

        CollapseAllGroupsAction(final GroupableTable table, final int columnIndex) {
            super(table, columnIndex);
        }

        /**
         * Clears the selection, then collapses every collected path in list order, parents before
         * children, and repaints.
         */
        public void actionPerformed(final ActionEvent e) {
            final TreeTableModelAdapter adapter = (TreeTableModelAdapter) table.getModel();
            final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            table.clearSelection();
            List treePaths = new ArrayList();
            final Object parent = model.getRoot();
            walkRows(model, treePaths, parent);
            final Iterator iter = treePaths.iterator();
            while (iter.hasNext()) {
                final TreePath path = (TreePath) iter.next();
                if (path != null) {
                    table.getTree().collapsePath(path);
                }
            }
            treePaths.clear();
            treePaths = null;
            table.repaint();
        }

    }

    private static class AdjustAllColumnsAction extends AbstractGUIAction {

        final GroupableTable table;

        AdjustAllColumnsAction(final GroupableTable table) {
            this.table = table;
            setEnabled(true);
        }

        public void actionPerformed(final ActionEvent e) {
            // Delegates to the shared column-fitting logic in AbstractTableHeader.
            AbstractTableHeader.adjustColumns(table);
        }

    }

    private final class HeaderPopupMenu implements PopupMenuBuilder {

        /**
         * Returns an empty menu for a non-mouse event or a point outside every column; a grouped
         * column gets the collapse and expand actions, and any column gets the adjust-columns
         * action.
         */
        public MenuCreator getPopupMenu(final InputEvent event) {
            final MenuCreator menu = new MenuCreator();
            if (!(event instanceof MouseEvent)) {
                return menu;
            }
            final Point p = ((MouseEvent) event).getPoint();
            final int column = columnAtPoint(p);
            if (column >= 0) {
                final TableColumn tableColumn = getColumnModel().getColumn(column);
                final int modelColumn = tableColumn.getModelIndex();
                final TreeTableModelAdapter adapter = (TreeTableModelAdapter) getTable().getModel();
                final GroupableTableModel model = (GroupableTableModel) adapter.getModel();
                final GroupableTable groupableTable = (GroupableTable) getTable();
                if (model.isColumnGrouped(modelColumn)) {
                    menu.append(SectionId.ROOT, new CollapseAllGroupsAction(groupableTable, column),
                                new ExpandAllGroupsAction(groupableTable, column));
                }
                menu.append(SectionId.ROOT, new AdjustAllColumnsAction(groupableTable));
            }
            return menu;
        }

    }

}
