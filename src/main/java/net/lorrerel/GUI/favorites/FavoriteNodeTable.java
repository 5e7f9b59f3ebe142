/*
 * Shows the favorite nodes of one project in a single visible column of a groupable table, backed
 * by a node producer that a background job builds. initData is the central reload step: addNotify,
 * setProjectNode, setFilter, refreshView and a project-update listener all call it, and it returns
 * early while the table has no window ancestor. Row selection is copied into two node selection
 * models, one holding the selected favorites and one holding the targets of those that are not
 * broken. setProducer moves the overlay listener onto whichever producer the attribute model uses.
 * dispose unregisters the project-update listener from the global node event model.
 */
package net.lorrerel.GUI.favorites;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.TableChangePropertyListener;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.table.NodeTableMouseListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.BlankIcon;
import net.lorrerel.GUI.util.OverlayListener;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * As a NodeSelectionListener, a selection of database nodes elsewhere can switch the project shown
 * here (see valueChanged).
 */
public class FavoriteNodeTable extends GroupableTable
                               implements NodeSelectionListener,
                                          NodeSelectionSupport,
                                          NodeOverlayComponent,
                                          Refreshable
{
    /**
     * Model column indexes into the attribute array built by createAttrModel; the renderer reads
     * row values by these same indexes.
     */
    private static final int NAME_COLUMN = 0;
    private static final int ICON_COLUMN = 1;
    private static final int VISIBLITY_STATE_COLUMN = 2;
    private static final int HANDLE_COLUMN = 3;
    /**
     * Equals the number of attribute columns, which matches the size of the array in
     * createAttrModel.
     */
    private static final int DATA_COLUMN_COUNT = 4;


    /**
     * The most recently started load job; InitDataJob.finished compares itself with this field so
     * results from replaced jobs are dropped.
     */
    private InitDataJob initJob;
    
    private final OverlayListener overlayListener= new OverlayListener(this);
    private final OverlayMessageHandler overlayMessageHandler = new OverlayMessageHandler();
    
    private ProjectNode project;
    /**
     * Defaults to off and is changed only through setTrackSelection.
     */
    private boolean trackSelection = false;
    /**
     * Holds the favorite nodes of the selected rows; the edit, send and delete actions are built
     * on this model.
     */
    private NodeSelectionModel selModel;
    /**
     * Holds the target nodes of the selected favorites that are not broken, filled by
     * fireTargetSelection.
     */
    private NodeSelectionModel targetSelModel;
    private NodeTableMouseListener mouseListener;
    /**
     * Null means only the FavoriteNode class filter applies; otherwise getFilter combines both.
     */
    private NodeFilter filter = null;
    /**
     * Kept in a field so that dispose can remove the same instance that the constructor
     * registered.
     */
    private NodeListener projectUpdateListener;
    
    public FavoriteNodeTable()
    {
        // createModel is static because instance methods cannot be called before the superclass
        // constructor runs.
        super(createModel());
        
        selModel = new DefaultNodeSelectionModel(this);
        targetSelModel = new DefaultNodeSelectionModel(this);
        
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Acts only once the selection stops adjusting, so dragging across several rows
                // publishes one update instead of one per row.
                if(!e.getValueIsAdjusting())
                {
                    List selection = getSelectedNodes();
                    selModel.setSelectedNodes(selection);
                    fireTargetSelection(selection);
                }
            }

            // Skips nodes that are not favorites and favorites that are broken; for a selection of
            // an intact favorite A and a broken favorite B, the target model receives only A's
            // target, and an empty list when nothing qualifies.
            private void fireTargetSelection(List nodes) {
                List selection = new ArrayList(nodes.size());
                for( Iterator itr = nodes.iterator(); itr.hasNext();) {
                    Node node = (Node)itr.next();
                    if (node instanceof FavoriteNode) {
                        FavoriteNode fav = (FavoriteNode)node;
                        if (!fav.isBroken()) {
                            selection.add(fav.getTarget());
                        }
                    }
                }
                targetSelModel.setSelectedNodes(selection);
            }
        });
        
        // The model has four attribute columns but only one view column is shown; without this,
        // the table would rebuild its columns from the model and show all four.
        setAutoCreateColumnsFromModel(false);
        
        TableColumnModel columnModel = new DefaultTableColumnModel();
        // View column 0 maps to model column 0, which is NAME_COLUMN; the renderer draws the icon
        // and visibility from the same row.
        TableColumn column = new TableColumn(0);
        column.setHeaderValue(GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Name"));
        column.setCellRenderer(new FavoriteRenderer(getGroupModel()));
        columnModel.addColumn(column);

        // Removes the table's default editor entry for Boolean values, which the visibility column
        // holds.
        setDefaultEditor(Boolean.class, null);
        
        setColumnModel(columnModel);
        setTransferHandler(new FavoriteTransferHandler());
        
        projectUpdateListener = new ProjectUpdateListener();
        // Paired with the removal in dispose.
        NodeEventModel.getInstance().addWeakNodeListener(projectUpdateListener);

        initActions();
        
        initOverlay();
    }

    /**
     * Hooks the overlay listener to property changes, model changes and producer operations; at
     * this point the producer is the EmptyNodeProducer from createModel, and setProducer moves the
     * listener on later producer changes.
     */
    private void initOverlay() {
        addPropertyChangeListener(new TableChangePropertyListener(overlayListener));
        
        getModel().addTableModelListener(overlayListener);
        
        if (getProducer() != null)
        {
            getProducer().addOperationListener(overlayListener);    
        }
    }
    
    private void initActions()
    {
        // Must be created before setPopupBuilder at the end of this method, which delegates to it.
        mouseListener = new NodeTableMouseListener();
        addMouseListener(mouseListener);
        
        NodeSelectionModel selectionModel = getNodeSelectionModel();
        // All three actions share the favorite selection model, so they work on whichever
        // favorites are currently selected.
        EditFavoriteAction editAction = new EditFavoriteAction(selectionModel);
        SendFavoriteToAction sendAction = new SendFavoriteToAction(selectionModel);
        DeleteFavoriteAction deleteAction = new DeleteFavoriteAction(selectionModel);

        InputMap inMap = getInputMap();
        ActionMap acMap = getActionMap();
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                  "Delete");
        acMap.put("Delete",
                  new AbstractAction() {
                      public void actionPerformed(ActionEvent e) {
                          if (deleteAction.isEnabled()) {
                              deleteAction.actionPerformed(e);
                          }
                      }            
                  }
        );
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
                  "Edit");
        acMap.put("Edit", editAction);

        // The same action objects serve both the key bindings and the popup menu.
        Action[] actions = {
            editAction, sendAction, deleteAction
        };
        
        setPopupBuilder(new FavPopupBuilder(this, actions));
    }
    
    public NodeSelectionModel getNodeSelectionModel()
    {
        return selModel;
    }
    
    public NodeSelectionModel getTargetNodeSelectionModel()
    {
        return targetSelModel;
    }
    
    public FavoriteNode getSelectedFavoriteNode()
    {
        // Returns the node of the first selected row, or null when no row with a node is selected.
        List nodes = getSelectedNodes();
        if(!nodes.isEmpty())
            return (FavoriteNode)nodes.get(0);
        else
            return null;
    }

    public void setProjectNode(ProjectNode project)
    {
        // Compared by identity, so passing the current project again does not reload; refreshView
        // forces a reload.
        if(this.project != project)
        {
            this.project = project;
            initData();
        }
    }

    public ProjectNode getProjectNode()
    {
        return project;
    }

    public void setTrackSelection(boolean trackSelection)
    {
        this.trackSelection = trackSelection;
    }

    public boolean getTrackSelection()
    {
        return trackSelection;
    }

    /**
     * Delegates to the mouse listener, which shows the menu the builder creates.
     */
    public void setPopupBuilder(PopupMenuBuilder popupMenuBuilder)
    {
        mouseListener.setPopupBuilder(popupMenuBuilder);
    }

    public PopupMenuBuilder getPopupBuilder()
    {
        return mouseListener.getPopupBuilder();
    }

    public void removeDoubleClickHandler(Action action, boolean whenShiftIsDown)
    {
        mouseListener.removeDoubleClickHandler(action, whenShiftIsDown);
    }

    public void addDoubleClickHandler(Action action, boolean whenShiftIsDown)
    {
        mouseListener.addDoubleClickHandler(action, whenShiftIsDown);
    }

    /**
     * When set, this action also heads the popup menu built by FavPopupBuilder.
     */
    public Action getDefaultKeyBoardAction()
    {
        return UIUtilities.getDefaultKeyBoardAction(this);
    }

    public void setDefaultKeyBoardAction(Action action)
    {
        UIUtilities.setDefaultKeyBoardAction(this, action);
    }

    public void nodeUpdated(NodeSelectionEvent e)
    {
        // Node update events are handled exactly like selection changes.
        valueChanged(e);
    }

    public void addNotify()
    {
        // Once the table joins a window, isShown can become true, so data that initData skipped
        // earlier is loaded here.
        super.addNotify();

        initData();
    }
    
    /**
     * Reports whether the table currently has a window ancestor; initData loads nothing while this
     * is false.
     */
    private boolean isShown() {
        return VCFUtilities.getWindowAncestor(this) != null;
    }
    
    public void valueChanged(NodeSelectionEvent e)
    {
        if (getTrackSelection() && !e.isFromSameWindow(this))
        {
        }

        List nodes = e.getSelection();
        // Only a selection whose first node is a database node changes the project; an empty
        // selection, or one that starts with another node type, leaves the current project in
        // place.
        if(nodes != null && !nodes.isEmpty() && nodes.get(0) instanceof DbNode)
        {
            try
            {
                ProjectNode project = JXDKUtilities.getProjectNode((Node)nodes.get(0));
                if(project != null && project.isConnected())
                {
                    // A connected project is installed; a missing or disconnected one clears the
                    // table through setProjectNode(null).
                    setProjectNode(project);
                }
                else
                {
                    setProjectNode(null);
                }
            }
            catch(CommandFailedException ex)
            {
                // A failed project lookup is logged and shown to the user, then the table is
                // cleared as if no project were selected.
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(this, ex);
                setProjectNode(null);
            }
        }
    }

    public List getSelectedNodes()
    {
        // Rows for which the attribute model returns no node are skipped, so the result can hold
        // fewer nodes than there are selected rows.
        int[] sel = getSelectedRowsFlat();
        if(sel != null)
        {
            ArrayList nodes = new ArrayList(sel.length);
            for (int i = 0; i < sel.length; i++) {
                Node node = getAttrModel().getNodeForRow(sel[i]);
                if(node != null)
                    nodes.add(node);
            }
            return nodes;
        } else
        {
            // This shared list cannot be modified by the caller.
            return Collections.EMPTY_LIST;
        }
    }

    public void dispose() {
        // Only unregisters the listener; a running load job is not interrupted here.
        NodeEventModel.getInstance().removeWeakNodeListener(projectUpdateListener);    
    }
    
    private void initData()
    {
        // do not init data if table is not shown
        if (!isShown())
        {
            return;
        }
        
        // With a project, any previous job is interrupted and a new one started; the new producer
        // is installed later in InitDataJob.finished.
        if(project != null) {
            if(initJob != null)
                initJob.interrupt();

            initJob = new InitDataJob(project);
            initJob.start();
        } else {
            // Without a project, the job is cancelled and initJob cleared so a finishing old job
            // sees it is no longer current; the empty producer is installed at once.
            if(initJob != null)
            {
                initJob.interrupt();
                initJob = null;
            }

            setProducer(new EmptyNodeProducer());
        }

        // Revalidates and repaints in both branches, even though the loaded data itself arrives
        // later through the job.
        revalidate();
        repaint();
    }

    /**
     * Restricts results to FavoriteNode instances and, when a caller filter is set, also requires
     * that filter to pass.
     */
    private NodeFilter getFilter() {
        if (filter == null) {
            return new ClassNodeFilter(FavoriteNode.class);
        }
        else {
            return Filters.and(new ClassNodeFilter(FavoriteNode.class), filter);
        }
    }

    public void setFilter(NodeFilter filter) {
        // Compared by identity, so an equal but distinct filter object still triggers a reload.
        if (this.filter != filter) {
            this.filter = filter;
            initData();
        }
    }
    
    /**
     * Does nothing for the producer already in use; otherwise the overlay listener is detached
     * from the old producer and attached to the new one before the attribute model switches to it.
     * A null producer only detaches the listener.
     */
    private void setProducer(NodeProducer producer) {
        if (producer != getProducer())
        {
            NodeProducer oldProducer = getProducer();
            if (oldProducer != null)
            {
                oldProducer.removeOperationListener(overlayListener);
            }
            if (producer != null)
            {
                producer.addOperationListener(overlayListener);
            }
            
            getAttrModel().setNodeProducer(producer);
        }
    }
    
    private NodeProducer getProducer() {
        return getAttrModel().getNodeProducer();
    }
    
    /**
     * The casts assume the table model is a TreeTableModelAdapter around the GroupableTableModel
     * from createModel, which in turn wraps a NodeAttributeTableModel.
     */
    private GroupableTableModel getGroupModel() {
        TreeTableModelAdapter adapter = (TreeTableModelAdapter)getModel();
        return (GroupableTableModel)adapter.getModel();
    }
    
    private NodeAttributeTableModel getAttrModel() {
        GroupableTableModel model = getGroupModel();
        return (NodeAttributeTableModel)model.getModel();
    }

    private static AttributeInfoModel createAttrModel()
    {
        // The public flag column takes its header text from a search-table resource key and is
        // sorted with the comparable comparator.
        AttributeInfo<Boolean> publicAttr = AttributeInfo.create(new PublicAttr(), GuiLocalization.getInstance()
                .getString("com.dratetro.workgroup.gui.search.SavedSearchNodeTable.createAttrModel.pubPriv"), Comparators
                .comparableComparator(), "PublicState");

        // Filled by column constant, so list order is column order: name 0, icon 1, visibility 2,
        // handle 3.
        AttributeInfo<?>[] attrs = new AttributeInfo[4];
        attrs[VISIBLITY_STATE_COLUMN] = publicAttr;
        attrs[NAME_COLUMN] = AttributeInfo.create(new NameAttr(), 
                                                  GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Name"), 
                                                  Comparators.stringComparator(),
                                                  "Name");
        attrs[ICON_COLUMN] = AttributeInfoFactory.createDefaultNodeIconColumn();
        attrs[HANDLE_COLUMN] = AttributeInfo.create(new HandleAttr(), 
                                                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.handle"), 
                                                    Comparators.stringComparator(),
                                                    "Handle");
        return new AttributeInfoModel(Arrays.asList(attrs));
    }

    private static GroupableTableModel createModel() {
        AttributeInfoModel attrModel = createAttrModel();
        // Starts with an empty producer, so the table has no rows until initData installs a
        // project's producer.
        NodeAttributeTableModel model = new NodeAttributeTableModel(new EmptyNodeProducer(),
                                                                    attrModel.getNodeAttributes());
        GroupableTableModel gtvModel = new GroupableTableModel(model);
        gtvModel.setComparators(attrModel.getComparators());
        // Rows sort by name first and then by handle, which orders favorites that share a name.
        gtvModel.setSortedColumns(new int[] { NAME_COLUMN, HANDLE_COLUMN });
        return gtvModel;
    }
    
    // Overlay handling, delegated to the OverlayMessageHandler.
    public void setOverlayInfo(String text, Icon icon, int type)
    {
        // Stores the overlay text, icon and type in the handler for later display.
        overlayMessageHandler.setOverlayInfo(text, icon, type);
    }

    public final void setOverlayInfo(int type)
    {
        overlayMessageHandler.showOverlay(this, type);
    }

    public void initDefaultSearchOverlayInfo()
    {
        overlayMessageHandler.initDefaultSearchOverlayInfo();
    }

    public final void clearOverlayInfo()
    {
        overlayMessageHandler.clearOverlay(this);
    }

    protected final boolean isOverlayInfoDisplayed()
    {
        return overlayMessageHandler.isOverlayDisplayed(this);
    }

    // End of overlay handling
    
    public int getNodeCount()
    {
        // Counts the rows of the attribute model, giving 0 when no model is found.
        return getAttrModel() != null ? getAttrModel().getRowCount() : 0;
    }
    
    public void refreshView()
    {
        // Reloads even when project and filter are unchanged, still only while the table has a
        // window ancestor.
        initData();
    }
    
    /**
     * Column value is the favorite's public flag; nodes that are not favorites yield the supplied
     * default.
     */
    static class PublicAttr extends AbstractNodeAttribute<Boolean>
    {

        public PublicAttr()
        {
            super(NodeAttribute.NO_KEYS_NEEDED, Boolean.class);
        }

        public Boolean get(Node node) throws CommandFailedException, PropertyNotSetException
        {
            // Passes null as the default, so a node that is not a favorite yields null, which the
            // renderer draws with the private icon.
            return get(node, null);
        }

        public Boolean get(Node node, Boolean defaultValue) throws CommandFailedException
        {
            if(node instanceof FavoriteNode)
            {
                return ((FavoriteNode)node).isPublicResource();
            } else
            {
                return defaultValue;
            }
        }

        public Boolean getInternal(Node node, PropertyMap valueMap) throws CommandFailedException,
                        PropertyNotSetException
        {
            return get(node);
        }

        public Boolean getInternal(Node node, PropertyMap valueMap, Boolean defaultValue)
                        throws CommandFailedException
        {
            return get(node, defaultValue);
        }
    }

    /**
     * Column value is the node's display name.
     */
    static class NameAttr extends AbstractNodeAttribute<String>
    {

        public NameAttr()
        {
            super(NodeAttribute.NO_KEYS_NEEDED, String.class);
        }

        public String get(Node node) throws CommandFailedException
        {
            return get(node, "NoName");
        }

        public String get(Node node, String defaultValue) throws CommandFailedException
        {
            // The default value is not consulted; the result is always node.getDisplayName().
            return node.getDisplayName();
        }

        public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException
        {
            return get(node);
        }

        public String getInternal(Node node, PropertyMap valueMap, String defaultValue) throws CommandFailedException
        {
            return get(node, defaultValue);
        }
    }

    /**
     * Column value is the favorite's handle as a string; nodes that are not favorites yield the
     * default, which get(node) sets to an empty string.
     */
    static class HandleAttr extends AbstractNodeAttribute<String>
    {

        public HandleAttr()
        {
            super(NodeAttribute.NO_KEYS_NEEDED, String.class);
        }

        public String get(Node node) throws CommandFailedException, PropertyNotSetException
        {
            return get(node, "");
        }

        public String get(Node node, String defaultValue) throws CommandFailedException
        {
            if(node instanceof FavoriteNode)
            {
                return ((FavoriteNode)node).getFavorite().getHandle().toString();
            } else
            {
                return defaultValue;
            }
        }

        public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException,
                        PropertyNotSetException
        {
            return get(node);
        }

        public String getInternal(Node node, PropertyMap valueMap, String defaultValue)
                        throws CommandFailedException
        {
            return get(node, defaultValue);
        }
    }

    /**
     * Places this label in the centre of a panel and a second label on its east side that shows
     * the public or private icon; the panel is what the table paints.
     */
    class FavoriteRenderer extends DefaultGroupableTableCellRenderer
    {

        private GroupableTableModel model;
        private JPanel panel;
        private JLabel iconLabel;
        /**
         * A 22 by 16 blank icon stands in for a missing node icon so names stay aligned across
         * rows.
         */
        private Icon emptyIcon = new BlankIcon(22, 16);

        public FavoriteRenderer(GroupableTableModel model)
        {
            this.model = model;
            panel = new JPanel(new BorderLayout());
            iconLabel = new JLabel();
            panel.add(iconLabel, "East");
            panel.add(this);
        }

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column)
        {
            // Both icons are cleared first because one renderer instance paints every cell, and a
            // previous row's icon would otherwise remain.
            setIcon(null);
            iconLabel.setIcon(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The background is copied after the superclass has set selection colours, so the
            // highlight also covers the east icon label.
            panel.setBackground(getBackground());
            return panel;
        }

        protected java.awt.Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
                        GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row,
                        int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup)
        {
            java.awt.Component comp = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value,
                            isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
            // When the row object is not the group itself, it is a node row and gets its
            // visibility icon, node icon and name; group rows keep the superclass rendering and
            // the text from getGroupText.
            if(columnGroup != rowObject)
            {
                Object visiblity = rowObject.getValueAt(VISIBLITY_STATE_COLUMN);
                // Boolean.TRUE.equals treats a null or FALSE value as private.
                if(Boolean.TRUE.equals(visiblity))
                {
                    iconLabel.setIcon(getPublicIcon());
                } else
                {
                    iconLabel.setIcon(getPrivateIcon());
                }

                Icon icon = (Icon)rowObject.getValueAt(ICON_COLUMN);
                String name = rowObject.getValueAt(NAME_COLUMN) != null ? rowObject.getValueAt(NAME_COLUMN).toString() : "";
                // A null icon or one with zero width and height is replaced by the blank icon, for
                // example a node with no icon still gets 22 pixels of indent.
                if((icon == null) || ((icon.getIconHeight() == 0) && (icon.getIconWidth() == 0)))
                {
                    icon = emptyIcon;
                }
                setIcon(icon);
                setText(name);
            }
            return comp;
        }

        protected String getGroupText(Object currentValue, GroupableTableModelGroup columnGroup)
        {
            // Any value other than Boolean.TRUE, including null, gives the private text.
            Boolean publicVal = (Boolean)columnGroup.getValueAt(0);
            if(publicVal == Boolean.TRUE)
            {
                return GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.search.SavedSearchNodeTable.getGroupText.public");
            } else
            {
                return GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.search.SavedSearchNodeTable.getGroupText.private");
            }
        }

        /**
         * Icons come from the look-and-feel defaults; an undefined key gives null and leaves the
         * label without an icon.
         */
        private Icon getPublicIcon()
        {
            return UIManager.getIcon("Button.publicIcon");
        }

        private Icon getPrivateIcon()
        {
            return UIManager.getIcon("Button.privateIcon");
        }
        
    }

    /**
     * Builds a fresh menu on each request: the table's default keyboard action in the root section
     * when one is set, then the favorite actions in the "actions" section.
     */
    private final class FavPopupBuilder
        implements PopupMenuBuilder
    {

        private Action[] actionList;
        private FavoriteNodeTable table;

        public FavPopupBuilder(FavoriteNodeTable table, Action[] actionList)
        {
            // Both arguments are required; null is rejected at construction rather than when the
            // menu is opened.
            if(table == null)
            {
                throw new NullPointerException("table");
            }
            if(actionList == null)
            {
                throw new NullPointerException("actionList");
            }
            this.table = table;
            this.actionList = actionList;
        }

        public MenuCreator getPopupMenu(InputEvent event)
        {
            MenuCreator menu = new MenuCreator();
            Action defAction = table.getDefaultKeyBoardAction();
            if(defAction != null)
            {
                menu.append(SectionId.ROOT, defAction);
            }
            menu.append(SectionId.valueOf("actions"), actionList);
            return menu;
        }
    }
    
    /**
     * Reloads the table when a node event affects the current project while it is connected; the
     * reload runs later on the Swing event thread.
     */
    class ProjectUpdateListener extends NodeAdapter
    {
        public void nodeUpdated(NodeEvent event)
        {
            try
            {
                // Captured as final so the deferred task can compare it with the project current
                // at run time.
                final ProjectNode p = getProjectNode();
                // Other projects' events and updates to a disconnected project are ignored.
                if (p != null && event.isAffectedNode(p) && p.isConnected())
                {
                    net.lorrerel.GUI.util.SwingTask.invokeLater(new Runnable()
                        {

                            public void run()
                            {
                                // check if project changed since we started waiting for the EDT
                                if (p == getProjectNode() && p.isConnected())
                                {
                                    initData();    
                                }
                            }
                        });
                }
            }
            catch (CommandFailedException e)
            {
                Log.write(e);
                // Errors from the affected-node or connection checks are logged and reported to
                // the user; no reload happens.
                ShowMessageDialogInvoker.handleException(FavoriteNodeTable.this, e);
            }
        }
    }
    
    /**
     * Captures the project at creation, so a later setProjectNode does not change what an already
     * running job loads.
     */
    private class InitDataJob extends AvidSwingWorker<NodeProducer>
    {
        private final ProjectNode proj;

        public InitDataJob(ProjectNode proj)
        {
            this.proj = proj;
        }

        public NodeProducer construct() throws Exception
        {
            // A project that has disconnected since the job started yields an empty producer
            // instead of favorites.
            if(proj.isConnected())
            {
                // getFilter is read when construct runs, so the filter in effect at that moment is
                // used.
                return FavoriteUtilities.createFavoritesNodeProducer(proj, getFilter());
            }
            return new EmptyNodeProducer();
        }

        /**
         * Runs after construct completes and installs its producer through setProducer, which
         * moves the overlay listener from the old producer to the new one. A job that a later
         * initData replaced installs nothing.
         */
        public void finished()
        {
            if (initJob == this)
                setProducer(get());
        }
    }
    
}
