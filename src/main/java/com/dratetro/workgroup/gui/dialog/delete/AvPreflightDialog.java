/*
 * Runs the delete command in preflight mode in the background and lists, in a sortable table, each
 * media file and metadata item for which the command reports a non-zero result, along with the
 * total size of the listed media. loadContent builds an AvDeleteCommand from the selections and
 * DeleteOptions given to setData and registers the inner result listener. That listener turns each
 * failing result into a seven-column row and posts it to the table model on the event thread. When
 * the job succeeds, setDone shows the count and size, enables only the override checkboxes whose
 * category had reservations, and makes the cancel button close the dialog. The override button
 * asks the user to confirm and records which reservations to override, for the caller to read
 * through the getters.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultEvent;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultListener;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.dialog.DeleteOptions;
import com.dratetro.workgroup.gui.model.attributes.FileMobOnlineAttribute;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DbPathAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.ListBuilder;

/**
 * The flags read by the getters change only in OkAction; the inherited operationCanceled flag both
 * stops further results and makes cancel close the dialog.
 */
public class AvPreflightDialog extends AvStatusDialog {

    /**
     * Only records vetoes raised while ending the progress operation; they are logged and
     * otherwise ignored.
     */
    private static final Logger LOG = Logger.getLogger(AvPreflightDialog.class.getName());
    /** These are the properties that get fetched and display by this dialog */
    private static final Collection<PropertyKey> FILEMOB_KEYS = new ListBuilder<PropertyKey>().
            add(AvPropertyKeys.FILE_MOB_LOCATORDIRECT).
            addAll(FileMobOnlineAttribute.getInstance().getKeys()).
            addAll(DisplayNameAttribute.getInstance().getKeys()).
            add(PropertyKey.MIMETYPE_FORWARD).
            add(AvPropertyKeys.FILEMOBSIZEDIRECT).
            add(AvPropertyKeys.FILEMOBFORMATDIRECT).
            create();
    /**
     * Properties read in one call for each metadata row: name, MIME type and the keys the path
     * attribute needs. Media rows use FILEMOB_KEYS instead, which adds the locator, online state,
     * size and format, so deleteMediaResult can fill its row and drop offline files using a single
     * map.
     */
    private static final Collection<PropertyKey> MOB_KEYS = new ListBuilder<PropertyKey>().
            add(PropertyKey.DISPLAY_NAME_FORWARD).
            add(PropertyKey.MIMETYPE_FORWARD).
            addAll(DbPathAttribute.getInstance().getKeys()).
            create();
    /** Names of components. */
    static final String DIALOG_NAME = "preflight.dialog";
    /**
     * These names are applied with setName to the dialog, buttons, checkboxes and table, so the
     * components can be found by name; changing a value changes that lookup.
     */
    static final String OVERRIDE_BUTTON = "preflight.dialog.override.button";
    static final String CANCEL_BUTTON = "preflight.dialog.cancel.button";
    static final String OVERRIDE_METADATA_CHECKBOX = "preflight.dialog.override.metadata.checkbox";
    static final String OVERRIDE_MEDIA_CHECKBOX = "preflight.dialog.override.media.checkbox";
    static final String DETAIL_TABLE = "preflight.dialog.details.table";
    // ----------------------------------------------------- //
    private boolean overrideMediaReservation = false;
    private boolean overrideMetaDataReservation = false;
    /**
     * Set true only when the confirmation is answered Yes; answering No leaves it at its previous
     * value.
     */
    private boolean userSelectsOverride = false;
    /**
     * Running sum of the size strings of listed media rows, reset at the start of each
     * loadContent. setDone multiplies it by 1024 before formatting, so a total of 40 is shown as a
     * FileSize of 40960.
     */
    private long reservedFileSize = 0;
    private JButton overrideButton;
    private JCheckBox overrideMetaDataCheckBox;
    private JCheckBox overrideMediaCheckBox;
    /**
     * Locator strings of media results already seen. HashSet.add returns false for a repeat, which
     * is how deleteMediaResult skips a second result for the same file. Results with no locator
     * all share the empty string, so in that mode only the first of them is kept.
     */
    private final Set<String> mobLocationLookup = new HashSet<String>();
    /**
     * Listener and counters fed by the command; created in setupModel together with the table
     * model it writes to.
     */
    private AvDeleteDetailResultModel deleteResult;
    /**
     * Read from the project node at the start of each background job and used only by the
     * duplicate check in deleteMediaResult.
     */
    private boolean serverHasFileLockDeleteCapability;
    /**
     * Kept so setDone can stop it from reacting once the list is complete.
     */
    private AutoColumnResizer autoColumnResizer;

    public AvPreflightDialog(Dialog parent, boolean modal) {
        // No switch pane is passed to the parent. detailTableView is dereferenced right after this
        // call, so it must already exist when the parent constructor returns.
        super(parent, (NodeSwitchPane) null, modal, false);
        setName(DIALOG_NAME);
        autoColumnResizer = new AutoColumnResizer(detailTableView.getTable());
        detailTableView.getTable().setName(DETAIL_TABLE);
        // init runs last because it sizes the table view and hides the progress bar that the
        // parent holds.
        init();
    }

    public boolean isOverrideMediaReservation() {
        return overrideMediaReservation;
    }

    public boolean isOverrideMetaDataReservation() {
        return overrideMetaDataReservation;
    }

    public boolean isUserSelectsOverride() {
        return userSelectsOverride;
    }

    /**
     * @see com.dratetro.workgroup.gui.dialog.delete.AvStatusDialog#setupModel()
     */
    @Override
    protected void setupModel() {
        // The result listener keeps a reference to this model, so both are built together; the
        // rows it adds land in the model installed by setTableModel.
        AvDeleteDetailDataModel tableModel = createModel();
        deleteResult = new AvDeleteDetailResultModel(tableModel);
        setTableModel(tableModel);
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Label.Reserved"));
        // The same localized reserved label serves as both the window title and titletext.
        titletext = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Label.Reserved");
    }

    /**
     * Creates the table model used to display the details information.
     */
    private AvDeleteDetailDataModel createModel() {
        // Seven columns, matching the seven-slot row arrays built by the result listener: name,
        // MIME type, location or path, size, format, error text and workspace.
        Object[] dialogHeader = new String[7];
        Comparator<?>[] comparators = new Comparator<?>[dialogHeader.length];
        DetailsDataTableModel.Converter[] converters = new DetailsDataTableModel.Converter[dialogHeader.length];
        dialogHeader[0] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col1");
        dialogHeader[1] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col2");
        dialogHeader[2] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col3");
        dialogHeader[3] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col4");
        dialogHeader[4] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col5");
        dialogHeader[5] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col6");
        dialogHeader[6] = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col7");
        // Every column defaults to string comparison with no conversion.
        Comparator<Object> defComparator = Comparators.toStringComparator();
        for (int i = 0; i < dialogHeader.length; i++) {
            comparators[i] = defComparator;
            converters[i] = DetailsDataTableModel.NULL_CONVERTER;
        }
        // Column 3 holds the size, so it gets a FileSize converter and a comparable comparator in
        // place of the string defaults used for the other columns.
        converters[3] = new DetailsDataTableModel.FileSizeConverter();
        comparators[3] = Comparators.comparableComparator();
        return new AvDeleteDetailDataModel(comparators, converters, dialogHeader);
    }

    /**
     * @see com.dratetro.workgroup.gui.dialog.delete.AvStatusDialog#setData(java.util.Collection, java.util.Collection, java.util.Collection, com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel, DeleteOptions)
     */
    @Override
    public void setData(Collection<AssetType> metaDataSelections, Collection<AssetType> clipSelections,
            Collection<String> resolutions, DeleteDataModel avDeleteDataModel, DeleteOptions deleteOptions) {
        super.setData(metaDataSelections, clipSelections, resolutions, avDeleteDataModel, deleteOptions);
        // Until results arrive, each override checkbox is enabled only when something of its kind
        // is selected: an empty metadata list disables the metadata box, and an empty clip list
        // disables the media box.
        overrideMetaDataCheckBox.setEnabled(!metaDataSelections.isEmpty());
        overrideMediaCheckBox.setEnabled(!clipSelections.isEmpty());
    }

    /**
     * @see com.dratetro.workgroup.gui.dialog.delete.AvStatusDialog#setDone()
     */
    @Override
    public void setDone() {
        super.setDone();
        // Counts reserved media plus reserved metadata only. Referenced metadata rows are shown
        // but not counted, so a run with only referenced items still gets the no-reservation
        // message.
        if (deleteResult.getReservationCount() == 0) {
            textLabel.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Label.NoReserved"));
        } else {
            textLabel.setText(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.dialog.DetailDialog.Label.ReservedSize", new Object[]{new FileSize(reservedFileSize * 1024)}));
        }
        // Narrows the state set in setData: a box stays enabled only if at least one reservation
        // of its kind was listed.
        overrideMetaDataCheckBox.setEnabled(deleteResult.metaDataReserved > 0);
        overrideMediaCheckBox.setEnabled(deleteResult.mediaReserved > 0);
        cancelButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));

        /* We need to complete the operation before close.
        The cancel button is thus used as a close button. */
        operationCanceled = true;

        // Turn off auto column resizing.
        //
        autoColumnResizer.setHandleEvents(false);
    }

    @Override
    protected JPanel getOptionsPanel() {
        JPanel optionsPanel = new JPanel();
        // The titled border with 5-pixel padding is wrapped around the panel's existing border
        // rather than replacing it.
        optionsPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.override.border")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                optionsPanel.getBorder()));
        overrideMetaDataCheckBox = new JCheckBox(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.override.metadata"));
        overrideMetaDataCheckBox.setName(OVERRIDE_METADATA_CHECKBOX);
        overrideMetaDataCheckBox.setSelected(false);
        overrideMediaCheckBox = new JCheckBox(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.override.media"));
        overrideMediaCheckBox.setSelected(false);
        overrideMediaCheckBox.setName(OVERRIDE_MEDIA_CHECKBOX);
        // Both listeners apply the same rule: the override button is enabled exactly while at
        // least one checkbox is ticked, so it cannot be pressed with nothing to override.
        overrideMetaDataCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {
                overrideButton.setEnabled(overrideMetaDataCheckBox.isSelected() || overrideMediaCheckBox.isSelected());
            }
        });
        overrideMediaCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {
                overrideButton.setEnabled(overrideMetaDataCheckBox.isSelected() || overrideMediaCheckBox.isSelected());
            }
        });
        optionsPanel.add(overrideMetaDataCheckBox);
        optionsPanel.add(overrideMediaCheckBox);
        return optionsPanel;
    }

    @Override
    protected JPanel getButtonPanel() {
        overrideButton = new JButton(new OkAction());
        overrideButton.setName(OVERRIDE_BUTTON);
        // Starts disabled until a checkbox is ticked.
        overrideButton.setEnabled(false);
        cancelButton = new JButton(new CancelAction());
        cancelButton.setName(CANCEL_BUTTON);
        // Cancel is the default button, so Enter triggers cancel rather than the override
        // confirmation.
        getRootPane().setDefaultButton(cancelButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(overrideButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    /**
     * Initialize the dialog.
     */
    private void init() {
        detailTableView.setPreferredSize(new Dimension(550, 200));
        // Progress is shown by the monitor attached to the response handler rather than by this
        // bar.
        progressBar.setVisible(false);
        // ESC is bound for the whole window to a new CancelAction on key release, so it follows
        // the same two-step rule as the cancel button.
        getRootPane().registerKeyboardAction(new CancelAction(), KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Creates a thread to load contents of hierarchy.
     */
    @Override
    public void loadContent() {
        // Reset so that a reload does not add to the previous total.
        reservedFileSize = 0;
        AvidSwingWorker<?> job = new AvidSwingWorker<Boolean>() {

            private ResponseHandler responseHandler;

            {
                // Built in the initializer when the worker is created in loadContent, so the
                // progress monitor is tied to this dialog before start is called.
                responseHandler = createResponseHandler(AvPreflightDialog.this, GuiLocalization.getInstance().getString("com.dratetro.workgroup.message.loading"), null);
            }

            @Override
            public Boolean construct() throws Exception {
                try {
                    ProjectNode projectNode = avDeleteDataModel.getProjectNode();
                    // Captured before executing because the listener reads it while results
                    // arrive.
                    serverHasFileLockDeleteCapability = projectNode.hasCapability(CapabilityType.FORCE_DELETE_LOCKED_CAPABLE);
                    AvDeleteCommand cmd = AvDeleteCommand.create(new AvDeleteCommand.ModelDataSource(avDeleteDataModel));
                    // Preflight mode, with each option copied from deleteOptions and the
                    // selections given to setData, so the listed results follow the settings the
                    // user chose.
                    cmd.setPreflight(true);
                    cmd.setMediaOverride(deleteOptions.isOverrideMedia());
                    cmd.setMetaDataOverride(deleteOptions.isOverrideMetaData());
                    cmd.setForceLockDeletion(deleteOptions.isForceLockedDeletion());
                    cmd.setOmfDeletePolicy(deleteOptions.getOmfDeletePolicy());
                    cmd.setUseAffinity(deleteOptions.isAffinityFlag());
                    cmd.setIncludeReferencedAssets(deleteOptions.getIncludeRefAssets());
                    cmd.setMetaDataTypes(metaDataSelections);
                    cmd.setMediaTypes(clipSelections);
                    cmd.setResolutions(resolutions);
                    cmd.setWorkspaces(deleteOptions.getWorkspaceParameter().getWorkspaces());
                    // Results go to deleteResult, which builds rows and counters; media, metadata
                    // and empty folders are all selected.
                    cmd.addDeleteResultListener(deleteResult);
                    cmd.setSelector(EnumSet.of(AvDeleteCommand.Selector.MEDIA, AvDeleteCommand.Selector.METADATA, AvDeleteCommand.Selector.EMPTY_FOLDERS));
                    cmd.execute(responseHandler, avDeleteDataModel.getProjectNode());
                    // Returning true tells finished to call setDone.
                    return true;
                } catch (OperationVetoException veto) {
                    // Just fall through
                } catch (CommandFailedException ex) {
                    // The dialog is closed before the failure is rethrown to the worker's
                    // exception handling.
                    dispose();
                    throw ex;
                }
                // Reached after a veto, such as the one the listener throws once operationCanceled
                // is set; finished then skips setDone.
                return false;
            }

            @Override
            public void finished() {
                try {
                    // Ends the progress operation named Details before the result is read; a veto
                    // here is only logged.
                    responseHandler.fireOperationEvent(null, "Details", false);
                } catch (OperationVetoException e) {
                    LOG.log(Level.WARNING, "", e);
                }
                // get returns the value from construct, so only a full run marks the dialog done.
                if (get()) {
                    setDone();
                }
            }

            @Override
            protected void handleException(Throwable ex) {
                // The failure path ends the same progress operation, so the monitor does not stay
                // open after an exception.
                super.handleException(ex);
                try {
                    responseHandler.fireOperationEvent(null, "Details", false);
                } catch (OperationVetoException e) {
                    LOG.log(Level.WARNING, "", e);
                }
            }
        };
        job.start();
    }

    /**
     * Creates a handler whose operation events drive a progress monitor owned by parent and titled
     * by name.
     */
    public final ResponseHandler createResponseHandler(Component parent, String name, Icon largeIcon) {
        ResponseHandler handler = new ResponseHandler();
        ProgressMonitorOperationListener progressListener = new ProgressMonitorOperationListener(parent, name, largeIcon);
        handler.addOperationListener(progressListener);
        return handler;
    }

    /**
     * Converts error code to localized error string.
     */
    private static String toErrorString(int hresult) {
        // Callers never pass 0, because both listener methods skip it. Each known code maps to its
        // own localization key. Any other value is inserted into the unknown-system-error message,
        // so a code of 7 yields that message formatted with 7.
        if (hresult == -1986461279) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.reserved");
        }
        if (hresult == -1986461273) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.cannotDeleteRefAsset");
        }
        if (hresult == 2) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.fileNotFound");
        }
        if (hresult == 32) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.fileInUse");
        }
        if (hresult == 5) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.accessDenied");
        }
        if (hresult == -1986461275) {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.fileOffline");
        }
        return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.delete.AvDeleteHelper.toErrorString.unknownSystemError", new Object[]{hresult});
    }

    private class OkAction extends AbstractAction {

        public OkAction() {
            super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Button.Override"));
        }

        public void actionPerformed(ActionEvent e) {
            String labelText = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Warning");
            // The confirmation is shown with no parent and an empty title.
            int option = JOptionPane.showConfirmDialog(null, labelText, "", JOptionPane.YES_NO_OPTION);
            // Yes copies both checkbox states and marks the override as chosen; No clears the two
            // override flags. The dialog closes either way, so callers read the getters
            // afterwards.
            if (option == JOptionPane.YES_OPTION) {
                overrideMediaReservation = overrideMediaCheckBox.isSelected();
                overrideMetaDataReservation = overrideMetaDataCheckBox.isSelected();
                userSelectsOverride = true;
            } else {
                overrideMediaReservation = false;
                overrideMetaDataReservation = false;

            }
            dispose();
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
            // Before the job is done, the first press calls setDone, which sets operationCanceled
            // so that later results veto the command; any press after that disposes the dialog.
            if (!operationCanceled) {
                setDone();
            } else {
                dispose();
            }
        }
    }

    /**
     * Receives every media and metadata result from the preflight command, possibly off the event
     * thread, and turns non-zero results into table rows and counters.
     */
    private class AvDeleteDetailResultModel implements DeleteResultListener {

        /**
         * The reserved counters drive the message and checkbox states in setDone;
         * metaDataReferenced is kept separately and is not part of getReservationCount.
         */
        private int metaDataReserved = 0;
        private int metaDataReferenced = 0;
        private int mediaReserved = 0;
        private AvDeleteDetailDataModel dataModel;

        public AvDeleteDetailResultModel(AvDeleteDetailDataModel dataModel) {
            this.dataModel = dataModel;
        }

        private void addToGUI(Object[] object) {
            // On the event thread the row is added directly; otherwise a clone is queued with
            // SwingTask, so this method only changes the model on the event thread.
            if (SwingUtilities.isEventDispatchThread()) {
                dataModel.add(object);
            } else {
                final Object[] rowToAdd = object.clone();
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        dataModel.add(rowToAdd);
                    }
                });
            }
        }

        public int getReservationCount() {
            return mediaReserved + metaDataReserved;
        }

        public void deleteMediaResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException {
            // Once operationCanceled is set, throwing a veto stops the command from delivering
            // more results.
            if (operationCanceled) {
                throw new OperationVetoException();
            }
            int hresult = e.getResult();
            // Skip successful results and offline files
            if (hresult != 0 && hresult != -1986461275) {
                Node fileMob = e.getNode();
                PropertyMap propertyMap = fileMob.properties().getAll(FILEMOB_KEYS);
                String mobLocation = propertyMap.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "");
                // The duplicate check runs only when the server can force-delete locked files;
                // without that capability, no locator is compared with earlier ones.
                if (serverHasFileLockDeleteCapability && !mobLocationLookup.add(mobLocation)) {
                    /*
                     * The server supports forced lock deletion and the FileMOb
                     * itself is reserved but the current object may not
                     * necessarily have the lock but rather contain another
                     * Node with the lock.
                     * The mobLocation prevents listing of the same FileMob twice
                     * for either the Node Lock itself or for any other Avid Node.
                     */
                    return;
                }
                // Extract workspace name.
                String workspace = mobLocation.length() > 0 ? DeleteDataModel.extractWorkspaceFromPath(mobLocation) : "";
                // Decided from the same property map that was fetched above.
                boolean isOffline = !FileMobOnlineAttribute.isOnline(propertyMap);

// We should NOT display file moblocations that are offline.  If the
// file moblocation is offline, it should not be deleted and therefore we
// should not display it.

                if (isOffline) {
                    return;
                }

                // The row layout matches the columns from createModel; slot 3 holds the size as a
                // string.
                Object[] obj = new Object[7];
                obj[0] = DisplayNameAttribute.getInstance().getInternal(fileMob, propertyMap);
                obj[1] = propertyMap.getString(PropertyKey.MIMETYPE_FORWARD, "");
                obj[2] = mobLocation;
                obj[3] = propertyMap.getString(AvPropertyKeys.FILEMOBSIZEDIRECT, "0");
                // The size string is parsed as a long and added to the total; a missing size
                // defaults to "0".
                reservedFileSize += Long.parseLong((String) obj[3]);
                obj[4] = propertyMap.getString(AvPropertyKeys.FILEMOBFORMATDIRECT, "");
                obj[5] = AvPreflightDialog.toErrorString(hresult);
                obj[6] = workspace;
                // Follows backward links of the Physical_Mob_Dependency usage and takes the first
                // node. Only when that node is a DbNode is the row added, with that node's display
                // name replacing the file's own, and counted as reserved media.
                NodeCollection nc = fileMob.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_BACKWARD_LINK);
                Node node = Algorithms.firstNode(nc);
                if (node instanceof DbNode) {
                    String dispname = DisplayNameAttribute.getInstance().get(node);
                    obj[0] = dispname;
                    addToGUI(obj);
                    mediaReserved++;
                    return;
                }
            }
        }

        public void deleteResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException {
            if (operationCanceled) {
                throw new OperationVetoException();
            }
            int hresult = e.getResult();
            Node dbNode = e.getNode();
            // Successful metadata results produce no row.
            if (hresult == 0) {
                return;
            }
            // Metadata rows leave size, format and workspace blank and show the database path in
            // the location column.
            PropertyMap propertyMap = dbNode.properties().getAll(MOB_KEYS);
            Object[] obj = new Object[7];
            obj[0] = propertyMap.getString(PropertyKey.DISPLAY_NAME_FORWARD, "");
            obj[1] = propertyMap.getString(PropertyKey.MIMETYPE_FORWARD, "");
            obj[2] = DbPathAttribute.getInstance().getInternal(dbNode, propertyMap);
            obj[3] = "";
            obj[4] = "";
            obj[5] = AvPreflightDialog.toErrorString(hresult);
            obj[6] = "";
            addToGUI(obj);
            // Referenced assets are counted apart from reserved ones
            if (hresult == -1986461273) {
                metaDataReferenced++;
            } else {
                metaDataReserved++;
            }
        }
    }
}
