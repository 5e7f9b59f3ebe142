/*
 * Runs a delete as a background job and shows its progress as a one-column list of localized
 * status lines, with a Cancel button that turns into Done. After setData has supplied the
 * selections, model and options, loadContent runs one AvDeleteCommand twice: first over media,
 * then over metadata and local copies, plus broken links or empty folders if the options ask for
 * them. Two listener classes count the result codes of each pass and write their totals into the
 * table model through addtoGUI, which applies every change on the event dispatch thread.
 * Cancelling sets a volatile flag that an operation listener turns into an OperationVetoException.
 * prepareDelete may swap the switch pane's producer for an empty one, and postProcess puts the
 * saved producer back.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultEvent;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultListener;
import com.dratetro.workgroup.gui.dialog.DeleteOptions;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.Configuration;

public class AvStatusDialog extends JDialog {
    private static final Logger LOG = Logger.getLogger(AvStatusDialog.class.getName());

    // ////////////////////////////
    // Fields
    // ////////////////////////////

    public static final String DELETE_ID = "DeleteId";
    public static final String DELETE_MEDIA_ID = "DeleteMediaId";
    public static final String DELETE_META_DATA_ID = "DeleteMetaDataId";
    protected AvDeleteDetailTableView detailTableView;
    private AvDeleteDetailDataModel tableModel;
    protected JLabel textLabel;
    /**
     * Written on the event dispatch thread by CancelAction and read on the worker thread by the
     * operation listener in loadContent, so it is volatile.
     */
    private volatile boolean cancelled = false;
    protected String titletext;
    protected JButton cancelButton;
    protected JProgressBar progressBar;
    protected Collection<AssetType>  clipSelections;
    protected Collection<String>  resolutions;
    protected Collection<AssetType>  metaDataSelections;
    protected DeleteDataModel avDeleteDataModel;
    /**
     * Set by setDone, which runs both after a cancel and after the job ends. Once it is true, the
     * button disposes the dialog and AvDeleteMetaDataStatus vetoes any further result.
     */
    protected boolean operationCanceled = false;
    static final String DIALOG_NAME = "delete.status.dialog";
    static final String CANCEL_DONE_BUTTON = "delete.status.cancel.done.button";
    static final String STATUS_MESSAGE_PANEL = "delete.status.message.panel";
    static final String PROGRESS_BAR = "delete.status.progress.bar";
    private ResponseHandler actionResponseHandler;
    protected DeleteOptions deleteOptions;


    /**
     * May be null; prepareDelete and postProcess then leave the view alone.
     */
    private final NodeSwitchPane activeSwitchPane; 
    /**
     * Holds the producer saved by prepareDelete so postProcess can restore the view. It stays null
     * when the view was not cleared, or when too many rows would remain to restore.
     */
    private NodeProducer currentProcucer;
    // "switch off/on threshold"
    private static final int RESULT_RESTORE_LIMIT;
    private static final int VIEW_CLEARING_LIMIT;

    static {
        // Read once per class load from the key made of the class name plus ".resultRestoreLimit",
        // default 10000. If rowCount minus the selected count reaches it, the saved producer is
        // dropped and the view stays empty after the delete.
        RESULT_RESTORE_LIMIT = Configuration.getInstance().getInt(AvStatusDialog.class.getName()+".resultRestoreLimit", 10000);
        // Default 20. A view with fewer rows than this, or whose selection equals the global
        // selection and is under this size, is not cleared.
        VIEW_CLEARING_LIMIT = Configuration.getInstance().getInt(AvStatusDialog.class.getName()+".viewClearingLimit", 20);
    }

    // ////////////////////////////
    // Constructors
    // ////////////////////////////

    public AvStatusDialog(ResponseHandler actionResponseHandler, Frame parent, NodeSwitchPane activeSwitchPane, boolean modal) {
        // setupModel must come before initComponents, because initComponents reads tableModel and
        // titletext.
        super(parent, modal);
        setupModel();
	    initComponents(true);
        this.activeSwitchPane = activeSwitchPane;

        this.actionResponseHandler = actionResponseHandler;
    }

    /**
     * actionResponseHandler is not set here, so loadContent needs the other constructor.
     * statusVariant is passed on to the detail table view.
     */
    AvStatusDialog(Dialog parent, NodeSwitchPane activeSwitchPane, boolean modal, boolean statusVariant) {
        super(parent, modal);
        this.activeSwitchPane = activeSwitchPane;
        setupModel();
        initComponents(statusVariant);
    }

    // ////////////////////////////
    // Accessors
    // ////////////////////////////

    public AvDeleteDetailDataModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(AvDeleteDetailDataModel tableModel) {
        this.tableModel = tableModel;
    }

    // ////////////////////////////
    // Methods
    // ////////////////////////////

    // show the dialog positioned relative to its owner
    public void showDialog() {
        // pack gives the dialog its final size before it is placed relative to its owner.
        pack();
        DialogUtilities.setLocationRelativeTo(this, getOwner());
        setVisible(true);
    }

    protected void setupModel() {
        Object[] header =  {GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.StatusDialog.dialogHeader")};
        // A single column with a toString comparator and the null converter, because every row
        // holds one status value.
        setTableModel(new AvDeleteDetailDataModel(
                new Comparator[] {Comparators.toStringComparator()},
                new DetailsDataTableModel.Converter[] {DetailsDataTableModel.NULL_CONVERTER},
                header));
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.StatusDialog.Label.DeleteInProgres"));
        titletext =
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.StatusDialog.Title");
    }

    // cancel the dialog
    private void cancel() {
        // Only raises the flag. The running command sees it at its next started, progress or
        // finished event, where the listener from loadContent throws a veto.
        cancelled = true;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Ends the run from any path: cancel, normal finish or failure. A null string makes
     * JProgressBar paint its percentage, here 100% of the 0..100 range. The button then reads
     * Done, and its next press disposes the dialog.
     */
    protected void setDone() {
        if (progressBar.isVisible()) {
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMaximum());
            progressBar.setString(null);
        }
        operationCanceled = true;
        cancelButton.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.Button.Done"));
        getRootPane().setDefaultButton(cancelButton);

        // Also reached from handleException, which calls postProcess itself before this, so
        // postProcess may run twice for one run.
        postProcess();
    }

    // initialze the dialogs gui components and layout
    private void initComponents(boolean statusVariant) {

        // Dialog
        setName(AvStatusDialog.DIALOG_NAME);

        // Details table view
        detailTableView = new AvDeleteDetailTableView(getTableModel(), statusVariant);
        detailTableView.setName(AvStatusDialog.STATUS_MESSAGE_PANEL);
        detailTableView.setPreferredSize(new Dimension(350, 200));

        Container content = getContentPane();
        content.setLayout(new GridBagLayout());

        GridBagConstraints c = null;
        // The same Insets object is shared by every constraint below.
        Insets defaultInsets = new Insets(4, 4, 4, 4);

        // Text
        c = new GridBagConstraints();
        // titletext was set by setupModel, which both constructors call first.
        textLabel = new JLabel(titletext, SwingConstants.CENTER);
        textLabel.setForeground(Color.black);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = defaultInsets;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        content.add(textLabel, c);

        // Progress bar
        c = new GridBagConstraints();
        progressBar = new JProgressBar(0, 100);
        progressBar.setName(AvStatusDialog.PROGRESS_BAR);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        // Indeterminate with an empty string, so no percentage text shows while the delete runs.
        // setDone makes it determinate and full.
        progressBar.setIndeterminate(true);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = defaultInsets;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 1;
        content.add(progressBar, c);

        // Status
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = defaultInsets;
        c.weightx = 1.0;
        // The status table takes all the extra vertical space when the dialog grows; the other
        // rows keep weighty 0.
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 2;
        content.add(detailTableView, c);

        // Options Panel
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = defaultInsets;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 3;
        // Subclasses may return a real options panel. The base version is invisible, and
        // GridBagLayout gives it no space.
        content.add(getOptionsPanel(), c);

        // Button Panel
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = defaultInsets;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 4;
        content.add(getButtonPanel(), c);
    }

    protected JPanel getButtonPanel() {
        // Created here rather than in initComponents, so setDone and CancelAction rely on this
        // method having run.
        cancelButton = new JButton(new CancelAction());
        cancelButton.setName(AvStatusDialog.CANCEL_DONE_BUTTON);
        // Makes Enter press Cancel or Done. setDone sets it again after relabelling.
        getRootPane().setDefaultButton(cancelButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    protected JPanel getOptionsPanel() {
        // Base class only has a dummy panel
        JPanel OptionsPanel = new JPanel();
        OptionsPanel.setVisible(false);
        return OptionsPanel;
    }

    /**
     * Stores the given references as they are. It must be called before loadContent, whose worker
     * reads all of these fields.
     */
    public void setData(Collection<AssetType>  metaDataSelections,Collection<AssetType>  clipSelections,Collection<String>  resolutions,
                        DeleteDataModel avDeleteDataModel, DeleteOptions deleteOptions) {
        this.metaDataSelections = metaDataSelections;
        this.clipSelections = clipSelections;
        this.resolutions = resolutions;
        this.avDeleteDataModel = avDeleteDataModel;
        this.deleteOptions = deleteOptions;
    }

    public void loadContent() {
        // Runs on the calling thread before the worker starts, so the view is cleared and
        // selection adjusting is on before the first delete.
        prepareDelete();
        ResponseHandler responseHandler = actionResponseHandler;
        // A new listener is added to the shared handler on each call. It checks the cancel flag on
        // every event the command fires.
        responseHandler.addOperationListener(new OperationListener() {
            @Override
            public void operationStarted(OperationEvent e) throws OperationVetoException {
                checkCancel();
            }

            @Override
            public void operationProgress(OperationEvent e) throws OperationVetoException {
                checkCancel();
            }

            @Override
            public void operationFinished(OperationEvent e) throws OperationVetoException {
                checkCancel();
            }

            private void checkCancel() throws OperationVetoException {
                if (isCancelled()) {
                    throw new OperationVetoException();
                }
            }
        });

        // construct runs off the event dispatch thread. finished or handleException then calls
        // setDone to end the run.
        AvidSwingWorker<Void> worker = new AvidSwingWorker<Void>() {
            @Override
            public Void construct()
                    throws Exception {
                return SelectionManager.getInstance().executeNoEvent(
                        new AbstractNodeSelectionModel.NodeSelectionJob<Void>() {
                            @Override
                            public Void execute()
                                    throws CommandFailedException, OperationVetoException {
                                return construct(responseHandler);
                            }
                        });
            }

            // Flow: start event, media pass, media totals, metadata pass, metadata totals, end
            // event. A veto skips the rest but still fires the post-delete event.
            private Void construct(ResponseHandler responseHandler)
                    throws CommandFailedException {
                try {
                    AvDeleteMediaDataStatus mediaStatus = new AvDeleteMediaDataStatus();
                    AvDeleteMetaDataStatus metaDataStatus = new AvDeleteMetaDataStatus();

                    try {
                        ProjectNode projectNode = avDeleteDataModel.getProjectNode();
                        // Opens the DELETE_ID operation on the project node. The matching close is
                        // the event fired with a null node after both passes.
                        responseHandler.fireOperationEvent(projectNode,
                            DELETE_ID, true, 2);

                        addtoGUI(
                            GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deletemedia"), false);
                        // The heading is followed by an empty row. The listeners' running counts
                        // then arrive with update=true, through updateData rather than addData.
                        addtoGUI("", false);
                        // One command instance serves both passes. Only the selector changes
                        // between them, so the options set here apply to both.
                        final AvDeleteCommand delete = AvDeleteCommand.create(new AvDeleteCommand.ModelDataSource(avDeleteDataModel));
                        delete.setMediaTypes(clipSelections);
                        delete.setMetaDataTypes(metaDataSelections);
                        delete.setMediaOverride(deleteOptions.isOverrideMedia());
                        delete.setMetaDataOverride(deleteOptions.isOverrideMetaData());
                        delete.setForceLockDeletion(deleteOptions.isForceLockedDeletion());
                        delete.setOmfDeletePolicy(deleteOptions.getOmfDeletePolicy());
                        delete.setUseAffinity(deleteOptions.isAffinityFlag());
                        delete.setIncludeReferencedAssets(deleteOptions.getIncludeRefAssets());
                        delete.setPreflight(false);
                        delete.setResolutions(resolutions);
                        delete.setWorkspaces(deleteOptions.getWorkspaceParameter().getWorkspaces());
                        // Both listeners hear every result. The media listener counts only in
                        // deleteMediaResult; the metadata listener counts only in deleteResult and
                        // uses the media callback just to check for cancel.
                        delete.addDeleteResultListener(metaDataStatus);
                        delete.addDeleteResultListener(mediaStatus);
                        // The first pass is limited to media, so its results feed
                        // AvDeleteMediaDataStatus.
                        delete.setSelector(EnumSet.of(AvDeleteCommand.Selector.MEDIA));

                        delete.execute(responseHandler, projectNode);
                        mediaStatus.writeResult();
                         
                        addtoGUI("\n", false);
                        addtoGUI(GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deletemetadata"),
                                false);
                        addtoGUI("", false);

                        // EnumSet.of returns a mutable set, so the optional selectors below can be
                        // added to it.
                        final Set<AvDeleteCommand.Selector> select = EnumSet.of(AvDeleteCommand.Selector.METADATA, AvDeleteCommand.Selector.LOCALCOPY);
                        if (deleteOptions.isDeleteBrokenLinks()) {
                            select.add(AvDeleteCommand.Selector.BROKEN_LINKS);
                        }
                        if (deleteOptions.isDeleteFolderIfEmpty()) {
                            select.add(AvDeleteCommand.Selector.EMPTY_FOLDERS);
                        }
                        delete.setSelector(select);
                        
                        delete.execute(responseHandler, projectNode);
                        metaDataStatus.writeResult();

                        responseHandler.fireOperationEvent(null, DELETE_ID,
                                false);

                        addtoGUI("\n", false);
                        addtoGUI(GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteCompleted"),
                                        false);
                    } catch (OperationVetoException v) {

                        addtoGUI(GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteCanceled"),
                                false);
                    }
                } catch (CommandFailedException ex) {
                    // The dialog is hidden before the failure is rethrown to the worker, whose
                    // handleException then runs.
                    setVisible(false);
                    throw ex;
                } finally {
                    // Fires on every exit: success, veto or command failure.
                    Application.getInstance().getDeleteService().firePostDeleteEvent();
                }
                return null;
            }

            @Override
            protected void handleException(Throwable ex) {
                // postProcess and setDone are queued on the event dispatch thread, because this
                // may run elsewhere.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        postProcess();
                        setDone();
                    }
                });
                super.handleException(ex);
            }

            @Override
            public void finished() {
                setDone();
            }
        };
        worker.start();
    }


    /**
     * Example: rowCount 500, 30 selected in the view and 30 overall. 30 equals 30 but is not under
     * 20, and 500 is not under 20, so the view is cleared. 470 remaining rows is under 10000, so
     * the producer is kept for restoring. With rowCount 15 it returns at once.
     */
    private void prepareDelete() {
        // Paired with setValueIsAdjusting(false) in postProcess, which runs even when this method
        // returns early.
        SelectionManager.getInstance().setValueIsAdjusting(true);
        if (activeSwitchPane != null) {
            final int rowCount = activeSwitchPane.getModel().getModel().getRowCount();
            final int viewSelectedCount = activeSwitchPane.getNodeSelectionModel().getSelectedNodes().size();
            final int selectionCount = SelectionManager.getInstance().getSelectedNodes().size();
            LOG.fine("AvStatusDialog: prepareDelete rowCount:"+rowCount+"; selected: "+viewSelectedCount);
            if ( (selectionCount == viewSelectedCount && viewSelectedCount < VIEW_CLEARING_LIMIT) ||
                    rowCount < VIEW_CLEARING_LIMIT) {
                return;
            }
            LOG.fine("AvStatusDialog: storing currentProducer from Switchpane");
            try {
                // A new instance from the current producer is saved. If that fails, the error is
                // shown and the view is left as it is.
                currentProcucer = activeSwitchPane.getProducer().newInstance();
            } catch (CommandFailedException e) {
                LOG.log(Level.SEVERE,"",e);
                ShowMessageDialogInvoker.handleException(e);
                return;
            }
            // clear the view while the delete runs; the saved producer is restored in postProcess
            activeSwitchPane.setProducer(new EmptyNodeProducer());
            // Example: 12000 rows with 1000 selected leaves 11000, which is at least 10000. The
            // saved producer is disposed, and the view stays empty after the delete.
            if ((rowCount - viewSelectedCount) >= RESULT_RESTORE_LIMIT ) {
                // too many remaining rows to restore the view afterwards
                currentProcucer.dispose();
                currentProcucer = null;
            }
        }
    }

    /**
     * Ends selection adjusting and restores the producer saved by prepareDelete, if any.
     */
    private void postProcess() {
        // Restores the producer saved by prepareDelete only when one was kept. Otherwise the empty
        // producer stays in place.
        SelectionManager.getInstance().setValueIsAdjusting(false);
        if (activeSwitchPane != null && currentProcucer != null) {
            LOG.fine("AvStatusDialog: restoring currentProducer from Switchpane");
            activeSwitchPane.setProducer(currentProcucer);
        }
    }

    /**
     * The first press cancels and calls setDone. After setDone, whether from a cancel or from the
     * job ending, a press disposes the dialog.
     */
    private class CancelAction extends AbstractAction {
        public CancelAction() {
            super(GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.UIManager.CancelButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
            if (!operationCanceled) {
                cancel();
                setDone();
            } else {
                dispose();
            }
        }
    }

    /**
     * Counts metadata results by result code. Result 0 is split by asset type, and every other
     * code goes to its own counter.
     */
    private class AvDeleteMetaDataStatus implements DeleteResultListener {

        private int nonAvidAssetDeletedCount; // AssetType.REGULAR_ASSET
        private int folderDeletedCount; // AssetType.FOLDER_ASSET
        private int deleted;
        private int isReservedCount;
        private int hasReferencesCount;
        private int refAssetCount;
        private int objNotFoundCount;
        private int isAlreadyScheduledCount;

        public void deleteMediaResult(DeleteResultEvent e)
            throws CommandFailedException, OperationVetoException {
            // Media results are not counted here. They only let a cancel stop the command.
            if (operationCanceled) {
                throw new OperationVetoException();
            }
        }

        public void deleteResult(DeleteResultEvent e)
            throws CommandFailedException, OperationVetoException {

            if (operationCanceled) {
                throw new OperationVetoException();
            }

            // Each branch, including the final one, raises exactly one counter, so the sum below
            // grows by one per result.
            if (e.getResult() == 0) {
                if (e.getType() == AssetType.REGULAR_ASSET) {
                    nonAvidAssetDeletedCount++;
                } else if (e.getType() == AssetType.FOLDER_ASSET) {
                    folderDeletedCount++;
                } else {
                    deleted++;
                }
            } else if (e.getResult() == -1986461274) {
                hasReferencesCount++;
            } else if (e.getResult() == -1986461273) {
                refAssetCount++;
                // For a referenced-asset result, listeners are told the node was updated, when the
                // event carries a node.
                if (e.getNode() != null) {
                    NodeEventModel.getInstance().fireNodeUpdatedEvent(e.getNode(), 3);
                }
            } else if (e.getResult() == -1986461632) {
                objNotFoundCount++;
            } else if (e.getResult() == -1986461272) {
                isAlreadyScheduledCount++;
            } else {
                // any other result is expected to be the reserved error (-1986461279)
                assert (e.getResult() == -1986461279);
                isReservedCount++;
            }

            // Throttle status updates
            if ((deleted + hasReferencesCount + nonAvidAssetDeletedCount
                    + folderDeletedCount + isReservedCount + refAssetCount + objNotFoundCount + isAlreadyScheduledCount) % 50 == 0) {
                update();
            }
        }

        /**
         * Shows only the deleted count. The first argument is 0 when exactly one was deleted and 1
         * otherwise, so 3 deleted gives {1, 3}.
         */
        public void update() {
            final String resultStr = GuiLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ClipDeleted",
                    new Object[] { deleted == 1 ? 0 : 1, deleted });
            addtoGUI(resultStr, true);
        }

        /**
         * Refreshes the deleted line once more, then adds one line for each nonzero category. Here
         * the first argument is 1 only for counts above one, so a count of 1 gives {0, 1}.
         */
        public void writeResult() {
            update();

            String resultStr;
            if (hasReferencesCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ClipsDoReferenceMedia",
                        new Object[] { hasReferencesCount > 1 ? 1 : 0,
                                hasReferencesCount });
                addtoGUI(resultStr, false);
            }

            if (isReservedCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ClipReserved",
                        new Object[] { isReservedCount > 1 ? 1 : 0,
                                isReservedCount });
                addtoGUI(resultStr, false);
            }

            if (isAlreadyScheduledCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ClipAlreadyScheduled",
                        new Object[] { isAlreadyScheduledCount > 1 ? 1 : 0,
                                isAlreadyScheduledCount });
                addtoGUI(resultStr, false);
            }

            if (objNotFoundCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ObjectNotFound",
                        new Object[] { objNotFoundCount > 1 ? 1 : 0,
                                objNotFoundCount });
                addtoGUI(resultStr, false);
            }

            if (refAssetCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.ReferencedAssets",
                        new Object[] { refAssetCount > 1 ? 1 : 0,
                                refAssetCount });
                addtoGUI(resultStr, false);
            }

            if (nonAvidAssetDeletedCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.nonAvidAssetDeleted",
                        new Object[] { nonAvidAssetDeletedCount > 1 ? 1 : 0,
                                nonAvidAssetDeletedCount });
                addtoGUI(resultStr, false);
            }

            if (folderDeletedCount > 0) {
                resultStr = GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.folderAssetDeleted",
                        new Object[] { folderDeletedCount > 1 ? 1 : 0,
                                folderDeletedCount });
                addtoGUI(resultStr, false);
            }
        }
    }

    /**
     * From the worker, invokeAndWait blocks until the row is applied, so lines keep their order.
     * An interrupt is swallowed and the worker goes on. A failure inside the runnable is logged
     * and shown.
     */
    private void addtoGUI(final Object o, final boolean update) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (update) {
                updateCurrent(o);
            } else {
                addToCurrent(o);
            }
        } else {
            try {
                SwingTask.invokeAndWait(new Runnable() {
                    public void run() {
                        if (update) {
                            updateCurrent(o);
                        } else {
                            addToCurrent(o);
                        }
                    }
                });
            } catch (InterruptedException ie) {
                // ignored
            } catch (InvocationTargetException ite) {
                LOG.log(Level.SEVERE,"",ite);
                ShowMessageDialogInvoker.handleException(ite);
            }
        }
    }

    private void addToCurrent(Object o) {
        // Wrapped as a 1x1 array, because the model takes rows of columns and this table has one
        // column.
        Object[][] statusData = new Object[1][1];
        statusData[0][0] = o;
        tableModel.addData(statusData);
    }

    private void updateCurrent(Object o) {
        Object[][] statusData = new Object[1][1];
        statusData[0][0] = o;
        tableModel.updateData(statusData);
    }

    /**
     * Counts media results from deleteMediaResult only. writeResult is called once, after the
     * media pass.
     */
    private class AvDeleteMediaDataStatus implements DeleteResultListener {
        private int inUse = 0;
        private int reserved = 0;
        private int accessDenied = 0;
        private int deleted;
        private int undeleted;

        public void deleteMediaResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException {
            int oldDeleted = deleted;
            int hresult = e.getResult();
            // Result codes 0 and 2 both count as deleted. Any code not matched below goes to
            // undeleted.
            if (hresult == 0) {
                ++deleted;
            } else if (hresult == 2) {
                ++deleted;
            } else if (hresult == -1986461275) {
                // not counted
            } else if (hresult == 32) {
                ++inUse;
            } else if (hresult == -1986461279) {
                reserved++;
            } else if (hresult == 5) {
                ++accessDenied;
            } else {
                ++undeleted;
            }

            // Refreshes only when this result moved deleted onto a multiple of 50. Example:
            // deleted going from 49 to 50 refreshes, and a failure while deleted stays at 50 does
            // not.
            if (oldDeleted != deleted && deleted % 50 == 0) {
                // Show status
                update();
            }
        }

        public void deleteResult(DeleteResultEvent e) {
            // Do nothing, data is displayed and written in deleteMediaResult
        }

        public void update() {
            final String resultStr = GuiLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteFileDeleted",
                    new Object[] { (deleted == 1 ? 0 : 1), deleted });
            addtoGUI(resultStr, true);
        }

        public void writeResult() {
            // The final deleted line replaces the running count, with update=true. Each nonzero
            // category below adds a new line.
            addtoGUI(GuiLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteFileDeleted",
                    new Object[] { (deleted == 1 ? 0 : 1), deleted }), true);

            if (reserved > 0) {
                addtoGUI(GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteFileReserved",
                        new Object[] { (reserved == 1 ? 0 : 1), reserved }), false);
            }
            if (inUse > 0) {
                addtoGUI(GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteFileInUse",
                        new Object[] { (inUse == 1 ? 0 : 1), inUse }), false);
            }
            if (accessDenied > 0) {
                addtoGUI(GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteAccessDenied",
                        new Object[] { (accessDenied == 1 ? 0 : 1), accessDenied }), false);
            }
            if (undeleted > 0) {
                addtoGUI(GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.dialog.StatusDialog.Label.deleteFailedToDelete",
                        new Object[] { (undeleted == 1 ? 0 : 1), undeleted }), false);
            }
            // accessDenied, inUse, undeleted and deleted are zeroed after writing, so later media
            // results start counting from zero.
            accessDenied = 0;
            inUse = 0;
            undeleted = 0;
            deleted = 0;
        }
    }
}
