/*
 * Keeps a list of selected Node objects in step with a NodeGroupableTable's row selection. A
 * handler on the table's ListSelectionModel rebuilds the node list from the selected rows once
 * adjusting ends, and fires a change only when the list differs. setSelectedNodes works the other
 * way, selecting the rows whose nodes are in a given list. A property listener moves the handler
 * to any new selection model the table gets, and detaches it when the table installs a different
 * node selection model.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.GUI.model.NodeEnabledTableModel;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.DebugUtilities;

class GroupableNodeSelectionModel extends AbstractNodeSelectionModel
{
    private final SelectionUpdateHandler updateListener;
    private final NodeGroupableTable table;
    /**
     * The last node list built from the table or applied to it; it starts empty.
     */
    private List selection;

    public GroupableNodeSelectionModel(NodeGroupableTable table)
    {
    	super();
        updateListener = new SelectionUpdateHandler();
        selection = Collections.EMPTY_LIST;
        if (table == null)
        {
            throw new NullPointerException("table"); //$NON-NLS-1$
        }
        this.table = table;
        table.getSelectionModel().addListSelectionListener(updateListener);
        table.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("selectionModel")) //$NON-NLS-1$
                {
                    ListSelectionModel newModel = (ListSelectionModel) evt.getNewValue();
                    ListSelectionModel oldModel = (ListSelectionModel) evt.getOldValue();
                    if (oldModel != null)
                    {
                        oldModel.removeListSelectionListener(updateListener);
                    }
                    if (newModel != null)
                    {
                        newModel.addListSelectionListener(updateListener);
                    }
                    // The cached nodes are reapplied to the new selection model.
                    setSelectedNodes(selection);
                }
                else if (evt.getPropertyName().equals("nodeSelectionModel") && //$NON-NLS-1$
                evt.getNewValue() != GroupableNodeSelectionModel.this)
                {
                    // Once another node selection model takes over, this one stops following row
                    // changes.
                    table.getSelectionModel().removeListSelectionListener(
                            updateListener);
                }
            }
        });
    }

    /**
     * Returns the currently selected nodes, never <code>null</code>.
     */
    @Override
    public List getSelectedNodes()
    {
        DebugUtilities.assertIsGuiThread();
        if (selection == null)
        {
            return Collections.EMPTY_LIST;
        }
        return selection;
    }

    @Override
    public Component getSourceComponent()
    {
        return table;
    }

    @Override
    public void setSelectedNodes(List selection)
    {
        DebugUtilities.assertIsGuiThread();
        if (selection == null)
        {
            throw new NullPointerException("selection"); //$NON-NLS-1$
        }

        // The adjusting flag stays raised while rows are cleared and added, so the handler ignores
        // those intermediate events. Restoring the old value afterwards lets a final non-adjusting
        // event report the result.
        boolean oldAdjustingValue = table.getSelectionModel()
        .getValueIsAdjusting();
        table.getSelectionModel().setValueIsAdjusting(true);
        table.getSelectionModel().clearSelection();
        List toSelect = new ArrayList(selection);
        // The scan stops once every requested node has been found; with nodes at rows 3 and 5, it
        // ends after row 5.
        for (int i = 0; i < table.getRowCount() && !toSelect.isEmpty(); i++)
        {
            // Column index -1 returns the row's Node here.
            Node node = (Node) table.getValueAt(i,-1);
            // Membership is checked against the full list, while toSelect only decides when to
            // stop.
            if (selection.contains(node))
            {
                table.getSelectionModel().addSelectionInterval(i, i);
                toSelect.remove(node);
            }
        }
        table.getSelectionModel().setValueIsAdjusting(oldAdjustingValue);
        table.scrollToLeadSelection();
    }

    private void setSelectionInternal(List selection)
    {
        // Null lists and null elements are rejected. An event fires only if the list differs by
        // List.equals, which depends on order.
        if (selection == null || selection.contains(null))
        {
            throw new NullPointerException("selection"); //$NON-NLS-1$
        }
        if (!this.selection.equals(selection))
        {
            this.selection = selection;
            fireNodeSelectionChanged(selection);
        }
    }

    /**
     * Gets the selected nodes directly from the table.
     */
    private List getSelectedNodesFromTable()
    {
        DebugUtilities.assertIsGuiThread();
        NodeEnabledTableModel nodeTableModel = table.getNodeModel();
        if (nodeTableModel != null)
        {
            // Selected rows come from getSelectedRowsFlat and are mapped through the node model.
            // Rows without a node are skipped, and a missing node model or a null array gives an
            // empty list.
            int[] sel = table.getSelectedRowsFlat();
            if (sel != null)
            {
                ArrayList nodes = new ArrayList(sel.length);
                for (int i = 0; i < sel.length; i++)
                {
                    Node node = nodeTableModel.getNodeForRow(sel[i]);
                    if (node != null)
                    {
                        nodes.add(node);
                    }
                }
                return nodes;
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Carries row selection changes into the node list. handleUpdates starts as true; while it is
     * false, row changes leave the cached nodes untouched.
     */
    class SelectionUpdateHandler implements ListSelectionListener
    {
        private boolean handleUpdates;
        SelectionUpdateHandler()
        {
            handleUpdates = true;
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            if (getHandleUpdates() && !e.getValueIsAdjusting())
            {
                List newSelection = getSelectedNodesFromTable();
                setSelectionInternal(newSelection);
            }
        }

        public void setHandleUpdates(boolean handleUpdates)
        {
            this.handleUpdates = handleUpdates;
        }

        public boolean getHandleUpdates()
        {
            return handleUpdates;
        }
    }
}
