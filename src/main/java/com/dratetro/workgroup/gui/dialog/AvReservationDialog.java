/*
 * Shows a modal dialog for viewing and editing the reservations on one folder, then applying the
 * edits as reservation commands. The embedded table view reports changes as property events, and
 * the listener in initComponents uses them to refresh the title, enable OK and update the
 * remove-all state. Pressing OK runs OkAction through the node-action executor, which creates or
 * removes one reservation per non-inherited table item on the folder node. The shared canceled
 * flag records how the dialog was closed, and showDialog returns its negation after the modal wait
 * ends.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.commands.RemoveContainerReservationCommand;
import com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel;
import com.dratetro.workgroup.gui.dialog.delete.AvReservationTableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Instant;

/**
 * Callers build it with a folder, call showDialog, and treat a true result as "reservations were
 * applied".
 */
public class AvReservationDialog extends JDialog {

    private AvReservationTableView resTableView;

    private JLabel titleLabel;

    private JButton okButton;

    /**
     * Starts true, so closing the window any way other than a finished OK run reports a cancel.
     * Only the OK executor sets it to false.
     */
    private boolean canceled = true;

    static final String DIALOG_NAME = "reservations.dialog";

    static final String RESERVATIONS_PANEL_NAME = DIALOG_NAME + ".reservations.list.panel";

    static final String REMOVE_ALL_BUTTON_NAME = DIALOG_NAME + ".remove.all.button";

    static final String OK_BUTTON_NAME = DIALOG_NAME + ".ok.button";

    static final String CANCEL_BUTTON_NAME = DIALOG_NAME + ".cancel.button";

    public AvReservationDialog(Frame parent, FolderNode folderNode) {
        super(parent, true);

        setName(DIALOG_NAME);

        initComponents(folderNode);

    }

    public AvReservationDialog(Dialog parent, FolderNode folderNode) {
        super(parent, true);

        initComponents(folderNode);

    }

    /**
     * Because the dialog is modal, setVisible(true) blocks until some path hides it, so canceled
     * already holds the outcome when it is read on the next line.
     */
    public boolean showDialog() {
        setSize(600, 400);
        DialogUtilities.centerOnScreen(this);
        setVisible(true);
        return !canceled;
    }

    /**
     * Initialize the dialog. Note that the dialog is not centered on the parent here.
     */

    private void initComponents(final FolderNode folderNode) {
        // The folder is required by both the OK action and the table view, so a null fails at once
        // rather than later inside either of them.
        if (folderNode == null) {
            throw new NullPointerException("folderNode");
        }

        okButton = new JButton(new OkAction(folderNode));
        okButton.setName(OK_BUTTON_NAME);
        // OK stays disabled until the table view reports a "valuechanged" or "rowvaluechanged"
        // event, so an untouched dialog cannot resubmit the reservations unchanged.
        okButton.setEnabled(false);
        okButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));

        resTableView = new AvReservationTableView(folderNode);
        resTableView.setName(RESERVATIONS_PANEL_NAME);
        resTableView.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A "model" event means the table model is ready, so the title changes from the
                // loading text to the reserved or not-reserved message.
                if (evt.getPropertyName().equals("model")) {
                    initData(resTableView.getModel());
                    resTableView.checkRemoveAll();
                } else if (evt.getPropertyName().equals("valuechanged")) {
                    okButton.setEnabled(true);
                    resTableView.checkRemoveAll();
                } else if (evt.getPropertyName().equals("rowvaluechanged")) {
                    okButton.setEnabled(true);

                    // The row event's new value is passed to setReserved together with true,
                    // before the remove-all state is rechecked.
                    resTableView.setReserved(true, evt.getNewValue());

                    resTableView.checkRemoveAll();
                } else if (evt.getPropertyName().equals("exception")) {
                    // On an "exception" event the dialog is hidden as canceled, queued with
                    // invokeLater so it runs on the event thread.
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            canceled = true;
                            setVisible(false);
                        }
                    });
                }
            }
        });

        // getDialogTitle is called here, during construction, so an overriding subclass sees its
        // own fields still uninitialised.
        setTitle(getDialogTitle());

        JButton cancelButton = new JButton(new CancelAction());
        cancelButton.setName(CANCEL_BUTTON_NAME);

        JButton removeAllButton = new JButton(resTableView.getRemoveAllAction());
        removeAllButton.setName(REMOVE_ALL_BUTTON_NAME);
        removeAllButton.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableView.action.removeAll"));

        // Escape is bound with onKeyRelease set to true, so the cancel fires when the key is
        // released, anywhere in the focused window.
        getRootPane().registerKeyboardAction(new CancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().setDefaultButton(okButton);

        JPanel buttonPanel = new JPanel();
        // One row of three columns gives the remove-all, OK and cancel buttons equal widths with
        // 4-pixel gaps.
        buttonPanel.setLayout(new GridLayout(1, 3, 4, 4));
        buttonPanel.add(removeAllButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        Insets defaultInsets = new Insets(4, 4, 4, 4);
        GridBagConstraints constrains = new GridBagConstraints();

        titleLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.message.loading"), SwingConstants.CENTER);
        titleLabel.setForeground(Color.black);
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.insets = defaultInsets;
        constrains.weightx = 1;
        constrains.weighty = 0;
        constrains.gridx = 0;
        constrains.gridy = 0;
        content.add(titleLabel, constrains);

        // The table row is the only one with weighty 1, so it takes all extra height when the
        // dialog is resized, while the title row keeps its preferred height.
        constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.BOTH;
        constrains.insets = defaultInsets;
        constrains.weightx = 1;
        constrains.weighty = 1;
        constrains.gridx = 0;
        constrains.gridy = 1;
        content.add(resTableView, constrains);

        // Finally add the button panel at the bottom of the dialog
        content.add(buttonPanel, new GridBagBuilder().gridwidth(GridBagConstraints.REMAINDER).insets(defaultInsets).weightx(1d).gridx(0).gridy(2).anchor(
                GridBagBuilder.Anchor.EAST).create());

    }

    protected String getDialogTitle() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.ReservationDialog.Title");
    }

    protected void initData(final AvReservationTableModel model) {
        String titletext;

        // The folder name from the model is argument 0 of whichever message is chosen.
        if (model.isReserved()) {
            titletext = GuiLocalization.getInstance()
                    .formatMessage("com.dratetro.workgroup.gui.dialog.ReservationDialog.Label.IsReserved", new Object[]{model.getFolderName()});
        } else {
            // Folder is not reserved
            titletext = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.dialog.ReservationDialog.Label.NotReserved",
                    new Object[]{model.getFolderName()});
        }
        titleLabel.setText(titletext);

    }

    private class OkAction extends AbstractNodeAction {
        private final FolderNode folder;

        public OkAction(FolderNode folder) {
            setName(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.UpdateReservationAction.Title"));
            this.folder = folder;
            setEnabled(true);
        }

        @Override
        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
            return new OkActionExecutor(event);
        }

        private class OkActionExecutor extends AsynchronousExecutor {
            public OkActionExecutor(ActionEvent event) {
                super(event);
            }

            /**
             * The folder is always the single working node, whatever node the action event came
             * from, and returning true lets the executor proceed.
             */
            @Override
            protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
                setWorkingNodes(Collections.singletonList(folder));
                return true;
            }

            @Override
            protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                boolean errorThrown = false;

                try {
                    // Each item is a ContainerReservation. Inherited items are skipped, active
                    // ones are created with their expiration date, and inactive ones are removed.
                    List items = resTableView.getModel().getReservationItems();

                    int eventFlags = 3;

                    responseHandler.fireOperationEvent(node, "CreateReservation", -1, null, 3);

                    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                        // Each loop pass fires this start event, and the inner finally fires the
                        // matching end event. That includes passes left by continue or by a throw.
                        responseHandler.fireOperationEvent(node, "CreateReservation", true, 3);

                        try {
                            ContainerReservation item = (ContainerReservation) iterator.next();
                            if (item.isInherited()) {
                                continue;
                            }

                            if (item.isActive()) {
                                // A null expiration date is never rejected. Example: with items A
                                // (active, future expiry), B (active, expired) and C, A is
                                // created, B throws, and C is never reached. Because errorThrown
                                // is set, the dialog stays open.
                                if (item.getExpirationDate() != null && item.getExpirationDate().before(Instant.now())) {
                                    errorThrown = true;
                                    throw new CommandFailedException(GuiLocalization.getInstance().getString(
                                            "com.dratetro.workgroup.gui.dialog.AvReservationDialog.ErrorMessage.ResverationInThePast"));
                                }

                                CreateContainerReservationCommand cmd = CreateContainerReservationCommand.create(item.getReserver());

                                cmd.setExpirationDate(item.getExpirationDate());
                                cmd.execute(responseHandler, node);
                            } else {
                                RemoveContainerReservationCommand cmd = RemoveContainerReservationCommand.create(item.getReserver());
                                cmd.executeRemoveContainerReservation(responseHandler, node);
                            }
                        } finally {
                            responseHandler.fireOperationEvent(null, null, false);
                        }
                    }
                } finally {
                    // errorThrown is set only in the expired-date case, so any other exception
                    // leaving the loop still schedules the close with canceled set to false.
                    if (!errorThrown) {
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                canceled = false;
                                AvReservationDialog.this.setVisible(false);
                            }
                        });
                    }
                }

            }
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
            canceled = true;
            setVisible(false);
        }
    }

}
