/*
 * Builds browser views that list the children of a parent node in a switch pane, and keeps each
 * view's title, icon and selection in step with that parent. createView wires a NodeView to an
 * AvViewNodeSwitchPane, and show-node requests and same-window node selections start a
 * ParentResolver on the persist queue, which picks the container of the chosen node, sets it as
 * the pane's parent and, for show requests, selects the node once loading has stopped. Every
 * parent change starts a ParentUpdateJob on a single-thread executor shared by all views; that job
 * fetches the parent's display name and icon. Connection events for the parent's project re-run
 * that lookup. When the view is destroyed the pane is disposed and the global selection and
 * connection listeners are removed.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.application.model.MediaUtils;
import com.dratetro.plaf.border.GradientBackgroundBorder;
import com.dratetro.workgroup.actions.UpdateMediaStatusAction;
import com.dratetro.workgroup.gui.components.ViewButtonHeader;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.ActionFactory;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.DefaultNodeDropAction;
import net.lorrerel.GUI.actions.EditAction;
import net.lorrerel.GUI.actions.NodeActionProxyAction;
import net.lorrerel.GUI.actions.RefreshAllAction;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.eventhandler.AbstractDragListener;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.filters.DefaultLeafNodeFilter;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.switchpane.SwitchPanePersistHandler;
import net.lorrerel.GUI.switchpane.ThumbnailSizeToggleAction;
import net.lorrerel.GUI.switchpane.ToggleAction;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.GUI.util.icons.OverlayIcon;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.events.AuthentificationVetoException;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * The NodeSwitchPaneViewFactory. Creates Node browser views.
 */
@SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
public class NodeSwitchPaneViewFactory extends AbstractViewFactory {

    /**
     * The factory action to create actions.
     */
    private ActionFactory factory = ActionManager.getActionFactory();

    /**
     * The Logger.
     */
    private static final Logger LOG = Logger.getLogger(NodeSwitchPaneViewFactory.class.getName());

    /** The name of the viewHeader component. */
    public static final String VIEW_HEADER_NAME = "content.view.header.panel";

    /** Executor resolving the display name and icon of the parent node. */
    private static final ExecutorService parentNodeService = Executors.newSingleThreadExecutor();

    /** The switch pane listener. */
    private NodeSwitchPaneListener nodeSwitchPaneListener;

    /**
     * Constructor.
     */
    public NodeSwitchPaneViewFactory() {
        // The view info built here holds the localized default name, and later the default icon,
        // that each view shows while its pane has no parent.
        super(new ViewInfo(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.SearchViewFactory.DefaultNodeListViewFactory.Name")));
    }

    // Looks up the shared action for the class. An AbstractNodeAction is wrapped together with the
    // filter in a NodeActionProxyAction; any other result, including null, is returned unchanged.
    private Action createProxyAction(Class clazz, NodeFilter filter) {
        final Action action = factory.getAction(clazz);
        if (action instanceof AbstractNodeAction) {
            return new NodeActionProxyAction((AbstractNodeAction)action, filter);
        }
        else {
            return action;
        }
    }

    /** {@inheritDoc} */
    @Override
    public View createView(ViewContext context) {
        // The anonymous NodeView throws a RuntimeException from its name getter and setter when
        // called off the event dispatch thread, so every read or write of the view name must
        // happen on the UI thread.
        final NodeView view = new NodeView() {
           @Override
            public String getViewName() {
                if (!SwingUtilities.isEventDispatchThread()) {
                    throw new RuntimeException("Method must be called in the UI thread.");
                }
                String viewName = super.getViewName();
                LOG.fine("Get ViewName: "+ viewName);
                return viewName;
            }

            @Override
            public void setViewName(String name) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    throw new RuntimeException("Method must be called in the UI thread.");
                }
                super.setViewName(name);
            }
        };

        // These defaults are restored by updateViewInfo whenever the pane's parent becomes null.
        final ViewInfo viewInfo = getViewInfo();
        view.setViewName(viewInfo.getName());
        view.setViewIcon(viewInfo.getIcon());
        view.setOpaque(true);
        view.setBorder(new GradientBackgroundBorder(1, UIManager.getColor("TabbedPane.selected"), UIManager.getColor("Panel.background")));

        // The tab width is fixed to the pixel width of fifteen "M" characters in the view's font,
        // so tab size does not follow the parent's display name.
        FontMetrics fm = view.getToolkit().getFontMetrics(view.getFont());
        int fixTabWidth = SwingUtilities.computeStringWidth(fm, "MMMMMMMMMMMMMMM");
        view.putClientProperty("FixTabWitdh", Integer.valueOf(fixTabWidth));
        // The pane keeps the view so it can set the view's name and icon itself. It also keeps the
        // view info so it can fall back to its defaults.
        final AvViewNodeSwitchPane switchPane = new AvViewNodeSwitchPane(getViewInfo(), view, new AvViewNodeSwitchPaneDragAndDropPolicyProvider());
        view.setDefaultFocusComponent(switchPane);

        // The handler is registered as a weak connection listener. The ViewSelectionHandler
        // created below gets the same handler and removes it when the view is destroyed.
        UpdateHandler updateHandler = new UpdateHandler(view, switchPane);

        NodeEventModel.getInstance().addWeakConnectionListener(updateHandler);
        nodeSwitchPaneListener = new NodeSwitchPaneListener(switchPane);
        SwitchPaneMonitor.register(view, switchPane, true);

        // parentSelModel mirrors the pane's parent as a one-element selection. The refresh action
        // is enabled only for a non-empty selection, so it acts on the parent and is disabled
        // while no parent is set.
        final NodeFilter leafFilter = new DefaultLeafNodeFilter();
        final DefaultNodeSelectionModel parentSelModel = new DefaultNodeSelectionModel(switchPane);
        final InternalRefreshAction refreshAction = new InternalRefreshAction(parentSelModel);
        // Runs on every "parent" property change. A null parent gives an empty selection.
        switchPane.addPropertyChangeListener("parent", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (switchPane.getParentNode() != null) {
                    parentSelModel.setSelectedNodes(Collections.singletonList(switchPane.getParentNode()));
                } else {
                    parentSelModel.setSelectedNodes(Collections.<Node>emptyList());
                }
            }
        });
        // A new menu is built for each empty-space popup event, with fresh toggle actions bound to
        // this pane, while the single refresh action is reused.
        switchPane.setEmptySpacePopupBuilder(new PopupMenuBuilder() {
            public MenuCreator getPopupMenu(InputEvent event) {
                MenuCreator menu = new MenuCreator();
                ToggleAction toggleAction = new ToggleAction(switchPane);
                Action forwardsToggleThumnailSize = new ThumbnailSizeToggleAction(switchPane);
                menu.append(SectionId.valueOf("root"), refreshAction, toggleAction, forwardsToggleThumnailSize);
                return menu;
            }
        });
        switchPane.registerOnSelectionManager();
        // ParentResolver reads the leaf filter when it is constructed, so the filter must be set
        // before any show or selection event can arrive.
        switchPane.setLeafFilter(leafFilter);
        // Double-click gets three listeners: the view action, the edit action (registered with
        // true) and browse-in. Browse-in is also the default keyboard action.
        switchPane.addDoubleClickListener(createProxyAction(ViewAction.class, leafFilter), false);
        switchPane.addDoubleClickListener(createProxyAction(EditAction.class, leafFilter), true);
        BrowsInAction browsInAction = new BrowsInAction(switchPane, switchPane.getLeafFilter());
        switchPane.addDoubleClickListener(browsInAction, false);
        switchPane.setDefaultKeyBoardAction(browsInAction);
        switchPane.setDragGestureListeners();
        // The factory may not supply a drop action. In that case the pane gets neither a drop
        // target listener nor the empty-space handler.
        Action dropAction = factory.getAction(DefaultNodeDropAction.class);

        try {
            if (dropAction != null) {
                switchPane.setDropTargetListener(dropAction);
                PlatformManager.addDropTargetListener(switchPane, new SwitchPaneEmptySpaceHandler(switchPane, dropAction));
            }

        } catch (TooManyListenersException ex) {
            // A TooManyListenersException is rethrown as an AssertionError, so view creation fails
            // instead of leaving a pane that is only partly able to accept drops.
            throw new AssertionError(ex);
        }
        view.getContentPane().add(switchPane);
        @SuppressWarnings({"unchecked"})
        DefaultSwitchPaneViewHeader viewHeader = new DefaultSwitchPaneViewHeader(switchPane);
        // The header is found by this public name, shows a navigate-up control and gets an
        // update-status button bound to this view and pane.
        viewHeader.setName(VIEW_HEADER_NAME);
        viewHeader.setNavigateUpVisible(true);
        view.setViewHeader(viewHeader);
        ViewButtonHeader header = viewHeader.getButtonHeader();
        AbstractButton updateButton = UpdateMediaStatusAction.createUpdateStatusButton(view, switchPane);
        header.addButton(updateButton);

        // On a project change the pane's parent is moved to the new project by a Job on the
        // persist queue, the same queue ParentResolver uses.
        new DefaultProjectHandler() {
            protected void projectChanged(ProjectNode project) {
                new Job(SwitchPanePersistHandler.PERSIST_QUEUE) {
                    public void run() {
                        switchPane.setParentNode(project);
                    }
                }.start();
            }
        };

        // A show request selects this view and activates its window if that window is inactive. In
        // that case it also focuses the pane's default component, unless the node is a folder. A
        // resolver with select set then shows and selects the node; only GoToExt requests also
        // wait for the streaming server check and request focus.
        view.addShowNodeListener(new ShowNodeListener() {
            public void showNode(ShowNodeEvent event) {
                view.selectView();
                Window w = VCFUtilities.getWindowAncestor(view);
                Node node = event.getNode();
                if (w != null) {
                    if (!w.isActive()) {
                        WindowManager.getInstance().activateWindow(w);
                        if (!(node instanceof FolderNode)) {
                            switchPane.focusDefaultComponent();
                        }
                    }
                }
                ParentResolver resolver = new ParentResolver(node, switchPane, view, true, event.getShowType() == ShowNodeEvent.Type.GoToExt);
                resolver.start();
            }
        });

        ViewSelectionHandler viewSelectionHandler = new ViewSelectionHandler(view, updateHandler);
        view.addViewStateListener(viewSelectionHandler);
        SelectionManager.getInstance().addNodeSelectionListener(viewSelectionHandler);
        // Selections made elsewhere in the same window change this pane's parent without selecting
        // anything in it. Only the first selected node counts, and a node in a disconnected
        // project clears the parent. An empty selection clears the parent only when none is set or
        // its handle is no longer valid, so the current listing otherwise stays.
        view.addNodeSelectionListener(new NodeSelectionListener() {
            public void valueChanged(NodeSelectionEvent e) {
                if (shouldHandleEvent(e, view)) {
                    List<Node> nodes = e.getSelection();
                    if (nodes.size() > 0) {
                        Node node = nodes.get(0);
                        if (isConnected(node)) {
                            ParentResolver resolver = new ParentResolver(node, switchPane, view, false, false);
                            resolver.start();
                        } else {
                            switchPane.setParentNode(null);
                        }
                    } else {
                        Node root = switchPane.getParentNode();
                        if ((root == null) || (!JXDKUtilities.isHandleValid(root))) {
                            switchPane.setParentNode(null);
                        }
                    }
                }
            }

            // Node updates are handled exactly like new selections, so an update to the selected
            // node re-resolves the pane's parent.
            public void nodeUpdated(NodeSelectionEvent e) {
                valueChanged(e);
            }

            // A node with no project counts as connected, so such a node still gets a resolver. A
            // failed project lookup is logged and counts as disconnected, which clears the pane.
            private boolean isConnected(Node node) {
                try {
                    ProjectNode project = JXDKUtilities.getProjectNode(node);
                    if ((project == null) || project.isConnected()) {
                        return true;
                    }
                    return false;
                } catch (CommandFailedException ex) {
                    LOG.log(Level.SEVERE, "", ex);
                    return false;
                }
            }
        });

        // Disposing the pane here ties its lifetime to the view's.
        view.addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(ViewStateEvent event) {
                switchPane.dispose();
            }
        });
        return view;
    }

    // Skips events with id 100, events from another window, and events whose source lies inside
    // this view's own container, so the view does not react to selections made in itself.
    private static boolean shouldHandleEvent(NodeSelectionEvent event, View view) {
        return event.getId() != 100 && event.isFromSameWindow(view) && !event.isSourceChildOf(view.getViewContainer());
    }

    // Forwards the pane's production start and end to the pane's waiting flag. The flag is posted
    // to the UI thread with SwingTask.invokeLater and drives both the hourglass overlay and the
    // polling in ParentResolver.
    private class NodeSwitchPaneListener extends NodeSwitchPane.NodeSwitchPaneListenerAdapter {
        private NodeSwitchPaneListener(NodeSwitchPane switchPane) {
            super(switchPane);
        }

        @Override
        protected void productionStart() {
            setIsWaiting(true);
        }

        @Override
        protected void productionEnded() {
            setIsWaiting(false);
        }

        private void setIsWaiting(final boolean b) {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    ((AvViewNodeSwitchPane)nodeSwitchPane).setIsWaiting(b);
                }
            });
        }
    }

    // Decides which node the pane should list for a requested node and, when select is set,
    // selects that node after the pane has stopped loading. It runs on the persist queue.
    private class ParentResolver extends AvidSwingWorker {

        private final AvViewNodeSwitchPane switchPane;
        private final NodeFilter leafFilter;
        private final Node node;
        private final View view;
        private final boolean select;
        private final boolean initialSelection;

        /**
         * select makes finished() change the pane's selection. initialSelection adds the
         * streaming-server wait and the focus request.
         */
        private ParentResolver(Node node, AvViewNodeSwitchPane switchPane, View view, boolean select, boolean initialSelection) {
            super(SwitchPanePersistHandler.PERSIST_QUEUE);
            this.node = node;
            this.switchPane = switchPane;
            this.leafFilter = switchPane.getLeafFilter();
            this.view = view;
            this.select = select;
            this.initialSelection = initialSelection;
        }

        /**
         * A node the leaf filter accepts is shown inside its parent, and any other node becomes
         * the parent itself. Example: a clip accepted as a leaf makes its folder the parent and
         * the clip is then selected. A container the filter rejects becomes the parent, and
         * finished() then clears the selection because parent and node are the same object.
         */
        public Object construct() throws Exception {
            Node parent = node;
            if (leafFilter != null) {
                if (leafFilter.accept(node)) {
                    parent = node.getParent();
                }
            }
            // A disconnected project used as the parent is logged in first. An
            // AuthentificationVetoException is rethrown as an OperationVetoException with the
            // original as cause, so the pane's parent is left unchanged.
            if ((parent instanceof ProjectNode) && !((ProjectNode)parent).isConnected()) {
                try {
                    ((ProjectNode)parent).login();
                } catch (AuthentificationVetoException e) {
                    OperationVetoException ove = new OperationVetoException();
                    ove.initCause(e);
                    throw ove;
                }
            }
            // When this runs off the event dispatch thread, the overridden setParentNode sets the
            // parent directly instead of starting another Job, then starts the name and icon
            // update.
            switchPane.setParentNode(parent);
            if (select) {
                if (initialSelection) {
                    // Only for initial selections: waits at most 10000 ms for the direct streaming
                    // server check. An error or timeout is only logged, and resolution carries on.
                    Future<String> checkAndGetDirectStreamServerFuture = MediaUtils.checkAndGetDirectStreamServerFuture(node);
                    if (checkAndGetDirectStreamServerFuture != null) {
                        try {
                            checkAndGetDirectStreamServerFuture.get(10000L, TimeUnit.MILLISECONDS);
                        } catch (ExecutionException ex) {
                            LOG.log(Level.SEVERE, "Determining of a direct streaming server failed due to error: " + ex.getCause(), ex.getCause());
                        } catch (TimeoutException ex) {
                            LOG.log(Level.SEVERE, "Determining of a direct streaming server timed out", ex);
                        }
                    }
                }
                // Sleeps 150 ms before each check, so it always waits at least once even if
                // loading has not begun yet. It then repeats while the pane reports waiting,
                // reading the flag on the UI thread each time. An interrupt ends construct with an
                // InterruptedException.
                do {
                    Thread.sleep(150);
                } while (WaitingChecker.isWaiting(switchPane));
            }
            return parent;
        }

        public void finished() {
            // get() yields the parent returned by construct. With select false this method does
            // nothing.
            final Node parent = (Node)get();
            if (select) {
                // The selection is changed on the UI thread. Parent and node are compared by
                // identity, so only a node shown inside a different parent gets selected.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        if (parent != node) {
                            if (initialSelection) {
                                switchPane.requestFocusOnViewComponent();
                            }
                            switchPane.getNodeSelectionModel().setSelectedNodes(Collections.singletonList(node));
                        } else {
                            switchPane.getNodeSelectionModel().setSelectedNodes(Collections.<Node>emptyList());
                        }
                    }
                });
            }
        }
    }

    // Reads the pane's waiting flag on the UI thread. invokeAndWait makes the caller wait for
    // run(), which also repaints the pane so the hourglass stays current while a resolver polls.
    static class WaitingChecker implements Runnable {
        boolean waiting = true;
        private AvViewNodeSwitchPane switchPane;

        private WaitingChecker(AvViewNodeSwitchPane switchPane) {
            if (switchPane == null) {
                throw new NullPointerException("switchPane");
            }
            this.switchPane = switchPane;
        }

        public void run() {
            switchPane.repaint();
            waiting = switchPane.isWaiting();
        }

        public static boolean isWaiting(AvViewNodeSwitchPane switchPane) throws InterruptedException, InvocationTargetException {
            WaitingChecker checker = new WaitingChecker(switchPane);
            SwingTask.invokeAndWait(checker);
            return checker.waiting;
        }
    }

    // A switch pane that owns its view's title and icon. It overlays an hourglass while waiting,
    // re-lists its parent on refresh, and starts a name and icon lookup on every parent change.
    private static final class AvViewNodeSwitchPane extends AvNodeSwitchPane implements Refreshable {

        /**
         * overlayIcon is the hourglass. viewIcon is the last icon resolved by a ParentUpdateJob
         * and may be null.
         */
        private final Icon overlayIcon = new ImageIcon(ResourceUtilities.loadImageResource("images/basic/overlays/hourglass.png"));
        private final NodeView view;
        private Icon viewIcon;
        private boolean isWaiting;
        private final ViewInfo viewInfo;
        private ParentUpdateJob currentUpdateJob;

        AvViewNodeSwitchPane(ViewInfo viewInfo, NodeView view, AvViewNodeSwitchPaneDragAndDropPolicyProvider dragAndDropPolicyProvider) {
            // The pane starts with an empty attribute key list, is named after the view info, and
            // has automatic state recovery enabled.
            super(new AttributeInfoModel(Collections.<PropertyKey>emptyList()), viewInfo.getName(), dragAndDropPolicyProvider);
            this.view = view;
            this.setAutomaticStateRecoveryEnabled(true);
            this.viewInfo = viewInfo;
        }

        /**
         * The icon is redrawn only when the flag actually changes, so repeated production events
         * with the same value cost nothing.
         */
        public void setIsWaiting(boolean b) {
            if (isWaiting != b) {
                isWaiting = b;
                updateIcon();
            }
        }

        public boolean isWaiting() {
            return isWaiting;
        }

        /**
         * Waiting with a resolved icon shows that icon with the hourglass centered on it. Waiting
         * without one shows the bare hourglass, and not waiting shows the resolved icon, which may
         * be null.
         */
        public void updateIcon() {
            if (isWaiting) {
                if (viewIcon != null) {
                    view.setViewIcon(OverlayIcon.createCenteredOverlayIcon(viewIcon, overlayIcon));
                } else {
                    view.setViewIcon(overlayIcon);
                }
            } else {
                view.setViewIcon(viewIcon);
            }
        }

        /**
         * Restarts production of the table model only when there is a parent in a connected
         * project. For example, a parent whose project is disconnected gets an EmptyNodeProducer
         * and shows nothing.
         */
        public void refreshView() {
            Node parent = getParentNode();
            if (parent != null) {
                ProjectNode projectNode = null;
                try {
                    projectNode = JXDKUtilities.getProjectNode(parent);
                } catch (CommandFailedException e) {
                    NodeSwitchPaneViewFactory.LOG.log(Level.SEVERE, "", e);
                    // A failed project lookup is logged and shown in a dialog. projectNode then
                    // stays null and the empty producer is installed.
                    ShowMessageDialogInvoker.handleException(e);
                }
                if (projectNode != null) {
                    if (projectNode.isConnected()) {
                        ((NodeAttributeTableModel)getModel().getModel()).startProduction(false);
                        return;
                    }
                }
            }
            setProducer(new EmptyNodeProducer());
        }

        /**
         * On the UI thread the parent is set by a background Job, so getParentNode may still
         * return the old parent right after this call. Off the UI thread it is set directly. The
         * name and icon update gets the new node passed in, so it does not depend on that timing.
         */
        @Override
        public void setParentNode(final Node node) {
            if (SwingUtilities.isEventDispatchThread()) {
                new Job() {
                    @Override
                    public void run() {
                        AvViewNodeSwitchPane.super.setParentNode(node);
                    }
                }.start();
            } else {
                super.setParentNode(node);
            }
            updateViewInfo(node);
        }

        public void updateViewInfo() {
            final Node node = getParentNode();
            updateViewInfo(node);
        }

        /**
         * Only the newest lookup matters. Any running job is interrupted under the pane's lock
         * before a new one is created and started under the same lock. A null node instead
         * restores the default name and icon on the UI thread.
         */
        private void updateViewInfo(Node node) {
            synchronized (this) {
                if (currentUpdateJob != null) {
                    currentUpdateJob.interrupt();
                }
            }
            if (node != null) {
                synchronized (this) {
                    currentUpdateJob = new ParentUpdateJob(node);
                    currentUpdateJob.start();
                }
            } else {
                SwingTask.invokeLaterIfNeeded(new Runnable() {
                    public void run() {
                        view.setViewName(viewInfo.getName());
                        view.setViewIcon(viewInfo.getIcon());
                    }
                });
            }
        }

        /**
         * Fetches the display name and icon of one parent node on the static single-thread
         * executor. Lookups from all panes of all views therefore run one after another.
         */
        private final class ParentUpdateJob extends AvidSwingWorker {
            private final Node node;
            private volatile String viewName;

            private ParentUpdateJob(Node node) {
                super(parentNodeService);
                this.node = node;
                this.viewName = viewName;
            }

            /** {@inheritDoc} */
            public Object construct() throws Exception {
                // A disconnected DbNode or a ConnectionNotOpenException makes construct return
                // null with no name, so finished() shows the default name and clears the resolved
                // icon. A null display name also falls back to the default while the icon is still
                // fetched.
                try {
                    if (node instanceof DbNode && !((DbNode)node).isConnected()) {
                        LOG.log(Level.INFO, "Cannot not resolve content pane display name. Because node is not connected");
                        return null;
                    }
                    String name = DisplayNameAttribute.getInstance().get(node);
                    if (name != null) {
                        this.viewName = name;
                    }
                } catch (ConnectionNotOpenException e) {
                    LOG.log(Level.INFO, "Cannot not resolve content pane display name.", e);
                    return null;
                }

                return IconFactory.getInstance().getIcon(node);
            }

            /** {@inheritDoc} */
            public void finished() {
                // The icon from construct is stored even when null. After the name is applied,
                // updateIcon draws the icon according to the current waiting state.
                AvViewNodeSwitchPane.this.viewIcon = (Icon)get();
                if (viewName != null) {
                    view.setViewName(viewName);
                } else {  // No valid display name resolved - use default.
                    LOG.info("ParentUpdateJob wasn't able to resolve display name - set default name");
                    view.setViewName(viewInfo.getName());
                }
                updateIcon();
            }
        }
    }

    // Controls dragging out of the pane and gives no drop policy for any component.
    private static class AvViewNodeSwitchPaneDragAndDropPolicyProvider implements DragAndDropPolicyProvider, DragPolicy {

        /**
         * Rejects only nodes that both have the RENDEREDEFFECT mime type and are
         * ReferencedAssetNode instances. Every other node passes.
         */
        private NodeFilter dragNodeFilter = Filters.not(Filters.and(Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.RENDEREDEFFECT}), new ClassNodeFilter(ReferencedAssetNode.class)));

        /**
         * Only NodeDataSupport components get this drag policy. Any other component gets null.
         */
        public DragPolicy getDragPolicy(Object component) {
            if (component instanceof NodeDataSupport) {
                return this;
            }
            return null;
        }

        public DropPolicy getDropPolicy(Object component) {
            return null;
        }

        /**
         * A drag is accepted only if every original node passes the filter, so an empty node list
         * is accepted. A CommandFailedException while filtering is logged and refuses the drag.
         */
        public boolean acceptDrag(DragPolicy.AcceptDragRequest request) {
            try {
                for (Node node : request.getOriginalNodes()) {
                    if (!dragNodeFilter.accept(node)) {
                        return false;
                    }
                }
            } catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "Error occurred during handling of Drag & Drop operation: " + ex.getMessage(), ex);
                return false;
            }
            return true;
        }
    }

    // Sends all six connection callbacks to updated(). It is registered weakly and removed by
    // ViewSelectionHandler when the view is destroyed.
    private static class UpdateHandler extends ConnectionAdapter {
        private final NodeView view;
        private final AvViewNodeSwitchPane switchPane;

        public UpdateHandler(NodeView view, AvViewNodeSwitchPane switchPane) {
            this.view = view;
            this.switchPane = switchPane;
        }

        public void connectionClosed(ConnectionEvent evt) {
            updated(evt);
        }

        public void connectionOpened(ConnectionEvent evt) {
            updated(evt);
        }

        public void connectionReconnected(ConnectionEvent evt) {
            updated(evt);
        }

        public void connectionWillClose(ConnectionEvent evt) {
            updated(evt);
        }

        public void connectionWillOpen(ConnectionEvent evt) {
            updated(evt);
        }

        public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException {
            updated(evt);
        }

        /**
         * Reacts only when the event source is the very project object of the current parent,
         * checked by identity. It then repeats the name and icon lookup from the UI thread. A
         * failed project lookup is logged and reported in a dialog over the view.
         */
        private void updated(ConnectionEvent evt) {
            try {
                Node parent = switchPane.getParentNode();
                if (parent != null) {
                    Node project = JXDKUtilities.getProjectNode(parent);
                    if (project == evt.getSource()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                switchPane.updateViewInfo();
                            }
                        });
                    }
                }
            } catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(view, ex);
            }
        }
    }

    // Brings the view to the front for qualifying focused selections. On destroy it removes itself
    // from the SelectionManager and removes the connection listener it was given.
    static class ViewSelectionHandler extends ViewStateAdapter implements NodeSelectionListener {

        private final View view;
        private final ConnectionListener listener;

        private ViewSelectionHandler(View view, ConnectionListener listener) {
            this.view = view;
            this.listener = listener;
        }

        public void valueChanged(NodeSelectionEvent e) {
            if (shouldHandleEvent(e, view)) {
                // Only events with id 50 are considered, and only when their source is a Component
                // that currently has focus.
                if (e.getId() == 50) {
                    if (hasFocus(e)) {
                        view.selectView();
                    }
                }
            }
        }

        private boolean hasFocus(NodeSelectionEvent e) {
            return e.getSource() instanceof Component && ((Component)e.getSource()).hasFocus();
        }

        /**
         * Node updates never select the view.
         */
        public void nodeUpdated(NodeSelectionEvent e) {
        }

        @Override
        public void viewDestroyed(ViewStateEvent event) {
            SelectionManager.getInstance().removeNodeSelectionListener(this);
            NodeEventModel.getInstance().removeWeakConnectionListener(listener);
        }
    }

    static class SwitchPaneEmptySpaceHandler extends AbstractDragListener {

        private NodeSwitchPane sp;

        /**
         * The drop action goes to the base listener. This subclass only changes the target node to
         * the pane's parent.
         */
        private SwitchPaneEmptySpaceHandler(NodeSwitchPane sp, Action dropAction) {
            super(dropAction);
            this.sp = sp;
        }

        /**
         * For drops on the empty space of the switch pane the assigned parent node of the
         * switch pane should be the new parent node. So we do not resolve any leaf.
         */
        @Override
        protected Node getNode(PlatformDragEvent e) {
            return sp.getParentNode();
        }
    }

    // Refreshes the children of the nodes in its selection model. Here that model is
    // parentSelModel, so the node refreshed is the pane's parent. The icon comes from
    // RefreshAllAction, and the name uses RefreshAllAction's localization key.
    static class InternalRefreshAction extends AbstractNodeAction {

        public InternalRefreshAction(NodeSelectionModel selManager) {
            super(selManager);
            setIcon(ActionManager.getActionFactory().getAction(RefreshAllAction.class).getIcon());
        }

        /**
         * {@inheritDoc}
         */
        @NonNls
        @Override
        protected String getNameLocalizationKey() {
            return "net.lorrerel.GUI.actions.RefreshAllAction.Name";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected ActionEnableChecker createEnableChecker() {
            // Enabled for any non-empty selection. Every node is accepted and no properties need
            // prefetching.
            return new ActionEnableChecker() {

                public boolean isHandleUpdateEvents() {
                    return true;
                }

                public boolean isActionEnabledFor(List selection) throws CommandFailedException, OperationVetoException {
                    return selection.size() > 0;
                }

                public Collection<PropertyKey> getKeys() {
                    return Prefetchable.NO_KEYS_NEEDED;
                }


                public boolean acceptNode(Node node) throws CommandFailedException {
                    return true;
                }
            };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
            return new AsynchronousExecutor(event) {

                // Only a node whose children list is already cached is updated. A node whose
                // children were never loaded is left alone.
                protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                    if (node.children().isCached()) {
                        node.children().update(true);
                    }
                }

                @Override
                protected boolean showDialog(Component component, Object preparedValue) throws Exception {
                    return true;
                }
            };
        }


    }
}
