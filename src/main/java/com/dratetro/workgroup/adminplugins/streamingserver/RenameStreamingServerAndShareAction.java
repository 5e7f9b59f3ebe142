/*
 * Renames the selected streaming server and share. actionPerformed commits any table edit and
 * requires a selection. A modal input pane, pre-filled with the current name, enables OK only for
 * a trimmed name that is non-empty and differs from the current one. On OK the trimmed name drives
 * a rename command in a worker, whose result is the old and new info as a Pair that the panel
 * receives through streamingServerAndShareRenamed.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.TextFieldChangeListener;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.refmedia.RenameStreamingServerAndShareCommand;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.common.Pair;

class RenameStreamingServerAndShareAction extends AbstractStreamingServerAndShareAction
{

	private static final long serialVersionUID = 1L;

	private StreamingServersAndSharesPanel streamingServersAndSharesPanel;

	private JTable streamingServersAndSharesTable;

	RenameStreamingServerAndShareAction(StreamingServersAndSharesPanel streamingServersAndSharesPanel)
	{
		super(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RenameAction.name"));
		putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RenameAction.description"));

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
			throw new IllegalStateException("Can not rename streaming server, nothing is selected.");
		}

		performRenameStreamingServerAndShare(selectedStreamingServerAndShare);
	}

	private void performRenameStreamingServerAndShare(final StreamingServerInfo selectedStreamingServerAndShare)
	{
		final OkCancelPanel okCancelPane = new OkCancelPanel();
		okCancelPane.setOkButtonEnabled(false);

		final JOptionPane pane = new JOptionPane(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RenameAction.dialog.message"),
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				new Object[]
				{ okCancelPane }, null)
		{
			// addNotify runs when the pane joins a displayable hierarchy, the point at which focus
			// and selection in its text field can take effect; the same field is also located
			// below for the listener.
			@Override
			public void addNotify()
			{
				super.addNotify();

				JTextField internalTextField = (JTextField) findChildOfClass(this, JTextField.class);
				if (internalTextField != null)
				{
					internalTextField.requestFocusInWindow();
					internalTextField.selectAll();
				}
			}
		};
		pane.setWantsInput(true);
		// With no selection values the input is a plain text field rather than a list or combo
		// box.
		pane.setSelectionValues(null);

		final JDialog dialog = pane.createDialog(streamingServersAndSharesPanel, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.RenameAction.dialog.title"));

		final JTextField textField = (JTextField) findChildOfClass(pane, JTextField.class);
		if (textField != null)
		{
			new TextFieldChangeListener(textField)
			{
				@Override
				public void valueChanged(Object value)
				{
					// Both checks use the trimmed text. Example: with current name "srvA", input "
					// srvA " trims to "srvA" and keeps OK disabled, "srvB" enables it, and spaces
					// alone disable it.
					if (value != null && ((String) value).trim().length() >= 1
							&& !((String) value).trim().equals(selectedStreamingServerAndShare.getStreamingServer()))
					{
						okCancelPane.setOkButtonEnabled(true);
					}
					else
					{
						okCancelPane.setOkButtonEnabled(false);
					}
				}
			};
			// The field is filled after the listener is attached; the text equals the current
			// name, so the enabling rule leaves OK off until the user changes it.
			textField.setText(selectedStreamingServerAndShare.getStreamingServer());
			textField.selectAll();
		}

		OkCancelPanelListener oklistener = new OkCancelPanelListener()
		{
			public void okButtonPressed(OkCancelPanelEvent evt)
			{
				// Trimming here matches the check that enabled OK, so the name sent is the one
				// that was validated.
				String newStreamingServerName = textField.getText().trim();

				// The rename starts before the dialog closes; the panel is updated later, from the
				// worker's finished step.
				renameStreamingServerAndShare(selectedStreamingServerAndShare, newStreamingServerName);
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt)
			{
				pane.setInputValue(null);
				dialog.dispose();
			}
		};
		okCancelPane.addOkCancelPanelListener(oklistener);

		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private void renameStreamingServerAndShare(final StreamingServerInfo selectedStreamingServerAndShare, final String newStreamingServerName)
	{

		new AvidSwingWorker<Pair<StreamingServerInfo, StreamingServerInfo>>()
		{
			@Override
			public Pair<StreamingServerInfo, StreamingServerInfo> construct() throws Exception
			{
				// An empty or null name skips the command and returns null, which finished treats
				// as no rename.
				if (newStreamingServerName != null && newStreamingServerName.length() > 0)
				{
					StreamingServerInfo newInfo = StreamingServerInfo.valueOf(newStreamingServerName);
					RenameStreamingServerAndShareCommand cmd = RenameStreamingServerAndShareCommand.create(selectedStreamingServerAndShare,
							newInfo);
					cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, wgProject);
					// The pair keeps the old info first and the new info second, the order in
					// which streamingServerAndShareRenamed receives them.
					return new Pair<StreamingServerInfo, StreamingServerInfo>(selectedStreamingServerAndShare, newInfo);
				}
				return null;
			}

			@Override
			public void finished()
			{
				Pair<StreamingServerInfo, StreamingServerInfo> oldAndNewStreamingServerAndShareNames = get();

				if (oldAndNewStreamingServerAndShareNames != null) streamingServersAndSharesPanel
						.streamingServerAndShareRenamed(oldAndNewStreamingServerAndShareNames.getFirst(), oldAndNewStreamingServerAndShareNames
								.getSecond());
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
