package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.common.ResourceUtilities;

/**
 * Header that sorts a NodeTreeModel by the clicked column. One SortState is shared with the
 * renderer, which draws each column's direction from it.
 */
public class NodeTreeTableHeader extends AbstractTableHeader {

    private SortState sortState;

    public NodeTreeTableHeader(TableColumnModel cm) {
        super(cm);
    }

    @Override
    protected TableCellRenderer createDefaultRenderer() {
        // If this runs from the superclass constructor, the lazily created SortState survives
        // because the field has no initializer. Adding an initializer would replace the instance
        // the renderer already holds.
        return new TreeTableHeaderRenderer(super.createDefaultRenderer(), getSortState());
    }

    private SortState getSortState() {
        if (sortState == null) {
            sortState = new SortState();
        }

        return sortState;
    }

    @Override
    protected void setCursor(MouseEvent e) {
        Point p = e.getPoint();
        int column = super.columnAtPoint(p);

        if (column >= 0) {
            // get the real table model column by model index
            TableColumn tableColumn = getColumnModel().getColumn(column);
            int modelColumn = tableColumn.getModelIndex();

            Cursor newCursor;
            if (isInResizeZone(p)) {
                // Resize
                newCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            } else {
                // Stored TRUE means the column is sorted descending, so the ascending cursor shows
                // where the next click goes.
                boolean asc = sortState.getSortOrder(modelColumn) != null && sortState.getSortOrder(modelColumn);
                newCursor = asc ? getAscendingSortCursor() : getDescendingSortCursor();
            }

            setCursor(newCursor);
        } else {
            // Default
            setCursor(Cursor.getDefaultCursor());
        }
    }


    @Override
    protected void processMouseEvent(MouseEvent e) {
        Point p = e.getPoint();
        int column = columnAtPoint(p);

        if (column >= 0) {
            TableColumn tableColumn = getColumnModel().getColumn(column);
            int modelColumn = tableColumn.getModelIndex();
            // Requires the table model to be a TreeTableModelAdapter over an
            // AbstractTreeTableModel. Any other model throws ClassCastException on every mouse
            // event over a column.
            TreeTableModelAdapter adapter = (TreeTableModelAdapter) getTable().getModel();
            AbstractTreeTableModel model = (AbstractTreeTableModel) adapter.getModel();

            if (e.getID() == MouseEvent.MOUSE_CLICKED &&
                    e.getClickCount() == 1 &&
                    e.getButton() == MouseEvent.BUTTON1) {
                if (isInResizeZone(p)) {
                    // do nothing - else we may toggle the order and the sorting may
                    // take longer than our patient user might wait
                    // try to consume this event so nobody else is dealing with it
                    e.consume();
                } else {
                    // The direction flips because each click builds a new NodeTreeTableComparator,
                    // whose constructor toggles SortState. The toggle argument is not what flips
                    // it.
                    processSorting(model, modelColumn, true);

                    // Selects the clicked column by its view index, not the model index.
                    getTable().getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                    getTable().requestFocus();
                }

                // MakeSure the header is repainted correctly
                setCursor(e);
                // Returning here keeps a single left click from reaching the superclass handler.
                return;
            } else if (e.getClickCount() == 2 && resizingColumn != null) {
                // We have a double click in the resize zone, auto resize
                // the selected column.
                e.consume();
                // Only the next column gives up width during the resize. The previous mode is
                // restored afterwards.
                int oldMode = table.getAutoResizeMode();
                table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
                // The view index is found from the identifier; TableColumnModel.getColumnIndex
                // throws IllegalArgumentException if no column has it.
                int resizeColumn = getColumnModel().getColumnIndex(resizingColumn.getIdentifier());
                int newWidth = calculateOptimalWidth(table, resizeColumn);
                resizingColumn.setPreferredWidth(newWidth);
                resizingColumn.setWidth(newWidth);
                table.repaint();
                table.setAutoResizeMode(oldMode);
            }
        }

        // Default event handler
        super.processMouseEvent(e);
    }

    /**
     * Does the actual sorting.
     */
    @Override
    protected void processSorting(AbstractTreeTableModel treeTableModel, int modelColumn, boolean toggle) {
        if (treeTableModel instanceof NodeTreeModel) {
            NodeTreeModel model = (NodeTreeModel) treeTableModel;
            // Models other than NodeTreeModel are not sorted, and SortState is not toggled for
            // them.
            model.setComparator(new NodeTreeTableComparator(modelColumn));
            model.sort();
        }
    }

    /**
     * A NodeTreeTableComparator instance is used as sort mechanism for the underlying treetable model. This only work as the NodeTreeModel (AbstractTreeTableModel)
     * supports sorting via a changeable Comparator.
     */
    private class NodeTreeTableComparator implements Comparator<TreeNodeWrapper> {
        private SortableComparator<Object> delegate = new SortableComparator<Object>(Comparators.toStringComparator(),
                SortableComparator.SortOrder.ASCENDING);
        private int sortColumn;

        /**
         * Constructing the comparator toggles the shared state for this column and clears every
         * other column, so build exactly one per click. First click stores FALSE (ascending),
         * second TRUE (descending).
         */
        public NodeTreeTableComparator(int sortColumn) {
            this.sortColumn = sortColumn;
            delegate.setSortMode(sortState.toggle(sortColumn).booleanValue() ?
                    SortableComparator.SortOrder.DESCENDING : SortableComparator.SortOrder.ASCENDING);
        }

        /**
         * Changes only the compared column. The sort direction stays the one chosen in the
         * constructor.
         */
        public void setSortColumn(int col) {
            this.sortColumn = col;
        }

        public int compare(TreeNodeWrapper o1, TreeNodeWrapper o2) {
            // decrement by 1 because column 0 is reserved for the internal tree structure
            Object val1 = o1.getValueAt(sortColumn - 1);
            Object val2 = o2.getValueAt(sortColumn - 1);
            return delegate.compare(val1, val2);
        }
    }

    /**
     * Holds at most one entry: TRUE is descending, FALSE is ascending, and an absent column is
     * unsorted.
     */
    private static class SortState {
        private Map<Integer, Boolean> sortStates = new HashMap<Integer, Boolean>();

        public Boolean getSortOrder(int column) {
            return sortStates.get(column);
        }

        /**
         * Sequence for one column: absent -> FALSE -> TRUE -> FALSE. Switching to another column
         * starts it at FALSE and forgets the previous one.
         */
        public Boolean toggle(int column) {
            Boolean state = getSortOrder(column);

            // invert the order
            state = (state == null || state) ? Boolean.FALSE : Boolean.TRUE;

            // clear the map and remember by setting the state we got here
            sortStates.clear();
            sortStates.put(column, state);

            return state;
        }
    }

    /**
     * A simple renderer that renders a JLabel - like. The renderer shows
     * an icon on the right side of the label to indicate that
     * the column it represents is currently used for sorting.
     * <p/>
     * <p/>As delegate a default TableHeader renderer is taken.
     */
    protected static class TreeTableHeaderRenderer implements TableCellRenderer {
        /**
         * Loaded once for the class. The ascending icon's width also sizes the sort label.
         */
        protected static final Icon ascendingOrderIcon = ResourceUtilities.loadIconResource("images/icon_sort_mode_ascending.gif");
        protected static final Icon descendingOrderIcon = ResourceUtilities.loadIconResource("images/icon_sort_mode_descending.gif");

        private final TableCellRenderer delegate;
        private final JLabel sortingLabel;
        private final JLabel textLabel;

        private JPanel container;
        private final GridBagLayout layout;
        private final GridBagConstraints gbc;
        private final Insets labelInsets;

        private final SortState sortState;

        /**
         * Reads the header's SortState on every paint, so icons follow clicks without rebuilding
         * the renderer.
         */
        protected TreeTableHeaderRenderer(TableCellRenderer delegate, SortState sortState) {
            this.sortState = sortState;
            this.delegate = delegate;

            layout = new GridBagLayout();
            labelInsets = new Insets(0, 2, 0, 2);
            gbc = new GridBagConstraints();
            gbc.insets = labelInsets;

            sortingLabel = new JLabel();
            textLabel = new JLabel();
        }

        /**
         * Uses a delegate JLabel renderer to render the label.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // get the real table model column via the columnindex + the columnModel object
            int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();

            // invoke the delegate
            JLabel delegateComponent = (JLabel) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // setup the panel containing the text to display and ascending descending icon
            if (container == null) {
                // One panel is built once and returned for every header cell. Anything that
                // differs per cell must be set below, outside this block.
                container = new JPanel();

                container.setLayout(layout);

                // Create a minimum size for the sort icon part of the panel.
                int headerHeigth = table.getRowHeight();
                // Width is the icon width plus 2. Height follows the table's row height, not the
                // header's.
                sortingLabel.setMinimumSize(new java.awt.Dimension(ascendingOrderIcon.getIconWidth() + 2, headerHeigth));

                // add the text label for column next to the sort icon label
                gbc.gridx = 0;
                gbc.anchor = GridBagConstraints.CENTER;
                gbc.weightx = 1.0d;
                container.add(textLabel, gbc);

                gbc.gridx = 1;
                gbc.fill = GridBagConstraints.NONE;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.weightx = 0d;
                // left inset should be text-icon alignment, right inset alignment from icon to right
                labelInsets.right += 2;
                gbc.insets = labelInsets;
                container.add(sortingLabel, gbc);

                // set the delegate components border and background in advance
                container.setBorder(delegateComponent.getBorder());
                container.setBackground(delegateComponent.getBackground());

                container.validate();
            }

            // set the background color
            container.setBackground(delegateComponent.getBackground());

            // set the text on the text label
            textLabel.setText(delegateComponent.getText());

            // set the icon on the icon label
            // Get the appropriate sort combination for the given row
            sortingLabel.setIcon(sortState.getSortOrder(modelColumn) == null ? null : (sortState.getSortOrder(modelColumn) ? descendingOrderIcon : ascendingOrderIcon));

            return container;
        }
    }

    /**
     * Wraps a comparator with a switchable direction. NO_SORT treats every pair as equal.
     */
    private static class SortableComparator<T> implements Comparator<T> {
        private final Comparator<T> inner;
        private SortOrder sortMode;

        public enum SortOrder {
            NO_SORT,
            ASCENDING,
            DESCENDING
        }

        public SortableComparator(Comparator<T> inner, SortOrder sortMode) {
            if (inner == null) {
                throw new NullPointerException("inner");
            }

            this.inner = inner;
            setSortMode(sortMode);
        }

        public final SortOrder getSortMode() {
            return sortMode;
        }

        /**
         * Rejecting null keeps the switch in compare from throwing NullPointerException.
         */
        public final void setSortMode(SortOrder sortMode) {
            if (sortMode == null) {
                throw new NullPointerException("sortMode");
            }

            this.sortMode = sortMode;
        }

        public int compare(T o1, T o2) {
            switch (getSortMode()) {
                case NO_SORT:
                    return 0;
                case ASCENDING:
                    return inner.compare(o1, o2);
                case DESCENDING:
                    // The arguments are swapped instead of negating the result, which avoids
                    // overflow when inner returns Integer.MIN_VALUE.
                    return inner.compare(o2, o1);
                default:
                    return 0;
            }
        }
    }
}
