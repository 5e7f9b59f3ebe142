/*
 * Shows a table of tracking details for a set of nodes and loads them off the GUI thread.
 * setContent must run on the GUI thread. It cancels any running load, shows a centred loading
 * label and starts a LoadContent worker. The worker's construct runs commands that build graph
 * parameters and one tracking toolkit per parameter, gathering link node collections and
 * resolution columns. finished then installs the column model and a node producer on the shared
 * switch pane and swaps that pane into the content area. Destroying the view cancels the load and
 * disposes of the switch pane.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.actions.UpdateMediaStatusAction;
import com.dratetro.workgroup.gui.components.ViewButtonHeader;
import com.dratetro.workgroup.gui.dialog.LogonRemoteHostDialog;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableHeader;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.action.DestroyOnCloseAction;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

@SuppressWarnings("serial")
public class TrackingDetailsView extends NodeView {
    /**
     * Identifier given to every column built by createTrackingProjectColumn.
     */
    private static String TRACKING_PROJECT_COLUMN_IDENTIFIER = "TRACKING_PROJECT_IDENTIFIER";
    /**
     * Shared by the constructor, the worker's finished callback and the destroy listener; it
     * starts with an empty column model that finished replaces.
     */
    final AvNodeSwitchPane switchPane;

    private static final Icon DEFAULT_ICON = UIManager.getIcon("SearchLabel.still.icon");
    private static final Icon LOADING_ICON = UIManager.getIcon("Spinner.busyIcon");

    /**
     * Worker of the load in progress, or null when none runs; cancelLoading interrupts it and
     * clears the reference.
     */
    private LoadContent contentLoader;

    public TrackingDetailsView() {
        setViewName(GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.model.tracking.ShowTrackingDetailsAction.Name"));

        setCloseAction(new DestroyOnCloseAction(this));

        // No columns exist until a load finishes and finished sets the model built by createModel.
        AttributeInfoModel model = new AttributeInfoModel(Collections.<AttributeInfo<?>> emptyList());
        switchPane = new AvNodeSwitchPane(model, "DetailsTrackingViewSwitchPane");
        final DefaultSwitchPaneViewHeader switchPaneViewHeader =
                new DefaultSwitchPaneViewHeader(switchPane);

        switchPaneViewHeader.setFilterDropDownVisible(false);
        setViewHeader(switchPaneViewHeader);

        switchPaneViewHeader.getButtonHeader().addSeparator();

        ViewButtonHeader header = switchPaneViewHeader.getButtonHeader();

        // The update button is bound to this view and the switch pane, and is framed by separators
        // on both sides.
        final AbstractButton updateButton =
                UpdateMediaStatusAction.createUpdateStatusButton(this, switchPane);

        header.addButton(updateButton);
        header.addSeparator();

        switchPane.registerOnSelectionManager();

        // Cancels a running load before the switch pane is disposed, so no load keeps running for
        // a destroyed view.
        addViewStateListener(new ViewStateAdapter() {
            public void viewDestroyed(ViewStateEvent event) {
                cancelLoading();
                switchPane.dispose();
            }
        });
        setViewIcon(DEFAULT_ICON);
    }

    /**
     * Each call replaces any earlier load. The old worker is interrupted first, then the loading
     * page and busy icon stay up until finished swaps in the switch pane and restores the default
     * icon.
     */
    public void setContent(NodeGenerator collection) {
        DebugUtilities.assertIsGuiThread();
        cancelLoading();
        setViewIcon(LOADING_ICON);
        setLoadingPage();
        contentLoader = new LoadContent(collection);
        contentLoader.start();
    }

    /**
     * Does nothing when no load is running.
     */
    private void cancelLoading() {
        if (contentLoader != null) {
            contentLoader.interrupt();
            contentLoader = null;
        }
    }

    /**
     * Shows the localized loading title, centred and with the busy icon, in place of the switch
     * pane while the worker runs.
     */
    private void setLoadingPage() {
        final String loading =
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title");
        JLabel label = new JLabel(loading);
        label.setIcon(LOADING_ICON);
        label.setHorizontalAlignment(JLabel.CENTER);

        setContentPage(label);
    }

    private void setContentPage() {
        setContentPage(switchPane);
    }

    /**
     * Replaces whatever sits in the CENTER slot of the content pane; the cast assumes a
     * BorderLayout. It returns early when the component is already shown, so repeated calls skip
     * the revalidate and repaint. Removing the old component first keeps it from staying in the
     * container's child list.
     */
    private void setContentPage(Component aComponent) {
		Component comp = ((BorderLayout) getContentPane().getLayout()).
				getLayoutComponent(BorderLayout.CENTER);

        if (comp == aComponent) {
            return;
        }

        if (comp != null) {
           getContentPane().remove(comp);
        }

        getContentPane().add(aComponent);
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    /**
     * Background worker whose construct result pairs the column model with the composite node
     * collection; finished reads that pair back through get().
     */
    class LoadContent extends AvidSwingWorker<Pair<AttributeInfoModel, ? extends NodeCollection >> {
        private final NodeGenerator collection;
        /**
         * One handler is shared by every command this worker runs.
         */
        private ResponseHandler responseHandler = new ResponseHandler();

        public LoadContent(NodeGenerator collection) {
            this.collection = collection;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Pair<AttributeInfoModel, ? extends NodeCollection > construct()
                throws Exception {
            // Runs on the worker thread. A failed load still yields a pair. An
            // InterruptedCommandException is dropped silently, while other exceptions are reported
            // through a message dialog. Both then fall through to an empty resolution list and
            // EMPTY_COLLECTION.
            try {
                CreateTrackingGraphParamCmd cmd = new CreateTrackingGraphParamCmd(this.collection);
                // The resolutions each toolkit reports later become extra columns in createModel.
                cmd.setResolveResolutions(true);
                cmd.setUserAuthentificationHandler(LogonRemoteHostDialog.createUserAuthentificationHandler());
                List<TrackingGraphParam> params = cmd.execute(responseHandler);
                List<ResolutionModelItem> availableResolution = new ArrayList<ResolutionModelItem>();
                // Sized for one link collection per graph parameter.
                List<NodeCollection > collections =
                        new ArrayList<NodeCollection> (params.size());
                // With two parameters, for example, the composite wraps two collections, and the
                // resolution list concatenates both toolkits' lists in order, duplicates included.
                for (TrackingGraphParam param : params) {
                    UpdateTrackingStateCmd updateCmd = new UpdateTrackingStateCmd(param);
                    TrackingToolkit toolkit = updateCmd.execute(responseHandler);
                    availableResolution.addAll(toolkit.getAvailableResolutions());
                    collections.add(toolkit.toLinkNodeCollection());
                }

                AttributeInfoModel model = createModel(availableResolution);
                return Pair.valueOf(model,
                        new CompositeNodeCollection(collections));
            } catch (InterruptedCommandException e) {
                /*
                 * Intentionally ignored.
                 */
            } catch (Exception ex) {
                ShowMessageDialogInvoker.handleException(ex);
            }
            // Fallback model: only the leading, mandatory and workspace columns, with no
            // resolution columns.
            AttributeInfoModel model = createModel(Collections.<ResolutionModelItem> emptyList());
            return Pair.valueOf(model,
                    NodeCollection.EMPTY_COLLECTION);
        }

        @Override
        public void finished() {
            // The model is set before grouping and sorting because those indexes refer to it. By
            // createModel's order, 0 is the name column and 2 is the tracking project column, so
            // rows are grouped by name and sorted by name, then project.
            AttributeInfoModel model = get().getFirst();
            switchPane.setViewModel(model);

            switchPane.getModel().setGroupedColumns(new int[] { 0 });
            switchPane.getModel().setSortedColumns(new int[] { 0, 2 });
            
            NodeCollectionNodeProducer producer = new NodeCollectionNodeProducer(get().getSecond(), null);
            // The listener widens the table columns once, after the producer's first operation
            // finishes. The adjustment runs on the GUI thread through SwingTask.invokeLater, and
            // the listener then removes itself so later operations leave the widths alone. Any
            // table view that is not a GroupableTable raises an AssertionError.
            producer.addOperationListener(new OperationAdapter() {
                @Override
                public void operationFinished(OperationEvent e) throws OperationVetoException {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            NodeDataSupport nodeComponent = switchPane.getView(ViewType.TABLE_VIEW).getNodeComponent();
                            if (nodeComponent instanceof GroupableTable) {
                                GroupableTableHeader.adjustColumns((GroupableTable) nodeComponent);
                            } else {
                                throw new AssertionError("Not a GroupableTable in SwitchPane!");
                            }
                        }
                    });
                    producer.removeOperationListener(this);
                }
            });
            
            // The producer is installed before the switch pane is shown; after that the busy icon
            // gives way to the default one.
            switchPane.setProducer(producer);
            setContentPage();
            setViewIcon(DEFAULT_ICON);
        }
    }

    /**
     * Builds the column order: name, icon, tracking project and workspace, then the remaining
     * mandatory columns in their own order, then one column per resolution. For example, mandatory
     * columns [A, Icon, Name, B] give icon index 1 and name index 2. The result is Name, Icon,
     * project, workspace, A, B, followed by the resolution columns.
     */
    private AttributeInfoModel createModel(List<ResolutionModelItem> availableResolution) throws
            CommandFailedException {
        List<AttributeInfo<?>> infoList = new ArrayList<AttributeInfo<?>>();

        /*
         * The name and icon columns are moved to the front of the view, so
         * their positions in the mandatory list are tracked here.
         */
        int nameIdx = 0;
        int iconIdx = 0;

        // The list is copied because two entries are removed from it below.
        List<AttributeInfo<?>> list = new ArrayList<AttributeInfo<?>>(
                PropertyLayoutFactory.getMandatoryAttributeInfos());

        for (AttributeInfo<?> info : list) {
            if (info.getIdentifier().equals("- Icon -")) {
                iconIdx = list.indexOf(info);
            }

            if (info.getIdentifier().equals(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME)) {
                nameIdx = list.indexOf(info);
            }
        }

        assert nameIdx >= 0 && iconIdx >= 0;
        infoList.add(list.get(nameIdx));
        infoList.add(list.get(iconIdx));
        infoList.add(createTrackingProjectColumn());
        infoList.add(AttributeInfoFactory.getInstance().get(null, "com.dratetro.workgroup.Property.System.workspace"));

        // remove the higher index first so the lower one still points at the right entry
        list.remove(Math.max(nameIdx, iconIdx));
        list.remove(Math.min(nameIdx, iconIdx));
        // The remaining mandatory columns keep their order behind the four leading ones.
        infoList.addAll(list);

        // Resolution columns are appended in the order they were gathered, duplicates kept.
        for (ResolutionModelItem resolutionInfo : availableResolution) {
            infoList.add(resolutionInfo.getAttributeInfo());
        }

        return new AttributeInfoModel(infoList);
    }

    /**
     * Static, so it can be called without a view. Each call builds a new column that reads values
     * through TrackingProjectNodeAttribute, sorts them with a string comparator and carries the
     * tracking project identifier.
     */
    public static AttributeInfo<String> createTrackingProjectColumn() {
        AttributeInfo<String> info =
                AttributeInfo.create(new TrackingProjectNodeAttribute(),
                        GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.Database.Property"),
                        Comparators.stringComparator(),
                        TRACKING_PROJECT_COLUMN_IDENTIFIER);
        return info;
    }
}
