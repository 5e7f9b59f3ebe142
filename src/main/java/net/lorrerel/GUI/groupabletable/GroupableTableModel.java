/*
 * Turns the rows of a Swing TableModel into tree nodes. rebuild wraps every model row in a Row,
 * and build nests those rows under one level of Group nodes per grouped column and sorts each
 * level; the tree-table methods then read cells through the nodes back from the model. A listener
 * on the model calls tableChanged, which patches the tree in place for row updates and appends to
 * an ungrouped table, and rebuilds it for any other change. Grouped columns, sorted columns, sort
 * orders and comparators are shared state read during every build and comparison, so the setters
 * that change them rebuild. Listeners hear a will-change event before the tree is replaced, and a
 * state property goes Busy then Ready around the rebuild.
 */
package net.lorrerel.GUI.groupabletable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.model.cache.IndexCacheInfo;

/**
 * Shows the rows of a table model as a tree: grouped by the values of the grouped columns (one
 * tree level per grouped column, the groups ordered by their value) and, within each group,
 * sorted by the sorted columns. Each column can have its own comparator; an
 * AlternateColumnComparator compares whole rows instead of cell values. Sort order true means
 * descending. Any change of the table model rebuilds the tree, framed by a
 * treeStructureWillChange event and the state going from Busy back to Ready.
 */
public class GroupableTableModel extends AbstractTreeTableModel {

    /** Column that gives the row object (group or row) instead of a cell value. */
    public static final int ROW_COLUMN = -321123321;

    /** Row index of group rows. */
    public static final int GROUP_ROW_INDEX = -815;

    /**
     * Busy holds only while rebuild runs; setState fires a "state" property change at each switch.
     */
    public enum State {
        Busy, Ready
    }

    /**
     * A comparator of whole rows (GroupableTableModelRow), naming the columns it reads.
     */
    public interface AlternateColumnComparator extends Comparator {

        int[] getColumns();

        void setColumns(int[] columns);
    }

    /**
     * Source of all row data; Row reads cells from it on every call instead of caching them.
     */
    private TableModel model;

    /**
     * Null when nothing is grouped, never empty; entry i is the column grouped by the groups at
     * groupIndex i.
     */
    private int[] groupedColumns;

    /**
     * Null when nothing is sorted; earlier columns decide first and later ones break ties.
     */
    private int[] sortedColumns;

    /**
     * Descending flag per column; a column with no entry sorts ascending.
     */
    private final Map<Integer, Boolean> sortOrders = new HashMap<Integer, Boolean>();

    /**
     * Indexed by model column; null entries and indices past the end fall back to compareValues.
     */
    private Comparator[] comparators;

    private IndexCacheInfo indexCacheInfo;

    private State state = State.Ready;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Kept in a field so setModel can remove this same listener instance from the previous model.
     */
    private final TableModelListener tableModelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            GroupableTableModel.this.tableChanged(e);
        }
    };

    public GroupableTableModel(TableModel model) {
        // The superclass gets no root; setModel then builds one, so a null model still yields an
        // empty root group.
        super(null);
        setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        TableModel old = this.model;
        // Detaches from the old model first, otherwise its later changes would still reach
        // tableChanged and rebuild this tree.
        if (old != null)
            old.removeTableModelListener(tableModelListener);
        this.model = model;
        if (model != null)
            model.addTableModelListener(tableModelListener);
        // The old model no longer serves this tree, so its index cache info is cleared before the
        // new model receives it.
        if (old instanceof net.lorrerel.GUI.model.NodeAttributeTableModel)
            ((net.lorrerel.GUI.model.NodeAttributeTableModel) old).setIndexCacheInfo(null);
        passIndexCacheInfo();
        rebuild();
        propertyChangeSupport.firePropertyChange("model", old, model);
    }

    // grouping and sorting

    public int[] getGroupedColumns() {
        return groupedColumns == null ? null : groupedColumns.clone();
    }

    public void setGroupedColumns(int[] columns) {
        int[] old = groupedColumns;
        // An empty array is stored as null so build, tableChanged and isGroupingOrSorting treat it
        // as no grouping; the clone keeps later edits of the caller's array out of the model.
        groupedColumns = columns == null || columns.length == 0 ? null : columns.clone();
        rebuild();
        propertyChangeSupport.firePropertyChange("groupedColumns", old, getGroupedColumns());
    }

    public boolean isColumnGrouped(int column) {
        return contains(groupedColumns, column);
    }

    public int[] getSortedColumns() {
        return sortedColumns == null ? null : sortedColumns.clone();
    }

    public void setSortedColumns(int[] columns) {
        int[] old = sortedColumns;
        sortedColumns = columns == null || columns.length == 0 ? null : columns.clone();
        // every row needs its sort values, not only the rows shown (which alone are fetched later)
        if (model instanceof ColumnPrefetchable)
            ((ColumnPrefetchable) model).setPrefetchColumns(sortedColumns);
        rebuild();
        // When sorting is cleared the reported new value is an empty array, not null.
        propertyChangeSupport.firePropertyChange("sortedColumns", old,
                sortedColumns == null ? new int[0] : getSortedColumns());
    }

    public boolean isColumnSorted(int column) {
        return contains(sortedColumns, column);
    }

    /** True: descending. */
    public boolean getSortOrder(int column) {
        Boolean order = sortOrders.get(column);
        return order != null && order.booleanValue();
    }

    public void setSortOrder(int column, boolean descending) {
        boolean old = getSortOrder(column);
        sortOrders.put(column, descending);
        // Only a real change on a grouped or sorted column alters the order; other columns just
        // record the flag for later. The boolean firePropertyChange below stays silent when old
        // equals new.
        if (old != descending && (isColumnGrouped(column) || isColumnSorted(column)))
            rebuild();
        propertyChangeSupport.firePropertyChange("sortOrder", old, descending);
    }

    public boolean isGroupingOrSorting() {
        return groupedColumns != null || sortedColumns != null;
    }

    /**
     * The comparators of the columns, by model column index; a missing one compares the values
     * naturally.
     */
    public void setComparators(Comparator... comparators) {
        this.comparators = comparators == null ? null : comparators.clone();
        // Comparators only matter while building, so without grouping or sorting no rebuild is
        // needed.
        if (isGroupingOrSorting())
            rebuild();
    }

    public void setIndexCacheInfo(IndexCacheInfo indexCacheInfo) {
        this.indexCacheInfo = indexCacheInfo;
        passIndexCacheInfo();
    }

    /**
     * Only a NodeAttributeTableModel receives the index cache info; other models get nothing.
     */
    private void passIndexCacheInfo() {
        if (model instanceof net.lorrerel.GUI.model.NodeAttributeTableModel)
            ((net.lorrerel.GUI.model.NodeAttributeTableModel) model).setIndexCacheInfo(indexCacheInfo);
    }

    private static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int i : array) {
                if (i == value)
                    return true;
            }
        }
        return false;
    }

    // tree table model

    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    /**
     * Every column may be grouped, so every column is a tree column.
     */
    public Class getColumnClass(int column) {
        return TreeTableModel.class;
    }

    public Object getValueAt(Object node, int column) {
        // ROW_COLUMN returns the node itself, group or row, so a renderer gets the whole object;
        // other columns ask the node, where a group answers only for its own grouped column.
        if (column == ROW_COLUMN)
            return node;
        // Groups are GroupableTableModelRows too (build adds them to children lists of rows), so
        // this cast covers both kinds of node.
        return ((GroupableTableModelRow) node).getValueAt(column);
    }

    public boolean isCellEditable(Object node, int column) {
        // Group cells count as editable, but setValueAt below drops values written to a group; row
        // cells defer to the model at the row's model index.
        if (node instanceof GroupableTableModelGroup)
            return true;
        return model.isCellEditable(((GroupableTableModelRow) node).getRowIndex(), column);
    }

    public void setValueAt(Object value, Object node, int column) {
        if (!(node instanceof GroupableTableModelGroup))
            model.setValueAt(value, ((GroupableTableModelRow) node).getRowIndex(), column);
    }

    public Object getChild(Object parent, int index) {
        // Only groups have children; a leaf row passed here fails the cast.
        return ((GroupableTableModelGroup) parent).getChildren().get(index);
    }

    public int getChildCount(Object parent) {
        return parent instanceof GroupableTableModelGroup ? ((GroupableTableModelGroup) parent).getChildren().size() : 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent instanceof GroupableTableModelGroup ? ((GroupableTableModelGroup) parent).getChildren().indexOf(child)
                : -1;
    }

    public boolean isLeaf(Object node) {
        return !(node instanceof GroupableTableModelGroup);
    }

    public boolean isLeaf(GroupableTableModelRow row) {
        return isLeaf((Object) row);
    }

    // building the tree

    private void tableChanged(TableModelEvent e) {
        Group rootGroup = (Group) root;
        // Fast paths need an existing ungrouped tree and an event naming concrete rows: HEADER_ROW
        // means the columns changed and a last row of Integer.MAX_VALUE means all rows changed,
        // both of which rebuild.
        boolean rowEvent = rootGroup != null && groupedColumns == null && e.getFirstRow() != TableModelEvent.HEADER_ROW
                && e.getLastRow() != Integer.MAX_VALUE;
        // Unsorted and ungrouped, child i of the root is model row i, so updated rows can be
        // reported in place without reordering.
        if (rowEvent && sortedColumns == null && e.getType() == TableModelEvent.UPDATE) {
            rowsUpdated(rootGroup, e.getFirstRow(), e.getLastRow());
            return;
        }
        // An insert starting at the current child count is an append, e.g. 10 rows and an insert
        // of 10..12, and is handled even when sorted. Any other insert, every delete and every
        // change while grouped fall through to a rebuild.
        if (rowEvent && e.getType() == TableModelEvent.INSERT && e.getFirstRow() == rootGroup.children.size()) {
            rowsAppended(rootGroup, e.getFirstRow(), e.getLastRow());
            return;
        }
        rebuild();
    }

    private void rowsUpdated(Group rootGroup, int first, int last) {
        // Rows past the known children are clamped away: first 3, last 10 with 6 children gives
        // last 5 and indices 3, 4, 5; an update starting past the end reports nothing.
        last = Math.min(last, rootGroup.children.size() - 1);
        if (first > last)
            return;
        int[] indices = new int[last - first + 1];
        Object[] rows = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = first + i;
            rows[i] = rootGroup.children.get(first + i);
        }
        // Will-update listeners hear before the nodes-changed event reaches the tree listeners.
        fireWill(1, Arrays.asList(rows));
        fireTreeNodesChanged(this, new Object[] { rootGroup }, indices, rows);
    }

    /**
     * Appended rows are inserted at their sorted places (at the end when unsorted) and reported as
     * inserted, so views that grow with inserted rows (the preview's cell size) see them.
     */
    private void rowsAppended(Group rootGroup, int first, int last) {
        int[] indices = new int[last - first + 1];
        Object[] rows = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = first + i;
            rows[i] = new Row(rootGroup, first + i);
        }
        // Will-insert listeners are told before the new rows enter the tree.
        fireWill(0, Arrays.asList(rows));
        for (Object row : rows)
            rootGroup.children.add((GroupableTableModelRow) row);
        if (sortedColumns != null)
            Collections.sort(rootGroup.children, rowOrder);
        // Collects the new rows (row index >= first) in child order so indices ascend, overwriting
        // both arrays from the start. Example: rows 0..2 plus appended 3 and 4, sorted to r1, r4,
        // r0, r3, r2, give indices 1, 3 and rows r4, r3; the loop stops once every new row is
        // found.
        for (int i = 0, n = 0; n < indices.length; i++) {
            if (rootGroup.children.get(i).getRowIndex() >= first) {
                indices[n] = i;
                rows[n++] = rootGroup.children.get(i);
            }
        }
        fireTreeNodesInserted(this, new Object[] { rootGroup }, indices, rows);
    }

    /**
     * Builds the tree again from the table model.
     */
    private void rebuild() {
        // The will-change event carries the old root so listeners can act on it before it is
        // replaced; the first build has no root and sends no event.
        if (root != null) {
            TreeModelEvent event = new TreeModelEvent(this, new Object[] { root });
            for (GroupableTableModelListener l : listenerList.getListeners(GroupableTableModelListener.class))
                l.treeStructureWillChange(event);
        }
        setState(State.Busy);
        // The root has groupIndex -1 and no value, so its getValueAt is null for every column.
        Group rootGroup = new Group(null, -1, null);
        List<Row> rows = new ArrayList<Row>();
        int count = model == null ? 0 : model.getRowCount();
        for (int i = 0; i < count; i++)
            rows.add(new Row(rootGroup, i));
        build(rootGroup, rows, 0);
        // The finished tree is swapped in only once fully built, then announced as one structure
        // change.
        root = rootGroup;
        fireTreeStructureChanged(this, new Object[] { root }, null, null);
        setState(State.Ready);
    }

    private void build(Group group, List<Row> rows, int level) {
        // Each recursion level handles one grouped column; once level reaches their count, the
        // rows become leaves of the current group.
        if (groupedColumns != null && level < groupedColumns.length) {
            final int column = groupedColumns[level];
            // Buckets rows by the equals and hashCode of their cell value, null forming its own
            // bucket, in first-seen order.
            Map<Object, List<Row>> buckets = new LinkedHashMap<Object, List<Row>>();
            for (Row row : rows) {
                Object key = row.getValueAt(column);
                List<Row> bucket = buckets.get(key);
                if (bucket == null)
                    buckets.put(key, bucket = new ArrayList<Row>());
                bucket.add(row);
            }
            List<Group> groups = new ArrayList<Group>();
            for (Map.Entry<Object, List<Row>> entry : buckets.entrySet()) {
                Group child = new Group(group, level, entry.getKey());
                for (Row row : entry.getValue())
                    row.parent = child;
                build(child, entry.getValue(), level + 1);
                groups.add(child);
            }
            // Groups sort through compareColumn on the grouped column, where Group.getValueAt
            // gives the group's value; the stable sort keeps groups that compare equal in
            // first-seen order.
            Collections.sort(groups, new Comparator<Group>() {
                public int compare(Group g1, Group g2) {
                    return compareColumn(column, g1, g2);
                }
            });
            group.children.addAll(groups);
        }
        else {
            if (sortedColumns != null)
                Collections.sort(rows, rowOrder);
            group.children.addAll(rows);
        }
    }

    /** Orders rows by the sorted columns, then by their place in the table model. */
    private final Comparator<GroupableTableModelRow> rowOrder = new Comparator<GroupableTableModelRow>() {
        public int compare(GroupableTableModelRow r1, GroupableTableModelRow r2) {
            // Runs only while sortedColumns is non-null; the first column that differs decides.
            for (int column : sortedColumns) {
                int result = compareColumn(column, r1, r2);
                if (result != 0)
                    return result;
            }
            // Ties fall back to model order, so the result does not depend on the input order; row
            // indices start at 0, so the subtraction cannot overflow.
            return r1.getRowIndex() - r2.getRowIndex();
        }
    };

    @SuppressWarnings("unchecked")
    private int compareColumn(int column, GroupableTableModelRow r1, GroupableTableModelRow r2) {
        // A per-column comparator applies only when the column is a valid index into the array;
        // ROW_COLUMN and other negative columns use compareValues.
        Comparator comparator = comparators != null && column >= 0 && column < comparators.length ? comparators[column]
                : null;
        int result;
        // An AlternateColumnComparator gets the whole nodes and may read several columns; a plain
        // comparator sees only the two cell values.
        if (comparator instanceof AlternateColumnComparator)
            result = comparator.compare(r1, r2);
        else if (comparator != null)
            result = comparator.compare(r1.getValueAt(column), r2.getValueAt(column));
        else
            result = compareValues(r1.getValueAt(column), r2.getValueAt(column));
        // Negating here makes every kind of comparator honor the descending flag.
        return getSortOrder(column) ? -result : result;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object v1, Object v2) {
        // Identical references, two nulls included, are equal; null sorts before any value when
        // ascending.
        if (v1 == v2)
            return 0;
        if (v1 == null)
            return -1;
        if (v2 == null)
            return 1;
        // Comparable applies only when v2 is an instance of v1's class; mixed types compare as
        // case-insensitive text, e.g. Integer 10 against String "9" compares "10" with "9" and
        // puts 10 first.
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
            return ((Comparable) v1).compareTo(v2);
        return String.CASE_INSENSITIVE_ORDER.compare(v1.toString(), v2.toString());
    }

    // events

    protected Collection<TreeModelListener> getTreeModelListenersToNotify() {
        // The LinkedHashSet merges both listener lists in order and notifies a listener registered
        // both ways once.
        LinkedHashSet<TreeModelListener> listeners = new LinkedHashSet<TreeModelListener>(
                super.getTreeModelListenersToNotify());
        listeners.addAll(Arrays.asList(listenerList.getListeners(GroupableTableModelListener.class)));
        return listeners;
    }

    /**
     * Type 0 sends treeNodesWillInsert and any other value treeNodesWillUpdate, only to
     * GroupableTableModelListeners.
     */
    private void fireWill(int type, List<?> rows) {
        GroupableTableModelEvent event = new GroupableTableModelEvent(this, rows);
        Collection<TreeModelListener> listeners = getTreeModelListenersToNotify();
        for (TreeModelListener l : listeners) {
            if (!(l instanceof GroupableTableModelListener))
                continue;
            if (type == 0)
                ((GroupableTableModelListener) l).treeNodesWillInsert(event);
            else
                ((GroupableTableModelListener) l).treeNodesWillUpdate(event);
        }
    }

    public void addGroupableTableModelListener(GroupableTableModelListener l) {
        listenerList.add(GroupableTableModelListener.class, l);
    }

    public void removeGroupableTableModelListener(GroupableTableModelListener l) {
        listenerList.remove(GroupableTableModelListener.class, l);
    }

    public State getState() {
        return state;
    }

    private void setState(State state) {
        State old = this.state;
        this.state = state;
        // PropertyChangeSupport stays silent when the state does not change.
        propertyChangeSupport.firePropertyChange("state", old, state);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    // rows

    private class Row implements GroupableTableModelRow {

        /**
         * Not final because build moves each row into its group after creating it.
         */
        Group parent;

        final int rowIndex;

        Row(Group parent, int rowIndex) {
            this.parent = parent;
            this.rowIndex = rowIndex;
        }

        public Object getValueAt(int columnIndex) {
            return model.getValueAt(rowIndex, columnIndex);
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public GroupableTableModelGroup getParent() {
            return parent;
        }

        public TreePath getTreePath() {
            return parent.getTreePath().pathByAddingChild(this);
        }

        /**
         * Equality is by model row index only, so a Row from an earlier build equals the Row for
         * the same model row in the current tree.
         */
        public boolean equals(Object o) {
            return o instanceof Row && ((Row) o).rowIndex == rowIndex;
        }

        public int hashCode() {
            return rowIndex;
        }

        public String toString() {
            // Shows the first column's value, or empty text for a model without columns.
            return model.getColumnCount() > 0 ? String.valueOf(getValueAt(0)) : "";
        }
    }

    private class Group implements GroupableTableModelGroup {

        final Group parent;

        /**
         * Position of this group's column in groupedColumns; -1 marks the root.
         */
        final int groupIndex;

        final Object value;

        final List<GroupableTableModelRow> children = new ArrayList<GroupableTableModelRow>();

        Group(Group parent, int groupIndex, Object value) {
            this.parent = parent;
            this.groupIndex = groupIndex;
            this.value = value;
        }

        public List getChildren() {
            return children;
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        /** The value the group stands for, in its grouped column; null in the others. */
        public Object getValueAt(int columnIndex) {
            // Reads the current groupedColumns on each call instead of a column stored at build
            // time.
            return groupIndex >= 0 && groupedColumns != null && groupIndex < groupedColumns.length
                    && groupedColumns[groupIndex] == columnIndex ? value : null;
        }

        public int getRowIndex() {
            return GROUP_ROW_INDEX;
        }

        public GroupableTableModelGroup getParent() {
            return parent;
        }

        public TreePath getTreePath() {
            // The path runs from the root group down; rows append themselves to their parent's
            // path.
            return parent == null ? new TreePath(this) : parent.getTreePath().pathByAddingChild(this);
        }

        public boolean equals(Object o) {
            if (!(o instanceof Group))
                return false;
            Group g = (Group) o;
            // The parent chain is part of equality, so the same value under different parent
            // groups makes different groups; the recursion ends at the root's null parent.
            return g.groupIndex == groupIndex && Objects.equals(g.value, value) && Objects.equals(g.parent, parent);
        }

        public int hashCode() {
            return Objects.hash(groupIndex, value, parent);
        }

        public String toString() {
            return String.valueOf(value);
        }
    }
}
