/*
 * Removes the selected streaming server and share after a confirmation dialog. actionPerformed
 * commits any table edit and requires a selection, then shows a modal warning pane whose buttons
 * are an OkCancelPanel. OK runs an unregister command through a worker and tells the panel which
 * entry was removed; Cancel just closes.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.commands.refmedia.UnregisterStreamingServerAndShareCommand;

class RemoveStreamingServerAndShareAction extends AbstractStreamingServerAndShareAction
{

	private static final long serialVersionUID = 1L;

	private StreamingServersAndSharesPanel streamingServersAndSharesPanel;

	private JTable streamingServersAndSharesTable;

	RemoveStreamingServerAndShareAction(StreamingServersAndSharesPanel streamingServersAndSharesPanel)
	{
		super(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RemoveAction.name"));
		putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RemoveAction.description"));

		this.streamingServersAndSharesPanel = streamingServersAndSharesPanel;
		this.streamingServersAndSharesTable = streamingServersAndSharesPanel.getStreamingServersAndSharesTable();
	}

	public void actionPerformed(ActionEvent event)
	{
		// Commits any cell edit in progress before the selection is read.
		if (streamingServersAndSharesTable.isEditing())
		{
			streamingServersAndSharesTable.getCellEditor(streamingServersAndSharesTable.getEditingRow(), streamingServersAndSharesTable
					.getEditingColumn()).stopCellEditing();
		}

		StreamingServerInfo selectedStreamingServerAndShare = streamingServersAndSharesPanel.getSelectedStreamingServerAndShare();
		if (selectedStreamingServerAndShare == null)
		{
			// With no selection the action throws instead of opening the dialog.
			throw new IllegalStateException("Can not remove streaming server, nothing is selected.");
		}

		performRemoveStreamingServerAndShare(selectedStreamingServerAndShare);
	}

	private void performRemoveStreamingServerAndShare(final StreamingServerInfo selectedStreamingServerAndShare)
	{
		final OkCancelPanel okCancelPane = new OkCancelPanel();

		// YES_NO_OPTION only sets the option type; the pane's buttons are replaced by the
		// OkCancelPanel given as its sole option.
		final JOptionPane pane = new JOptionPane(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RemoveAction.dialog.message"),
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,
				new Object[]
				{ okCancelPane }, null);
		// No input field is needed, since the message is a plain confirmation.
		pane.setWantsInput(false);

		final JDialog dialog = pane.createDialog(streamingServersAndSharesTable, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RemoveAction.dialog.title"));

		OkCancelPanelListener oklistener = new OkCancelPanelListener()
		{
			public void okButtonPressed(OkCancelPanelEvent evt)
			{
				removeStreamingServerAndShare(selectedStreamingServerAndShare);
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt)
			{
				// Sets the input value to null before closing, as the other streaming-server
				// dialogs do on cancel.
				pane.setInputValue(null);
				dialog.dispose();
			}
		};
		okCancelPane.addOkCancelPanelListener(oklistener);

		// setVisible blocks until one of the listener methods disposes the dialog.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private void removeStreamingServerAndShare(final StreamingServerInfo selectedStreamingServerAndShare)
	{
		new AvidSwingWorker<StreamingServerInfo>()
		{
			@Override
			public StreamingServerInfo construct() throws Exception
			{
				UnregisterStreamingServerAndShareCommand cmd = UnregisterStreamingServerAndShareCommand.create(selectedStreamingServerAndShare);
				cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, wgProject);
				// Returns the entry it was given, so finished reports the removal of the same info
				// that was sent to the command.
				return selectedStreamingServerAndShare;
			}

			@Override
			public void finished()
			{
				StreamingServerInfo removedStreamingServerAndShare = get();

				// construct returns the selection that actionPerformed already checked for null,
				// so a completed run reaches the panel.
				if (removedStreamingServerAndShare != null) streamingServersAndSharesPanel.streamingServerAndShareRemoved(removedStreamingServerAndShare);
			}

			@Override
			protected void handleException(Throwable ex)
			{
				// Failures are wrapped in CommandFailedException with the original message and
				// cause.
				super.handleException(new CommandFailedException(ex.getLocalizedMessage(), ex));
			}
		}.start();
	}
}
