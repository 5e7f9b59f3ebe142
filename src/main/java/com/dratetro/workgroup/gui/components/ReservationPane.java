/*
 * Shows the container reservations of one folder in a groupable, sortable table, with the folder's
 * path above it, and reloads them in the background whenever the folder changes. setFolder swaps
 * the node listener and calls updateContent. updateContent cancels any running Initializer,
 * installs an empty model and starts a new Initializer, whose finished step builds the loaded
 * model and hands it to setModel. setModel rewires the action listener and the overlay.
 * ApplyAction starts an ApplyJob that sends create commands for the folder's own rows and then
 * reloads. Node and connection events are posted to the GUI thread and act only while the pane
 * still shows the same folder.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;
import com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel;
import com.dratetro.workgroup.gui.model.attributes.AvidPathAttribute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;

/**
 * Component that displays the reservations in a folder.
 * 
 * @see AvReservationTableModel
 */
public class ReservationPane extends JPanel {

    /**
     * Name of the GroupableTable.
     */
    public static final String RESERVATIONS_TABLE_NAME = "reservation.pane.reservations.table";

    /**
     * Name of the Path Label.
     */
    public static final String PATH_LABEL_NAME = "reservation.pane.path.label";

    /** The displayed folder, or <code>null</code> if none. */
    private FolderNode folder;

    /** The table where the reservations are visualized. */
    private GroupableTable table;

    /** The model for the <code>table</code>. */
    private AvReservationTableModel model;

    /** Monitoring the disconnection of the user from the project. */
    private ConnectionListener connectionListener;

    /** Update handler for displaying and removal of the current folder. */
    private NodeListener updateHandler;
    /**
     * Localized text shown in the path label while an Initializer is loading; it is replaced by
     * the folder path once loading finishes.
     */
    private String loadinMsg = GuiLocalization.getInstance().getString(
            "com.dratetro.workgroup.message.loading");
    /** Label that display the full path of the displayed folder. */
    private JLabel pathLabel;

    /** Reacting to changes in the Model and updating the state of the Actions */
    private TableModelListener actionUpdater;
    /**
     * Created lazily by getRemoveAllAction and enabled only when the model is editable, reserved
     * and the user may override reservations.
     */
    private Action removeAllAction;
    /**
     * Created lazily by getApplyAction and enabled only while the model reports modifications.
     */
    private Action applyAction;
    /** The active initializer. 
     * @see #setFolder(FolderNode) */
    private AvidSwingWorker initializer;
    /**
     * Draws a message over the table: index 0 while loading, and index 1 when an installed model
     * has no rows.
     */
    private OverlayMessageHandler overlayHandler = new OverlayMessageHandler();

    /**
     * Builds the table and header but loads nothing; the first model arrives with the first
     * setFolder call that passes a non-null folder.
     */
    public ReservationPane() {

        // Starts with an empty viewer model so the table has columns before any folder is shown.
        table = new NodeGroupableTable(new GroupableTableModel(
                createDefaultModel()));

        /* Disable the popup of the NodeGroupableTable. */
        ((NodeGroupableTable) table).setPopupBuilder(null);

        table.setName(RESERVATIONS_TABLE_NAME);
        table.setAutoCreateColumnsFromModel(true);
        // Whole rows are selected, one at a time, with no cell or column selection.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setShowGrid(false);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(true);

        // The same renderer class handles all three column types, so inherited rows are dimmed in
        // every column.
        table.setDefaultRenderer(String.class, new ReservationRenderer());
        table.setDefaultRenderer(Date.class, new ReservationRenderer());
        table.setDefaultRenderer(Boolean.class, new ReservationRenderer());

        /* Create info panel content. */
        Border border = BorderFactory.createEmptyBorder(4, 4, 4, 2);

        JLabel label = new JLabel(GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.components.ReservationPane.PathLabel.Text"));
        // A single space rather than an empty string keeps the label's height when no path is
        // shown.
        pathLabel = new JLabel(" ");
        pathLabel.setName(PATH_LABEL_NAME);
        pathLabel.setFont(pathLabel.getFont().deriveFont(Font.BOLD));

        label.setBorder(border);
        pathLabel.setBorder(border);

        JPanel infoPanel = new JPanel(new BorderLayout());

        infoPanel.add(label, BorderLayout.WEST);
        // Added without a constraint, so the path label takes the BorderLayout center and the
        // width left over beside the caption.
        infoPanel.add(pathLabel);

        setLayout(new BorderLayout());
        add(new NXNScrollPane(table));
        add(infoPanel, BorderLayout.NORTH);
    }

    /**
     * Call this when the pane is thrown away. It unregisters both event listeners, interrupts a
     * running loader and forgets the folder, so later events and worker results find no folder to
     * act on.
     */
    public void dispose() {
        if (connectionListener != null) {
            NodeEventModel.getInstance().removeWeakConnectionListener(connectionListener);
            connectionListener = null;
        }
        if (updateHandler != null) {
            NodeEventModel.getInstance().removeWeakNodeListener(updateHandler);
        }
        interruptInitializer();
        folder = null;
    }

    /**
     * Changes the FolderNode presented in the pane.
     * 
     * @param folder The new FolderNode to present, or <code>null</code> for no
     *        display.
     */
    public void setFolder(FolderNode folder) {
        // Must run on the GUI thread; the listeners below post their calls with
        // SwingTask.invokeLater for that reason.
        DebugUtilities.assertIsGuiThread();

        // This is an identity check, so passing the folder already shown does nothing and does not
        // trigger a reload.
        if (this.folder != folder) {
            this.folder = folder;
            attachListener(folder);
            updateContent();
        }
    }

    /**
     * Called by {@link #setFolder(FolderNode)} to build the 
     * connection listener and the update handler.
     * 
     * @param folder The displayed FolderNode, or <code>null</code>.
     */
    private void attachListener(final FolderNode folder) {
        // One connection listener serves every folder, so it is registered only once and kept
        // until dispose.
        if (connectionListener == null) {
            connectionListener = new ProjectConnectionListener();
            NodeEventModel.getInstance().addWeakConnectionListener(connectionListener);
        }

        // The old handler watched the previous folder; removing it first stops its events from
        // touching the new display.
        if (updateHandler != null) {
            NodeEventModel.getInstance().removeWeakNodeListener(updateHandler);
        }

        // With a null folder no handler is registered, and only connection events are still
        // received.
        if (folder != null) {
            updateHandler = new UpdateHandler(folder);
            NodeEventModel.getInstance().addWeakNodeListener(updateHandler);
        }
    }

    /**
     * Returns the {@link FolderNode} that the reservations belongs to.
     */
    public FolderNode getFolder() {
        return folder;
    }

    /**
     * Returns a empty {@link AvReservationTableModel} which can be used as a default value.
     */
    private AvReservationTableModel createDefaultModel() {
        // The default model has an empty list, a blank folder name and user, is not reserved and
        // has no override permission, so both actions stay disabled with it.
        return AvReservationTableModel.createViewerInstance(Collections.EMPTY_LIST, "", false, "",
                false);
    }

    /**
     * Performs an update of the pane, reloading the reservations of the current folder.
     */
    private void updateContent() {
        // Cancelling first stops a slower earlier load from later installing a model for a folder
        // that is no longer shown.
        interruptInitializer();
        // Clears the table at once, so the old rows are never shown under the new folder's loading
        // message.
        setModel(createDefaultModel());

        FolderNode folder = getFolder();
        if (folder != null) {
            // The loading overlay and message stay until Initializer.finished sets the path label
            // and calls setModel.
            overlayHandler.showOverlay(table, 0);
            pathLabel.setText(loadinMsg);
            initializer = new Initializer(folder, false);
            initializer.start();
        }
    }

    /**
     * Interrupts the current initializer, if any.
     */
    private void interruptInitializer() {
        // Nulling the field also makes the interrupted worker's finished step see that it is no
        // longer current, so it returns without changes.
        if (initializer != null) {
            initializer.interrupt();
            initializer = null;
        }
    }

    /**
     * Changes the model used for the reservations table.
     * 
     * @param model The replacement model.
     */
    private void setModel(AvReservationTableModel model) {
        // Called by updateContent and Initializer.finished, both of which run on the GUI thread.
        DebugUtilities.assertIsGuiThread();

        AvReservationTableModel oldModel = this.model;
        this.model = model;
        // One listener instance is moved from model to model, so the action states follow
        // whichever model is current.
        if (actionUpdater == null) {
            actionUpdater = new ActionUpdater();
        }
        if (oldModel != null) {
            oldModel.removeTableModelListener(actionUpdater);
        }
        model.addTableModelListener(actionUpdater);

        // Every model installed here is read-only, so the remove-all action, which requires an
        // editable model, stays disabled.
        model.setEditable(false);
        // A fresh groupable wrapper is built for each model and gets its comparators before it
        // reaches the table.
        GroupableTableModel groupableModel = new GroupableTableModel(model);
        configComparators(groupableModel);

        table.setModel(groupableModel);

        // Example: the empty default model has 0 rows and gets overlay 1, while a loaded folder
        // with two reservations gets its overlay cleared.
        if (model.getRowCount() > 0) {
            overlayHandler.clearOverlay(table);
        } else {
            overlayHandler.showOverlay(table, 1);
        }

        updateActions();
        // Lets outside listeners of the "model" property react to the swap; the old value is null
        // on the first call.
        firePropertyChange("model", oldModel, model);
    }

    /**
     * Picks one sort comparator per column from the column class. Date, Instant and Boolean
     * columns use the comparable comparator, and every other class, String included, uses the
     * toString comparator.
     */
    private void configComparators(GroupableTableModel model) {
        Comparator<?>[] comparators = new Comparator[model.getColumnCount()];
        for (int i = 0; i < model.getColumnCount(); i++) {
            Class<?> colClass = model.getColumnClass(i);
            if (colClass == Date.class) {
                comparators[i] = Comparators.comparableComparator();
            } else if (colClass == Instant.class) {
                comparators[i] = Comparators.comparableComparator();
            } else if (colClass == Boolean.class) {
                comparators[i] = Comparators.comparableComparator();
            } else {
                comparators[i] = Comparators.toStringComparator();
            }
        }
        model.setComparators(comparators);
    }

    /**
     * Returns the model used in the <code>table</code>.
     *
     * @see #setModel(AvReservationTableModel)
     */
    public AvReservationTableModel getModel() {
        return model;
    }

    /**
     * Returns an <code>Action</code> capable of applying the changes made
     * in the reservation model.
     */
    public Action getApplyAction() {
        // Both getters create their action on first use in the disabled state, so it cannot fire
        // before a model is loaded.
        if (applyAction == null) {
            applyAction = new ApplyAction();
            applyAction.setEnabled(false);
        }
        return applyAction;
    }

    /**
     * Returns an <code>Action</code> that can be used to remove all reservations.
     */
    public Action getRemoveAllAction() {
        if (removeAllAction == null) {
            removeAllAction = new RemoveAllAction();
            removeAllAction.setEnabled(false);
        }
        return removeAllAction;
    }

    /**
     * Updates the enabled state of each of the actions provides.
     * 
     * @see #getApplyAction()
     * @see #getRemoveAllAction()
     */
    private void updateActions() {
        // getModel() returns null until the first setModel call, which happens only after a
        // non-null folder is set.
        if (getModel() != null) {
            getApplyAction().setEnabled(getModel().isModifiered());

            // Example: an editable model with reservations but without OVERRIDE_RESERVATION
            // permission leaves remove-all disabled.
            boolean removeEnabled = model.isEditable() && model.isReserved()
                    && model.hasOverrideReservationsPermission();
            getRemoveAllAction().setEnabled(removeEnabled);
        } else {
            getApplyAction().setEnabled(false);
            getRemoveAllAction().setEnabled(false);
        }
    }

    /**
     * Action that removes all reservations in the table model. 
     */
    class RemoveAllAction extends AbstractAction {

        /**
         * Only changes the model; nothing is sent until the apply action runs.
         */
        public void actionPerformed(ActionEvent e) {
            if (getModel() != null) {
                getModel().disableAllReservations();
            }
        }
    }

    /**
     * Action for applying the table model. 
     */
    class ApplyAction extends AbstractAction {

        /** Constructor. */
        public ApplyAction() {
            // Uses the localized OK button text as the action name.
            putValue(Action.NAME, GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.UIManager.OkButtonText"));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // Sends every reservation item of the current model; ApplyJob's constructor throws
            // NullPointerException if no folder is shown.
            List items = getModel().getReservationItems();
            FolderNode folder = getFolder();
            ApplyJob job = new ApplyJob(folder, items);
            job.start();
        }
    }

    /**
     * Background job that creates the non-inherited reservations of the folder,
     * and then reloads the pane.
     */
    class ApplyJob extends AvidSwingWorker {

        private FolderNode folder;

        private List items;

        /**
         * Keeps the folder it was started for, so finished can tell whether the pane has moved on.
         */
        public ApplyJob(FolderNode folder, List items) {
            super();

            if (folder == null) {
                throw new NullPointerException("folder");
            } else if (items == null) {
                throw new NullPointerException("items");
            }

            this.folder = folder;
            this.items = items;
        }

        /**
         * {@inheritDoc}
         */
        public Object construct() throws Exception {
            // Commands run one after another; if one throws, the items after it are not sent.
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ContainerReservation reservation = (ContainerReservation) iterator.next();
                // Only this folder's own reservations are created, each with its reserver and
                // expiration date; inherited rows are skipped.
                if (!reservation.isInherited()) {
                    CreateContainerReservationCommand cmd = CreateContainerReservationCommand
                            .create(reservation.getReserver());
                    cmd.setExpirationDate(reservation.getExpirationDate());
                    cmd.execute(new ResponseHandler(), folder);
                }
            }

            return Boolean.TRUE;
        }

        /**
         * {@inheritDoc}
         */
        public void finished() {
            // Reloads only if the job returned TRUE and the pane still shows the folder the job
            // wrote to; otherwise the current display is left alone.
            if ((get() == Boolean.TRUE) && (getFolder() == folder)) {
                updateContent();
            }
        }
    }

    /**
     * A background task that reads information about the display folder, 
     * and then update the displays with this information.
     */
    private class Initializer extends AvidSwingWorker {

        private FolderNode folder;

        private String folderPath;

        private String folderName;

        private String currentUser;

        /**
         * Read in construct and passed to the model, where it gates the remove-all action.
         */
        private boolean hasOverrideReservationPermission = false;

        /**
         * When true, construct adds a default reservation for the logged-in user; updateContent
         * always passes false.
         */
        private boolean editable;

        /** Constructor. */
        public Initializer(FolderNode folder, boolean editable) {
            if (folder == null) {
                throw new NullPointerException("folder");
            }

            this.folder = folder;
            this.editable = editable;
        }

        /** {@inheritDoc}*/
        public Object construct() throws Exception {
            // construct runs the folder queries and keeps the results in fields; finished then
            // applies them to the pane.
            ProjectNode project = JXDKUtilities.getProjectNode(folder);
            if (project == null) {
                // A folder outside any project is treated as a programming error rather than as a
                // command failure.
                throw new AssertionError("Folder not child of a Project: " + folder);
            }

            /* Retrieve information about the folder. */
            folderPath = getFolderPath();
            folderName = DisplayNameAttribute.getInstance().get(folder).toString();

            // A raw cast: the attribute value is taken as a collection of Permission values.
            Collection<Permission> permissions = (Collection) EffectivePermissionsAttribute
                    .getInstance().get(folder);
            hasOverrideReservationPermission = permissions.contains(Permission.OVERRIDE_RESERVATION);
            currentUser = project.getCurrentUser().getName();

            EnumContainerReservationsCommand cmd = EnumContainerReservationsCommand.create();
            // Asks for inherited reservations too; the renderer dims those rows and ApplyJob skips
            // them.
            cmd.setInherited(true);
            List result = cmd.executeEnumContainerReservations(new ResponseHandler(), folder);

            if (editable) {
                result = addLoginUser(result, project.getCurrentUser());
            }

            return result;
        }

        /** {@inheritDoc}*/
        public void finished() {
            // A superseded or interrupted worker may still finish, so only the worker stored in
            // the field may update the pane.
            if (this != initializer) {
                return;
            }

            // If no list came back, the pane is left empty with a blank path instead of the
            // loading message.
            List result = (List) getValue();
            if (result != null) {
                // Example: two returned reservations give isReserved true, while an empty list
                // gives false, which keeps remove-all disabled.
                boolean isReserved = result.size() > 0;
                pathLabel.setText(folderPath);

                AvReservationTableModel tableModel = AvReservationTableModel
                        .createViewerInstance(result, folderName, isReserved, currentUser,
                                hasOverrideReservationPermission);

                setModel(tableModel);
            } else {
                pathLabel.setText(" ");
                setModel(createDefaultModel());
            }
        }

        /**
         * Adds the current login user if does not already exist.
         */
        private List addLoginUser(List result, UserNode user) {

            // Example: reservations for users A and B with current user C give [C, A, B], with C's
            // new entry first; if C is A, the list is returned unchanged.
            if (!containsLoginUser(result, user)) {
                // The default entry expires at now plus this duration.
                Duration oneDay = Duration.valueOf(24 * 60 * 60L * 100L);

                // The cast requires the folder to be a VersionControlFolderNode.
                ContainerReservation defaultItem =
                        new ContainerReservation((VersionControlFolderNode) folder, user, Instant
                                .now().add(oneDay));
                // A new list with room for one more item is built, so the list passed in is not
                // modified.
                ArrayList data = new ArrayList(result.size() + 1);
                data.add(defaultItem);
                data.addAll(result);
                result = data;
            }

            return result;
        }

        /** Check if the current login user reservation exists and returns true it does. */
        private boolean containsLoginUser(List data, UserNode currentUser) {
            // Matches on reserver equality, so any existing reservation for the user counts,
            // inherited or not.
            Iterator itr = data.iterator();
            while (itr.hasNext()) {
                ContainerReservation item = (ContainerReservation) itr.next();

                if (item.getReserver().equals(currentUser)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns the full path of the folder, as given by the AvidPathAttribute.
         * 
         * @throws CommandFailedException
         *             if obtaining the full path failed.
         */
        private String getFolderPath() throws CommandFailedException {
            // A new attribute instance is made per call; a CommandFailedException from get makes
            // construct fail.
            AvidPathAttribute pathAttr = new AvidPathAttribute();

            return pathAttr.get(folder).toString();
        }
    }

    /**
     * Called when the model changes to update the state of 
     * the actions provided by this class.
     * 
     * @see #getApplyAction()
     * @see #getRemoveAllAction()
     */
    private class ActionUpdater implements TableModelListener {

        /**
         * Fired for any change in the current model, such as disabling all reservations, to keep
         * both actions in step.
         */
        public void tableChanged(TableModelEvent e) {
            updateActions();
        }
    }

    /**
     * Modifies the default implementation to disable the cells
     * of inherited reservation rows.
     */
    private class ReservationRenderer extends DefaultGroupableTableCellRenderer {

        /** {@inheritDoc} */
        protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
                GroupableTableModelRow rowObject, Object value, boolean isSelected,
                boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf,
                GroupableTableModelGroup columnGroup) {
            Component comp = super.getGroupableTableCellRendererComponent(groupableTable, rowObject,
                    value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
            // Reset first so every cell starts enabled; only leaf rows that are data rows are then
            // checked.
            comp.setEnabled(true);
            if (isLeaf) {
                // A leaf whose row object is the column group itself is not a reservation row, so
                // it stays enabled.
                if (rowObject != columnGroup) {

                    // The row object's own index is used to look up the row in the reservation
                    // model.
                    int tableRow = (rowObject).getRowIndex();
                    boolean inherited = getModel(groupableTable).isInherited(tableRow);
                    comp.setEnabled(!inherited);
                }
            }
            return comp;
        }

        private AvReservationTableModel getModel(GroupableTable table) {
            // Unwraps the chain built in setModel: the table's adapter wraps the
            // GroupableTableModel, which wraps the AvReservationTableModel.
            TreeTableModelAdapter adapter = (TreeTableModelAdapter) table.getModel();
            GroupableTableModel model = (GroupableTableModel) adapter.getModel();
            return (AvReservationTableModel) model.getModel();
        }
    }

    /**
     *  Monitors changes to the folder. 
     */
    private class UpdateHandler extends NodeAdapter {

        /**
         * Each handler is bound to one folder; attachListener replaces it when the folder changes.
         */
        private FolderNode folder;

        /** Constructor. */
        public UpdateHandler(FolderNode folder) {
            this.folder = folder;
        }

        /** {@inheritDoc} */
        public void nodeUpdated(NodeEvent event) {
            // The reload is posted with SwingTask.invokeLater because updateContent must run on
            // the GUI thread, and the posted task rechecks that the folder is still shown.
            try {
                if (event.isAffectedNode(folder)) {
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            if (folder == getFolder()) {
                                updateContent();
                            }
                        }
                    });

                }
            } catch (InterruptedCommandException e) {
                /* ignore, nothing wrong. */
            } catch (CommandFailedException e) {
                // A failed affected-node check is logged and shown in a dialog over the pane, and
                // no reload happens.
                Log.write(e);
                ShowMessageDialogInvoker.handleException(ReservationPane.this, e);
            }
        }

        /** {@inheritDoc} */
        public void nodesRemoved(NodeEvent event) {
            // Removal of the shown folder clears the pane through setFolder(null), which drops the
            // update handler and stops any loading.
            try {
                if (event.isAffectedNode(folder)) {
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            if (folder == getFolder()) {
                                setFolder(null);
                            }
                        }
                    });

                }
            } catch (InterruptedCommandException e) {
                /* ignore, nothing wrong. */
            } catch (CommandFailedException e) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(ReservationPane.this, e);
            }
        }
    }

    /**
     * Listens for when the folder's project is disconnected and 
     * clears the displayed folder.
     */
    private class ProjectConnectionListener extends ConnectionAdapter {

        public void connectionWillClose(ConnectionEvent evt) {
            // The event source is taken to be the project node whose connection is closing.
            final ProjectNode project = (ProjectNode) evt.getSource();
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    FolderNode folder = getFolder();
                    // Compares connections, so any folder of the closing project clears the pane,
                    // not only the project node itself.
                    if ((folder != null) && (folder.getConnection() == project.getConnection())) {
                        setFolder(null);
                    }
                }
            });
        }
    }
}
