/*
 * A tree-table that shows a GroupableTableModel, with groups as tree nodes, and keeps expansion
 * and selection across model rebuilds. setModel hooks one shared SelectionAndExpansionListener to
 * the model as tree-model, groupable-model and property-change listener, then wraps the model in a
 * TreeTableModelAdapter bound to the tree. Before a root-level structure change the listener
 * records the expanded groups and the selected underlying row indices. Afterwards it expands
 * groups, some at once and the rest in batches from a background thread, and it restores the
 * selection when the model's state property becomes Ready. Proxy renderers and editors pick the
 * default renderer or editor for each cell's underlying column class.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Log;

public class GroupableTable extends JTreeTable
{

    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean GROUP_COLUMN_CLICK_SELECTS_GROUP = false;

    /**
     * Created lazily in setModel and reused for every later model, so the same instance can be
     * unregistered from the previous model.
     */
    private SelectionAndExpansionListener selectionAndExpansionListener;


    /**
     * Handles model events so that groups stay expanded and rows stay selected while the grouped
     * tree is rebuilt. All expansion goes through expandGroups, which maps remembered groups onto
     * the current tree with findGroup.
     */
    public class SelectionAndExpansionListener implements
        GroupableTableModelListener,
        PropertyChangeListener
    {
        /**
         * Groups that were expanded just before a root-level structure change.
         * treeStructureChanged reapplies them and then clears the set.
         */
        private Set<GroupableTableModelGroup> expandedGroups = new HashSet<GroupableTableModelGroup>();

        /**
         * Non-null while a background expansion thread is running. The thread loops only while
         * this field still refers to it, and its batch task sets the field to null once the queue
         * is empty. It is volatile because that task and the thread's loop both use it.
         */
        private volatile Thread expansionThread;

        /**
         * Queue of groups still to expand. A LinkedHashSet keeps insertion order and ignores
         * duplicates. The background thread touches it only inside the Runnable it passes to
         * SwingTask.invokeAndWait.
         */
        private final Set<GroupableTableModelGroup> groupsToExpand =
            new LinkedHashSet<GroupableTableModelGroup>();

        /**
         * Underlying model row indices that were selected before a structure change. Null means no
         * snapshot is pending, which stops repeated will-change events from overwriting the first
         * snapshot.
         */
        private int[] selectedUnderlyingRows;
        /**
         * View column indices that were selected, captured together with the row snapshot and
         * cleared together with it.
         */
        private int[] selectedColumns;

        public void treeNodesWillInsert(final GroupableTableModelEvent e)
        {
        }

        public void treeNodesWillUpdate(final GroupableTableModelEvent e)
        {
        }

        public void treeNodesWillRemove(final GroupableTableModelEvent e)
        {
        }

        /**
         * Keeps the hidden root expanded, and with auto-expansion on, expands the newly inserted
         * child groups of the parent named in the event.
         */
        @SuppressWarnings("ConstantConditions")
        public void treeNodesInserted(final TreeModelEvent e)
        {
            // The root is not visible (see initTree), so if it were collapsed the table would show
            // no rows at all.
            final TreePath rootTreePath =
                new TreePath(tree.getModel().getRoot());
            if (!tree.isExpanded(rootTreePath))
                tree.expandPath(rootTreePath);

            if (GroupableTable.this.autoExpandGroups)
            {
                final TreePath treePath = e.getTreePath();
                final GroupableTableModelGroup group = (GroupableTableModelGroup)
                    treePath.getLastPathComponent();
                // The event's child indices point into the parent group's children list. Inserted
                // plain rows are skipped and only inserted groups are expanded.
                final int[] childIndizes = e.getChildIndices();
                for (int i = 0; i < childIndizes.length; i++)
                {
                    final GroupableTableModelRow row =
                        (GroupableTableModelRow) group.getChildren().get(childIndizes[i]);
                    if (row instanceof GroupableTableModelGroup)
                    {
                        expandRecursivly((GroupableTableModelGroup)row);
                    }
                }
            }
        }

        /**
         * Expands only the deepest groups, those without child groups. Expanding a tree path also
         * expands its ancestors. Example: root > A > {B, row r}, where B holds only rows: the
         * recursion reaches B and sees no child groups, so B is queued. A has a child group, so
         * doExpand stays false and A is never queued itself, yet it becomes expanded as B's
         * ancestor.
         */
        private void expandRecursivly(final GroupableTableModelGroup group)
        {
            boolean doExpand = true;
            for(Object child : group.getChildren())
            {
                if (child instanceof GroupableTableModelGroup)
                {
                    expandRecursivly((GroupableTableModelGroup)child);
                    doExpand = false;
                }
            }
            // Each deepest group goes to expandGroups on its own, so a large tree may fill the
            // queue and start the background thread partway through the recursion.
            if (doExpand)
                expandGroups(Collections.singleton(group));
        }


        public void treeNodesChanged(final TreeModelEvent e)
        {
        }

        /**
         * Drops removed nodes from both sets so they are not expanded later. Removing a plain row
         * that was never in a set changes nothing.
         */
        @SuppressWarnings("ConstantConditions")
        public void treeNodesRemoved(final TreeModelEvent e)
        {
            final Object[] removedChildren = e.getChildren();

            for (int i = 0; i < removedChildren.length; i++)
            {
                groupsToExpand.remove(removedChildren[i]);
                expandedGroups.remove(removedChildren[i]);
            }
        }

        /**
         * For a root-level change, records every expanded path that getExpandedDescendants returns
         * for the root path, cast to groups. It then takes the selection snapshot, but only if
         * none is pending.
         */
        @SuppressWarnings("ConstantConditions")
        public void treeStructureWillChange(final TreeModelEvent event)
        {
            if (event.getTreePath().getPathCount() == 1)
            {
                final Enumeration e =
                    tree.getExpandedDescendants(event.getTreePath());
                while (e.hasMoreElements())
                {
                    final TreePath treePath = (TreePath) e.nextElement();
                    final GroupableTableModelGroup group =
                        (GroupableTableModelGroup) treePath.getLastPathComponent();
                    expandedGroups.add(group);
                }
            }

            if (selectedUnderlyingRows == null)
            {
                // Stored as underlying model indices, not view rows, because view row numbers no
                // longer hold once the tree is rebuilt.
                selectedUnderlyingRows = getSelectedRowsFlat();
                selectedColumns = getColumnModel().getSelectedColumns();
            }
        }

        /**
         * Expands the root again. With auto-expansion on and a root-level change, it drops pending
         * and remembered groups and re-derives the expansion from the new root. Otherwise it
         * requeues the groups recorded in treeStructureWillChange.
         */
        @SuppressWarnings({"ConstantConditions"})
        public void treeStructureChanged(final TreeModelEvent e) {
            final TreePath rootTreePath =
                new TreePath(tree.getModel().getRoot());
            if (!tree.isExpanded(rootTreePath)) {
                tree.expandPath(rootTreePath);
            }

            if (GroupableTable.this.autoExpandGroups && e.getTreePath().getPathCount() == 1) {
                groupsToExpand.clear();
                expandedGroups.clear();
                final GroupableTableModel model = (GroupableTableModel)
                    ((TreeTableModelAdapter)GroupableTable.this.getModel()).getModel();
                final GroupableTableModelGroup root = (GroupableTableModelGroup)model.getRoot();
                expandRecursivly(root);
            } else if (expandedGroups.size() > 0) {
                // expandGroups copies the set into the queue before it returns, so clearing it
                // afterwards loses nothing. The saved groups may be old instances, and findGroup
                // maps them onto the new tree.
                expandGroups(expandedGroups);
                expandedGroups.clear();
            }
        }

        /**
         * Works from a budget of 50. Each path already expanded uses one unit, and the rest of the
         * budget expands queued groups at once. Example: with 30 paths already expanded, 20 queued
         * groups are expanded now and the remainder is left to the background thread. With 50 or
         * more already expanded, none is expanded here.
         */
        private void expandGroups(final Set<GroupableTableModelGroup> groups)
        {
            if (groups != null)
                groupsToExpand.addAll(groups);

            // Expand only a limited number of groups directly; the rest is
            // expanded in batches by a background thread.
            int count = 50;
            final Enumeration e =
                getTree().getExpandedDescendants(new TreePath(getTree().getModel().getRoot()));
            for (; e.hasMoreElements() && count > 0; count--)
            {
                e.nextElement();
            }

            for (final Iterator<GroupableTableModelGroup> i =
                groupsToExpand.iterator(); i.hasNext() && count > 0; count--)
            {
                GroupableTableModelGroup group = i.next();

                // The queued group may come from an earlier tree. findGroup returns the matching
                // current instance, or null if it no longer exists.
                group = findGroup(group);

                if (group != null)
                {
                    tree.expandPath(group.getTreePath());
                }

                // The group leaves the queue even when findGroup found nothing, so stale groups
                // are not retried forever.
                i.remove();
            }

            // A thread is started only when work remains and none is running already.
            if (groupsToExpand.size() > 0 && expansionThread == null)
            {
                expansionThread = new Thread("GroupableTable Expansion Thread")
                {
                    public void run()
                    {
                        // The loop ends when the batch task has cleared expansionThread or when
                        // the thread is interrupted.
                        while (expansionThread == this)
                        {
                            if (this.isInterrupted())
                            {
                                return;
                            }

                            try
                            {
                                SwingTask.invokeAndWait(new Runnable()
                                {
                                    @SuppressWarnings("MultipleVariableDeclarations")
                                    public void run()
                                    {
                                        // Each batch marks the selection model as adjusting and
                                        // then restores the earlier flag, so that listeners can
                                        // tell the row changes from many expansions apart from a
                                        // final selection change.
                                        final boolean adjusting =
                                            getSelectionModel().getValueIsAdjusting();
                                        getSelectionModel()
                                            .setValueIsAdjusting(true);

                                        // Batches hold 25 groups. Example: 130 queued groups take
                                        // six batches, five of 25 and one of 5.
                                        int count = 25;
                                        final Iterator<GroupableTableModelGroup> i =
                                            groupsToExpand.iterator();
                                        while (count-- > 0 && i.hasNext())
                                        {
                                            @SuppressWarnings("ConstantConditions")
                                            GroupableTableModelGroup group =
                                                i.next();
                                            group = findGroup(group);
                                            if (group != null)
                                            {
                                                tree.expandPath(group
                                                    .getTreePath());
                                            }

                                            i.remove();
                                        }

                                        getSelectionModel()
                                            .setValueIsAdjusting(adjusting);

                                        if (groupsToExpand.isEmpty())
                                        {
                                            expansionThread = null;
                                        }
                                    }
                                });
                                // The 50 ms pause between batches leaves time for other events to
                                // be handled. Exceptions other than InterruptedException are
                                // rethrown wrapped in an AssertionError.
                                Thread.sleep(50);
                            } catch (InterruptedException e)
                            {
                                ;
                            } catch (Exception e)
                            {
                                throw new AssertionError(e);
                            }
                        }
                    }
                };
                // Lowest priority, and a daemon thread so it does not keep the JVM running.
                expansionThread.setPriority(Thread.MIN_PRIORITY);
                expansionThread.setDaemon(true);
                expansionThread.start();
            }
        }

        /**
         * Maps a group onto its instance in the current model. If its path starts at the current
         * root, the group is returned unchanged. Otherwise the path is walked from the current
         * root, asking the model for the index of each component under the node found so far.
         * Example: for a stale path [oldRoot, G1, G2], G1 is looked up under the new root, say at
         * index 3, then G2 under child 3. The result is null if a step is missing or the final
         * node is not a group.
         */
        @SuppressWarnings({"MultipleVariableDeclarations", "ValueOfIncrementOrDecrementUsed", "AssignmentToMethodParameter"})
        private GroupableTableModelGroup findGroup(GroupableTableModelGroup group)
        {
            Object parent = tree.getModel().getRoot();
            final TreePath treePath = group.getTreePath();
            if (treePath.getPathComponent(0) == parent)
                return group;

            for (int i = 1, pathCount = treePath.getPathCount(); i < pathCount; i++)
            {
                final Object child = treePath.getPathComponent(i);
                final int n = tree.getModel().getIndexOfChild(parent, child);
                if (n < 0)
                    return null;
                parent = tree.getModel().getChild(parent, n);
            }

            if (parent instanceof GroupableTableModelGroup)
                return (GroupableTableModelGroup) parent;

            return null;
        }

        /* (non-Javadoc)
        * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
        */
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // When the model reports state Ready, the saved selection is restored on the event
            // dispatch thread. The header is repainted on every property change, also on that
            // thread.
            if (evt.getPropertyName().equals("state") &&
                evt.getNewValue() == GroupableTableModel.State.Ready)
            {
                if (SwingUtilities.isEventDispatchThread())
                {
                    restoreSelection();
                } else
                {
                    SwingTask.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            restoreSelection();
                        }
                    });
                }
            }

            if (SwingUtilities.isEventDispatchThread())
            {
                if (getTableHeader() != null)
                    getTableHeader().repaint();
            } else
            {
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (getTableHeader() != null)
                            getTableHeader().repaint();
                    }
                });
            }
        }

        /**
         * Turns the snapshot back into a selection. Every visible row's ROW_COLUMN value is
         * checked against the saved underlying indices. Matches become tree rows, which are sorted
         * and added as runs of consecutive rows. Both snapshots are cleared afterwards so the next
         * structure change takes a fresh one.
         */
        private void restoreSelection()
        {
            final ListSelectionModel selectionModel = getSelectionModel();

            selectionModel.setValueIsAdjusting(true);

            if (selectedUnderlyingRows != null && selectedUnderlyingRows.length > 0)
            {
                final int rowCount = getRowCount();
                final List<TreePath> selectionPaths =
                    new ArrayList<>(100);
                if (selectedUnderlyingRows.length > 0 && rowCount > 0)
                {
                    final Set<Integer> selectedRows = new HashSet<>();
                    for (int i = 0; i < selectedUnderlyingRows.length; i++)
                    {
                        selectedRows.add(selectedUnderlyingRows[i]);
                    }

                    for (int i = 0; i < rowCount; i++)
                    {
                        final GroupableTableModelRow row =
                            (GroupableTableModelRow) getValueAt(i, GroupableTableModel.ROW_COLUMN);
                        if (selectedRows.contains(row.getRowIndex()))
                        {
                            selectionPaths.add(row.getTreePath());
                        }
                    }
                }

                final int[] selectedRows = new int[selectionPaths.size()];
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // The table rows are the tree's visible rows, so the tree row for each matched
                    // path is the table row to select.
                    selectedRows[i] = tree.getRowForPath(selectionPaths.get(i));
                }
                Arrays.sort(selectedRows);

                selectionModel.clearSelection();
                // Example: tree rows 2, 3, 4, 7 give the intervals [2,4] and [7,7]. At 7 the gap
                // from lead 4 adds [2,4] and moves the anchor to 7, and the last element then adds
                // [7,7].
                int anchorIndex = -1;
                int leadIndex = -1;
                for (int i = 0; i < selectedRows.length; i++)
                {
                    final int row = selectedRows[i];
                    if (i == 0)
                    {
                        leadIndex = anchorIndex = row;
                    }
                    if (row - leadIndex > 1)
                    {
                        selectionModel.addSelectionInterval(anchorIndex, leadIndex);
                        anchorIndex = row;
                    }

                    if (i == selectedRows.length - 1)
                    {
                        selectionModel.addSelectionInterval(anchorIndex, row);
                    }

                    leadIndex = row;
                }
            }
            selectedUnderlyingRows = null;

            // Saved columns are added to the column selection one by one without clearing it
            // first.
            if (selectedColumns!= null && selectedColumns.length > 0)
            {
                for (int i = 0; i < selectedColumns.length; i++)
                {
                    getColumnModel().getSelectionModel().addSelectionInterval(selectedColumns[i], selectedColumns[i]);
                }
            }
            selectedColumns = null;
            // Unlike the batch task, this sets adjusting back to false instead of restoring the
            // earlier value.
            selectionModel.setValueIsAdjusting(false);

            return;
        }
    }


    /**
     * Read by the listener on insertions and on root-level structure changes. It defaults to true.
     */
    private boolean autoExpandGroups = true;


    public GroupableTable(final GroupableTableModel model)
    {
        super(model);

        // Replaces the default header with a GroupableTableHeader built on this table's column
        // model.
        final JTableHeader header = new GroupableTableHeader(
            getColumnModel());
        setTableHeader(header);
    }

    /**
     * Counts the visible table rows a node covers: 0 if it is not visible and 1 for a plain row.
     * For a group, the count runs from its row to the row of the next sibling of the group or of
     * its nearest ancestor that has one. Without such a sibling it runs to the end of the table.
     * Example: a group at row 4 whose next sibling is at row 9 spans 5 rows. A collapsed group
     * spans 1, because its sibling follows directly.
     */
    @Override
    public int getRowsSpannedCount(final TreePath treePath)
    {
        int count = 1;

        if (tree.isVisible(treePath))
        {
            if (treePath.getLastPathComponent() instanceof GroupableTableModelGroup)
            {
                GroupableTableModelGroup group =
                    (GroupableTableModelGroup)treePath.getLastPathComponent();

                GroupableTableModelGroup parent = group.getParent();

                int current = tree.getRowForPath(treePath);
                while (parent != null)
                {

                    int i = tree.getModel().getIndexOfChild(parent, group);
                    if (i + 1 < tree.getModel().getChildCount(parent))
                    {
                        final Object sibling = tree.getModel().getChild(parent, i + 1);
                        final TreePath siblingTreePath = parent.getTreePath().pathByAddingChild(sibling);
                        final int row = tree.getRowForPath(siblingTreePath);

                        return row - current;
                    }
                    group = parent;
                    parent = parent.getParent();
                }
                return getRowCount() - current;
            }
        } else
        {
            count = 0;
        }

        return count;
    }

    /**
     * Accepts only a GroupableTableModel. It removes the shared listener's groupable-model and
     * property-change registrations from the old model and then registers all three kinds on the
     * new one. The tree must be set up before the adapter is built, because the adapter takes the
     * tree.
     */
    public void setModel(final TreeTableModel model)
    {
        if (!(model instanceof GroupableTableModel))
            throw new IllegalArgumentException("Not a 'GroupableTableModel'.");

        final GroupableTableModel newModel = (GroupableTableModel)model;

        if (selectionAndExpansionListener == null)
            selectionAndExpansionListener = new SelectionAndExpansionListener();

        if (getModel() != null && getModel() instanceof TreeTableModelAdapter)
        {
            final TreeTableModelAdapter adapter =
                (TreeTableModelAdapter)getModel();
            if (adapter.getModel() instanceof GroupableTableModel)
            {
                final GroupableTableModel gtModel =
                    (GroupableTableModel)adapter.getModel();
                gtModel.removeGroupableTableModelListener(selectionAndExpansionListener);
                gtModel.removePropertyChangeListener(selectionAndExpansionListener);
            }
        }

        initTree(newModel);

        newModel.addTreeModelListener(selectionAndExpansionListener);
        newModel.addGroupableTableModelListener(selectionAndExpansionListener);
        newModel.addPropertyChangeListener(selectionAndExpansionListener);

        super.setModel(new TreeTableModelAdapter(newModel, tree));

        // Called again on each model change, so the proxy renderers and editors are reinstalled
        // for every model.
        initDefaultRendererEditor();
    }

    /**
     * On the first call it creates the tree renderer, hides the root and its handles, and installs
     * a GroupableTableSelectionModel. That model takes over the listeners already on the current
     * selection model and shares its tree selection model with the tree, so table and tree
     * selections stay linked. Later calls only give the tree its new model.
     */
    private void initTree(final GroupableTableModel newModel)
    {
        if (tree == null)
        {
            tree = new TreeTableCellRenderer(newModel);

            tree.setRootVisible(false);
            tree.setShowsRootHandles(false);

            final GroupableTableSelectionModel model =
                new GroupableTableSelectionModel(this);

            // The current selection model is cast to DefaultListSelectionModel to read its
            // listeners, so this relies on that type.
            final ListSelectionListener[] listeners =
                ((DefaultListSelectionModel)getSelectionModel())
                    .getListSelectionListeners();

            for (int i = 0; i < listeners.length; i++)
            {
                model.addListSelectionListener(listeners[i]);
            }

            tree.setSelectionModel(model.getTreeModel());
            setSelectionModel(model);
        } else
        {
            tree.setModel(newModel);
        }
    }


    private void initDefaultRendererEditor()
    {
        // Tree-column and row-typed cells go to the proxies, which choose by the underlying column
        // class. Object falls back to the group-aware defaults.
        final ProxyCellRenderer proxyCellRenderer = new ProxyCellRenderer();
        setDefaultRenderer(TreeTableModel.class, proxyCellRenderer);
        setDefaultRenderer(GroupableTableModelRow.class, proxyCellRenderer);
        setDefaultRenderer(Object.class, new DefaultGroupableTableCellRenderer());

        final ProxyCellEditor proxyCellEditor = new ProxyCellEditor();
        setDefaultEditor(TreeTableModel.class, proxyCellEditor);
        setDefaultEditor(GroupableTableModelRow.class, proxyCellEditor);
        setDefaultEditor(Object.class, new DefaultGroupableTableCellEditor(new JTextField()));
    }


    public void setAutoExpandGroups(final boolean autoExpand)
    {
        autoExpandGroups = autoExpand;
    }

    public boolean isAutoExpandGroups()
    {
        return autoExpandGroups;
    }

    public void changeSelection(final int rowIndex, final int columnIndex, final boolean toggle, final boolean extend)
    {
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    /**
     * Turns the tree selection into underlying model row indices. A plain row adds its own index.
     * A selected collapsed group adds every leaf index beneath it, and an expanded group adds
     * nothing itself. The GROUP_ROW_INDEX check comes first and applies to groups as well as rows.
     */
    public int[] getSelectedRowsFlat()
    {
        final int[] rows = getTree().getSelectionRows();
        final List<Integer> indecies = new ArrayList<>(rows.length);
        for (int index : rows)
        {
            final GroupableTableModelRow row = (GroupableTableModelRow) getValueAt(index, GroupableTableModel.ROW_COLUMN);
            if (row != null)
            {
                int rowIndex = row.getRowIndex();
                if (rowIndex != GroupableTableModel.GROUP_ROW_INDEX)
                {
                    if (row instanceof GroupableTableModelGroup)
                    {
                        if (!getTree().isExpanded(row.getTreePath()))
                        {
                            indecies.addAll(getSelectionRecursive((GroupableTableModelGroup)row));
                        }
                    } else
                    {
                        indecies.add(rowIndex);
                    }
                }
            }
        }

        return ArrayUtilities.toIntArray(indecies);
    }

    /**
     * Collects leaf row indices depth-first in child order, skipping any entry whose index is
     * GROUP_ROW_INDEX.
     */
    private List<Integer> getSelectionRecursive(final GroupableTableModelGroup group)
    {
        final List<Integer> list = new ArrayList<>();

        for (Object obj : group.getChildren())
        {
            if (obj instanceof GroupableTableModelGroup)
            {
                list.addAll(getSelectionRecursive((GroupableTableModelGroup)obj));
            } else
            {
                if (obj instanceof GroupableTableModelRow)
                {
                    int rowIndex = ((GroupableTableModelRow)obj).getRowIndex();
                    if (rowIndex != GroupableTableModel.GROUP_ROW_INDEX)
                    {
                        list.add(rowIndex);
                    }
                }
            }
        }

        return list;
    }


    /**
     * Finds the nearest enclosing group, starting with the row itself if it is a group, that is
     * grouped by the model column behind the view column. groups[groupIndex] gives the model
     * column for each group level, and the walk stops at a negative group index. Example: with
     * grouped columns {3, 1} and model column 3, a level-1 group (column 1) fails and its level-0
     * parent (column 3) is returned. Returns null if nothing is grouped or nothing matches.
     */
    public GroupableTableModelGroup getColumnGroup(final GroupableTableModelRow row, final int column)
    {
        GroupableTableModelGroup columnGroup = null;

        final TreeTableModelAdapter modelAdapter =
            (TreeTableModelAdapter)getModel();
        final GroupableTableModel groupableTableModel =
            (GroupableTableModel)modelAdapter.getModel();

        final int[] groups = groupableTableModel.getGroupedColumns();

        if (groups != null)
        {
            GroupableTableModelGroup group;
            if (row instanceof GroupableTableModelGroup)
                group = (GroupableTableModelGroup)row;
            else
            {
                group = row.getParent();
            }

            final int modelColumn = getColumnModel().getColumn(column).getModelIndex();

            while (group != null && group.getGroupIndex() >= 0 && columnGroup == null)
            {
                if (modelColumn == groups[group.getGroupIndex()])
                {
                    columnGroup = group;
                }
                group = group.getParent();
            }
        }
        return columnGroup;

    }


    /**
     * Picks the renderer registered for the underlying TableModel's class of the cell's model
     * column and falls back to the Object renderer.
     */
    private class ProxyCellRenderer implements TableCellRenderer
    {
        @SuppressWarnings({"MultipleVariableDeclarations"})
        public Component getTableCellRendererComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column)
        {
            final TreeTableModelAdapter modelAdapter =
                (TreeTableModelAdapter)getModel();
            final GroupableTableModel groupableTableModel =
                (GroupableTableModel)modelAdapter.getModel();
            final TableModel tableModel = groupableTableModel.getModel();

            final int modelColumn = getColumnModel().getColumn(column).getModelIndex();

            Class columnClass = tableModel.getColumnClass(modelColumn);

            TableCellRenderer renderer =
                getDefaultRenderer(columnClass);
            if (renderer == null)
            {
                Log.writeDebug("No default renderer found for class: " + columnClass);
                renderer = getDefaultRenderer(Object.class);
            }

            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }


    /**
     * Hands isCellEditable, shouldSelectCell and component creation to an editor chosen for each
     * cell. Listener registration and cancel are no-ops, stop returns false and the value is null.
     */
    private class ProxyCellEditor implements TableCellEditor
    {
        public void addCellEditorListener(final CellEditorListener l)
        {
        }

        public void cancelCellEditing()
        {
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        @SuppressWarnings({"MultipleVariableDeclarations", "ConstantConditions"})
        public boolean isCellEditable(final EventObject anEvent)
        {
            // Works out the row and column from the mouse point and the node from the tree path
            // for that row. Events that are not mouse events return false.
            if (anEvent instanceof MouseEvent)
            {
                final MouseEvent me = (MouseEvent)anEvent;
                final int row = rowAtPoint(me.getPoint());
                final int column = GroupableTable.this.columnAtPoint(me.getPoint());
                final Object value = GroupableTable.this.getTree().getPathForRow(row).getLastPathComponent();
                final TableCellEditor tableCellEditorComponent =
                    getTableCellEditorComponent(value, column);
                if (tableCellEditorComponent != null)
                    return tableCellEditorComponent.isCellEditable(anEvent);
            }

            return false;
        }

        public void removeCellEditorListener(final CellEditorListener l)
        {
        }

        @SuppressWarnings({"ConstantConditions"})
        public boolean shouldSelectCell(final EventObject anEvent)
        {
            if (anEvent instanceof MouseEvent)
            {
                final MouseEvent me = (MouseEvent)anEvent;
                final int row = rowAtPoint(me.getPoint());
                final int column = GroupableTable.this.columnAtPoint(me.getPoint());
                final Object value = GroupableTable.this.getTree().getPathForRow(row).getLastPathComponent();
                final TableCellEditor tableCellEditorComponent =
                    getTableCellEditorComponent(value, column);
                if (tableCellEditorComponent != null)
                    return tableCellEditorComponent.shouldSelectCell(anEvent);
            }

            return false;
        }

        public boolean stopCellEditing()
        {
            return false;
        }

        public Component getTableCellEditorComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final int row,
            final int column)
        {
            return getTableCellEditorComponent(value, column).
                getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * Group nodes, which are not leaves, use their own runtime class to find an editor, and
         * leaves use the underlying column class. If no editor is registered, the Object editor is
         * used.
         */
        @SuppressWarnings({"MultipleVariableDeclarations"})
        private TableCellEditor getTableCellEditorComponent(final Object value, final int column)
        {
            final TreeTableModelAdapter modelAdapter =
                (TreeTableModelAdapter)getModel();
            final GroupableTableModel groupableTableModel =
                (GroupableTableModel)modelAdapter.getModel();
            final TableModel tableModel = groupableTableModel.getModel();

            final int modelColumn = getColumnModel().getColumn(column).getModelIndex();

            Class columnClass = tableModel.getColumnClass(modelColumn);

            if (!groupableTableModel.isLeaf(value))
                columnClass = value.getClass();

            TableCellEditor tableCellEditor =
                getDefaultEditor(columnClass);
            if (tableCellEditor == null)
            {
                Log.writeDebug("No default editor found for class: " + columnClass);
                tableCellEditor = GroupableTable.this.getDefaultEditor(Object.class);
            }

            return tableCellEditor;
        }
    }
}
