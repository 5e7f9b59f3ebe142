/*
 * Captures a GroupableTable's layout: which columns are grouped and sorted, their sort directions,
 * the column widths and the column order, all keyed by column identifiers rather than indices. The
 * public constructors read the live table and model. They turn model indices into identifiers
 * through the column model and take widths and order from the visible columns. asMap turns a
 * profile into a plain map under the KEY_ constants. createFrom rebuilds a profile from such a map
 * through the private constructor, converting widths that were stored as an array under the old
 * width key.
 */
package net.lorrerel.GUI.groupabletable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.common.ArrayUtilities;

public class DefaultGroupableTableProfile implements GroupableTableProfile
{

    /**
     * Keys written by asMap and read back by createFrom.
     */
    public static final String KEY_GROUPED_COLUMNS = "KEY_GROUPED_COLUMNS_LIST"; //$NON-NLS-1$
    public static final String KEY_SORTED_COLUMNS = "KEY_SORTED_COLUMNS_LIST"; //$NON-NLS-1$
    public static final String KEY_SORT_ORDERS = "KEY_SORT_ORDERS_MAP"; //$NON-NLS-1$
    public static final String KEY_COLUMN_WIDTH = "KEY_COLUMN_WIDTH_MAP"; //$NON-NLS-1$
    public static final String KEY_IDENTIFIERS = "KEY_IDENTIFIERS"; //$NON-NLS-1$

    /* Old key, superseded by the List version */
    public static final String KEY_GROUPED_COLUMNS_OLD = "KEY_GROUPED_COLUMNS"; //$NON-NLS-1$
    /* Old key, superseded by the List version */
    public static final String KEY_SORTED_COLUMNS_OLD = "KEY_SORTED_COLUMNS"; //$NON-NLS-1$
    /* Old key, superseded by the Map version */
    public static final String KEY_SORT_ORDERS_OLD = "KEY_SORT_ORDERS"; //$NON-NLS-1$
    /* Old key, superseded by the Map version */
    public static final String KEY_COLUMN_WIDTH_OLD = "KEY_COLUMN_WIDTH"; //$NON-NLS-1$

    /**
     * Grouped and sorted column identifiers, in the order the model reports them.
     */
    private List<Object> groupedColumns;
    private List<Object> sortedColumns;
    /**
     * Sort direction for each sorted identifier, as reported by the model; a missing entry reads
     * as false.
     */
    private Map<Object, Boolean> sortOrders;
    /**
     * Width for each identifier; a missing entry reads as 30.
     */
    private Map<Object, Integer> columnWidths;
    /**
     * Identifiers in the column model's view order at capture time.
     */
    private List<Object> columnIdentifiers;

    public DefaultGroupableTableProfile(GroupableTable table, GroupableTableModel model)
    {
        // Sorted columns must be resolved before sort orders, because sort orders are looked up by
        // these identifiers.
        groupedColumns = toList(table, model.getGroupedColumns());
        sortedColumns = toList(table, model.getSortedColumns());
        sortOrders = createSortOrders(table, model, sortedColumns);
        columnWidths = createColumnWidth(table, model);
        columnIdentifiers = createColumnIdentifiers(table);
    }

    public DefaultGroupableTableProfile(GroupableTable table, GroupableTableModel model, List<Object>  groupedColumns)
    {
        this(table, model);
        // The given list replaces the captured grouping and is held as passed, not copied, so
        // remove also changes it.
        this.groupedColumns = groupedColumns;
    }

    private static List<Object> createColumnIdentifiers(GroupableTable table)
    {
        TableColumnModel columnModel = table.getColumnModel();
        List<Object>  list = new ArrayList<Object>();
        for (int i = 0, size = columnModel.getColumnCount(); i < size; i++)
        {
            TableColumn column = columnModel.getColumn(i);
            list.add(column.getIdentifier());
        }
        return list;
    }

    private static Map<Object, Boolean> createSortOrders(GroupableTable table, GroupableTableModel model,
            List<?> sortedColumns)
    {
        TableColumnModel columnModel = table.getColumnModel();
        Map<Object, Boolean> map = new HashMap<Object, Boolean>();
        for (Object identifier : sortedColumns)
        {
            // These identifiers came from this same column model, so getColumnIndex finds them.
            // The model is then asked by model index, because the view index differs once columns
            // have been moved.
            int colIdx = columnModel.getColumnIndex(identifier);
            map.put(identifier, model.getSortOrder(columnModel.getColumn(colIdx).getModelIndex()));
        }
        return map;
    }

    private static Map<Object, Integer> createColumnWidth(GroupableTable table, GroupableTableModel model)
    {
        TableColumnModel columnModel = table.getColumnModel();
        Map<Object, Integer> map = new HashMap<Object, Integer>();
        for (int i = 0, size = columnModel.getColumnCount(); i < size; i++)
        {
            TableColumn column = columnModel.getColumn(i);
            // Width at capture time, keyed by identifier so that it survives column moves.
            int width = column.getWidth();
            map.put(column.getIdentifier(), width);
        }
        return map;
    }

    private static List<Object> toList(GroupableTable table, int[] indizes)
    {
        final TableColumnModel columnModel = table.getColumnModel();
        final List<Object> identifiers = new ArrayList<Object>();
        // A null array gives an empty list. Model indices with no column in the view (index -1)
        // are skipped: indices [2, 7], where only model column 2 is shown, give one identifier.
        for (int i = 0; indizes != null && i < indizes.length; i++)
        {
            int columnIndex = getColumnIndexForModelIndex(columnModel, indizes[i]);
            if (columnIndex >= 0)
            {
                identifiers.add(columnModel.getColumn(columnIndex)
                        .getIdentifier());
            }
        }
        return identifiers;
    }

    /**
     * Linear scan that returns the first view index whose column has this model index, or -1 when
     * none does.
     */
    private static int getColumnIndexForModelIndex(TableColumnModel columnModel, int modelIndex)
    {
        int size = columnModel.getColumnCount();
        for (int i = 0; i < size; i++)
        {
            TableColumn column = columnModel.getColumn(i);
            if (column.getModelIndex() == modelIndex)
            {
                return i;
            }
        }
        return -1;
    }

    private DefaultGroupableTableProfile(List<?> groupedColumns, List<?> sortedColumns, Map<?, Boolean> sortOrders,
            Map<?, Integer> columnWidth, List<?> identifiers)
    {
        // Each collection is copied into a new mutable one, and null inputs become empty, so
        // remove never touches the caller's collections.
        this.groupedColumns = new ArrayList<Object>(groupedColumns != null ? groupedColumns : Collections.emptyList());
        this.sortedColumns = new ArrayList<Object>(sortedColumns != null ? sortedColumns : Collections.emptyList());
        this.sortOrders = new HashMap<Object, Boolean>(sortOrders != null ? sortOrders : Collections.emptyMap());
        this.columnWidths = new HashMap<>(columnWidth != null ? columnWidth : Collections.emptyMap());
        this.columnIdentifiers = new ArrayList<Object>(identifiers != null ? identifiers : Collections.emptyList());
    }

    @Override
    public List<?> getGroupedColumns()
    {
        return groupedColumns;
    }

    @Override
    public List<?> getSortedColumns()
    {
        return sortedColumns;
    }

    @Override
    public boolean getSortOrder(Object identifier)
    {
        Boolean val = sortOrders.get(identifier);
        // The instanceof test also rejects a missing key, so an absent identifier reads as false.
        return val instanceof Boolean && val;
    }

    @Override
    public int getColumnWidth(Object identifier)
    {
        Integer val = columnWidths.get(identifier);
        // An absent identifier gets a width of 30.
        return val instanceof Integer ? val : 30;
    }

    @Override
    public List<Object> getColumnIdentifiers()
    {
        // Read-only view; changes go through setColumnIdentifiers, which refills the same list in
        // place.
        return Collections.unmodifiableList(columnIdentifiers);
    }

    @Override
    public void setColumnIdentifiers(List<Object> columnIdentifiers)
    {
        this.columnIdentifiers.clear();
        this.columnIdentifiers.addAll(columnIdentifiers);
    }

    @Override
    public void remove(Object identifier)
    {
        // List.remove drops only the first occurrence of the identifier.
        columnIdentifiers.remove(identifier);
        groupedColumns.remove(identifier);
        sortedColumns.remove(identifier);
        sortOrders.remove(identifier);
        columnWidths.remove(identifier);
    }

    /**
     * The profile must be a DefaultGroupableTableProfile, or the cast throws ClassCastException.
     * The map holds the profile's live collections, not copies, for grouped columns, sorted
     * columns, sort orders and widths; the identifier entry is a read-only view.
     */
    public static Map asMap(GroupableTableProfile profile)
    {
        Map map = new HashMap();
        map.put(KEY_GROUPED_COLUMNS, profile.getGroupedColumns());
        map.put(KEY_SORTED_COLUMNS, profile.getSortedColumns());
        map.put(KEY_SORT_ORDERS, ((DefaultGroupableTableProfile) profile).sortOrders);
        map.put(KEY_COLUMN_WIDTH, ((DefaultGroupableTableProfile) profile).columnWidths);
        map.put(KEY_IDENTIFIERS, profile.getColumnIdentifiers());
        return map;
    }

    /**
     * A missing key gives null, which the private constructor turns into an empty collection.
     */
    public static GroupableTableProfile createFrom(Map map)
    {
        List identifiers = (List) map.get(KEY_IDENTIFIERS);
        List groupedCols = (List) map.get(KEY_GROUPED_COLUMNS);
        List sortedCols = (List) map.get(KEY_SORTED_COLUMNS);
        Map sortOrders = (Map) map.get(KEY_SORT_ORDERS);
        Map columnWidth = (Map) map.get(KEY_COLUMN_WIDTH);
        // In the old format, widths map onto identifiers by position. Identifiers [A, B, C] with
        // widths [100, 50] give A=100 and B=50, while C falls back to 30 in getColumnWidth.
        if (columnWidth == null)
        {
            // Old format stores the widths as an array; needs to be converted
            int[] widthArray = ((int[]) map.get(KEY_COLUMN_WIDTH_OLD));
            if (widthArray != null)
            {
                Map restoredColumnWidth = new HashMap();
                for (int i = 0, maxSize = identifiers.size(); i < maxSize && i < widthArray.length; i++)
                {
                    int width = widthArray[i];
                    restoredColumnWidth.put(identifiers.get(i), new Integer(width));
                }
                columnWidth = new HashMap(restoredColumnWidth);
            }
        }

        return new DefaultGroupableTableProfile(groupedCols, sortedCols, sortOrders, columnWidth, identifiers);
    }

    /**
     * Widths are not compared, so two profiles that differ only in column width are equal.
     */
    @Override
    public boolean equals(Object value)
    {
        if (!(value instanceof DefaultGroupableTableProfile))
        {
            return false;
        }

        DefaultGroupableTableProfile profile = (DefaultGroupableTableProfile) value;

        return equals(groupedColumns, profile.groupedColumns) && equals(sortedColumns, profile.sortedColumns)
                && equals(sortOrders, profile.sortOrders) && equals(columnIdentifiers, profile.columnIdentifiers);
    }

    /**
     * Keys and values are compared as two separate arrays, position by position, in each
     * collection's iteration order.
     */
    private static boolean equals(Map map1, Map map2)
    {
        return (equals(map1.keySet(), map2.keySet()) && equals(map1.values(), map2.values()));
    }

    /**
     * ArrayUtilities builds the arrays, and Arrays.equals compares them element by element with
     * equals, so order matters and null elements are allowed.
     */
    private static boolean equals(Collection col1, Collection col2)
    {
        Object[]  arr1 = ArrayUtilities.createArray(col1, Object.class);
        Object[]  arr2 = ArrayUtilities.createArray(col2, Object.class);
        return Arrays.equals(arr1, arr2);
    }
}
