/*
 * Removes the server selected in the MI connection table once the user confirms it in a modal
 * dialog. actionPerformed first commits any cell edit in progress, then reads the selected entry
 * from MIAdminConfigPanel and fails if there is none. performRemoveServer builds a JOptionPane
 * whose only option is an OkCancelPanel. The panel's listener either reports the removal back to
 * MIAdminConfigPanel or closes the dialog without a change. The table is fetched from the panel
 * once, in the constructor, and that same reference is used later.
 */
package com.dratetro.workgroup.adminplugins.misettings;

import com.dratetro.workgroup.adminplugins.streamingserver.AbstractStreamingServerAndShareAction;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;

class RemoveServerFromMIConnectionTableAction extends
        AbstractStreamingServerAndShareAction {
	private static final long serialVersionUID = 1L;

	private MIAdminConfigPanel miAdminConfigPanel;

	/**
	 * Taken from the panel at construction; it is both the table whose edit gets stopped and the
	 * parent component of the confirmation dialog.
	 */
	private JTable miAdminConfigTable;

	RemoveServerFromMIConnectionTableAction(
			MIAdminConfigPanel streamingServerAndShareTablePanel) {
		super(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.adminplugins.RemoveServerFromMIConnectionTableAction.name"));
		putValue(
				SHORT_DESCRIPTION,
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.adminplugins.RemoveServerFromMIConnectionTableAction.description"));
		this.miAdminConfigPanel = streamingServerAndShareTablePanel;
		this.miAdminConfigTable = miAdminConfigPanel.getConnectionURLTable();
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// Stopping an active editor hands its value to the table model before the selection is
		// read, so a half-typed cell does not stay open behind the modal dialog.
		if (miAdminConfigTable.isEditing()) {
			miAdminConfigTable.getCellEditor(miAdminConfigTable.getEditingRow(),
					miAdminConfigTable.getEditingColumn())
					.stopCellEditing();
		}

		String selectedServer = miAdminConfigPanel
				.getSelectedServerNameConnectionURL();
		// With nothing selected, no dialog is shown and the action throws IllegalStateException
		// instead, so it should only fire while a row is selected.
		if (selectedServer == null) {
			throw new IllegalStateException(
					"Can not remove server, nothing is selected.");
		}
		performRemoveServer(selectedServer);
	}

	private void performRemoveServer(String selectedServer) {
		// The cancel and ok buttons.
		final OkCancelPanel okCancelPane = new OkCancelPanel();
		String message = AdminLocalization
				.getInstance()
				.formatMessage(
						"com.dratetro.workgroup.adminplugins.RemoveServerFromMIConnectionTableAction.message",
						new Object[] { selectedServer });

		// The OkCancelPanel is the pane's sole option object, so its buttons are shown in place of
		// the pane's own OK and Cancel buttons.
		final JOptionPane pane = new JOptionPane(message,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
				null, new Object[] { okCancelPane }, null);
		// The input value is not used.
		pane.setWantsInput(false);

		// Will only allow user to press the ok or cancel buttons, nothing else
		final JDialog dialog = pane.createDialog(miAdminConfigTable,
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.adminplugins.RemoveServerFromMIConnectionTableAction.title"));

		// Get notified on ok and cancel buttons is pressed.
		okCancelPane.addOkCancelPanelListener(new OkCancelPanelListener() {
			// The removal is reported to the panel only here, using the name captured when the
			// action fired; the dialog is disposed afterwards in either branch.
			public void okButtonPressed(OkCancelPanelEvent evt) {
				miAdminConfigPanel
						.streamingServerAndShareRemoved(selectedServer);
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt) {
				pane.setInputValue(null);
				dialog.dispose();
			}
		});
		// Because the dialog is modal, setVisible blocks this method until the dialog is closed.
		dialog.setModal(true);
		dialog.setVisible(true);
	}
}
