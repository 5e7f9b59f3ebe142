package net.lorrerel.GUI.groupabletable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.events.ExtendedTreeSelectionEvent;
import net.lorrerel.GUI.tree.ValueAdjustingSelectionModel;
import net.lorrerel.GUI.util.AdaptedListSelectionModel;
import net.lorrerel.common.ArrayUtilities;

/**
 * Subclass of {@link AdaptedListSelectionModel} used by a
 * {@link GroupableTable}. <br>
 * Internally it contains a {@link TreeSelectionModel}, which is updated and
 * fires its events whenever the selection of this {@link ListSelectionModel}
 * changes.<br>
 * When an expanded {@link GroupableTableModelGroup} is part of a selection
 * interval, the interval is extended to contain the visible rows below that
 * group.
 */
public class GroupableTableSelectionModel extends AdaptedListSelectionModel {

    /** Column index under which the table model returns the row object. */
    private static final int ROW_COLUMN = -321123321;

    /** The table. */
    private final GroupableTable table;

    /** The tree model. */
    private final InnerTreeSelectionModel treeModel;

    /** The adjusting state saved by setAdjustingState. */
    private boolean savedAdjusting = false;

    /**
     * Constructor for GroupableTableSelectionModel.
     * 
     * @param table
     *            the table
     */
    public GroupableTableSelectionModel ( GroupableTable table ) {
        // The inner tree model keeps a back reference to this model, so it reads min, max, lead
        // and adjusting state from here instead of storing them twice.
        this.table = table;
        this.treeModel = new InnerTreeSelectionModel ( this );
    }

    /**
     * Returns the {@link TreeSelectionModel} backed by this selection model.
     * 
     * @return the tree model
     */
    public TreeSelectionModel getTreeModel ( ) {
        return this.treeModel;
    }

    /**
     * Sets the selection mode.
     * 
     * @param selectionMode
     *            the mode
     * 
     * @see AdaptedListSelectionModel#setSelectionMode(int)
     */
    @Override
    public void setSelectionMode ( int selectionMode ) {
        // Each list selection mode maps to the tree mode with the same shape, so the tree view
        // never allows a selection the table refuses.
        int treeSelectionMode;
        switch ( selectionMode ) {
        case ListSelectionModel.SINGLE_SELECTION:
            treeSelectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION;
            break;
        case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
            treeSelectionMode = TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
            break;
        case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
            treeSelectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
            break;
        default:
            // Any value other than the three list modes is rejected before either model changes,
            // so both stay on the previous mode.
            throw new IllegalArgumentException ( "selectionMode" );
        }
        // The tree mode is set first; if the superclass call throws, the tree mode has already
        // changed.
        this.treeModel.setSelectionMode ( treeSelectionMode );
        super.setSelectionMode ( selectionMode );
    }

    /**
     * Returns the table, this {@link ListSelectionModel} belongs to.
     * 
     * @return the table
     */
    private GroupableTable getTable ( ) {
        return this.table;
    }

    /**
     * Returns the {@link GroupableTableModelRow} for an index.
     * 
     * @param index
     *            the row which is to return
     * 
     * @return the row, or null if the index is -1
     */
    private GroupableTableModelRow getRow ( int index ) {
        // -1 is the "no selection" value of the min, max and lead indices, so callers can pass
        // those through without checking.
        if ( index == -1 ) {
            return null;
        }
        final TableModel model = this.table.getModel ( );
        // The table model answers this special column with the row object itself instead of a cell
        // value.
        return (GroupableTableModelRow) model.getValueAt (
                index,
                ROW_COLUMN );
    }

    /**
     * Sets the adjusting state.
     * 
     * @param adjusting
     *            the adjusting state
     */
    private void setAdjustingState ( boolean adjusting ) {
        // Only one saved state is kept, so nested calls overwrite it; the inner tree model wraps
        // calls that re-enter this model, and the restored value is whatever the innermost call
        // saved.
        this.savedAdjusting = getValueIsAdjusting ( );
        setValueIsAdjusting ( adjusting );
    }

    /**
     * Restores the adjusting state saved by {@link #setAdjustingState(boolean)}.
     */
    private void revertAdjustingState ( ) {
        setValueIsAdjusting ( this.savedAdjusting );
    }

    /**
     * Returns the given argument as group or null.
     * 
     * @param row
     *            the {@link GroupableTableModelRow} to cast
     * 
     * @return the group
     */
    private GroupableTableModelGroup toGroup ( GroupableTableModelRow row ) {
        if ( row instanceof GroupableTableModelGroup ) {
            return (GroupableTableModelGroup) row;
        }
        return null;
    }

    /**
     * Overrides the underlying method and revalidates the tree selection if
     * the selection bounds may have changed.
     * 
     * @param index0
     *            the row to start removing from
     * @param index1
     *            the last row to remove
     * 
     * @see AdaptedListSelectionModel#removeIndexInterval(int, int)
     */
    @Override
    public void removeIndexInterval ( int index0, int index1 ) {
        setAdjustingState ( true );
        // The bounds are read before the removal so they can be compared with the bounds
        // afterwards.
        final int min = getMinSelectionIndex ( );
        final int max = getMaxSelectionIndex ( );
        super.removeIndexInterval ( index0, index1 );
        // Both sides are compared against the new maximum, so the tree selection is revalidated
        // whenever the old minimum differs from the new maximum, which is true for almost any
        // selection spanning more than one row.
        if ( min != getMaxSelectionIndex ( ) || max != getMaxSelectionIndex ( ) ) {
            // The indices are passed through, but the whole tree selection is rebuilt from the
            // list selection.
            this.treeModel.removeRemoveSelection ( min, max );
        }
        revertAdjustingState ( );
    }

    /**
     * Overrides the underlying method and performs adjustments to the selected
     * rows. The current selection is thus updated (during the revalidation) to
     * contain shifted rows.
     * 
     * @param index
     *            the row index to start insertion from
     * @param length
     *            the number of rows to insert
     * @param before
     *            if the rows should be inserted above or below the given index
     * 
     * @see AdaptedListSelectionModel#insertIndexInterval(int, int, boolean)
     */
    @Override
    public void insertIndexInterval ( int index, int length, boolean before ) {
        setAdjustingState ( true );
        final int min = getMinSelectionIndex ( );
        final int max = getMaxSelectionIndex ( );
        super.insertIndexInterval ( index, length, before );
        // Inserting rows shifts the selected indices, so the cached tree paths and rows are
        // rebuilt when the bounds appear to have moved.
        if ( min != getMaxSelectionIndex ( ) || max != getMaxSelectionIndex ( ) ) {
            this.treeModel.revalidateSelection ( );
        }
        revertAdjustingState ( );
    }

    /**
     * Clears any selection.
     * 
     * @see AdaptedListSelectionModel#clearSelection()
     */
    @Override
    public void clearSelection ( ) {
        // Adjusting is turned on so the events from the clear and the tree revalidation reach
        // listeners as one adjusting change.
        setAdjustingState ( true );
        super.clearSelection ( );
        this.treeModel.revalidateSelection ( );
        revertAdjustingState ( );
    }

    /**
     * Overrides the underlying method of changing the selection. Fixes the
     * selection mode and updates the selected paths.
     * 
     * @param index0
     *            the first row of the selecion interval to add
     * @param index1
     *            the last row of the selection interval to add
     * 
     * @see AdaptedListSelectionModel#addSelectionInterval(int, int)
     */
    @Override
    public void addSelectionInterval ( int index0, int index1 ) {
        // In single selection mode, adding means replacing, and the interval is not extended over
        // group children.
        if ( getSelectionMode ( ) == ListSelectionModel.SINGLE_SELECTION ) {
            super.setSelectionInterval ( index0, index1 );
        } else {
            setAdjustingState ( true );
            // An expanded group inside the interval pulls its visible descendants into the
            // selection, for example selecting only a group row 3 with 4 visible children gives
            // the range 3 to 7.
            if ( index0 > index1 ) {
                index0 = calcEndIndex ( index1, index0 );
            } else {
                index1 = calcEndIndex ( index0, index1 );
            }
            super.addSelectionInterval ( index0, index1 );
            // Only the extended range is added to the tree paths; paths already selected are
            // marked as not new in the event.
            this.treeModel.addSelection ( index0, index1 );
            revertAdjustingState ( );
        }
    }

    /**
     * Overrides the underlying method of setting the selection. Fixes the
     * selection mode and updates the selected paths.
     * 
     * @param index0
     *            the first row of the selecion interval to add
     * @param index1
     *            the last row of the selection interval to add
     * 
     * @see AdaptedListSelectionModel#setSelectionInterval(int, int)
     */
    @Override
    public void setSelectionInterval ( int index0, int index1 ) {
        setAdjustingState ( true );
        try {
            if ( getSelectionMode ( ) == ListSelectionModel.SINGLE_SELECTION ) {
                super.setSelectionInterval ( index0, index1 );
            } else if (index0 == 0 && index1 == this.table.getModel().getRowCount()-1) {
            super.setSelectionInterval ( index0, index1 );
            } else {
                final int high = Math.max ( index0, index1 );
                final int end = calcEndIndex ( Math.min ( index0, index1 ), high );
                // The extra descendant rows are selected first and the requested interval added
                // last, so anchor and lead end on index0 and index1 and not on the extended end.
                if ( end > high ) {
                    super.setSelectionInterval ( high + 1, end );
                    super.addSelectionInterval ( index0, index1 );
                } else {
                    super.setSelectionInterval ( index0, index1 );
                }
            }
        } finally {
            // In the finally block, so the tree selection and the adjusting flag are restored even
            // if a superclass call throws.
            this.treeModel.revalidateSelection ( );
            revertAdjustingState ( );
        }
    }

    /**
     * Overrides the underlying method of removing selected paths from current
     * selecion. Fixes the selection mode and updates the selected paths, so the
     * correct {@link TreePath}s are removed.
     * 
     * @param index0
     *            the first row of the selecion interval to remove
     * @param index1
     *            the last row of the selection interval to remove
     * 
     * @see AdaptedListSelectionModel#removeSelectionInterval(int, int)
     */
    @Override
    public void removeSelectionInterval ( final int index0, int index1 ) {
        setAdjustingState ( true );
        // Removing a group row also removes its visible descendants, matching how they were added.
        if ( index0 > index1 ) {
            super.removeSelectionInterval ( calcEndIndex ( index1, index0 ), index1 );
        } else {
            index1 = calcEndIndex ( index0, index1 );
            super.removeSelectionInterval ( index0, index1 );
        }
        this.treeModel.removeRemoveSelection ( index0, index1 );
        revertAdjustingState ( );
    }

    /**
     * Checks if is expandend.
     * 
     * @param group
     *            the group to check for expansion
     * 
     * @return true, if is expandend
     */
    private boolean isExpandend ( GroupableTableModelGroup group ) {
        return this.table.getTree ( ).isExpanded ( group.getTreePath ( ) );
    }

    /**
     * Returns the number of visible rows following the given group's row up to
     * its next sibling, or up to the next sibling of the nearest ancestor
     * having one, or up to the end of the tree.
     * 
     * @param startPath
     *            the group to count the visible descendants of
     * @param currentRow
     *            the row of the group in the tree
     * 
     * @return the visible decent count
     */
    private int getVisibleDecentCount (
            GroupableTableModelGroup startPath,
            int currentRow ) {
        final JTree tree = this.table.getTree ( );
        final GroupableTableModelGroup parent = startPath.getParent ( );
        // The tree model is asked for the parent's children, so the group order here must match
        // the visible row order of the tree.
        final int parentChildCount = tree.getModel ( ).getChildCount ( parent );
        final int thisPos = tree.getModel ( ).getIndexOfChild (
                parent,
                startPath );
        final int siblingPos = thisPos + 1;
        if ( siblingPos < parentChildCount ) {
            /* get the pos of next sibling */
            final GroupableTableModelRow sibling = (GroupableTableModelRow) tree.getModel ( ).getChild (
                    parent,
                    siblingPos );
            final int row = tree.getRowForPath ( sibling.getTreePath ( ) );
            // The rows between this group and its next sibling are its visible descendants, for
            // example group at row 2 and sibling at row 6 gives 3.
            return row - currentRow - 1;
        } else if ( parent == tree.getModel ( ).getRoot ( ) ) {
            /* get number of rows after the current one up to the tree end */
            return tree.getRowCount ( ) - currentRow - 1;
        } else {
            final int parentRow = tree.getRowForPath ( parent.getTreePath ( ) );
            // For a last child, the parent's descendant span is reused minus the rows from the
            // parent down to this group, for example parent at row 1 with a span of 8 and group at
            // row 4 gives 8 - 3 = 5.
            return getVisibleDecentCount ( parent, parentRow )
                    - ( currentRow - parentRow );
        }
    }

    /**
     * Calculates the end index, extended by the visible rows of expanded
     * groups within the interval.
     * 
     * @param index0
     *            the first row of the selection interval to get adjusted
     * @param index1
     *            the last row of the selection interval to get adjusted
     * 
     * @return the adjusted end index
     */
    private int calcEndIndex ( final int index0, int index1 ) {
        // The loop bound is read each time, but only the first value of index1 matters because the
        // return uses the advanced index.
        for ( int index = index0; index <= index1; index++ ) {
            final GroupableTableModelRow row = getRow ( index );
            final GroupableTableModelGroup group = toGroup ( row );
            if ( group != null ) {
                if ( isExpandend ( group ) ) {
                    final int decents = getVisibleDecentCount ( group, index );
                    // A group that is expanded is expected to show at least one visible row
                    // beneath it.
                    assert ( decents + index ) > index;
                    // The skipped rows are inside the group, so groups nested in them are not
                    // visited again.
                    index += decents;
                }
            }
            // Once a group's span reaches or passes the requested end, that span's end becomes the
            // new end.
            if ( index >= index1 ) {
                return index;
            }
        }
        return index1;
    }

    /**
     * Implementation of {@link TreeSelectionModel} based on the containing
     * {@link GroupableTableSelectionModel}<br>
     * It is updated by the containing {@link GroupableTableSelectionModel}
     * whenever its selection changes.<br>
     * Implements {@link ValueAdjustingSelectionModel}, which tells about the
     * current adjusting state of the containing selection model.
     */
    static final class InnerTreeSelectionModel implements TreeSelectionModel,
            ValueAdjustingSelectionModel {

        /** The mode. */
        private int mode;

        /** The row mapper. */
        private RowMapper rowMapper;

        /** The listener list. */
        private final EventListenerList listenerList = new EventListenerList ( );

        /** The change support. */
        private SwingPropertyChangeSupport changeSupport;

        /** The row selection. */
        private int[] rowSelection = new int[0];

        /** The selection. */
        private List<TreePath> selection = new ArrayList<TreePath> ( );

        /** The lead selection. */
        private TreePath leadSelection;

        /** The editable state. */
        private boolean editable = false;

        /** The parent table selection model. */
        private final GroupableTableSelectionModel model;

        /**
         * Instantiates a new inner tree selection model.
         * 
         * @param model
         *            the parent model the root of changes in model
         */
        public InnerTreeSelectionModel ( GroupableTableSelectionModel model ) {
            this.model = model;
        }

        /**
         * Gets the value is adjusting.
         * 
         * @return the value is adjusting
         * 
         * @see javax.swing.ListSelectionModel#getValueIsAdjusting()
         */
        public boolean getValueIsAdjusting ( ) {
            return this.model.getValueIsAdjusting ( );
        }

        /**
         * Sets the value is adjusting.
         * 
         * @param isAdjusting
         *            the is adjusting
         * 
         * @see javax.swing.ListSelectionModel#setValueIsAdjusting(boolean)
         */
        public void setValueIsAdjusting ( boolean isAdjusting ) {
            this.model.setValueIsAdjusting ( isAdjusting );
        }

        /**
         * Gets the selection.
         * 
         * @return the selection
         */
        private TreePath[] selectionAsArray ( ) {
            return this.selection.toArray ( new TreePath[this.selection.size ( )] );
        }

        /**
         * Fires the selection change with the given state array on the
         * parameter.
         * 
         * @param areNew
         *            the booleans denoting if kth entry (interpreted as entry
         *            path is part of selection) is 'new' or not
         * @param revalidRowSelection
         *            true, if revaliding the current row selection is required
         */
        private void fireUpdate ( final boolean[] areNew,
                final boolean revalidRowSelection ) {

            if ( revalidRowSelection ) {
                // After an add the cached rows are rebuilt here; after a revalidation they were
                // already rebuilt by the caller.
                this.rowSelection = rowsFromSelection ( );
            }
            final TreePath oldLead = this.leadSelection;
            // The old lead is kept for the event so listeners can see both the old and the new
            // lead.
            this.leadSelection = leadPathFromSelection ( );
            TreeSelectionEvent event = null;
            final TreeSelectionListener[] listeners = this.listenerList.getListeners ( TreeSelectionListener.class );
            for (final TreeSelectionListener l : listeners) {
                // The event is built lazily, so nothing is allocated when no listener is
                // registered, and one shared instance goes to all listeners.
                if ( event == null ) {
                    event = new TreeSelectionEvent (
                            this,
                            selectionAsArray ( ),
                            areNew,
                            oldLead,
                            this.leadSelection );
                    // The wrapper carries the adjusting state of the table model, so tree
                    // listeners can skip intermediate updates.
                    event = new ExtendedTreeSelectionEvent (
                            event,
                            getValueIsAdjusting ( ) );
                }
                l.valueChanged ( event );
            }
        }

        /**
         * Updates the tree selection after rows were removed from the
         * selection. The whole selection is revalidated.
         * 
         * @param index0
         *            the from index
         * @param index1
         *            the to index
         */
        private void removeRemoveSelection ( final int index0, final int index1 ) {
            revalidateSelection ( );
        }

        /**
         * Adds the paths of the given rows to the tree selection.
         * 
         * @param index0
         *            the from index
         * @param index1
         *            the to index
         */
        private void addSelection ( int index0, int index1 ) {
            final int min = Math.min ( index0, index1 );
            final int max = Math.max ( index0, index1 );
            // areNew has one slot per row in the range, including rows whose path was already
            // selected.
            final boolean[] areNew = new boolean[max + 1 - min];
            final List<TreePath> pathes = new ArrayList<TreePath> (
                    max + 1 - min );
            for ( int i = min, index = 0; i <= max; i++, index++ ) {
                final GroupableTableModelRow row = (GroupableTableModelRow) this.model.getTable ( ).getValueAt (
                        i,
                        ROW_COLUMN );
                TreePath path;
                // Rows without a row object fall back to the tree's own path for that row index.
                if ( row == null ) {
                    path = this.model.getTable ( ).getTree ( ).getPathForRow (
                            i );
                } else {
                    path = row.getTreePath ( );
                }
                // Paths already in the selection are not added again, so the list stays free of
                // duplicates.
                areNew[index] = !this.selection.contains ( path );
                if ( areNew[index] ) {
                    pathes.add ( path );
                }
            }
            this.selection.addAll ( pathes );
            final boolean[] allNew = createBooleanArray ( false, this.selection.size ( ) );
            for ( int k = allNew.length - pathes.size ( ); k < allNew.length; k++ ) {
                allNew[k] = true;
            }
            fireUpdate ( allNew, true );
        }

        /**
         * Revalidate selection.
         */
        private void revalidateSelection ( ) {
            this.rowSelection = rowsFromSelection ( );
            // Every entry starts as new; pathesFromSelection then marks the ones already in the
            // old selection.
            final boolean[] areNew = createBooleanArray (
                    true,
                    this.rowSelection.length );
            // The old selection is still in place while pathesFromSelection checks against it, so
            // the assignment has to come after that call.
            this.selection = pathesFromSelection ( this.rowSelection, areNew );
            fireUpdate ( areNew, false );
        }

        /**
         * Creates the boolean array.
         * 
         * @param areNew
         *            the state to fill the array with
         * @param length
         *            the length
         * 
         * @return the array of booleans
         */
        private boolean[] createBooleanArray ( boolean areNew, int length ) {
            final boolean[] areNewArray = new boolean[length];
            for ( int i = 0; i < length; i++ ) {
                areNewArray[i] = areNew;
            }
            return areNewArray;
        }

        /**
         * Sets the selection mode.
         * 
         * @param mode
         *            the mode
         * 
         * @see javax.swing.tree.TreeSelectionModel#setSelectionMode(int)
         */
        public void setSelectionMode ( int mode ) {
            // A change event is fired only when the mode really changes and a property listener
            // was ever registered.
            if ( this.mode != mode ) {
                final int old = this.mode;
                this.mode = mode;
                if ( this.changeSupport != null ) {
                    this.changeSupport.firePropertyChange (
                            "selectionMode",
                            Integer.valueOf ( old ),
                            Integer.valueOf ( mode ) );
                }
            }
        }

        /**
         * Gets the selection mode.
         * 
         * @return the selection mode
         * 
         * @see javax.swing.tree.TreeSelectionModel#getSelectionMode()
         */
        public int getSelectionMode ( ) {
            return this.mode;
        }

        /**
         * Returns the editable state.
         * 
         * @return true, if is editable
         */
        public boolean isEditable ( ) {
            return this.editable;
        }

        /**
         * Checks if is selection empty.
         * 
         * @return true, if is selection empty
         */
        public boolean isSelectionEmpty ( ) {
            return this.model.isSelectionEmpty ( );
        }

        /**
         * Clears the selection of the containing selection model, if this
         * model is editable.
         * 
         * @see javax.swing.tree.TreeSelectionModel#clearSelection()
         */
        public void clearSelection ( ) {
            // The editable flag is never set to true here, so all mutating tree calls return
            // without changing anything.
            if ( !isEditable ( ) ) {
                return;
            }
            this.model.clearSelection ( );
        }

        /**
         * Sets the selection path to the given parameter, if this model is
         * editable.<br>
         * This is done by setting the selection interval of the containing
         * selection model to the row of the path.
         * 
         * @param path
         *            the path to set
         * 
         * @see javax.swing.tree.TreeSelectionModel#setSelectionPath(javax.swing.tree.TreePath)
         */
        public void setSelectionPath ( TreePath path ) {
            if ( !isEditable ( ) ) {
                return;
            }
            final int[] row = this.getRowMapper ( ).getRowsForPaths (
                    new TreePath[] { path } );
            // Only the first row is used, and it goes through the table model, so an expanded
            // group still pulls in its descendants.
            this.model.setSelectionInterval ( row[0], row[0] );
        }

        /**
         * Sets the selection paths to the given parameter, if this model is
         * editable.<br>
         * This is done by clearing the selection and adding the row of each
         * path to the containing selection model.
         * 
         * @param paths
         *            the paths to add
         * 
         * @see javax.swing.tree.TreeSelectionModel#setSelectionPaths(javax.swing.tree.TreePath[])
         */
        public void setSelectionPaths ( TreePath[] paths ) {
            if ( !isEditable ( ) ) {
                return;
            }
            // All per path additions run as one adjusting change, so listeners see a single final
            // update.
            this.model.setAdjustingState ( true );
            final int[] rows = this.getRowMapper ( ).getRowsForPaths ( paths );
            // This is the tree model's own clear, which also checks the editable flag before
            // clearing the table selection.
            clearSelection ( );
            for (final int index : rows) {
                this.model.addSelectionInterval ( index, index );
            }
            this.model.revertAdjustingState ( );
        }

        /**
         * Adds the given path to the selection.
         * 
         * @param path
         *            the path to add
         * 
         * @see javax.swing.tree.TreeSelectionModel#addSelectionPath(javax.swing.tree.TreePath)
         */
        public void addSelectionPath ( TreePath path ) {
            if ( !isEditable ( ) ) {
                return;
            }
            this.model.setAdjustingState ( true );
            final int[] rows = this.getRowMapper ( ).getRowsForPaths (
                    new TreePath[] { path } );
            for (final int index : rows) {
                this.model.addSelectionInterval ( index, index );
            }
            this.model.revertAdjustingState ( );
        }

        /**
         * Adds the paths to the current selection.
         * 
         * @param paths
         *            the paths to add
         * 
         * @see javax.swing.tree.TreeSelectionModel#addSelectionPaths(javax.swing.tree.TreePath[])
         */
        public void addSelectionPaths ( TreePath[] paths ) {
            if ( !isEditable ( ) ) {
                return;
            }
            this.model.setAdjustingState ( true );
            final int[] rows = this.getRowMapper ( ).getRowsForPaths ( paths );
            for (final int index : rows) {
                this.model.addSelectionInterval ( index, index );
            }
            this.model.revertAdjustingState ( );
        }

        /**
         * Removes a selection path from the current selection.<br>
         * This is done internally by removing the row of the path from the
         * containing selection model.
         * 
         * @param path
         *            the path to remove
         * 
         * @see javax.swing.tree.TreeSelectionModel#removeSelectionPath(javax.swing.tree.TreePath)
         */
        public void removeSelectionPath ( TreePath path ) {
            if ( !isEditable ( ) ) {
                return;
            }
            this.model.setAdjustingState ( true );
            final int[] rows = this.getRowMapper ( ).getRowsForPaths (
                    new TreePath[] { path } );
            for (final int index : rows) {
                this.model.removeSelectionInterval ( index, index );
            }
            this.model.revertAdjustingState ( );
        }

        /**
         * Removes multiple selection paths from the current selection.
         * 
         * @param paths
         *            the paths to remove
         * 
         * @see javax.swing.tree.TreeSelectionModel#removeSelectionPaths(javax.swing.tree.TreePath[])
         */
        public void removeSelectionPaths ( TreePath[] paths ) {
            if ( !isEditable ( ) ) {
                return;
            }
            this.model.setAdjustingState ( true );
            final int[] rows = this.getRowMapper ( ).getRowsForPaths ( paths );
            for (final int index : rows) {
                this.model.removeSelectionInterval ( index, index );
            }
            this.model.revertAdjustingState ( );
        }

        /**
         * Returns the lead selection path, or the first selected path if there
         * is no lead.
         * 
         * @return the selection path
         * 
         * @see javax.swing.tree.TreeSelectionModel#getSelectionPath()
         */
        public TreePath getSelectionPath ( ) {
            TreePath path = getLeadSelectionPath ( );
            if ( path == null && !this.selection.isEmpty ( ) ) {
                path = this.selection.get ( 0 );
            }
            return path;
        }

        /**
         * Return a copy of the selected paths or null for no selection.
         * 
         * @return the selection paths
         * 
         * @see javax.swing.tree.TreeSelectionModel#getSelectionPaths()
         */
        public TreePath[] getSelectionPaths ( ) {
            return this.selection.isEmpty ( ) ? null : selectionAsArray ( );
        }

        /**
         * Gets the number of selected paths, i.e. this method simply calls
         * {@link #getSelectionRows()}.length.
         * 
         * @return the selection count
         * 
         * @see javax.swing.tree.TreeSelectionModel#getSelectionCount()
         */
        public int getSelectionCount ( ) {
            // The count is the number of cached rows, which leaves out selected rows that have no
            // row object.
            return getSelectionRows ( ).length;
        }

        /**
         * Checks if the given path is selected.
         * 
         * @param path
         *            the path to ask for
         * 
         * @return true, if the path is part of current tree selection
         * 
         * @see javax.swing.tree.TreeSelectionModel#isPathSelected(javax.swing.tree.TreePath)
         */
        public boolean isPathSelected ( TreePath path ) {
            final int[] row = this.getRowMapper ( ).getRowsForPaths (
                    new TreePath[] { path } );
            // The first mapped row is checked directly against the table selection, not against
            // the cached path list.
            return this.model.isSelectedIndex ( row[0] );
        }

        /**
         * Sets the row mapper.
         * 
         * @param newMapper
         *            the new mapper
         * 
         * @see javax.swing.tree.TreeSelectionModel#setRowMapper(javax.swing.tree.RowMapper)
         */
        public void setRowMapper ( RowMapper newMapper ) {
            this.rowMapper = newMapper;
        }

        /**
         * Returns the current row mapper.
         * 
         * @return the row mapper
         * 
         * @see javax.swing.tree.TreeSelectionModel#getRowMapper()
         */
        public RowMapper getRowMapper ( ) {
            return this.rowMapper;
        }

        /**
         * Gets the rows of the current selection in ascending order, as
         * computed at the last selection update.
         * 
         * @return the selected rows
         * 
         * @see javax.swing.tree.TreeSelectionModel#getSelectionRows()
         */
        public int[] getSelectionRows ( ) {
            // The cached array itself is returned, not a copy; it is replaced on each rebuild, not
            // changed in place.
            return this.rowSelection;
        }

        /**
         * This method is simply the corresponding method of the underlying
         * table, as it provides the same support and behaviour to get the rows
         * properly.
         * 
         * @return the minimum selected row or -1 if selection is empty
         * 
         * @see javax.swing.ListSelectionModel#getMinSelectionIndex()
         * 
         * @see javax.swing.tree.TreeSelectionModel#getMinSelectionRow()
         */
        public int getMinSelectionRow ( ) {
            return this.model.getMinSelectionIndex ( );
        }

        /**
         * This method is simply the corresponding method of the underlying
         * table, as it provides the same support and behaviour to get the rows
         * properly.
         * 
         * @return the maximum selected row or -1 if selection is empty
         * 
         * @see javax.swing.ListSelectionModel#getMaxSelectionIndex()
         * 
         * @see javax.swing.tree.TreeSelectionModel#getMaxSelectionRow()
         */
        public int getMaxSelectionRow ( ) {
            return this.model.getMaxSelectionIndex ( );
        }

        /**
         * Checks if is row selected.
         * 
         * @param row
         *            the row to check
         * 
         * @return true, if the row is selected
         * 
         * @see javax.swing.tree.TreeSelectionModel#isRowSelected(int)
         */
        public boolean isRowSelected ( int row ) {
            return this.model.isSelectedIndex ( row );
        }

        /**
         * Does nothing, the row selection is recomputed on every selection
         * update.
         * 
         * @see javax.swing.tree.TreeSelectionModel#resetRowSelection()
         */
        public void resetRowSelection ( ) {
        }

        /**
         * Returns the lead selection index.
         * 
         * @return the lead selection index
         * 
         * @see javax.swing.ListSelectionModel#getLeadSelectionIndex()
         * 
         * @see javax.swing.tree.TreeSelectionModel#getLeadSelectionRow()
         */
        public int getLeadSelectionRow ( ) {
            return this.model.getLeadSelectionIndex ( );
        }

        /**
         * Returns the path of the lead selected row.
         * 
         * @return the lead selection path
         * 
         * @see javax.swing.tree.TreeSelectionModel#getLeadSelectionPath()
         */
        public TreePath getLeadSelectionPath ( ) {
            return this.leadSelection;
        }

        /**
         * Registers an additional property change listener.
         * 
         * @param listener
         *            the listener to add as observer
         * 
         * @see javax.swing.tree.TreeSelectionModel#addPropertyChangeListener(java.beans.PropertyChangeListener)
         */
        public synchronized void addPropertyChangeListener (
                PropertyChangeListener listener ) {
            if ( this.changeSupport == null ) {
                // The support object is created on first use, so models without property listeners
                // never allocate one.
                this.changeSupport = new SwingPropertyChangeSupport ( this );
            }
            this.changeSupport.addPropertyChangeListener ( listener );
        }

        /**
         * Removes the specified property change listener.
         * 
         * @param listener
         *            the listener to remove
         * 
         * @see javax.swing.tree.TreeSelectionModel#removePropertyChangeListener(java.beans.PropertyChangeListener)
         */
        public synchronized void removePropertyChangeListener (
                PropertyChangeListener listener ) {
            if ( this.changeSupport == null ) {
                return;
            }
            this.changeSupport.removePropertyChangeListener ( listener );
        }

        /**
         * Adds a listener to the list.
         * 
         * @param x
         *            the listener to add
         */
        public void addTreeSelectionListener ( TreeSelectionListener x ) {
            this.listenerList.add ( TreeSelectionListener.class, x );
        }

        /**
         * Removes a listener from the list.
         * 
         * @param x
         *            the listener to remove
         */
        public void removeTreeSelectionListener ( TreeSelectionListener x ) {
            this.listenerList.remove ( TreeSelectionListener.class, x );
        }

        /**
         * Fetches the current selection indecies.<br>
         * The so fetched list is guaranteed to be ascending sorted.<br>
         * This is done internally by getting the min/max indecies and stepping
         * through each index inbetween to test for selection.
         * 
         * @return the current selection indecies as ascending sorted list
         */
        private int[] rowsFromSelection ( ) {
            final int index0 = this.model.getMinSelectionIndex ( );
            final int index1 = this.model.getMaxSelectionIndex ( );
            final TableModel tableModel = this.model.getTable ( ).getModel ( );
            final List<Integer> indecies = new ArrayList<Integer> (
                    index1 - index0 );
            // Only the range from min to max is scanned; on an empty selection both are -1, so
            // only index -1 is checked.
            for ( int i = index0; i <= index1; i++ ) {
                final GroupableTableModelRow row = (GroupableTableModelRow) tableModel.getValueAt (
                        i,
                        ROW_COLUMN );
                // Rows without a row object are left out, so cached rows and paths can be fewer
                // than the selected indices.
                if ( this.model.isSelectedIndex ( i ) && row != null ) {
                    indecies.add ( Integer.valueOf ( i ) );
                }
            }
            return ArrayUtilities.toIntArray ( indecies );
        }

        /**
         * Returns a list of {@link TreePath} instances for the given rows and
         * marks in the given array, which of them are not part of the previous
         * selection {@link #selection}.
         * 
         * @param rows
         *            the rows to create a path selection for
         * @param areNew
         *            the array of booleans determining if the expected kth
         *            {@link TreePath} is new
         * 
         * @return the list of pathes
         */
        private List<TreePath> pathesFromSelection ( final int[] rows,
                final boolean[] areNew ) {
            final TableModel model = this.model.getTable ( ).getModel ( );
            final List<TreePath> pathList = new ArrayList<TreePath> (
                    rows.length );
            int arrayIndex = 0;
            for (final int index : rows) {
                final GroupableTableModelRow row = (GroupableTableModelRow) model.getValueAt (
                        index,
                        ROW_COLUMN );
                if ( row == null ) {
                    // Every row returned by rowsFromSelection has a row object, so a null here
                    // means the table changed in between.
                    throw new NullPointerException ( "row" );
                } else {
                    final TreePath path = row.getTreePath ( );
                    pathList.add ( path );
                    areNew[arrayIndex] = !this.selection.contains ( path );
                    arrayIndex++;
                }
            }
            return pathList;
        }

        /**
         * Returns the path of the lead selected row, or of the minimum
         * selected row if there is no lead.
         * 
         * @return the particular path, which is determined to be the lead
         *         selected path
         */
        private TreePath leadPathFromSelection ( ) {
            int index = this.model.getLeadSelectionIndex ( );
            // Without a lead, the lowest selected row is used, so the lead path is null only when
            // nothing is selected.
            if ( index == -1 ) {
                index = this.model.getMinSelectionIndex ( );
            }
            final GroupableTableModelRow row = this.model.getRow ( index );
            return row == null ? null : row.getTreePath ( );
        }
    }
}
