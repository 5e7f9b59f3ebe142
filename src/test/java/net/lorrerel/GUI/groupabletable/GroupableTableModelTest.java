/*
 * Checks a tree model built over a plain table model. With no grouped or sorted columns, its root
 * lists the table rows in table order. Sorted columns reorder those rows, and grouped columns put
 * group nodes under the root with the matching rows inside them. setUp builds a five-row table of
 * type, name and size before each test, and column() reads one column from a node's children so
 * that orders can be compared as lists. The last three tests build the Swing views on the event
 * thread, and useNodeRows gives each row a node in column -1.
 */
package net.lorrerel.GUI.groupabletable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.DefaultTableModel;

import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.table.TableDragListener;
import net.lorrerel.JXDK.Node;

import org.junit.Before;
import org.junit.Test;

/**
 * Grouping and sorting of a table model's rows by the groupable table model.
 */
public class GroupableTableModelTest {

    /**
     * The source table. Tests change it after the model is built, to check that the model follows
     * the change.
     */
    private DefaultTableModel table;

    /**
     * Rebuilt before each test, and replaced by useNodeRows in the tests that need nodes.
     */
    private GroupableTableModel model;

    @Before
    public void setUp() {
        // The sizes hold a duplicate 10 and a null, so that sorting can be checked on ties and
        // nulls. The types give one group of two rows and one of three.
        table = new DefaultTableModel(new Object[][] {
                { "video", "clip3", 30 },
                { "audio", "take1", 10 },
                { "video", "clip1", 20 },
                { "audio", "take2", null },
                { "video", "clip2", 10 } }, new Object[] { "type", "name", "size" });
        model = new GroupableTableModel(table);
    }

    /**
     * Walks the children of parent in the model's order and reads column from each through the
     * model, not the table. With no grouping, column(root, 1) gives the names in table order.
     */
    private List<Object> column(Object parent, int column) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < model.getChildCount(parent); i++)
            values.add(model.getValueAt(model.getChild(parent, i), column));
        return values;
    }

    /**
     * Gives each row of the table a node of its own and groups a model whose rows give it in column -1,
     * as the node table models give it.
     */
    private Node[] useNodeRows() {
        // One node per table row, indexed like the rows.
        final Node[] nodes = new Node[table.getRowCount()];
        for (int i = 0; i < nodes.length; i++) {
            final String name = (String) table.getValueAt(i, 1);
            // Each proxy answers toString with its row's name, and hashCode and equals by
            // identity. It answers null to any other method, so each node equals only itself and
            // assertSame can tell the rows apart.
            nodes[i] = (Node) Proxy.newProxyInstance(Node.class.getClassLoader(), new Class<?>[] { Node.class },
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getName().equals("toString") ? name
                                    : method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
                                    : method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
                        }
                    });
        }
        // Column -1 is served from the array, so the model can reach each row's node there, while
        // the other columns read the data of setUp's table.
        model = new GroupableTableModel(new DefaultTableModel(table.getDataVector(), new java.util.Vector<Object>(
                Arrays.asList("type", "name", "size"))) {
            public Object getValueAt(int row, int column) {
                return column == -1 ? nodes[row] : super.getValueAt(row, column);
            }
        });
        return nodes;
    }

    @Test
    public void withoutGroupingOrSortingTheRowsKeepTheirOrder() {
        Object root = model.getRoot();
        assertEquals(Arrays.<Object>asList("clip3", "take1", "clip1", "take2", "clip2"), column(root, 1));
        // Child 2 is clip1, and its row index is its index in the table.
        GroupableTableModelRow row = (GroupableTableModelRow) model.getChild(root, 2);
        assertEquals(2, row.getRowIndex());
        // ROW_COLUMN gives back the row object itself, not a cell value.
        assertSame(row, model.getValueAt(row, GroupableTableModel.ROW_COLUMN));
        // The path is the root and the row, because nothing is grouped.
        assertEquals(2, row.getTreePath().getPathCount());
        assertFalse(model.isGroupingOrSorting());
    }

    @Test
    public void sortsBySortedColumnsInTheirOrder() {
        // Rows sort by size first and then by name. The null size comes first, then clip2 and
        // take1 tie at 10 and are ordered by name, then 20 and 30.
        model.setSortedColumns(new int[] { 2, 1 });
        assertEquals("null first, equal sizes by name", Arrays.<Object>asList("take2", "clip2", "take1", "clip1", "clip3"),
                column(model.getRoot(), 1));
        // Only column 2 turns descending: 30, 20, then the 10s still by ascending name, with the
        // null now last.
        model.setSortOrder(2, true);
        assertTrue(model.getSortOrder(2));
        assertEquals("descending size, names still ascending", Arrays.<Object>asList("clip3", "clip1", "clip2", "take1", "take2"),
                column(model.getRoot(), 1));
    }

    @Test
    public void groupsByGroupedColumnWithSortedRowsInside() {
        // Grouping by type: the root holds one group per distinct value, and the rows sit inside
        // the groups.
        model.setGroupedColumns(new int[] { 0 });
        model.setSortedColumns(new int[] { 1 });
        Object root = model.getRoot();
        assertEquals(Arrays.<Object>asList("audio", "video"), column(root, 0));
        GroupableTableModelGroup video = (GroupableTableModelGroup) model.getChild(root, 1);
        // A group is not a table row, and the value it reports as its row index is checked as
        // given.
        assertEquals(-815, video.getRowIndex());
        // The index of the grouped column among the grouped columns, not the table column index.
        assertEquals(0, video.getGroupIndex());
        // A group has no value in a column it is not grouped by.
        assertEquals(null, video.getValueAt(1));
        // Inside the group, rows follow the sorted name column.
        assertEquals(Arrays.<Object>asList("clip1", "clip2", "clip3"), column(video, 1));
        GroupableTableModelRow clip1 = (GroupableTableModelRow) model.getChild(video, 0);
        assertSame(video, clip1.getParent());
        // The path is the root, the group and the row.
        assertEquals(3, clip1.getTreePath().getPathCount());

        // A descending grouped column reverses the order of the groups.
        model.setSortOrder(0, true);
        assertEquals(Arrays.<Object>asList("video", "audio"), column(model.getRoot(), 0));
    }

    @Test
    public void columnComparatorsAndRowComparators() {
        // Orders strings from high to low, so "video" comes before "audio".
        Comparator<Object> reversed = new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return o2.toString().compareTo(o1.toString());
            }
        };
        // Comparators are given per column index: reversed is column 0's, and null leaves column 1
        // with its default ordering.
        model.setComparators(reversed, null);
        model.setGroupedColumns(new int[] { 0 });
        assertEquals("the column's comparator orders its groups", Arrays.<Object>asList("video", "audio"),
                column(model.getRoot(), 0));

        // This comparator receives whole rows rather than cell values. It compares size, with null
        // counted as 0, and then name.
        GroupableTableModel.AlternateColumnComparator bySizeThenName = new GroupableTableModel.AlternateColumnComparator() {
            public int compare(Object o1, Object o2) {
                Object s1 = ((GroupableTableModelRow) o1).getValueAt(2);
                Object s2 = ((GroupableTableModelRow) o2).getValueAt(2);
                int v1 = s1 == null ? 0 : (Integer) s1;
                int v2 = s2 == null ? 0 : (Integer) s2;
                return v1 != v2 ? v1 - v2
                        : ((String) ((GroupableTableModelRow) o1).getValueAt(1)).compareTo((String) ((GroupableTableModelRow) o2).getValueAt(1));
            }

            public int[] getColumns() {
                return new int[] { 2, 1 };
            }

            // Ignores the columns it is given, so getColumns keeps returning size then name.
            public void setColumns(int[] columns) {
            }
        };
        // Clears the grouping so that the root holds the rows directly.
        model.setGroupedColumns(null);
        // Puts the row comparator on column 1, so sorting by the name column orders rows by size
        // first.
        model.setComparators(null, bySizeThenName, null);
        model.setSortedColumns(new int[] { 1 });
        // take2 counts as size 0 and comes first, then clip2 and take1 at 10 by name, then clip1
        // and clip3.
        assertEquals("whole rows are compared", Arrays.<Object>asList("take2", "clip2", "take1", "clip1", "clip3"),
                column(model.getRoot(), 1));
    }

    @Test
    public void tableChangesRebuildTheTreeAndEndReady() {
        // While grouping is on, a new row is expected to rebuild the tree, not insert a single
        // node.
        model.setGroupedColumns(new int[] { 0 });
        final List<String> events = new ArrayList<String>();
        model.addGroupableTableModelListener(new GroupableTableModelListener() {
            public void treeNodesWillInsert(GroupableTableModelEvent event) {
                events.add("willInsert");
            }

            public void treeNodesWillUpdate(GroupableTableModelEvent event) {
                events.add("willUpdate");
            }

            public void treeNodesWillRemove(GroupableTableModelEvent event) {
                events.add("willRemove");
            }

            public void treeStructureWillChange(TreeModelEvent event) {
                events.add("willChange");
            }

            public void treeNodesChanged(TreeModelEvent e) {
                events.add("changed");
            }

            public void treeNodesInserted(TreeModelEvent e) {
                events.add("inserted");
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                events.add("removed");
            }

            public void treeStructureChanged(TreeModelEvent e) {
                events.add("structure");
            }
        });
        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Records only changes of the "state" property, as their new values, so the busy
                // and ready states land in the same list as the tree events.
                if ("state".equals(evt.getPropertyName()))
                    events.add(String.valueOf(evt.getNewValue()));
            }
        });
        table.addRow(new Object[] { "image", "still", 5 });
        // The "will change" notice comes first, then the busy state, then the structure event, and
        // the ready state comes last.
        assertEquals(Arrays.asList("willChange", "Busy", "structure", "Ready"), events);
        // The new type gets a group of its own, sorted between the other two.
        assertEquals(Arrays.<Object>asList("audio", "image", "video"), column(model.getRoot(), 0));
    }

    @Test
    public void withoutGroupingAppendedAndUpdatedRowsAreReportedSingly() {
        final List<String> events = new ArrayList<String>();
        model.addTreeModelListener(new javax.swing.event.TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                events.add("changed" + Arrays.toString(e.getChildIndices()));
            }

            public void treeNodesInserted(TreeModelEvent e) {
                events.add("inserted" + Arrays.toString(e.getChildIndices()));
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                events.add("removed");
            }

            public void treeStructureChanged(TreeModelEvent e) {
                events.add("structure");
            }
        });
        // With no grouping, an appended row is reported as one insert at its index, 5.
        table.addRow(new Object[] { "image", "still", 5 });
        // An edited cell is reported as a change of that one child.
        table.setValueAt("clip0", 0, 1);
        // A removal is reported as a structure change, not as a single removed child.
        table.removeRow(1);
        assertEquals(Arrays.asList("inserted[5]", "changed[0]", "structure"), events);
        assertEquals(Arrays.<Object>asList("clip0", "clip1", "take2", "clip2", "still"), column(model.getRoot(), 1));
        GroupableTableModelRow last = (GroupableTableModelRow) model.getChild(model.getRoot(), 4);
        // still moved from table row 5 to row 4 when take1 was removed, and its row object reports
        // the new index.
        assertEquals("row indices follow the removal", 4, last.getRowIndex());
    }

    /**
     * A shift-click from an open group's row up to a row above it selects the group's rows too,
     * as a click down onto the group's row does.
     */
    @Test
    public void selectingUpToAnOpenGroupTakesInItsRows() throws Exception {
        // the client's UI defaults, as the program installs them at start
        new BasicUIInit().initUI();
        // Carries the selection out of the runnable that runs on the event thread.
        final int[][] selected = new int[1][];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                model.setGroupedColumns(new int[] { 0 });
                NodeGroupableTable view = new NodeGroupableTable(model);
                // Opens every group so that the rows listed below are the view's rows.
                view.expandTree();
                // audio, take1, take2, video, clip3, clip1, clip2
                view.changeSelection(3, 1, false, false);
                // Extends the selection from the video group's row 3 up to take2 at row 2. The
                // expected rows 2 to 6 include video's three rows.
                view.changeSelection(2, 1, false, true);
                selected[0] = view.getSelectedRows();
            }
        });
        assertArrayEquals(new int[] { 2, 3, 4, 5, 6 }, selected[0]);
    }

    /** A drop on a row of a plain grouped table targets the node that row shows. */
    @Test
    public void aDropOnAGroupedPlainTableTargetsTheNodeOfTheRowShown() throws Exception {
        // Installs the UI defaults that the table views read.
        new BasicUIInit().initUI();
        final Node[] nodes = useNodeRows();
        final Object[] dropped = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                model.setGroupedColumns(new int[] { 0 });
                GroupableTable view = new GroupableTable(model);
                view.expandTree();
                // audio, take1, take2, video, clip3, clip1, clip2
                dropped[0] = new NodeGroupableTableDragListener(null).getNode(
                        new TableDragListener.TableDragEventAdapter(view, null, 4, 1));
            }
        });
        assertSame(nodes[0], dropped[0]);
    }

    /** A node found in a grouped node table is the one shown at the row given, with the groups before it open. */
    @Test
    public void aNodeFoundInAGroupedTableIsAtTheRowGiven() throws Exception {
        new BasicUIInit().initUI();
        final Node[] nodes = useNodeRows();
        final Object[] found = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                model.setGroupedColumns(new int[] { 0 });
                NodeGroupableTable view = new NodeGroupableTable(model);
                view.expandTree();
                // audio, take1, take2, video, clip3, clip1, clip2
                int row = view.findGroupedNodeIndex(nodes[4]);
                found[0] = row;
                // Reading column -1 at the row found must give back the same node. The null branch
                // is taken when the search returns a negative row.
                found[1] = row < 0 ? null : view.getValueAt(row, -1);
            }
        });
        assertEquals(6, found[0]);
        assertSame(nodes[4], found[1]);
    }
}
