/*
 * A Swing table built on GroupableTable that shows nodes in grouped rows and adds node selection,
 * popup and click hooks, key bindings, drag and drop, overlay messages, rubberband selection and
 * XML printing. The constructor installs a mouse listener, a node selection model bound to this
 * table, cell renderers and key bindings, and most node-facing methods simply delegate to these
 * helpers. Node lookups read column -1 of a model and cast the value to Node, either on the flat
 * underlying table model or on the grouped tree. Profiles carry grouping, sorting, widths and
 * column order, and are applied only on the event dispatch thread.
 */
package net.lorrerel.GUI.groupabletable;

import com.dratetro.workgroup.gui.model.tracking.TrackingState;
import com.dratetro.workgroup.gui.model.tracking.TrackingStateGroupableTableCellRenderer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.actions.CutAction;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.actions.RenameAction;
import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.components.NodeEnabledTable;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeEnabledTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.print.PrintableComponent;
import net.lorrerel.GUI.table.NodeTableMouseListener;
import net.lorrerel.GUI.util.AutoscrollRubberbandListener;
import net.lorrerel.GUI.util.NodeSelectItemRubberbandListener;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.GUI.util.Rubberband;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;
import net.lorrerel.platform.PlatformManager;

import org.w3c.dom.Document;

/*
* Node aware version of simple GroupableTable
* {@link GroupableTable}
* This module can display nodes and implemented the NodeEnabledTable interface,
* see: {@link NodeEnabledTable}
* This can be used, if a table is displaying nodes and uses a GroupableTableModel
*/
public class NodeGroupableTable extends GroupableTable implements NodeEnabledTable,
    NodeOverlayComponent,
    PrintableComponent {

    /**
     * Created in the constructor as a GroupableNodeSelectionModel over this table;
     * setSelectedNodes goes through whichever instance is current, and setNodeSelectionModel may
     * replace it but refuses null.
     */
    private NodeSelectionModel nodeSelectionModel;

    /**
     * Created in the constructor and never replaced, so every popup-builder and click-handler
     * method below can delegate to it without a null check.
     */
    private AbstractNodeMouseListener mouseListener;

    /**
     * Drop target listener currently registered with PlatformManager, remembered so it can be
     * unregistered when a different one is set.
     */
    private PlatformDragListener dragListener;

    /**
     * Drag gesture listener currently registered with PlatformManager, remembered for the same
     * reason as the drop target listener.
     */
    private PlatformDragGestureListener dragGestureListener;

    /**
     * Grouping model given to the constructor or setModel; its getModel() yields the flat
     * underlying table model used by getNodeModel, dispose and the drag listeners.
     */
    private GroupableTableModel model;

    private final OverlayMessageHandler overlayMessageHandler = new OverlayMessageHandler();

    /**
     * Created in initDefaults, which the constructor always runs, so the rubberband enable methods
     * can use it directly.
     */
    private Rubberband rubberband;

    /**
     * Null until the first printToXML call creates it in getPrintDelegate.
     */
    private PrintableComponent printableComponent;

    /**
     * Constructor
     *
     * @param model
     */
    public NodeGroupableTable(GroupableTableModel model) {
        // The superclass installs the model here, so the field is filled afterwards without
        // installing it a second time.
        super(model);

        mouseListener = new NodeTableMouseListener();
        addMouseListener(mouseListener);

        // The selection model is created before initDefaults, whose rubberband listeners are also
        // given this table.
        nodeSelectionModel = new GroupableNodeSelectionModel(this);
        // With init set to true, setModel only stores the model in the field and skips
        // super.setModel.
        setModel(model, true); // already passed to super, only remember it
        initDefaults();
        initKeyboardDefaults();
    }

    /**
     * Simple helper method to scroll the JViewport to the lead selection.
     * This will do nothing if there is no selection.
     */
    public void scrollToLeadSelection() {
        // The lead index is a view row and is -1 when nothing is selected, which skips the scroll;
        // column 0 with spacing included gives the rectangle that scrollRectToVisible needs.
        int index = getSelectionModel().getLeadSelectionIndex();
        if (index >= 0) {
            Rectangle rect = getCellRect(index, 0, true);
            scrollRectToVisible(rect);
        }
    }

    /**
     * Binds each action's accelerator in the table's focused input map to a lookup string, and
     * that string in the action map to the shared action instance from ActionManager's factory, so
     * the keystrokes run rename, copy, cut and paste while the table has focus.
     */
    private void initKeyboardDefaults() {

        AbstractGUIAction renameAction =
            ActionManager.getActionFactory().getAction(RenameAction.class);
        AbstractGUIAction copyAction =
            ActionManager.getActionFactory().getAction(CopyAction.class);
        AbstractGUIAction cutAction =
            ActionManager.getActionFactory().getAction(CutAction.class);
        AbstractGUIAction pasteAction =
            ActionManager.getActionFactory().getAction(PasteAction.class);
        // ----- get the accelerator key
        KeyStroke renameKey = renameAction.getAcceleratorKey();
        KeyStroke copyKey = copyAction.getAcceleratorKey();
        KeyStroke cutKey = cutAction.getAcceleratorKey();
        KeyStroke pasteKey = pasteAction.getAcceleratorKey();
        // ----- register the accelerator
        InputMap inputMap = getInputMap();
        ActionMap actionMap = getActionMap();
        inputMap.put(renameKey, "renameAction");
        inputMap.put(copyKey, "copyAction");
        inputMap.put(cutKey, "cutAction");
        inputMap.put(pasteKey, "pasteAction");
        // ----- register the action w/ lookup string
        actionMap.put("renameAction", renameAction);
        actionMap.put("copyAction", copyAction);
        actionMap.put("cutAction", cutAction);
        actionMap.put("pasteAction", pasteAction);
    }

    /**
     * On focus gain, if no node is selected and the model has rows, the value at row 0 is selected
     * when it is a Node; the lead index is set before the node selection so scrollToLeadSelection
     * finds row 0.
     */
    private void initFocusHandler() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (getSelectedNodes().isEmpty() && getModel().getRowCount() > 0) {

                    final Object selectValue = getModel().getValueAt(0, -1);
                    if (selectValue instanceof Node) {
                        getSelectionModel().setLeadSelectionIndex(0);
                        setSelectedNodes(Collections.singletonList((Node) selectValue));
                        scrollToLeadSelection();
                    }
                }
            }

        });
    }

    /**
     * add renderer, etc...
     */
    private void initDefaults() {
        // adjust for renderers. Using the Instant renderer ...
        setDefaultRenderer(Instant.class, new InstantGroupableTableCellRenderer());
        // Renderers are chosen by the column's value class; List columns get the string-list
        // renderer and TrackingState columns get the renderer from the tracking model package.
        setDefaultRenderer(Icon.class, new IconGroupableTableCellRenderer());
        setDefaultRenderer(TooltipIcon.class, new TooltipIconGroupableTableCellRenderer());
        setDefaultRenderer(Boolean.class, new BooleanGroupableTableCellRenderer());
        setDefaultRenderer(List.class, new StringListGroupableTableCellRenderer());
        setDefaultRenderer(FileSize.class, new FileSizeGroupableTableCellRenderer());
        setDefaultRenderer(TrackingState.class, new TrackingStateGroupableTableCellRenderer());

        // ----- Icon cells are edited with the default Object editor
        setDefaultEditor(Icon.class, getDefaultEditor(Object.class));

        // Each rubberband listener receives this table; both are registered on the same
        // Rubberband, which the enable methods later switch on and off.
        rubberband = new Rubberband(this);
        rubberband.addRubberbandListener(new NodeSelectItemRubberbandListener(this));
        // ----- If scrolling under JScrollPane:
        rubberband.addRubberbandListener(new AutoscrollRubberbandListener(this));
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setModel(TreeTableModel model) {
        // The cast throws ClassCastException for a TreeTableModel that is not a
        // GroupableTableModel; init is false so the superclass installs the model before the field
        // is updated.
        setModel((GroupableTableModel) model, false);
    }

    /**
     * init is true only when called from the constructor, where the superclass already holds the
     * model.
     */
    private void setModel(GroupableTableModel model, boolean init) {
        if (!init)
            super.setModel(model);
        this.model = model;
    }

    /**
     * Return the used GroupabletableModel
     *
     * @return
     */
    public GroupableTableModel getGroupableTableModel() {
        return model;
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setSelectedNodes(List nodes) {
        // Delegates to the current node selection model, so replacing it with
        // setNodeSelectionModel changes how this call behaves.
        getNodeSelectionModel().setSelectedNodes(nodes);
    }

    /**
     * return -1 if not found.
     *
     * @param node
     * @return
     */
    int findNodeIndex(Node node) {
        // Scans the flat underlying model and compares by identity, returning the first match; the
        // result is a row of that model, not a view row of the grouped tree (see
        // findGroupedNodeIndex for that).
        NodeEnabledTableModel nodeTableModel = getNodeModel();
        int size = nodeTableModel.getRowCount();
        for (int i = 0; i < size; i++) {
            final Object obj = nodeTableModel.getValueAt(i, -1);
            if (obj == node) {
                return i;
            }
        }
        return -1;
    }

    /**
     * return an empty list if not found.
     *
     * @param name
     * @return
     */
    public List<Integer> findNodeIndex(String name) throws CommandFailedException {
        // Collects every matching row, so duplicate names give several indices, for example rows 2
        // and 5 both named "a" give [2, 5]; a CommandFailedException from getName ends the scan
        // and propagates.
        NodeEnabledTableModel nodeTableModel = getNodeModel();
        int size = nodeTableModel.getRowCount();
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            final Object obj = nodeTableModel.getValueAt(i, -1);
            if (((Node) obj).getName().equals(name)) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Rows are mapped in list order through the underlying model, so duplicate row numbers give
     * duplicate entries and a row without a node adds whatever getNodeForRow returns.
     */
    public List<Node> getNodesForRows(List<Integer> rows) {
        NodeEnabledTableModel nodeTableModel = getNodeModel();
        List<Node> nodes = new ArrayList<Node>();
        for (int i : rows) {
            nodes.add(nodeTableModel.getNodeForRow(i));
        }
        return nodes;
    }

    /**
     * Walks the top-level children of the model root: a group is searched inside, while a plain
     * row is compared with the node by identity and its tree row returned; -1 when nothing
     * matches.
     */
    public int findGroupedNodeIndex(Node node) {
        final Object root = model.getRoot();
        int count = model.getChildCount(root);
        for (int i = 0; i < count; i++) {
            GroupableTableModelRow row = (GroupableTableModelRow) model.getChild(root, i);
            if (row instanceof GroupableTableModelGroup) {
                int idx = getGroupedNodeIndexRecursiv((GroupableTableModelGroup) row, node);
                if (idx >= 0) {
                    final GroupableTableModelGroup group = (GroupableTableModelGroup) row;
                    // Expanding first places the group's children in the view rows directly below
                    // it, which the row arithmetic below relies on.
                    getTree().expandPath(group.getTreePath());
                    // The result is the group's view row plus one plus the child's index inside
                    // its group. For example, group at row 3 and node as its child 2 gives 6; rows
                    // of earlier expanded groups are counted in the group's row.
                    return getTree().getRowForPath(group.getTreePath()) + 1 + idx;
                }
            } else if (node == row.getValueAt(-1)) {
                // JTree.getRowForPath gives -1 when the path is not visible.
                return getTree().getRowForPath(row.getTreePath());
            }
        }
        return -1;
    }

    /**
     * Returns the node's index among the children of the given group, compared by identity, or -1;
     * the model is read through the TreeTableModelAdapter that getModel() is cast to.
     */
    private int getGroupedNodeIndexRecursiv(GroupableTableModelGroup group, Node node) {
        final TreeTableModel model = ((TreeTableModelAdapter) getModel()).getModel();
        int count = model.getChildCount(group);
        for (int i = 0; i < count; i++) {
            GroupableTableModelRow row;
            row = (GroupableTableModelRow) model.getChild(group, i);
            if (row instanceof GroupableTableModelGroup) {
                return getGroupedNodeIndexRecursiv((GroupableTableModelGroup) row, node);
            } else {
                int index = row.getRowIndex();
                // Rows whose row index is GROUP_ROW_INDEX are skipped and never match.
                if (index != GroupableTableModel.GROUP_ROW_INDEX) {
                    final Object rowNode = row.getValueAt(-1);
                    if (node == rowNode) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Asserts the GUI thread, then maps the flat selected rows through the underlying model; rows
     * without a node are dropped, so the list can be shorter than the selection. Without a node
     * model or selection array the shared empty list is returned, which cannot be modified.
     */
    public List<Node> getSelectedNodes(final boolean refetch) {
        DebugUtilities.assertIsGuiThread();
        NodeEnabledTableModel nodeTableModel = getNodeModel();

        if (nodeTableModel != null) {
            int[] sel = getSelectedRowsFlat();

            if (sel != null) {
                List<Node> nodes = new ArrayList<Node>(sel.length);
                for (int selRow : sel) {
                    Node node = nodeTableModel.getNodeForRow(selRow);
                    if (node != null) {
                        nodes.add(node);
                    }
                }
                return nodes;
            }
        }

        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     *
     */
    public List<Node> getSelectedNodes() {
        // The no-argument form always passes false.
        return getSelectedNodes(false);
    }

    /**
     * {@inheritDoc}
     *
     */
    public NodeSelectionModel getNodeSelectionModel() {
        return nodeSelectionModel;
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setNodeSelectionModel(NodeSelectionModel nodeSelectionModel) {
        // Null is rejected with a NullPointerException naming the parameter.
        if (nodeSelectionModel == null) {
            throw new NullPointerException("nodeSelectionModel");
        }

        // Listeners hear a property change only when a different instance is set, compared by
        // identity.
        if (this.nodeSelectionModel != nodeSelectionModel) {
            NodeSelectionModel oldModel = this.nodeSelectionModel;
            this.nodeSelectionModel = nodeSelectionModel;
            firePropertyChange("nodeSelectionModel", oldModel, nodeSelectionModel);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setEmptySpacePopupBuilder(PopupMenuBuilder popupMenuBuilder) {
        // Popup builders and click handlers are all held by the mouse listener created in the
        // constructor, not by this table.
        mouseListener.setEmptySpacePopupBuilder(popupMenuBuilder);
    }

    /**
     * {@inheritDoc}
     *
     */
    public PopupMenuBuilder getEmptySpacePopupBuilder() {
        return mouseListener.getEmptySpacePopupBuilder();
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setPopupBuilder(PopupMenuBuilder popupMenuBuilder) {
        mouseListener.setPopupBuilder(popupMenuBuilder);
    }

    /**
     * {@inheritDoc}
     *
     */
    public PopupMenuBuilder getPopupBuilder() {
        return mouseListener.getPopupBuilder();
    }

    /**
     * {@inheritDoc}
     *
     */
    public void removeDoubleClickHandler(Action action, boolean whenShiftIsDown) {
        mouseListener.removeDoubleClickHandler(action, whenShiftIsDown);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void addDoubleClickHandler(Action action, boolean whenShiftIsDown) {
        mouseListener.addDoubleClickHandler(action, whenShiftIsDown);
    }

    /**
     * {@inheritDoc}
     *
     */
    final public void setDoubleClickExecutionEnabled(boolean enable) {
        mouseListener.setDoubleClickExecutionEnabled(enable);
    }

    /**
     * {@inheritDoc}
     *
     */
    final public void setSingleClickExecutionEnabled(boolean enable) {
        mouseListener.setSingleClickExecutionEnabled(enable);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setDragGestureListener(PlatformDragGestureListener l) {
        // Nothing happens when the same listener is passed again; otherwise the current one is
        // removed first, then the new one is added unless it is null, and the change is fired. If
        // adding throws TooManyListenersException, it is logged and no property change is fired.
        if (dragGestureListener != l) {
            if (dragGestureListener != null) {
                removeDragGestureListener(dragGestureListener);
            }

            try {
                if (l != null) {
                    addDragGestureListener(l);
                }

                PlatformDragGestureListener old = dragGestureListener;

                dragGestureListener = l;

                firePropertyChange("dragGestureListener", old, l);
            } catch (TooManyListenersException ex) {
                Log.write(ex);
            }
        }
    }

    /**
     * Registration goes through PlatformManager, which may throw TooManyListenersException;
     * setDragGestureListener catches it.
     */
    private void addDragGestureListener(PlatformDragGestureListener l) throws TooManyListenersException {
        PlatformManager.addDragGestureListener(this, l);
    }

    private void removeDragGestureListener(PlatformDragGestureListener l) {
        PlatformManager.removeDragGestureListener(this, l);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setDropTargetListener(PlatformDragListener l) {
        // Same sequence as setDragGestureListener: identical listener ignored, old one removed,
        // new one added if non-null, change fired, and TooManyListenersException logged with no
        // event.
        if (dragListener != l) {
            if (dragListener != null) {
                PlatformManager.removeDropTargetListener(this, dragListener);
            }

            try {
                if (l != null) {
                    PlatformManager.addDropTargetListener(this, l);
                }

                PlatformDragListener old = dragListener;

                dragListener = l;

                firePropertyChange("dropTargetListener", old, l);
            } catch (TooManyListenersException ex) {
                Log.write(ex);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setOverlayInfo(String text, Icon icon, int type) {
        // Hands text, icon and type to the shared handler without passing this component.
        overlayMessageHandler.setOverlayInfo(text, icon, type);
    }

    /**
     * Unlike the three-argument form, this passes the table itself to the handler together with
     * the type.
     */
    public final void setOverlayInfo(int type) {
        overlayMessageHandler.showOverlay(this, type);
    }

    /**
     * Initializes default overlay info for a search.
     *
     */
    public void initDefaultSearchOverlayInfo() {
        overlayMessageHandler.initDefaultSearchOverlayInfo();
    }

    /**
     * {@inheritDoc}
     *
     */
    public final void clearOverlayInfo() {
        overlayMessageHandler.clearOverlay(this);
    }

    /**
     * {@inheritDoc}
     *
     */
    final protected boolean isOverlayInfoDisplayed() {
        return overlayMessageHandler.isOverlayDisplayed(this);
    }

    /**
     * Unregisters the table and disposes the node producer of the underlying model.
     */
    public void dispose() {
        // Unregisters from the SelectionManager, then disposes the node producer only when the
        // underlying model is a NodeAttributeTableModel whose producer is not null; other model
        // types are left untouched.
        SelectionManager.getInstance().unregister(this);
        if (model != null && model.getModel() instanceof NodeAttributeTableModel) {
            NodeProducer producer = ((NodeAttributeTableModel) model.getModel()).getNodeProducer();
            if (producer != null)
                producer.dispose();
        }
    }

    /**
     * Sets the default keyboard action of this table.
     *
     */
    public void setDefaultKeyBoardAction(Action action) {
        UIUtilities.setDefaultKeyBoardAction(this, action);
    }

    /**
     * Return the current profile
     */
    public GroupableTableProfile getCurrentProfile() {
        // A new profile object is built from this table and its model on every call; nothing is
        // cached.
        return new DefaultGroupableTableProfile(this, model);
    }

    /**
     * Apply a new profile to the table
     */
    public void applyProfile(final GroupableTableProfile profile) {
        // Off the event dispatch thread the call reposts itself through SwingTask.invokeLater with
        // the same profile and returns before anything is applied. On it, the steps run as:
        // grouped columns, sorted columns, sort orders, widths, column order, layout. Column
        // identifiers are resolved to view positions and then to model indices, because the model
        // groups and sorts by model column.
        if (SwingUtilities.isEventDispatchThread()) {
            final TableColumnModel columnModel = getColumnModel();
            List<Object> profileColumnIdentifiers = profile.getColumnIdentifiers();

            List groupedColumns = profile.getGroupedColumns();
            // Identifiers missing from the column model are skipped. Each array is cut to the
            // found entries: for example 3 grouped ids with 1 unknown give {a, b}.
            int[] groupedIndizes = new int[groupedColumns.size()];
            int idxCount = 0;

            for (Iterator iter = groupedColumns.iterator(); iter.hasNext();) {
                Object id = iter.next();
                int idx = findColumn(columnModel, id);

                if (idx != -1) {
                    groupedIndizes[idxCount] = columnModel.getColumn(idx).getModelIndex();
                    idxCount++;
                }
            }
            // Arrays.copyOf trims the array to the idxCount entries actually filled.
            model.setGroupedColumns(Arrays.copyOf(groupedIndizes, idxCount));

            idxCount = 0;
            List sortedColumns = profile.getSortedColumns();
            int[] sortedIndizes = new int[sortedColumns.size()];

            for (Iterator iter = sortedColumns.iterator(); iter.hasNext();) {
                Object id = iter.next();
                int idx = findColumn(columnModel, id);

                if (idx != -1) {
                    sortedIndizes[idxCount] = columnModel.getColumn(idx).getModelIndex();
                    idxCount++;
                }
            }
            model.setSortedColumns(Arrays.copyOf(sortedIndizes, idxCount));

            // Sort orders are set after the sorted column list, looking each identifier up again
            // and skipping unknown ones.
            for (Iterator iter = sortedColumns.iterator(); iter.hasNext();) {
                Object id = iter.next();
                int idx = findColumn(columnModel, id);

                if (idx != -1) {
                    model.setSortOrder(columnModel.getColumn(idx).getModelIndex(), profile.getSortOrder(id));
                }
            }

            int colCount = getColumnModel().getColumnCount();

            // Every column in the column model gets the width the profile reports for its
            // identifier, including columns the profile does not list.
            for (int i = 0; i < colCount; i++) {
                TableColumn column = getColumnModel().getColumn(i);

                column.setPreferredWidth(profile.getColumnWidth(column.getIdentifier()));
            }

            // Profile columns are moved to positions 0, 1, 2, ... in profile order, and each is
            // looked up again because earlier moves shift positions. Example: view [A, B, C] and
            // profile [C, A]: C moves from 2 to 0 giving [C, A, B], then A is found at 1 and moved
            // to 1. Unknown identifiers use no position.
            int newIndex = 0;

            for (Iterator iter = profileColumnIdentifiers.iterator(); iter.hasNext();) {
                Object identifier = iter.next();
                int colIdx = findColumn(columnModel, identifier);

                if (colIdx != -1) {
                    columnModel.moveColumn(colIdx, newIndex++);
                }
            }
            // Lays the table out again after the width and order changes.
            doLayout();
        }
        else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    applyProfile(profile);
                }
            });
        }
    }

    /**
     * Returns the first view position whose column identifier equals the given one, or -1; equals
     * is called on the given identifier, so it must not be null, and the loop stops at the first
     * match.
     */
    private static int findColumn(TableColumnModel columnModel, Object identifier) {
        int index = -1;

        for (int i = 0; (i < columnModel.getColumnCount()) && (index == -1); i++) {
            Object columnIdentifier = columnModel.getColumn(i).getIdentifier();

            if (identifier.equals(columnIdentifier)) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Null unless the underlying model is a NodeEnabledTableModel; getSelectedNodes and
     * getNodeCount check for that.
     */
    protected NodeEnabledTableModel getNodeModel() {
        final TableModel tableModel = model.getModel();
        if (tableModel instanceof NodeEnabledTableModel) {
            return ((NodeEnabledTableModel) tableModel);
        }
        return null;
    }

    /**
     * Returns the node displayed in the given row.
     *
     * @param index
     * @return
     */
    public Node getNode(int index) {
        // The index is a view row; the table value at column -1 is cast to Node.
        return (Node) getValueAt(index, -1);
    }

    /**
     * {@inheritDoc}
     *
     */
    public int getNodeCount() {
        // Counts rows of the flat underlying model, not view rows, and gives 0 when there is no
        // node model.
        return getNodeModel() != null ? getNodeModel().getRowCount() : 0;
    }

    /**
     * {@inheritDoc}
     */
    public void setRubberbandEnabled(boolean enabled) {
        rubberband.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRubberbandEnabled() {
        return rubberband.isEnabled();
    }

    /**
     * {@inheritDoc}
     */
    public void printToXML(Document doc, PrintComponentListener listener) {
        getPrintDelegate().printToXML(doc, listener);
    }

    /**
     * {@inheritDoc}
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Lazily creates the print delegate.
     */
    private PrintableComponent getPrintDelegate() {
        // Created on first use and reused for every later print.
        if (printableComponent == null) {
            printableComponent = new GroupableTablePrintDelegate(this);
        }

        return printableComponent;
    }

    /**
     * Renders file sizes right-aligned.
     */
    static class FileSizeGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {

        /**
         * Only changes the horizontal alignment of the default groupable renderer to the right.
         */
        public FileSizeGroupableTableCellRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }
}
