package net.lorrerel.GUI.switchpane;

import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModel;
import com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.events.MemoryWatchdogOperationListener;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableProfile;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableProfile;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.attributes.ColumnInfo;
import net.lorrerel.GUI.model.filters.DefaultLeafNodeFilter;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.model.filters.ViewModifierFilter;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.UserSpecificPersistStrategy;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DelayRunner;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformDragListener;

/**
 * JSwitchPane specific to WorkGroupTable nodes.
 *
 */
public class NodeSwitchPane extends JSwitchPane implements NodeSelectionSupport {

    private static final Logger LOG = Logger.getLogger(NodeSwitchPane.class.getName());

    /**
     * Property identifier whose value contains the tablemodel.
     */
    public static final String PROPERTY_MODEL = "GroupableTableModel";
    /**
     * Property identifier whose value contains the current project node.
     */
    public static final String PROPERTY_WORKING_PROJECT = "currentProject";
    /**
     * Property identifier whose value contains the current parent node.
     */
    public static final String PROPERTY_PARENT = "parent";
    /**
     * Property identifier whose value contains the view type of the NodeView.
     */
    public static final String PROPERTY_VIEW_TYPE = "viewType";
    /**
     * Property identifier whose value contains the nodefilter.
     */
    public static final String PROPERTY_NODE_FILTER = "nodeFilter";
    /**
     * Property identifier whose value contains the current ThumbnailDimension of the NodeView.
     */
    public static final String PROPERTY_THUMBNAIL_DIMENSION = "thumbnailDimension";
    public static final String PROPERTY_VIEW_PRESET_UPDATE = "viewPresetUpdate";
    public static final String PROPERTY_THUMBNAIL_SIZE_UPDATE = "thumbnailSizeUpdate";
    public static final String PROPERTY_EXTENDED_VIEW_MODE = "extendedViewMode";
    private ThumbnailSizeTogglePolicy thumbnailTogglePolicy;
    private NodeFilter nodeFilter;
    private NodeFilter leafNodeFilter;
    private ProjectNode currentProject;
    private ViewPreset currentlySetViewPreset;
    private ViewPreset storedViewPreset;
    private GroupableTableModel groupableTableModel;
    private static GroupableTableModel emptyGroupableTableModel;
    private GroupableTableProfile groupableTableProfile;
    private AttributeInfoModel viewModel;
    private final SharedNodeSelectionModel sharedNodeSelectionModel;
    private final NodeSwitchPaneListenerAdapter overlayListener;
    private final StateConnectionListener stateConnectionListener;
    private DragAndDropPolicyProvider dragAndDropPolicyProvider;
    /**
     * This flag is for making automatic state recovery dependent on the kind of application.
     * By default, this feature is disabled.
     */
    private volatile boolean automaticStateRecovery;
    private Job storeStateJob;
    /**
     * NodeView specific error recovery
     */
    protected NodeViewHandler nodeViewHandler;

    /**
     * Constructs the <code>NodeSwitchPane</code> with the specified
     * name.
     *
     * <p><em>Note:</em> the <code>Node</code> to display has to be set manually,
     * to avoid the restore state (loading of the user preferences) happen implicitly.</p>
     *
     * @param viewModel the view model, must not be <code>null</code>.
     * @param name the component name, must not be <code>null</code>.
     */
    public NodeSwitchPane(AttributeInfoModel viewModel, String name) {
        this(viewModel, name, null);
    }

    /**
     * Constructs the <code>NodeSwitchPane</code> with the specified
     * name.
     *
     * <p><em>Note:</em> the <code>Node</code> to display has to be set manually,
     * to avoid the restore state (loading of the user preferences) happen implicitly.</p>
     *
     * @param viewModel the view model, must not be <code>null</code>.
     * @param name the component name, must not be <code>null</code>.
     * @param dragAndDropPolicyProvider
     */
    public NodeSwitchPane(AttributeInfoModel viewModel, String name, DragAndDropPolicyProvider dragAndDropPolicyProvider) {
        super();
        if (viewModel == null) throw new NullPointerException("viewModel");
        if (name == null) throw new NullPointerException("name");

        this.dragAndDropPolicyProvider = dragAndDropPolicyProvider;

        // The shared selection model is created before any views are added, because
        // setSelectedView and selection registration use it.
        sharedNodeSelectionModel = new SharedNodeSelectionModel();
        setName(name);
        setTogglePolicy(new NodeSwitchPaneTogglePolicy());
        SwitchPaneView tableView = createSwitchPaneView(ViewType.TABLE_VIEW, viewModel);
        addView(tableView);
        addView(createSwitchPaneView(ViewType.CARD_VIEW, viewModel));
        addView(createSwitchPaneView(ViewType.THUMBNAIL_VIEW, viewModel));
        tableView.addPropertyChangeListener(PROPERTY_VIEW_PRESET_UPDATE, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateCurrentPreset();
            }
        });
        sharedNodeSelectionModel.setSelectedView((SwitchPaneView) getSelectedView());

        List dimList = Collections.singletonList(new ThumbnailDimension(100, 1.0));
        thumbnailTogglePolicy = new ThumbnailSizeTogglePolicy(dimList);
        initDefaultKeyBoardActions();
        // init default filters
        setLeafFilter(new DefaultLeafNodeFilter());
        nodeFilter = DefaultViewNodeFilter.getDefaultInstance();
        // init default empty model
        NodeAttributeTableModel nodeAttributeTableModel = new NodeAttributeTableModel(new EmptyNodeProducer(), viewModel.getNodeAttributes());
        // A placeholder model with an EmptyNodeProducer exists before the overlay listener is
        // created, because the listener's constructor reads the model and its producer right away.
        setModel(new GroupableTableModel(nodeAttributeTableModel));
        // start listen on table model events
        this.overlayListener = this.createOverlayHandlingListener(this);
        // init default view
        setViewModel(viewModel);
        setViewType(ViewType.TABLE_VIEW);
        // init connection listener, registered weakly on the node event model
        stateConnectionListener = new StateConnectionListener();
        // The listener is registered weakly, so a pane that is never disposed can still be
        // collected. dispose removes it explicitly.
        NodeEventModel.getInstance().addWeakConnectionListener(stateConnectionListener);
    }

    /**
     *
     * @param switchPane
     * @return
     */
    public NodeSwitchPaneListenerAdapter createOverlayHandlingListener(NodeSwitchPane switchPane) {
        return new OverlayHandlingListener(switchPane);
    }
    /**
     * Implements an adapter for managing the overlay information.
     */
    private class OverlayHandlingListener extends NodeSwitchPaneListenerAdapter {
        /**
         * Set to true when nodes where found, false otherwise.
         */
        private volatile boolean foundNodes;

        /**
         * Constructor.
         * @param switchPane the switch pane this handler is attached to.
         */
        public OverlayHandlingListener(NodeSwitchPane switchPane) {
            super(switchPane);
        }
        /**
         * Set to true while a production is currently running.
         */
        private volatile boolean enumerating = false;

        /**
         * Called ,when the production is about to start.
         * Will set the overlay info  to "enumerating" if the model contains no rows.
         */
        protected void productionStart() {
            if (NodeSwitchPane.this.groupableTableModel.getModel() instanceof NodeAttributeTableModel) {
                NodeAttributeTableModel natm = (NodeAttributeTableModel) NodeSwitchPane.this.groupableTableModel.getModel();
                this.foundNodes = false;
                // The "enumerating" overlay is shown only when nothing is on display yet, so a
                // refresh of a filled table does not blank it.
                if (NodeSwitchPane.this.getModel().getModel().getRowCount() == 0) {
                    this.setOverlayInfo(0);
                }
                this.enumerating = true;
            }
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    NodeSwitchPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
            });
        }

        /**
         * Called ,when the production has been finished.
         * Will set overlay info to "nodes found", if some nodes were produced
         * or "no nodes found", if no nodes where produced.
         */
        protected void productionEnded() {
            if (NodeSwitchPane.this.groupableTableModel.getModel() instanceof NodeAttributeTableModel) {
                NodeAttributeTableModel natm = (NodeAttributeTableModel) NodeSwitchPane.this.groupableTableModel.getModel();
                this.setOverlayInfo(OverlayHandlingListener.CLEAN_OVERLAY_INFO);

                this.foundNodes = NodeSwitchPane.this.getModel().getModel().getRowCount() > 0;
                this.enumerating = false;
            }
            // Because enumerating is only cleared in the branch above, the wait cursor stays in
            // place whenever the model is not a NodeAttributeTableModel.
            if (!this.enumerating) {
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        NodeSwitchPane.this.setCursor(Cursor.getDefaultCursor());

                    }
                });

            }
        }
        /**
         * Called , when the table has changed.
         * Used to cancel the "nodes not found" info, when
         * nodes have been found.
         * @param e contains the event data.
         */

        public void tableChanged(TableModelEvent e) {

            if (((TableModel) e.getSource()).getRowCount() > 0) {
                this.foundNodes = true;
                this.setOverlayInfo(OverlayHandlingListener.CLEAN_OVERLAY_INFO);
            } else if (((TableModel) e.getSource()).getRowCount() == 0) {
                // Only mark no nodes found if production finished/caused by other reason then resetting the rows
                if (this.enumerating) {
                    this.setOverlayInfo(0);
                } else {
                    this.setOverlayInfo(1);
                }
            }
        }
        /**
         * Sets the overlay info on the current selected view, if its component implements
         * NodeOverlayComponent.
         * @param type the type of overlay info to set.
         * @see NodeOverlayComponent setOverlayInfo
         * @see NodeOverlayComponent clearOverlayInfo
         */
        private void setOverlayInfo(final int type) {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    SwitchPaneView view = (SwitchPaneView) NodeSwitchPane.this.getSelectedView();
                    NodeDataSupport nodeComponent = view.getNodeComponent();
                    if (nodeComponent instanceof NodeOverlayComponent) {
                        NodeOverlayComponent nodeOverlayComponent = (NodeOverlayComponent) nodeComponent;
                        if (type == OverlayHandlingListener.CLEAN_OVERLAY_INFO) {
                            // A request to clear the overlay turns into the "no nodes" info when
                            // the production found nothing. The flag is read when the runnable
                            // runs, not when it was posted.
                            if (!OverlayHandlingListener.this.foundNodes) {
                                nodeOverlayComponent.setOverlayInfo(1);
                            } else {
                                nodeOverlayComponent.clearOverlayInfo();
                            }
                        } else {
                            nodeOverlayComponent.setOverlayInfo(type);
                        }
                    }
                }
            });
        }
    }

    public void setNodeSelectionEventId(int id) {
        this.sharedNodeSelectionModel.setEventId(id);
    }

    public int getNodeSelectionEventId() {
        return this.sharedNodeSelectionModel.getEventId();
    }

    /**
     * Creates a view of the specified
     * <code>type</code> with
     * the specified <code>viewModel</code>.
     * @param type the view type , must not be <code>null</code>.
     * @param model the view model, must not be <code>null</code>.
     * @return a <code>GroupedTableView</code> or a <code>ThumbnailView</code>
     * depending on the specified <code>type</code>
     */
    protected SwitchPaneView createSwitchPaneView(ViewType type, AttributeInfoModel model) {
        String componentName = this.getName() + "." + type.getComponentName();
        if (type == ViewType.TABLE_VIEW) {
            return new GroupedTableView(model, componentName);
        } else if (type == ViewType.CARD_VIEW) {
            return new ThumbnailView(type, model, componentName);
        } else if (type == ViewType.THUMBNAIL_VIEW) {
            return new ThumbnailView(type, model, componentName);
        } else {
            throw new IllegalArgumentException("unexpected view type");
        }
    }

    private void initDefaultKeyBoardActions() {
        Action forwardsToggleThumnailSize = new ThumbnailSizeToggleAction(this);
        KeyStroke key;
        key = (KeyStroke) UIManager.get("ToggleView.toggleThumbnailSizeKey.forwards");
        if (key != null) {
            this.registerKeyboardAction(forwardsToggleThumnailSize, key, WHEN_IN_FOCUSED_WINDOW);
        }
        key = (KeyStroke) UIManager.get("ToggleView.toggleThumbnailSizeKey.backwards");
        if (key != null) {
            Action backwardsToggleThumnailSize = new ThumbnailSizeToggleAction(this, false);
            this.registerKeyboardAction(backwardsToggleThumnailSize, key, WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public synchronized boolean isAutomaticStateRecoveryEnabled() {
        return automaticStateRecovery;
    }

    public synchronized void setAutomaticStateRecoveryEnabled(boolean automaticStateRecovery) {
        this.automaticStateRecovery = automaticStateRecovery;
    }

    public void setSelectedView(View view) {
        SwitchPaneView previousView = (SwitchPaneView) getSelectedView();
        if (previousView != view) {
            SwitchPaneView switchPaneView = (SwitchPaneView) view;
            // Adjusting is set to true so that the empty model swap below does not publish an
            // empty selection. SharedNodeSelectionModel.setSelectedView sets it back to false at
            // the end.
            this.sharedNodeSelectionModel.setValueIsAdjusting(true); // avoids selection change while model is replaced

            if (previousView != null && previousView.getViewType() == ViewType.TABLE_VIEW) {
                // get the current table profile
                GroupableTableProfile profile = ((GroupedTableView) previousView).getTable().getCurrentProfile();
                if (this.nodeViewHandler != null) {
                    List<Object> identifiers = profile.getColumnIdentifiers();

                    List<Object> identifiersToRemove = new ArrayList<Object>(2);

                    for (Object identifier : identifiers) {
                    }

                    for (Object identifier : identifiersToRemove) {
                        profile.remove(identifier);
                    }
                }
                // The table profile is kept per pane while a thumbnail or card view is shown, so
                // createCurrentViewPreset can still report the table's grouping from the non-table
                // view.
                groupableTableProfile = profile;
            }
            // The view being left gets the shared empty model, so it no longer holds listeners on
            // the live model.
            previousView.setModel(getEmptyModel());
            // Focus is captured before super.setSelectedView hides the old component, because
            // after the switch the old component no longer reports that it owns focus.
            boolean focusOwner = false;
            if (previousView.getDefaultFocusComponent() != null) {
                focusOwner = previousView.getDefaultFocusComponent().isFocusOwner();
            }
            super.setSelectedView(view);
            if (focusOwner && view.getDefaultFocusComponent() != null) {
                view.getDefaultFocusComponent().requestFocus();
            }
            if (switchPaneView.getViewType() != ViewType.TABLE_VIEW) {
                // To ensure that the thumbnail view will not suffer from
                // duplicated nodes because the producer produces the current model twice, we reset the
                // grouped columns.
                this.getModel().setGroupedColumns(new int[]{});
            } else {
                // Going back to the table view drops the kept profile, because the table then
                // reports its own grouping again.
                groupableTableProfile = null;
            }

            switchPaneView.setModel(this.getModel());
            this.sharedNodeSelectionModel.setSelectedView((SwitchPaneView) view);
            // previousView is dereferenced here and above without a null check, so this method
            // assumes a view is already selected.
            this.firePropertyChange(PROPERTY_VIEW_TYPE, previousView.getViewType(), ((SwitchPaneView) view).getViewType());
        }
    }

    /**
     * The empty model is a lazily created static instance shared by every pane and has no
     * attributes. It is meant only as a parking model for views that are not selected.
     */
    private GroupableTableModel getEmptyModel() {
        if (emptyGroupableTableModel == null) {
            emptyGroupableTableModel = new GroupableTableModel(new NodeAttributeTableModel(new EmptyNodeProducer(), Collections.emptyList()));
        }
        return emptyGroupableTableModel;
    }

    public NodeSelectionModel getNodeSelectionModel() {
        return this.sharedNodeSelectionModel;
    }

    /**
     * Sets the specified <code>viewType</code>.
     * @param viewType the view type
     */
    public void setViewType(ViewType viewType) {
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);

            if (view instanceof SwitchPaneView) {
                if (!view.isViewVisible()) {
                    view.setViewVisible(true);
                }
                if (((SwitchPaneView) view).getViewType() == viewType) {
                    this.setSelectedView(view);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("invalid viewType " + viewType);
    }

    public SwitchPaneView getView(ViewType viewType) {
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView && viewType == ((SwitchPaneView) view).getViewType()) {
                return (SwitchPaneView) view;
            }
        }
        return null;
    }

    /**
     * Registers each existing nodeview on the SelectionManager, with the SharedeNodeSelectionModel.
     * @see SharedNodeSelectionModel .
     */
    public void registerOnSelectionManager() {
        SelectionManager manager = SelectionManager.getInstance();
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                manager.register((Component) nodeComponent, this.sharedNodeSelectionModel);
            }
        }
    }

    /**
     * Unregisters each existing nodeview, from the SelectionManager.
     * @see SelectionManager .
     */
    public void unregisterFromSelectionManager() {
        SelectionManager manager = SelectionManager.getInstance();
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                manager.unregister((Component) nodeComponent);
            }
        }
    }

    /**
     * Adds an action to each existing nodeview .
     * @param action a nodeaction to perform on double click, must not be <tt>null</tt>
     * @see NodeDataSupport addDoubleClickHandler
     */
    public void addDoubleClickListener(Action action, boolean whenShiftIsDown) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.addDoubleClickHandler(action, whenShiftIsDown);
            }
        }
    }

    /**
     * removes an action to each existing nodeview .
     * @param action a nodeaction to remove, must not be <tt>null</tt>
     * @see NodeDataSupport removeDoubleClickHandler
     */
    public void removeDoubleClickListener(Action action, boolean whenShiftIsDown) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.removeDoubleClickHandler(action, whenShiftIsDown);
            }
        }
    }

    /**
     * Initializes a drag and drop mechanism for each nodeview.
     * @see NodeDataSupport setDragGestureListener
     */
    public void setDragGestureListeners() {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                DragPolicy policy = this.dragAndDropPolicyProvider != null ? this.dragAndDropPolicyProvider.getDragPolicy(nodeComponent) : null;
                nodeComponent.setDragGestureListener(switchPaneView.createPlatformDragGestureListener(policy));
            }
        }
    }

    /**
     * Initializes the overlay information of each existing nodeview with the default
     * "generating" message.
     */
    public void initDefaultSearchOverlayInfo() {
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                Object nodeComponent = switchPaneView.getNodeComponent();
                if (nodeComponent instanceof NodeOverlayComponent) {
                    ((NodeOverlayComponent) nodeComponent).initDefaultSearchOverlayInfo();
                }
            }
        }
    }

    public void setDropTargetListener(PlatformDragListener dragListener) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.setDropTargetListener(dragListener);
            }
        }
    }

    public void setDropTargetListener(Action dropAction) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                DropPolicy policy = this.dragAndDropPolicyProvider != null ? this.dragAndDropPolicyProvider.getDropPolicy(nodeComponent) : null;
                nodeComponent.setDropTargetListener(switchPaneView.createDragListener(dropAction, policy));
            }
        }
    }

    /**
     * Sets the default popupmenu.
     * @see NodeDataSupport .
     * @param popup a popup, must not be <tt>null</tt>
     */
    public void setPopupBuilder(PopupMenuBuilder popup) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.setPopupBuilder(popup);
            }
        }
    }

    /**
     * Sets the default popupmenu.
     * @see NodeDataSupport .
     * @param popup a popup, must not be <tt>null</tt>
     */
    public void setEmptySpacePopupBuilder(PopupMenuBuilder popup) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.setEmptySpacePopupBuilder(popup);
            }
        }
    }

    /**
     * Gets the currently selected popupmenu.
     *
     * @see NodeDataSupport .
     */
    public PopupMenuBuilder getPopupMenuBuilder() {
        return ((SwitchPaneView) this.getSelectedView()).getNodeComponent().getPopupBuilder();
    }

    /**
     * Gets the currently selected popupmenu.
     *
     * @see NodeDataSupport .
     */
    public PopupMenuBuilder getEmptySpacePopupBuilder() {
        return ((SwitchPaneView) this.getSelectedView()).getNodeComponent().getEmptySpacePopupBuilder();
    }

    /**
     * Adds the default keyboard action.
     * @see NodeDataSupport .
     * @param action an action, must not be <tt>null</tt>
     */
    public void setDefaultKeyBoardAction(Action action) {
        NodeDataSupport nodeComponent;
        SwitchPaneView switchPaneView;
        int size = this.getViewContainer().getModel().getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = this.getViewContainer().getModel().getView(idx);
            if (view instanceof SwitchPaneView) {
                switchPaneView = (SwitchPaneView) view;
                nodeComponent = switchPaneView.getNodeComponent();
                nodeComponent.setDefaultKeyBoardAction(action);
            }
        }
    }

    /**
     * Returns the underlying (model : @see GroupableTableModel .
     */
    public GroupableTableModel getModel() {
        if (this.groupableTableModel == null) {
            this.setProducer(new EmptyNodeProducer());
        }
        return this.groupableTableModel;
    }

    /**
     * Sets the specified node as the displayed parent.
     *
     * <p><em>Note</em> The node can be <code>null</code>, in this case, no nodes are displayed.</p>
     *
     * <p><em>Note</em> this method must not be invoked on the awt event dispatch thread.</p>
     *
     * <p>This implementation ensures that this changes of this thread are perceived in the next
     * AWT thread. It updates the state of the project node in case of different project.</p>
     *
     * @param parent the parent node <code>Node</code>
     */
    public void setParentNode(final Node parent) {
        // This must be called off the event thread. The project lookup in updateStateForProject
        // may go to the server, and the producer swap is posted to the event thread.
        DebugUtilities.assertIsNotGuiThread();

        // general idea is to store and restore the state only on the awt event dispatch thread
        // but the processing of it as a couple to each other.

        try {
            this.updateStateForProject(parent);
        } catch (CommandFailedException e) {
            LOG.log(Level.SEVERE, "", e);
        }

        // The old parent is read on the calling thread, while the producer swap happens later on
        // the event thread. A second call made before that swap runs compares against the same old
        // parent.
        Node oldParent = getParentNode();
        if (oldParent != parent) {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    if (parent != null) {
                        NodeSwitchPane.this.setProducer(new ChildrenNodeProducer(parent));
                    } else {
                        NodeSwitchPane.this.setProducer(new EmptyNodeProducer());
                    }
                    NodeSwitchPane.this.firePropertyChange(NodeSwitchPane.PROPERTY_PARENT, oldParent, parent);
                }
            });
        }
    }

    public void updateStateForProject(Node node) throws CommandFailedException {
        ProjectNode project = null;
        if (node != null) {
            project = JXDKUtilities.getProjectNode(node);
        }
        // Projects are compared by identity. Storing the old state is posted before restoring the
        // new one, and because both go through SwingTask.invokeLater, the save runs first.
        if (project != this.currentProject) {
            final ProjectNode oldProject = this.currentProject;
            if (this.currentProject != null) {
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        NodeSwitchPane.this.storeState(oldProject);
                    }
                });
            }
            if (project != null) {
                final ProjectNode project_ = project;
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        NodeSwitchPane.this.restoreState(project_);
                    }
                });
            }
        }
    }

    /**
     *
     * @param project
     * @see #setToDefault(ViewPreset)
     */
    public void setToDefault(ProjectNode project) {
        this.setToDefault(project, null);
    }

    /**
     *
     * @param project
     * @param targetViewPreset
     * @see #setToDefault(ViewPreset)
     */
    public void setToDefault(ProjectNode project, ViewPreset targetViewPreset) {
    }

    /**
     *
     * @param targetViewPreset
     *
     * @see #setToDefault(ProjectNode)
     * @see #setToDefault(ProjectNode, ViewPreset)
     */
    public final void setToDefault(ViewPreset targetViewPreset) {
        if (this.currentProject != null) {
            this.setToDefault(this.currentProject, targetViewPreset);
        }
    }

    /**
     * This method makes no assumption on which thread it is invoked.
     * @return
     */
    public synchronized ProjectNode getCurrentProject() {
        return this.currentProject;
    }

    /**
     * <p>This method will fire a {@link #PROPERTY_WORKING_PROJECT} property change
     * event on the awt event dispatch thread.</p>
     *
     * <p><em>Note</em> this method makes no assumption on which thread this method will be invoked.</p>
     *
     * @param project
     */
    public synchronized void setCurrentProject(ProjectNode project) {
        final ProjectNode oldProject = this.currentProject;
        this.currentProject = project;

        SwingTask.invokeLater(new Runnable() {

            public void run() {
                NodeSwitchPane.this.firePropertyChange(NodeSwitchPane.PROPERTY_WORKING_PROJECT, oldProject, NodeSwitchPane.this.currentProject);
            }
        });
    }

    /**
     * <p><em>Note:</em> this method <b>must</b> be invoked on the awt event dispatch thread.</p>
     *
     */
    protected void prepareSave(ProjectNode project) {
        DebugUtilities.assertIsGuiThread();

        if (project != null && project.isConnected()) {
            ViewPreset preset = this.createCurrentViewPreset(this.getCurrentViewPreset().getName());

            // set the locally modified flag only if it is really modified
            if (this.storedViewPreset != null) {
                // The preset counts as locally modified only if it still has the stored preset's
                // name and either differs from it or was already marked as modified.
                boolean modified = preset.getName().equals(storedViewPreset.getName()) && (!preset.equals(storedViewPreset) || storedViewPreset.isLocallyModified());
                preset.setLocallyModified(modified);
            }

            this.setCurrentViewPreset(preset);
        }

    }

    /**
     *
     * @param project
     */
    protected void save(ProjectNode project) {
        DebugUtilities.assertIsNotGuiThread();

        SwitchPanePersistHandler persistHandler = new SwitchPanePersistHandler(new UserSpecificPersistStrategy(project), this);
        persistHandler.save();
    }

    protected void storeState(final ProjectNode project) {
        if (project != null) {
            // run on event dispatch thread
            this.prepareSave(project);

            // Any earlier save job that is still running is interrupted, so two saves never write
            // at the same time.
            if (this.storeStateJob != null) {
                this.storeStateJob.interrupt();
            }
            // run on producer thread
            this.storeStateJob = new Job() {

                @Override
                public void run() {
                    NodeSwitchPane.this.save(project);
                }
            };
            this.storeStateJob.start();

            try {
                // The caller waits at most 5000 ms for the save. After that the job keeps running
                // in the background, and the next store interrupts it.
                this.storeStateJob.join(5000);
            } catch (InterruptedException e) {
                LOG.log(Level.WARNING, "store state thread interrupted.");
            }
        }
    }

    /**
     * Restores the state of the specified project.
     *
     * <p><em>Note:</em> when is this working, this method sets the specified <code>project</code> as the current project.</p>
     *
     * @param project the project to load the state from, must not be <code>null</code>. If the project is not
     *   connected to an avid server, the restoring is not happening and returns <code>false</code>.
     *
     * @return returns <true> when working, otherwise <code>false</code>.
     */
    protected boolean restoreState(ProjectNode project) {
        if (project != null && project.isConnected()) {
            this.setCurrentProject(project);

            SwitchPanePersistHandler persistHandler = new SwitchPanePersistHandler(new UserSpecificPersistStrategy(project), this);

            try {
                persistHandler.restore();
            } catch (IncompatibleFormatException e) {
                LOG.log(Level.WARNING, "", e);
                // When the stored format cannot be read, the state falls back to the defaults
                // instead of leaving part of it restored.
                this.setToDefault(null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the current leaf filter.
     * @see NodeFilter .
     */
    public NodeFilter getLeafFilter() {
        return this.leafNodeFilter;
    }

    /**
     * Sets the leaf filter of each view.
     * @see NodeFilter .
     * @param filter a leaf filter, must not be <tt>null</tt>
     */
    public void setLeafFilter(NodeFilter filter) {
        this.leafNodeFilter = filter;
    }

    /**
     * Set the filter used to determine if a child is seen or not
     * @param filter the filter
     */
    public void setNodeFilter(NodeFilter filter) {
        if (filter != this.nodeFilter) {
            this.nodeFilter = filter;
            // The old and new values are fixed placeholders (true and false), so the event always
            // fires. Listeners must read the filter back from the pane and not from the event.
            this.firePropertyChange(PROPERTY_NODE_FILTER, true, false);

            //maintain the side-effect on the producer
            // when the node filter changes
            NodeProducer producer = this.getProducer();
            producer.setNodeFilter(filter);
        }
    }

    /**
     * Sets the specified {@code filter} as view modifier filter.
     *
     * <p>
     * <em>Note:</em> If different {@code NodeFilter}s are in use, the default
     * node filter is maintained by prior using {@link #setNodeFilter(NodeFilter)} .
     * </p>
     *
     * @param filter the modifier filter, not {@code null}.
     *
     * @see ViewModifierFilter
     * @see DefaultViewNodeFilter#getDefaultInstance()
     *
     * @throws NullPointerException if {@code filter} is {@code null}.
     */
    public void setViewModifierFilter(NodeFilter filter) {
        if (filter == null) {
            throw new NullPointerException("filter");
        }

        // if filter is ViewModifierFilter
        // Results in base filter of {@code this}.
        // Else results in default node filter
        final NodeFilter currentFilter = this.nodeFilter instanceof ViewModifierFilter
                ? ((ViewModifierFilter) this.nodeFilter).getBaseNodeFilter()
                : this.nodeFilter;

        // Set modified filter as node filter for all views
        if (currentFilter != null && currentFilter != filter) {
            this.setNodeFilter(ViewModifierFilter.create(currentFilter, filter));
        } else {
            this.setNodeFilter(ViewModifierFilter.create(filter));
        }
    }

    public Node getParentNode() {
        if (this.getProducer() instanceof ChildrenNodeProducer) {
            return ((ChildrenNodeProducer) this.getProducer()).getParentNode();
        }
        return null;
    }

    /**
     * Sets the specified producer.
     * @param producer the nodeproducer, must not be <tt>null</tt>
     */
    public void setProducer(NodeProducer producer) {
        // The model is read without a null check, so setProducer must not run before the
        // constructor's setModel. Because getModel calls setProducer when the model is null, doing
        // so would loop forever.
        DebugUtilities.assertIsGuiThread();
        //forward the producer behavior
        producer.addOperationListener(new MemoryWatchdogOperationListener(DialogUtilities.getWindow(this)));

        //update filter for maintaining the set node filter
        producer.setNodeFilter(this.nodeFilter);
        this.firePropertyChange(PROPERTY_NODE_FILTER, true, false);

        //set the producer to the node attribute table model
        ((NodeAttributeTableModel) this.groupableTableModel.getModel()).setNodeProducer(producer);
        this.repaint();
    }

    /**
     * Returns the current node producer.
     */
    public NodeProducer getProducer() {
        assert this.groupableTableModel != null : "groupableTableModel is null";
        return ((NodeAttributeTableModel) this.groupableTableModel.getModel()).getNodeProducer();
    }


    /**
     * Gets the current view model.
     * @see AttributeInfoModel .
     */
    public AttributeInfoModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Sets the specified view model. The previously selection will be set again.
     * @see #setViewModel(AttributeInfoModel) .
     * @param viewModel a viewmodel, must not be <tt>null</tt>
     * @param preservSelection flag which indicates if selection should be perservated
     */
    public final void setViewModel(AttributeInfoModel viewModel, boolean preservSelection) {
        if (preservSelection) {
            final List selectedNodes = this.sharedNodeSelectionModel.getSelectedNodes();
            // Adjusting stays true from here until the restore above, so selection events caused
            // by rebuilding the model do not overwrite the saved selection.
            this.sharedNodeSelectionModel.setValueIsAdjusting(true);
            // restores the selection once the production has ended
            new NodeSwitchPaneListenerAdapter(this) {

                protected void productionStart() {
                }

                protected void productionEnded() {
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            try {
                                // The saved selection is restored only after the new production
                                // has finished, because the nodes have to be in the new model
                                // before they can be selected. The adapter then disposes itself,
                                // so it fires only once.
                                NodeSwitchPane.this.sharedNodeSelectionModel.setSelectedNodes(selectedNodes);
                                NodeSwitchPane.this.sharedNodeSelectionModel.setValueIsAdjusting(false);
                            } finally {
                                dispose();
                            }
                        }
                    });
                }
            };
        }
        this.setViewModel(viewModel);
    }

    /**
     * Sets the specified view model. The previously selection will not set again.
     * @see #setViewModel(AttributeInfoModel) .
     * @param viewModel a viewmodel, must not be <tt>null</tt>
     */
    public final void setViewModel(AttributeInfoModel viewModel) {
        this.viewModel = viewModel;

        SwitchPaneView view = (SwitchPaneView) this.getSelectedView();
        ViewType type = view.getViewType();

        // If the current producer is not complete yet interrupt it

        NodeProducer producer = this.getProducer();
        // The producer is interrupted but kept, so setProducer below can attach the same producer
        // to the newly built attribute model.
        if (!producer.isProductionFinished()) {
            producer.interrupt();
        }

        TableModel oldTableModel = this.groupableTableModel.getModel();
        if (oldTableModel instanceof NodeAttributeTableModel) {
            NodeAttributeTableModel nodeAttributeTableModel = (NodeAttributeTableModel) oldTableModel;
            nodeAttributeTableModel.dispose();
        }
        // Change the attributes
        NodeAttributeTableModel nodeAttributeTableModel = new NodeAttributeTableModel(new EmptyNodeProducer(), viewModel.getNodeAttributes());
        this.groupableTableModel.setModel(nodeAttributeTableModel);

        this.groupableTableModel.setComparators(viewModel.getComparators(type));
        // The sorted columns are cleared before the new ones are set, so stale indices from the
        // old attribute list are never combined with the new comparators.
        this.groupableTableModel.setSortedColumns(null);

        // Sort even for thumbnails
        int[] sortedCols = viewModel.getSortedColumns(type);
        this.groupableTableModel.setSortedColumns(sortedCols);

        // order is in same sequence as the column
        for (int idx = 0; idx < sortedCols.length; idx++) {
            Boolean sortState = viewModel.getSortOrder(type, sortedCols[idx]);
            if (sortState != null) {
                this.groupableTableModel.setSortOrder(sortedCols[idx], sortState.booleanValue());
            }
        }

        //set the producer again
        this.setProducer(producer);

        // Set the views' model as well.
        for (int i = 0; i < super.getViewContainer().getModel().getViewCount(); i++) {
            // Update the ViewModel for all Views
            ((SwitchPaneView) super.getViewContainer().getModel().getView(i)).setViewModel(viewModel);
        }

        if (type == ViewType.TABLE_VIEW) {
            int[] groupedCols = viewModel.getGroupedColumns(type);
            this.groupableTableModel.setGroupedColumns(groupedCols);
        } else {
            this.groupableTableModel.setGroupedColumns(new int[]{});
        }
        this.setupThumbnailSizeFromHeadframeColumnUpdater();
        this.updateCurrentPreset();
    }

    /**
     * Sets the specified model as the current table model.
     * <p><em>Note:</em>The specified model must not be <code>null</code>.</p>
     *
     * @param groupableTableModel
     */
    public void setModel(GroupableTableModel groupableTableModel) {
        if (groupableTableModel == null) {
            throw new NullPointerException("groupableTableModel");
        }

        if (this.groupableTableModel != groupableTableModel) {
            GroupableTableModel previousGroupableTableModel = this.groupableTableModel;
            this.groupableTableModel = groupableTableModel;
            ((SwitchPaneView) this.getSelectedView()).setModel(groupableTableModel);
            this.firePropertyChange(NodeSwitchPane.PROPERTY_MODEL, previousGroupableTableModel, groupableTableModel);
        }
    }

    /**
     * Disposes the nodeview and removes the connection to the project.
     * @see JSwitchPane dispose
     */
    @Override
    public void dispose() {
        this.unregisterFromSelectionManager();

        NodeEventModel.getInstance().removeWeakConnectionListener(this.stateConnectionListener);

        this.overlayListener.dispose();
        ((NodeAttributeTableModel) this.groupableTableModel.getModel()).dispose();
        // The state is stored after the listeners and the model have been released, and before
        // super.dispose. This must run on the event thread, because prepareSave asserts that.
        this.storeState(this.currentProject);
        super.dispose();
    }

    public ViewType getCurrentViewType() {
        return ((SwitchPaneView) this.getSelectedView()).getViewType();
    }

    /**
     * Toggles the extended view mode, which switches from the table view to the next view.
     * <p><em>Note:</em> a property change event for the
     * {@link #PROPERTY_EXTENDED_VIEW_MODE} property
     * is fired; the old value is inverted and the new value has new value.</p>
     */
    public void toggleExtendedViewMode() {
        boolean forceToggle = false;
        ViewType viewType = this.getCurrentViewType();
        if (viewType == ViewType.TABLE_VIEW) {
            this.selectNextView();
            forceToggle = true;
        }
        // The old value is always the inverse of the new one, so the event always fires. True
        // means the pane left the table view.
        firePropertyChange(PROPERTY_EXTENDED_VIEW_MODE, Boolean.valueOf(!forceToggle), Boolean.valueOf(forceToggle));
    }

    public void setThumbnailTogglePolicy(ThumbnailSizeTogglePolicy policy) {
        if (thumbnailTogglePolicy != policy) {
            thumbnailTogglePolicy = policy;
        }
    }

    public ThumbnailSizeTogglePolicy getThumbnailTogglePolicy() {
        return thumbnailTogglePolicy;
    }

    public void selectNextThumbnailSize() {
        if (thumbnailTogglePolicy != null) {
            thumbnailTogglePolicy.selectNextView(this);
        }
    }

    public void selectPreviousThumbnailSize() {
        if (thumbnailTogglePolicy != null) {
            thumbnailTogglePolicy.selectPreviousView(this);
        }
    }

    public void toggleThumbnailSize(boolean forward) {
        if (forward) {
            selectNextThumbnailSize();
        } else {
            selectPreviousThumbnailSize();
        }
    }

    public ThumbnailDimension getThumbnailDimension() {
        return ((ThumbnailView) this.getView(ViewType.THUMBNAIL_VIEW)).getThumbnailDimension();
    }

    /**
     *
     * @param thumbDimension the not <code>null</code> thumbnail dimension.
     * @param updateGroupTableView if <code>true</code> the group table view is resized, too
     * @throws NullPointerException if {@code thumbDimension} is {@code null}.
     */
    public void setThumbnailDimension(ThumbnailDimension thumbDimension, boolean updateGroupTableView) {
        if (thumbDimension == null) {
            throw new NullPointerException("thumbDimension");
        }
        ViewContainerModel viewContainerModel = this.getViewContainer().getModel();
        int size = viewContainerModel.getViewCount();
        View view;
        for (int idx = 0; idx < size; idx++) {
            view = viewContainerModel.getView(idx);
            if (view instanceof ThumbnailView) {
                ThumbnailView thumbnailView = (ThumbnailView) view;
                // Identity is checked before equals as a shortcut. A change is fired only when the
                // dimension really differs.
                if (this.getThumbnailDimension() != thumbDimension && !thumbDimension.equals(this.getThumbnailDimension())) {
                    ThumbnailDimension old = this.getThumbnailDimension();
                    thumbnailView.setThumbnailDimension(thumbDimension);
                    this.firePropertyChange(PROPERTY_THUMBNAIL_DIMENSION, old, thumbDimension);
                }
            } else if (updateGroupTableView) {
                // Every view that is not a ThumbnailView is cast to GroupedTableView here, which
                // holds only for the views the constructor adds.
                this.setHeadframeColumnSize((GroupedTableView) view, thumbDimension);
            }
        }
    }

    /**
     *
     * @param view
     * @param thumbDimension
     */
    private void setHeadframeColumnSize(GroupedTableView view, ThumbnailDimension thumbDimension) {
        NodeGroupableTable table = view.getTable();

        TableColumn tableColumn = null;
        try {
            tableColumn = table.getColumn("- Icon -");
        } catch (IllegalArgumentException e) {
            LOG.log(Level.FINE, "Icon column not there.", e);
            // Without an icon column the table cannot show thumbnail sizes, so the pane moves on
            // to the next view.
            if (this.getCurrentViewType() == ViewType.TABLE_VIEW) {
                this.selectNextView();
            }
        }

        if (tableColumn != null) {
            // Small maps to the minimum width, medium to half of the maximum width, and anything
            // else to the maximum width. For example, with a maximum of 200, medium gives 100.
            if (thumbDimension.getSize() == ThumbnailDimension.Size.small) {
                tableColumn.setPreferredWidth(tableColumn.getMinWidth());
            } else if (thumbDimension.getSize() == ThumbnailDimension.Size.medium) {
                tableColumn.setPreferredWidth(tableColumn.getMaxWidth() / 2);
            } else {
                tableColumn.setPreferredWidth(tableColumn.getMaxWidth());
            }
        }
    }

    private SwitchPaneState getSwitchPaneState() {
        SwitchPaneState state = new SwitchPaneState();
        state.setThumbnailDimension(this.getThumbnailDimension());
        state.setViewType(((SwitchPaneView) this.getSelectedView()).getViewType());

        return state;
    }

    private void updateViewPresetName() {
        String oldName = null;
        String newName = null;

        if (this.storedViewPreset != null) {
            String currentName = this.storedViewPreset.getName();

            ViewPreset currentPreset = this.getCurrentViewPreset();
            boolean modified = currentPreset.isLocallyModified() || (currentPreset.getName().equals(this.storedViewPreset.getName()) && !currentPreset.equals(this.storedViewPreset));

            if (modified) {
                oldName = currentName;
            } else {
                newName = currentName;
            }
        } else {
            newName = GuiLocalization.getInstance().getString("net.lorrerel.GUI.menu.DynamicPopupBuilder.viewChanged");
        }

        this.firePropertyChange("name", oldName, newName);
    }

    /**
     * @return the current view preset when a view preset was set by calling setCurrentViewPreset or by selecting a new view preset from the drop down,
     *  otherwise the current state is requested and immediately set as the new view preset and returned.
     */
    public ViewPreset getCurrentViewPreset() {
        if (this.currentlySetViewPreset == null) {
            this.currentlySetViewPreset = this.createCurrentViewPreset();
        }

        return this.currentlySetViewPreset;
    }

    /**
     * Creates a view preset from the current state.
     */
    public ViewPreset createCurrentViewPreset() {
        return this.createCurrentViewPreset(null);
    }

    /**
     * Creates a view preset from the current state.
     *
     * @param presetName the view preset name, may be {@code null}.
     */
    public ViewPreset createCurrentViewPreset(String presetName) {
        ViewType viewType = this.getCurrentViewType();

        NodeGroupableTable table = ((GroupedTableView) this.getView(ViewType.TABLE_VIEW)).getTable();
        GroupableTableModel model = this.getView(viewType).getModel();
        GroupableTableProfile profile = null;
        if (viewType != ViewType.TABLE_VIEW) {
            if (groupableTableProfile != null) {
                profile = new DefaultGroupableTableProfile(table, model, groupableTableProfile.getGroupedColumns());
            }
        }

        if (profile == null) {
            profile = new DefaultGroupableTableProfile(table, model);
        }

        return new ViewPreset(presetName, profile, this.getSwitchPaneState());
    }

    public void setCurrentViewPreset(ViewPreset preset) {
        this.currentlySetViewPreset = preset;
        this.updateViewPresetName();
    }

    private void updateCurrentPreset() {
        ViewPreset preset = this.createCurrentViewPreset(this.getStoredViewPreset() != null ? this.getStoredViewPreset().getName() : null);
        this.setCurrentViewPreset(preset);
    }

    /**
     * Fires a thumbnail size update derived from the width of the headframe column. This logic will be
     * triggered from {@link #setupThumbnailSizeFromHeadframeColumnUpdater()} whenever the size of headframe is set.
     * Only the table view shows the column at its width; in the other views the hidden table keeps the width it was
     * last laid out at, so no update is fired there and the chosen size stays.
     * @see #setupThumbnailSizeFromHeadframeColumnUpdater()
     */
    private void fireThumbnailSizeUpdate() {
        TableColumn headframeColumn = this.getHeadframeTableColumn();
        if (headframeColumn == null || this.getCurrentViewType() != ViewType.TABLE_VIEW) {
            return;
        } else {
            int min = headframeColumn.getMinWidth();
            int max = headframeColumn.getMaxWidth();
            int w = headframeColumn.getWidth();
            // An unbounded maximum width gives no range to map the width into, so no size event is
            // fired.
            if (max == Integer.MAX_VALUE) {
                return;
            } else {
                ThumbnailDimension.Size thumbnailSize = SwitchPaneButtonHeader.toPredefinedDimensionSize(min, max, w);
                this.firePropertyChange(NodeSwitchPane.PROPERTY_THUMBNAIL_SIZE_UPDATE, null, thumbnailSize);
            }
        }
    }

    /**
     * Listens to width changes of the headframe column and fires a delayed
     * thumbnail size update while the table view is shown.
     */
    @SuppressWarnings("serial")
    private void setupThumbnailSizeFromHeadframeColumnUpdater() {
        TableColumn headframeColumn = this.getHeadframeTableColumn();
        if (headframeColumn == null) {
            return;
        } else {
            // Width changes are debounced by 100 ms through DelayRunner, so dragging a column
            // fires one size update and not one per pixel. The update then runs on the event
            // thread.
            DelayRunner delayRunner = DelayRunner.create(100, new Runnable() {

                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            fireThumbnailSizeUpdate();
                        }
                    });
                }
            });
            headframeColumn.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    if (propertyName.equals("preferredWidth")
                            || propertyName.equals("minWidth")
                            || propertyName.equals("maxWidth")) {
                        delayRunner.start();
                    }
                }
            });
        }
    }

    /**
     * Gets the headframe column within the table view.
     */
    private TableColumn getHeadframeTableColumn() {
        try {
            GroupedTableView view = (GroupedTableView) this.getView(ViewType.TABLE_VIEW);
            NodeGroupableTable table = view.getTable();
            return table.getColumn("- Icon -");
        } catch (IllegalArgumentException e) {
            LOG.log(Level.FINE, "Icon column not there.", e);
            return null;
        }
    }

    public void requestFocusOnViewComponent() {
        ((Component) this.getView(this.getCurrentViewType()).getNodeComponent()).requestFocusInWindow();
    }

    /**
     * Sets the stored view preset the current view preset is compared to.
     */
    public void setStoredViewPreset(ViewPreset preset) {
        this.storedViewPreset = preset;
    }

    public ViewPreset getStoredViewPreset() {
        return this.storedViewPreset;
    }

    /**
     * Creates a new {@link AttributeInfoModel} for the specified viewPreset.
     *
     * @param viewPreset
     * @return
     * @throws net.lorrerel.JXDK.CommandFailedException In case of any WorkGroup
     * communication issue.
     */
    public AttributeInfoModel createAttributeInfoModel(ViewPreset viewPreset) throws CommandFailedException {
        if (viewPreset == null) {
            throw new NullPointerException("viewPreset");
        }

        GroupableTableProfile profile = viewPreset.getGroupableTableProfile();
        List<Object> identifiers = new ArrayList<Object>(profile.getColumnIdentifiers());
        List sortedColumns = profile.getSortedColumns();
        List groupedColumns = profile.getGroupedColumns();

        // mandatory attributes, extended by the context specific ones
        List<AttributeInfo<?>> mandatoryAttributes = new ArrayList<AttributeInfo<?>>(AttributeInfoFactory.getInstance().getMandatoryAttributeInfos());

        if (this.nodeViewHandler != null) {
            List<AttributeInfo<?>> contextSpecificAttributeInfos = this.nodeViewHandler.getContextSpecificAttributeInfos();
            if (contextSpecificAttributeInfos != null && !contextSpecificAttributeInfos.isEmpty()) {
                mandatoryAttributes.addAll(contextSpecificAttributeInfos);
            }
        }

        List<AttributeInfo<?>> attributeInfos = new ArrayList<AttributeInfo<?>>();

        Iterator<Object> iter = identifiers.iterator();
        while (iter.hasNext()) {
            Object identifier = iter.next();

            // prefer the mandatory attribute info instance when available
            AttributeInfo<?> info = AttributeInfoFactory.getInstance().get(this.currentProject, identifier);
            // When the factory returns an info equal to a mandatory one, the mandatory instance is
            // used, so the context-specific handler's overrides take effect.
            if (mandatoryAttributes.contains(info)) {
                int i = mandatoryAttributes.indexOf(info);
                info = mandatoryAttributes.get(i);
            }

            if (info != null) {
                ColumnInfo colInfo = info.getColumnInfo();
                //reset sort and group states
                if (sortedColumns.contains(identifier)) {
                    colInfo.setSortState(profile.getSortOrder(identifier));
                } else {
                    colInfo.setSortState(null);
                }
                if (groupedColumns.contains(identifier)) {
                    colInfo.setGroupingState(Boolean.TRUE);
                } else {
                    colInfo.setGroupingState(null);
                }
                colInfo.setColumnWidth(viewPreset.getGroupableTableProfile().getColumnWidth(identifier));
                // Duplicate identifiers in the profile give only one column.
                if (!attributeInfos.contains(info)) {
                    attributeInfos.add(info);
                }

            } else {
                //this is quite normal ...
                LOG.log(Level.FINE, "AttributeInfo not found - " + identifier);
            }

        }
        // add the mandatory attributes that are not contained yet: invisible ones always,
        // visible ones only when they are part of the profile's columns
        for (AttributeInfo info : mandatoryAttributes) {
            // Invisible mandatory attributes are always added. Visible ones are added only when
            // the profile lists their identifier, so hidden columns stay hidden.
            if (!attributeInfos.contains(info)
                    && ((info.getColumnInfo().isVisible() && identifiers.contains(info.getIdentifier()))
                    || !info.getColumnInfo().isVisible())) {
                attributeInfos.add(info);
            }
        }

        return new AttributeInfoModel(attributeInfos);
    }

    /**
     * Applies the specified <code>viewPreset</code> to all viewmodels of the
     * existing views, and to the table profile of the
     * <code>GroupedTableView</code>.
     * <p><em>Note:</em> If the current model contains custom component
     * {@link AvidTableCellRender} such as mediaready which need to fetch
     * directly the attributes from the server these attribute will appear as
     * String in destination profile !</p>
     *
     * @see #createAttributeInfoModel(ViewPreset)
     *
     * @param viewPreset
     */
    public void applyViewPreset(final ViewPreset viewPreset) {
        // The model is built on the persist queue, because creating it may contact the server. The
        // profile is applied in finished() on the event thread, after setViewModel has replaced
        // the columns.
        AvidSwingWorker applyViewPresetWorker = new AvidSwingWorker(SwitchPanePersistHandler.PERSIST_QUEUE) {

            @Override
            public Object construct() throws Exception {
                // create a new attribute info model.
                AttributeInfoModel viewModel = createAttributeInfoModel(viewPreset);
                // FILTER
                revalidateModel(viewModel, null);

                return viewModel;
            }

            @Override
            public void finished() {
                AttributeInfoModel viewModel = (AttributeInfoModel) this.get();
                // now apply it
                setViewModel(viewModel, true);

                setCurrentViewPreset(viewPreset);

                GroupedTableView view = (GroupedTableView) getView(ViewType.TABLE_VIEW);
                NodeGroupableTable table = view.getTable();

                GroupableTableProfile profile = viewPreset.getGroupableTableProfile();
                table.applyProfile(profile);
                if (nodeViewHandler != null) {
                    nodeViewHandler.profileApplied(profile);
                }

            }
        };

        applyViewPresetWorker.start();
    }

    /**
     * Revalidates the current ViewModel
     */
    protected void revalidateModel(AttributeInfoModel viewModel, ResolutionModel resolutionModel) throws CommandFailedException {
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The extended view mode event is also sent to the selected view. Both values must be
        // non-null Booleans, or the unboxing throws.
        if (propertyName.equals(NodeSwitchPane.PROPERTY_EXTENDED_VIEW_MODE) && newValue instanceof Boolean) {
            getSelectedView().firePropertyChange(propertyName, ((Boolean) oldValue).booleanValue(), ((Boolean) newValue).booleanValue());
        }
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Gets the handler for NodeView specific behavior.
     */
    public NodeViewHandler getNodeViewHandler() {
        return this.nodeViewHandler;
    }

    /**
     * Sets a handler which enables the application of NodeView specific behavior, thi is behavior which depends on the current WorkGroup, Folder, selection, etc.
     * @param nodeViewHandler an implementation of a {@link NodeViewHandler}.
     */
    public void setNodeViewHandler(NodeViewHandler nodeViewHandler) {
        this.nodeViewHandler = nodeViewHandler;
    }

    /**
     * Handles NodeView specific behavior for the context specific attributes.
     */
    public interface NodeViewHandler {

        /**
         * @return a list containing all context specific AttributeInfo's which need to be produced in case a {@link ViewPreset} restored / applied
         * the column and will override the param of all intersecting columns.
         */
        List<AttributeInfo<?>> getContextSpecificAttributeInfos();

        /**
         * Return if given {@link AttributeInfo} is a ContextSpecificColumn
         *
         * @param attributeInfo
         * @return
         */
        boolean isContextSpecificAttributeInfo(AttributeInfo<?> attributeInfo);

        /**
         * Return if given identifier is a ContextSpecificColumn
         *
         * @param identifier
         * @return
         */
        boolean isContextSpecificColumnIdentifier(Object identifier);

        /**
         * Return a collection of all ContextSpecificColumns
         *
         * @return
         */
        Collection<Object> getContextSpecificColumnIdentifiers();

        /**
         * applies the context specific attribute info if present which do not follow a column.
         * @param profile
         */
        void profileApplied(GroupableTableProfile profile);
    }

    private final class FireThumbnailSizeUpdateListener implements OperationListener {

        public void operationFinished(OperationEvent e) throws OperationVetoException {
            NodeSwitchPane.this.getProducer().removeOperationListener(this);
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    fireThumbnailSizeUpdate();
                }
            });
        }

        public void operationProgress(OperationEvent e) throws OperationVetoException {
        }

        public void operationStarted(OperationEvent e) throws OperationVetoException {
        }
    }

    /**
     * Constitutes a shared node selection model for each view of this node switch pane.
     *
     */
    private class SharedNodeSelectionModel extends AbstractNodeSelectionModel implements NodeSelectionListener {

        private SwitchPaneView currentView;
        private List selectedNodes = Collections.EMPTY_LIST;

        /**
         * Sets the current selected view, which will represent the viewcomponent for triggering the node selection event.
         * @param view a view, must not be <tt>null</tt>
         */
        public void setSelectedView(SwitchPaneView view) {
            DebugUtilities.assertIsGuiThread();
            if (view == null) {
                throw new NullPointerException("view");
            }
            if (this.currentView != view) {
                if (this.currentView != null) {
                    this.currentView.getNodeComponent().getNodeSelectionModel().removeNodeSelectionListener(this);
                }
                this.currentView = view;
                this.currentView.getNodeComponent().getNodeSelectionModel().addNodeSelectionListener(this);
                // When the view changes, the last shared selection is pushed into the new view's
                // component, so the selection survives a view switch.
                if (this.selectedNodes != null) {
                    this.setSelectedNodes(this.selectedNodes);
                }
            }
            // Adjusting is always cleared here, even when the view is unchanged, which ends the
            // window opened by NodeSwitchPane.setSelectedView.
            this.setValueIsAdjusting(false);
        }

        public List getSelectedNodes() {
            return this.selectedNodes;
        }

        /**
         * {@inheritDoc}.
         */
        public void valueChanged(NodeSelectionEvent e) {
            // Events are ignored while either this model or the view's model is adjusting. Equal
            // selections are dropped, so re-selecting the same nodes fires nothing.
            if (!this.getValueIsAdjusting() && !e.getValueIsAdjusting()) {
                List newSelectedNodes = e.getSelection();
                if (newSelectedNodes.equals(this.selectedNodes)) {
                    return;
                }
                this.selectedNodes = newSelectedNodes;
                this.fireNodeSelectionChanged(this.selectedNodes, e.getAttributes());
            }
        }

        public void nodeUpdated(NodeSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                this.fireNodeSelectionUpdated(e.getSelection(), e.getAttributes());
            }
        }

        /**
         * {@inheritDoc}.
         */
        public void setSelectedNodes(List selectedNodes) {
            DebugUtilities.assertIsGuiThread();

            this.getViewSelectionModel().setSelectedNodes(selectedNodes);
        }

        /**
         * {@inheritDoc}.
         */
        public Component getSourceComponent() {
            return (Component) this.getView().getNodeComponent();
        }

        private NodeSelectionModel getViewSelectionModel() {
            return this.getView().getNodeComponent().getNodeSelectionModel();
        }

        private SwitchPaneView getView() {
            return (SwitchPaneView) NodeSwitchPane.this.getSelectedView();
        }
    }

    /**
     * A node switch pane listener adapter handles the changes on the model and will notifies whenever
     * the node production has been started or stopped.
     */
    public static abstract class NodeSwitchPaneListenerAdapter implements PropertyChangeListener, OperationListener, TableModelListener, NodeSelectionListener {

        /**
         * The node switch pane where this handler is attached to.
         */
        protected NodeSwitchPane nodeSwitchPane;
        /**
         * If a a producer starts its production, this counter will be incremented, when ending a production, its decremented.
         * Used to avoid firing ending-calls, when more than one producer is chained.
         */
        private int counter = 0;
        /**
         * Contains the current producer, which started a  notification.
         */
        private NodeProducer nodeProducer;
        public static final int CLEAN_OVERLAY_INFO = -1;

        /**
         * Constructor
         * @param switchPane , the switch pane this handler is attached to, must not be null.
         */
        public NodeSwitchPaneListenerAdapter(NodeSwitchPane switchPane) {
            if (switchPane == null) {
                throw new NullPointerException("switchPane");
            }
            this.nodeSwitchPane = switchPane;
            this.nodeSwitchPane.addPropertyChangeListener(this);
            this.nodeSwitchPane.getNodeSelectionModel().addNodeSelectionListener(this);
            // A synthetic PROPERTY_MODEL event is pushed through propertyChange so the adapter
            // hooks onto the current model and producer at once. Without it, nothing is observed
            // until the first real model swap.
            this.propertyChange(new PropertyChangeEvent(this, NodeSwitchPane.PROPERTY_MODEL, null, null));
        }

        /**
         * Delegates property changes to productionStart/productionEnded on the node production. We should take into account that this
         * propertyListener will most probably attach to the top level GroupableTableModel and that this object is most likely to decide to drop the reference to its model
         * often enough thus this method should remove listeners attached to old objects prior to rehooking on the TableModels
         * @param evt contains the event data.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            // The property name is compared with == rather than equals, so this branch relies on
            // the fired name being the same interned constant; a string built at runtime would not
            // match.
            if (name == NodeSwitchPane.PROPERTY_MODEL) {
                GroupableTableModel oldGroupableTableModel = (GroupableTableModel) evt.getOldValue();
                if (oldGroupableTableModel != null) {
                    oldGroupableTableModel.removePropertyChangeListener(this);
                }
                this.nodeSwitchPane.getModel().addPropertyChangeListener(this);
                NodeAttributeTableModel nodeAttributeTableModel = (NodeAttributeTableModel) this.nodeSwitchPane.getModel().getModel();
                nodeAttributeTableModel.addTableModelListener(this);
                nodeAttributeTableModel.getNodeProducer().addOperationListener(this);
            }
            NodeAttributeTableModel nodeAttributeTableModel = (NodeAttributeTableModel) this.nodeSwitchPane.getModel().getModel();
            // The "model" and "producer" names are also compared by identity; they match only when
            // the firing side passes a literal, which the JVM interns.
            if (name == "model") {
                NodeAttributeTableModel oldNodeAttributeTableModel = (NodeAttributeTableModel) evt.getOldValue();
                if (oldNodeAttributeTableModel != null) {
                    oldNodeAttributeTableModel.removePropertyChangeListener(this);
                    oldNodeAttributeTableModel.removeTableModelListener(this);
                    oldNodeAttributeTableModel.removeOperationListener(this);
                }
                nodeAttributeTableModel.addPropertyChangeListener(this);
                nodeAttributeTableModel.addTableModelListener(this);
                nodeAttributeTableModel.getNodeProducer().addOperationListener(this);
            }

            if (name == "producer") {
                NodeProducer oldProducer = (NodeProducer) evt.getOldValue();
                if (oldProducer != null) {
                    oldProducer.removeOperationListener(this);
                }
                // Switching producers ends the running production and resets the counter to zero,
                // so a start with no matching finish on the old producer cannot leave the count
                // stuck above zero.
                this.productionEnded();
                this.counter = 0;
                nodeAttributeTableModel.getNodeProducer().addOperationListener(this);
            }

            if (name == "sortedColumns") {
                if (evt.getNewValue() instanceof int[]) {
                    int[] newSortedColums = (int[]) evt.getNewValue();
                    if (newSortedColums.length > 0) {
                        // Only the first sorted column is reported as "sort.name". The lookup goes
                        // through the model index because the view order of columns can differ
                        // from the model order.
                        final int sortCol = newSortedColums[0];
                        SwingTask.invokeLater(new Runnable() {

                            public void run() {
                                TableColumnModel columnModel = ((GroupedTableView) nodeSwitchPane.getView(ViewType.TABLE_VIEW)).getTable().getColumnModel();

                                if (columnModel != null) {
                                    TableColumn theColumn = null;
                                    for (int idx = 0, count = columnModel.getColumnCount(); idx < count; idx++) {
                                        TableColumn column = columnModel.getColumn(idx);
                                        if (column.getModelIndex() == sortCol) {
                                            theColumn = column;
                                            break;
                                        }
                                    }
                                    if (theColumn != null) {
                                        // use the current from header inside column
                                        Object headerValue = theColumn.getHeaderValue();
                                        // A header that is blank after trimming falls back to the
                                        // column identifier. The name is null only when the header
                                        // value itself is null.
                                        String colName = headerValue != null ? ((headerValue + "").trim().length() > 0 ? headerValue + "" : theColumn.getIdentifier() + "") : null;

                                        nodeSwitchPane.firePropertyChange("sort.name", null, colName);
                                    }
                                }
                            }
                        });
                    } else {
                        this.nodeSwitchPane.firePropertyChange("sort.name", null, null);
                    }
                }
            }
        }

        /**
         * Prepares the ending of a production.
         * Checks if this producer has been notified for starting
         * its production ,calls #productionEnd if and only if no other producer is under processing.
         * @param e contains the event data.
         * @throws OperationVetoException
         */
        public final void operationFinished(final OperationEvent e) throws OperationVetoException {
            // Both the counter and nodeProducer are touched only inside runnables posted through
            // SwingTask, so all changes to them happen on one thread and need no locking.
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    //ignore empty node producer
                    if (e.getSource() instanceof EmptyNodeProducer) {
                        return;
                    }
                    //finished current holded node producer
                    if (e.getSource() == NodeSwitchPaneListenerAdapter.this.nodeProducer) {
                        NodeSwitchPaneListenerAdapter.this.nodeProducer = null;
                    }

                    //decrement counter on finished, end the production when no producer is running anymore
                    NodeSwitchPaneListenerAdapter.this.counter--;
                    // The end callback runs only when no producer is counted as running and the
                    // "NodeProduction" producer has finished. For example, one start followed by
                    // two finishes gives a counter of -1, which is clamped back to 0 and ends the
                    // production once.
                    if (NodeSwitchPaneListenerAdapter.this.counter <= 0 && NodeSwitchPaneListenerAdapter.this.nodeProducer == null) {
                        NodeSwitchPaneListenerAdapter.this.counter = 0;
                        NodeSwitchPaneListenerAdapter.this.productionEnded();
                    }
                }
            });
        }

        /**
         * Prepare the starting of a production.
         * Remembers the node producer of a node production and calls #productionStart.
         * @param e contains the event data.
         * @throws OperationVetoException should not happen here.
         */
        public final void operationStarted(final OperationEvent e) throws OperationVetoException {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    //ignore empty node producer
                    if (e.getSource() instanceof EmptyNodeProducer) {
                        return;
                    }

                    // A "NodeProduction" start marks a fresh top-level run, so it resets the
                    // counter before counting itself. Starts with any other ID only increase the
                    // count of chained producers.
                    if ("NodeProduction".equals(e.getID())) {
                        NodeSwitchPaneListenerAdapter.this.nodeProducer = (NodeProducer) e.getSource();
                        NodeSwitchPaneListenerAdapter.this.counter = 0;
                    }

                    NodeSwitchPaneListenerAdapter.this.counter++;
                    NodeSwitchPaneListenerAdapter.this.productionStart();
                }
            });
        }

        public final void operationProgress(OperationEvent e) throws OperationVetoException {
        }

        /**
         * This method will be called when the super producer will be started
         */
        protected abstract void productionStart();

        /**
         * This method will be called when the super producer will be ended
         */
        protected abstract void productionEnded();

        public void tableChanged(TableModelEvent e) {
        }

        public void nodeUpdated(NodeSelectionEvent e) {
        }

        public void valueChanged(NodeSelectionEvent e) {
        }

        /**
         * Call this when this listener should not be used anymore
         */
        public void dispose() {
            this.nodeSwitchPane.removePropertyChangeListener(this);
            this.nodeSwitchPane.getModel().removePropertyChangeListener(this);
            NodeAttributeTableModel nodeAttributeTableModel = (NodeAttributeTableModel) this.nodeSwitchPane.getModel().getModel();
            nodeAttributeTableModel.removePropertyChangeListener(this);
            nodeAttributeTableModel.removeTableModelListener(this);
            nodeAttributeTableModel.removeOperationListener(this);
            nodeAttributeTableModel.getNodeProducer().removeOperationListener(this);
        }
    }

    /**
     * Listener for the connections.
     *
     */
    private class StateConnectionListener extends ConnectionAdapter {

        /**
         * Stores the state of the current view, i.e. sorted columns, column widths, etc.
         * @param evt
         */
        public void connectionWillClose(ConnectionEvent evt) {
            if (isAutomaticStateRecoveryEnabled()) {
                final ProjectNode project = (ProjectNode) evt.getSource();
                if (project != null) {
                    try {
                        // The preset is prepared on the event thread, but the save runs on the
                        // connection thread before the connection closes, so it still reaches the
                        // server.
                        SwingTask.invokeAndWait(new Runnable() {

                            public void run() {
                                NodeSwitchPane.this.prepareSave(project);
                            }
                        });
                        NodeSwitchPane.this.save(project);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (InvocationTargetException e) {
                        // Unchecked causes are rethrown as they are. Any other cause is not
                        // expected, so it is reported as an AssertionError.
                        ExceptionUtilities.forwardUncheckedCause(e);
                        throw new AssertionError(e.getCause());
                    }
                }
            }
        }

        /**
         * Restores the state of the current view, i.e. sorted columns, column widths, etc.
         * @param evt
         */
        public void connectionOpened(ConnectionEvent evt) {
            if (isAutomaticStateRecoveryEnabled()) {
                final ProjectNode project = (ProjectNode) evt.getSource();
                // Only the project this pane is currently showing is restored when its connection
                // reopens.
                if (project != getCurrentProject()) {
                    return;
                }
                try {
                    if (!SwingUtilities.isEventDispatchThread()) {
                        SwingTask.invokeAndWait(new Runnable() {

                            public void run() {
                                StateConnectionListener.this.restoreState(project);
                            }
                        });
                    } else {
                        this.restoreState(project);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (InvocationTargetException e) {
                    ExceptionUtilities.forwardUncheckedCause(e);
                    throw new AssertionError(e.getCause());
                }
            }
        }

        private void restoreState(ProjectNode project) {
            NodeSwitchPane.this.restoreState(project);
        }
    }
}
