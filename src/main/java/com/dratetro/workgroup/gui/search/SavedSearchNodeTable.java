/*
 * Shows the saved searches of one project node in a single column, grouped under public and
 * private headers and sorted by name. Node selection events from elsewhere reach valueChanged,
 * which finds the project of the first selected database node and passes it to setProjectNode;
 * that registers weak connection and removal listeners and reloads the content. Loading builds a
 * NodeProducer on a low-priority worker and installs it in the NodeAttributeTableModel, which sits
 * inside a GroupableTableModel, which in turn sits inside the table's TreeTableModelAdapter. Row
 * selection is copied into a DefaultNodeSelectionModel, which feeds the send and delete actions on
 * the Delete key and the popup menu. dispose must be called to unregister the event-model
 * listeners.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.view.ViewKeyConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import net.lorrerel.GUI.search.model.SearchUtilities;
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
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;

/**
 * Table that displays the saved searches for the given ProjectNode.
 */
public class SavedSearchNodeTable extends GroupableTable 
                                  implements NodeSelectionListener,
                                             NodeSelectionSupport,
                                             NodeOverlayComponent,
                                             Refreshable{

    /** Helper class for initializing the overlay */
    private final OverlayListener overlayListener =  new OverlayListener(this);

    /** Helper class for setting the overlay messages */
    private final OverlayMessageHandler overlayMessageHandler    = new OverlayMessageHandler();
    
    /**
     * Created in initActions. setPopupBuilder, getPopupBuilder and the double-click handler
     * methods all delegate to it, so they fail with a NullPointerException if called before
     * initActions has run.
     */
    private NodeTableMouseListener mouseListener;
    
    /**
     * Holds the nodes of the currently selected rows. The send and delete actions read their
     * targets from it, so it is assigned before initActions creates them.
     */
    private DefaultNodeSelectionModel selModel;

    
    /**
     * The ProjectNode of which saved searches should be displayed.
     * May be <code>null</code>
     */
    private ProjectNode project;
    
    /**
     * Created lazily by attachListener, at most once per table, and cleared by dispose. A later
     * non-null setProjectNode would register a new one.
     */
    private ConnectionListener connectionListener;
    private NodeListener nodeListener;
    
    /**
     * Stored and returned by its accessors. valueChanged tests it, but the outcome of that test
     * does not change what valueChanged does.
     */
    private boolean trackSelection = false;
    
    /**
     * Order matters here: selModel must exist before the list listener can fire and before
     * initActions builds the actions from it. initOverlay runs last, so the producer that
     * createModel installed already exists.
     */
    public SavedSearchNodeTable() {
        super(createModel());
        selModel = new DefaultNodeSelectionModel(this);
        
        // add our selection model
        getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // only update once the selection has settled
               if(e.getValueIsAdjusting() == false) {
                   selModel.setSelectedNodes(getSelectedNodes());
               }           
            }
        });

        // The model has three columns (public flag, icon, name) but only column 0 is shown.
        // Turning off auto-creation keeps this hand-built column model from being replaced when
        // the model changes. The renderer takes the icon and name from columns 1 and 2 of the same
        // row.
        setAutoCreateColumnsFromModel(false);
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn column = new TableColumn(0);
        column.setHeaderValue(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SavedSearchNodeTable.headerValue.favorites"));
        column.setCellRenderer(new SSRenderer());
        columnModel.addColumn(column);
        // Removes the Boolean-specific editor that JTable registers, so the Boolean flag in column
        // 0 is no longer edited through the checkbox editor.
        setDefaultEditor(Boolean.class, null);
        setColumnModel(columnModel);
        initActions();

        // overlay
        initOverlay();
    }
    
    /**
     * The overlay listener watches table property changes, model changes and producer operations.
     * The producer check guards the null case, and setProducer later moves the operation listener
     * from the old producer to the new one.
     */
    private void initOverlay() {
        addPropertyChangeListener(new TableChangePropertyListener(overlayListener));
        getModel().addTableModelListener(overlayListener);

        if(getProducer() != null) {
            getProducer().addOperationListener(overlayListener);
        }
    }    

    /**
     * Both actions share the table's NodeSelectionModel, so they always act on the rows selected
     * at that moment.
     */
    private void initActions() {
        
        // add mouse listener. Handle double click actions and popup menu
        mouseListener = new NodeTableMouseListener();
        addMouseListener(mouseListener);
    
        NodeSelectionModel model = getNodeSelectionModel();
        
        Action sendAction = new SendSavedSearchToAction(model);
        final Action deleteAction = new DeleteSavedSearchAction(model);

        InputMap inMap = getInputMap();
        ActionMap acMap = getActionMap();
        
        // Add delete key binding 
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        // The Delete key fires the delete action only while it reports itself enabled, for example
        // when something deletable is selected.
        acMap.put("Delete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (deleteAction.isEnabled()) {
                    deleteAction.actionPerformed(e);
                }
            }
        });
    
        // The popup menu lists these actions in this order, send before delete, under the
        // favorites section.
        Action[] actions = new Action[] { sendAction, deleteAction };
        
        // install popup builder
        setPopupBuilder(new MyPopupBuilder(this, actions));
    }
    /**
     * Rebuilds the producer for the current project without changing which project is shown.
     */
    public void refreshView() {
        initializeContent();
    }

    /**
     * Compares by identity, so passing the current project again does nothing. Switching from
     * project A to project B finds the listeners already registered and only reloads. Passing null
     * clears the table but leaves the listeners registered until dispose.
     */
    public void setProjectNode(ProjectNode project){
        if (this.project != project) {
            this.project = project;
            if (this.project != null){
                attachListener();
            }
            initializeContent();
        }
    }
    
    public ProjectNode getProjectNode(){
        return project;
    }
    
    /**
     * Does nothing while the table has no window ancestor; addNotify calls it again once the table
     * is added to one. construct reads the project field when the worker runs, not when the worker
     * is created. finished installs the result through setProducer.
     */
    private void initializeContent(){
        if (!isShown()) return;
        
        AvidSwingWorker worker = new AvidSwingWorker(ViewKeyConstants.LOW_PRIO_VIEW_QUEUE_ID){
            public Object construct() throws Exception {
                NodeProducer producer;
                if(project != null) {

                    producer = SearchUtilities.createSavedSearchesNodeProducer(project, false);
                }
                else {
                    // With no project, an empty producer is installed, which empties the table.
                    producer = new EmptyNodeProducer();
                }
                return producer;
            }

            /**
             * Does not show an exception dialog if ConnectionNotOpenException is thrown.
             */
            protected void displayException(Throwable ex) {
                // A project whose connection is not open is expected, so that exception stays
                // silent while every other exception gets the normal dialog.
                if(!(ex instanceof ConnectionNotOpenException)) {
                    super.displayException(ex);
                }
            }

            public void finished() {
                setProducer((NodeProducer) get());
            }
        };
        worker.start();
    }
    
    /** Returns the NodeSelectionModel of this table.
     *
     * @return the NodeSelectionModel instance
     */
    public NodeSelectionModel getNodeSelectionModel() {
        return selModel;
    }
    
    /**
     * Maps flat row indices through the attribute model and leaves out rows for which the model
     * returns no node. The result is an empty immutable list when no selection array is available.
     */
    public List getSelectedNodes() {
        int[] sel = getSelectedRowsFlat();
        
        if (sel != null) {
            ArrayList nodes = new ArrayList(sel.length);
            
            for (int i = 0; i < sel.length; i++) {
                Node node = getAttrModel().getNodeForRow(sel[i]);
                
                if (node != null) {
                    nodes.add(node);
                }
            }
            return (nodes);
        }
        else {
            return (Collections.EMPTY_LIST);
        }
    }
    
    /**
     * The listeners are registered as weak listeners, so these fields are what keeps them
     * reachable for as long as the table lives.
     */
    private void attachListener(){
        if (connectionListener == null){
            connectionListener = new ProjectConnectionListener();
            NodeEventModel.getInstance().addWeakConnectionListener(connectionListener);
        }
        
        if (nodeListener == null){
            nodeListener = new ProjectRemoveListener();
            NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
        }
    }
    
    public void dispose(){
        if (connectionListener != null){
            NodeEventModel.getInstance().removeWeakConnectionListener(connectionListener);
            connectionListener = null;
        }
        if (nodeListener != null){
            NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
            nodeListener = null;
        }
    }
    /**
     * When the producer actually changes, moves the overlay's operation listener to the new
     * producer so overlay messages follow the active load.
     */
    private void setProducer(NodeProducer producer){
        if (producer != getProducer()){
            NodeProducer oldProducer = getProducer();
            if (oldProducer != null){
                oldProducer.removeOperationListener(overlayListener);
            }
            if (producer != null){
                producer.addOperationListener(overlayListener);
            }
            getAttrModel().setNodeProducer(producer);
        }
    }
    
    private NodeProducer getProducer(){
        return getAttrModel().getNodeProducer();
    }
    
    /**
     * Both casts rely on the model structure built by createModel: a TreeTableModelAdapter
     * wrapping a GroupableTableModel.
     */
    private GroupableTableModel getGroupModel(){
        TreeTableModelAdapter adapter = (TreeTableModelAdapter) getModel();
        GroupableTableModel model = (GroupableTableModel) adapter.getModel();
        return model;
    }

    /**
     * The GroupableTableModel wraps the NodeAttributeTableModel, which holds the producer and maps
     * rows to nodes.
     */
    private NodeAttributeTableModel getAttrModel(){
        GroupableTableModel model = getGroupModel();
        return (NodeAttributeTableModel) model.getModel();
    }
    
    public void setTrackSelection(boolean trackSelection){
        this.trackSelection = trackSelection;
    }
    
    public boolean getTrackSelection(){
        return trackSelection;
    }
    /**
     * Set a custom popup menu builder
     *
     * @param popupMenuBuilder A PopupMenuBuilder instance.
     */
    public void setPopupBuilder(PopupMenuBuilder popupMenuBuilder) {
        mouseListener.setPopupBuilder(popupMenuBuilder);
    }

    /** Returns the current PopupMenuBuilder
     * @return a PopupMenuBuilder instance.
     */
    public PopupMenuBuilder getPopupBuilder() {
        return (mouseListener.getPopupBuilder());
    }

    /** Remove a Action bound to double click
     */
    public void removeDoubleClickHandler(Action action, boolean whenShiftIsDown) {
        mouseListener.removeDoubleClickHandler(action, whenShiftIsDown);
    }

    /** Add a Action bound to double click
     */
    public void addDoubleClickHandler(Action action, boolean whenShiftIsDown) {
        mouseListener.addDoubleClickHandler(action, whenShiftIsDown);
    }
    
    /** Get the default keyboard action
     * @return an Action or null if one has not been specified
     */
    public Action getDefaultKeyBoardAction() {
        return UIUtilities.getDefaultKeyBoardAction(this);
    }

    /** Set the default keyboard action
     * @param  action the action to be set or null if removing doing so
     */
    public void setDefaultKeyBoardAction(Action action) {
        UIUtilities.setDefaultKeyBoardAction(this, action);
    }

    /**
     * An update to the selection is handled exactly like a new selection.
     */
    public void nodeUpdated(NodeSelectionEvent e) {
        valueChanged(e);
    }
    // overwrite addNotify and initialize content
    public void addNotify() {
        // super.addNotify must run first so that the window ancestor exists when isShown is
        // checked inside initializeContent.
        super.addNotify();
        initializeContent();
    }

    /**
     * Treats the table as shown when it has a window ancestor, whether or not that window is
     * visible.
     */
    private boolean isShown(){
        return (VCFUtilities.getWindowAncestor(this) != null);
    }
    
    /**
     * Looks only at the first selected node, and only if it is a DbNode. A null, empty or
     * non-database selection leaves the current project unchanged. For example, selecting a
     * database node of connected project P shows P; if P is no longer connected, the table is
     * cleared.
     */
    public void valueChanged(NodeSelectionEvent e) {
        if (trackSelection && !e.isFromSameWindow(this)){
        }

        List nodes = e.getSelection();
        if (nodes != null && !nodes.isEmpty() && nodes.get(0) instanceof DbNode) {
            try {
                // determine the project node
                ProjectNode project = JXDKUtilities.getProjectNode((Node) nodes.get(0));
                if (project != null && project.isConnected()) {
                    setProjectNode(project);
                } else {
                    setProjectNode(null);   // project node has been closed 
                }
            }
            catch( CommandFailedException ex) {
                // On failure the error is logged and shown, and the project is cleared so the
                // table does not keep showing stale searches.
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(this, ex);
                setProjectNode(null);
            }
        }
    }
    
    /**
     * A Boolean attribute that is true for public search nodes. For any node that is not a search
     * node it returns the given default, and the one-argument get passes null as that default.
     * Both getInternal variants ignore the property map.
     */
    static class PublicAttr extends AbstractNodeAttribute<Boolean> {
        public PublicAttr() {
            super(NodeAttribute.NO_KEYS_NEEDED, Boolean.class);
        }
        
        public Boolean get(Node node) throws CommandFailedException, PropertyNotSetException {
            return get(node, null);
        }
        
        public Boolean get(Node node, Boolean defaultValue) throws CommandFailedException {
            
            if( SearchUtilities.isSearchNode(node)) {
                return SearchUtilities.isPublicSearchNode(node);
            }
            return defaultValue;
        }

        public Boolean getInternal(Node node, PropertyMap valueMap)
            throws CommandFailedException, PropertyNotSetException {
            
            return get(node);
        }
        
        public Boolean getInternal(Node node, PropertyMap valueMap, Boolean defaultValue) 
            throws CommandFailedException {
            
            return get(node, defaultValue);
        }
    }
    
    /**
     * Reacts only to nodes removed directly from the workspace root. It checks, on the Swing
     * thread, whether the displayed project was among them.
     */
    private class ProjectRemoveListener extends  NodeAdapter{
        public void nodesRemoved(final NodeEvent event){
            if (event.getSource() == WorkspaceNode.getInstance()){
                SwingTask.invokeLater(new Runnable(){
                    public void run(){
                        updateView(event.getNodeList());
                    }
                });
            }
        }
        private void updateView(List removedNodes){
            // clear the project if it was removed
            if (removedNodes.contains(getProjectNode())){
                setProjectNode(null);
            }
        }
    }
    
    /**
     * Assumes every connection event comes from a ProjectNode. Opening the displayed project's
     * connection reloads its searches, and an imminent close clears the table on the Swing thread.
     */
    private class ProjectConnectionListener extends ConnectionAdapter{
        public void connectionOpened(ConnectionEvent evt) {
            final ProjectNode project = (ProjectNode) evt.getSource();
            SwingTask.invokeLater(new Runnable(){
                public void run(){
                    if (getProjectNode() == project){
                        initializeContent();
                    }
                }
            });
        }

        public void connectionWillClose(ConnectionEvent evt) {
            final ProjectNode project = (ProjectNode) evt.getSource();
            SwingTask.invokeLater(new Runnable(){
                public void run(){
                    if (getProjectNode() == project){
                        setProjectNode(null);
                    }
                }
            });
        }
        
    }
    
    /**
     * The column order is fixed and relied on elsewhere. Index 0 is the public flag, read by
     * getGroupText and rendered as an icon. Index 1 is the node icon and index 2 the display name;
     * the renderer reads both, and createModel sorts on index 2.
     */
    private static AttributeInfoModel createAttrModel(){
        AttributeInfo<Boolean> publicAttr = AttributeInfo.create(new PublicAttr(), 
                        GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SavedSearchNodeTable.createAttrModel.pubPriv"), Comparators.comparableComparator(), "PublicState");
        
        //The second column supplies the node icon shown by the renderer.
        AttributeInfo[] attrs = new AttributeInfo[]{publicAttr,
                                                    AttributeInfoFactory.createDefaultNodeIconColumn(), 
                                                    AttributeInfoFactory.createDisplayNameInfo()};
        return new AttributeInfoModel(Arrays.asList(attrs));
    }
  
    /**
     * Wraps the default renderer label in a panel, with the label filling the panel and an extra
     * label on the east edge for the public or private icon.
     */
    private class SSRenderer extends DefaultGroupableTableCellRenderer {
        
        private JPanel panel;
        private JLabel iconLabel;
        /**
         * A 22 by 16 placeholder used when a node has no icon or a zero-size one, so that names
         * stay aligned.
         */
        private Icon emptyIcon = new BlankIcon(22,16);
        
        public SSRenderer(){
            super();
            panel = new JPanel(new BorderLayout());
            iconLabel = new JLabel();
            panel.add(iconLabel,BorderLayout.EAST);
            panel.add(this);
        }
        
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected,
                boolean hasFocus, int row,
                int column){
            
            // The renderer is reused for every row, and the group-header path never sets icons, so
            // they are reset first; otherwise a header would show the previous row's icons.
            this.setIcon(null);
            iconLabel.setIcon(null);
            super.getTableCellRendererComponent(table,value, isSelected, hasFocus, row, column);
            // The panel takes the label's background, so selected rows are highlighted across the
            // whole cell.
            panel.setBackground(getBackground());
            return panel;
        }
        
        protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
               GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row, int column,
               boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup){

            Component comp = super.getGroupableTableCellRendererComponent(
                    groupableTable,
                    rowObject, value, isSelected, hasFocus, row, column,
                    isExpanded, isLeaf,
                    columnGroup);
            
            // Icons and name are filled in only when the row is not the group object itself.
            if (columnGroup != rowObject){
                // Only the Boolean.TRUE instance shows the public icon; anything else, including
                // null, shows the private icon.
                if (value == Boolean.TRUE){
                    iconLabel.setIcon(getPublicIcon());
                }else{
                    iconLabel.setIcon(getPrivateIcon());
                }
                Icon icon = (Icon) rowObject.getValueAt(1);
                Object nodeNameValue = rowObject.getValueAt(2);
                // The name comes from the first element of a Pair; any other value gives empty
                // text.
                String name =  nodeNameValue instanceof Pair ? ((Pair) nodeNameValue).getFirst()+"" : "";
                
                if (icon == null||(icon.getIconHeight() == 0 && icon.getIconWidth() == 0)){
                    icon = emptyIcon;
                }
                    
                this.setIcon(icon);
                this.setText(name);
                
            }
            
            return comp;
        }

        /**
         * The header text comes from the group's column 0 value, so each group is labelled public
         * or private.
         */
        protected String getGroupText(Object currentValue, GroupableTableModelGroup columnGroup){
            Boolean publicVal = (Boolean) columnGroup.getValueAt(0);
            if (publicVal == Boolean.TRUE){
                return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SavedSearchNodeTable.getGroupText.public");
            }
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SavedSearchNodeTable.getGroupText.private");
        }
  
        /**
         * Looked up from UIManager on every paint; if the look and feel installs no such key, the
         * result is null and no icon is shown.
         */
        private Icon getPublicIcon(){
            return UIManager.getIcon("Button.publicIcon");
        }
        
        private Icon getPrivateIcon(){
            return UIManager.getIcon("Button.privateIcon");
        }
    }
    
    /** Create the groupable table model for the saved searches
     * @return a new GroupableTableModel sorted on the name column
     */
    private static GroupableTableModel createModel() {
        // The table starts with an empty producer so that getProducer is never null during
        // construction; setProducer replaces it later.
        AttributeInfoModel attrModel = createAttrModel();
        NodeAttributeTableModel model = new NodeAttributeTableModel(new EmptyNodeProducer(), attrModel.getNodeAttributes());
        GroupableTableModel gtvModel = new GroupableTableModel(model);
        // Comparators come from the attribute model in column order, and sorting on column 2
        // orders rows by display name.
        gtvModel.setComparators(attrModel.getComparators());
        // sort on name by default
        gtvModel.setSortedColumns(new int[]{2});

        //we are using a dummy node icon
        model.setPrefetchColumns(new int[0]);
        
        return gtvModel;
    }

    /**
     * Builds a fresh menu on every popup request, so a default keyboard action set later still
     * shows up.
     */
    class MyPopupBuilder implements PopupMenuBuilder {

        private Action[] actionList;
        
        private SavedSearchNodeTable table;
        
        public MyPopupBuilder(SavedSearchNodeTable table, Action[] actionList){
            // Both arguments are required; null fails at once instead of during the first popup.
            if (table == null){
                throw new NullPointerException("table");
            }
            if (actionList == null){
                throw new NullPointerException("actionList");
            }
            this.table = table;
            this.actionList = actionList;
        }
        
        /**
         * Return the popup menu with the default action and the favorites actions.
         * @param event The input event that triggered the popup.
         */
      public MenuCreator getPopupMenu(InputEvent event){
          MenuCreator menu;
            menu = new MenuCreator();
            
            // If a default keyboard action is set, it goes first in the root section, followed by
            // the section holding the send and delete actions.
            Action defAction = table.getDefaultKeyBoardAction();
            if (defAction != null) 
            {
                menu.append(SectionId.ROOT, defAction);
            }
            SectionId section = SectionId.valueOf("FavoritesSection");
            menu.append(section, actionList);
            
            return menu;
        }
    }

    /** Set the NodeOverlayInfo for the table
     * @param text The overlay text.
     * @param icon The overlay icon.
     * @param type The overlay type.
     */
    public void setOverlayInfo(String text, Icon icon, int type) {
        // Only stores the overlay text, icon and type; setOverlayInfo(int) is the method that
        // shows the overlay on this table.
        overlayMessageHandler.setOverlayInfo(text, icon, type);
    }

    /** sets the overlay info component with what type of overlay is currently being shown
     */
    public final void setOverlayInfo(int type)
    {
        overlayMessageHandler.showOverlay(this, type);
    }
    
    /** 
     * Set the NodeOverlayInfo for the table to the default search info.
     */
    public void initDefaultSearchOverlayInfo() {
        overlayMessageHandler.initDefaultSearchOverlayInfo();
    }    

    /** Clear the current overlay info, so that no information is visible.
     */
    public final void clearOverlayInfo(){
        overlayMessageHandler.clearOverlay(this);
    }

    /** Determines if the overlay message is being displayed or not
     */
    protected final boolean isOverlayInfoDisplayed() {
        return overlayMessageHandler.isOverlayDisplayed(this);
    }    

    /**
     * Counts rows of the node model, so group header rows added by the grouping model are not
     * included.
     */
    public int getNodeCount() {
        return (getAttrModel() != null) ? getAttrModel().getRowCount() : 0;
    }
}
