/*
 * Adds a streaming server and share by name: the action opens a modal input dialog, enables OK
 * only while its input field is non-empty, and on OK runs a register command through a worker,
 * then reports the new entry to the owning panel. The pane's standard buttons are replaced by an
 * OkCancelPanel whose listener handles both ways of closing.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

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
import net.lorrerel.JXDK.commands.refmedia.RegisterStreamingServerAndShareCommand;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;

class AddStreamingServerAndShareAction extends AbstractStreamingServerAndShareAction
{
	private static final long serialVersionUID = 1L;

	private StreamingServersAndSharesPanel streamingServersAndSharesPanel;

	private JTable streamingServersAndSharesTable;

	AddStreamingServerAndShareAction(StreamingServersAndSharesPanel streamingServersAndSharesPanel)
	{
		super(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.AddAction.name"));
		putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.AddAction.description"));

		this.streamingServersAndSharesPanel = streamingServersAndSharesPanel;
		this.streamingServersAndSharesTable = streamingServersAndSharesPanel.getStreamingServersAndSharesTable();
	}

	public void actionPerformed(ActionEvent event)
	{
		// Stops any cell edit in progress so a pending table edit is committed before the dialog
		// opens.
		if (streamingServersAndSharesTable.isEditing())
		{
			streamingServersAndSharesTable.getCellEditor(streamingServersAndSharesTable.getEditingRow(), streamingServersAndSharesTable
					.getEditingColumn()).stopCellEditing();
		}

		performAddStreamingServerAndShare();
	}

	private void performAddStreamingServerAndShare()
	{
		final OkCancelPanel okCancelPane = new OkCancelPanel();
		okCancelPane.setOkButtonEnabled(false);

		// Passing the OkCancelPanel as the only option makes it the pane's button row, so its
		// listener, not the pane, closes the dialog.
		final JOptionPane pane = new JOptionPane(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.AddAction.dialog.message"),
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				new Object[]
				{ okCancelPane }, null);
		// With input wanted and no selection values, the pane uses a plain text field for input.
		pane.setWantsInput(true);
		pane.setSelectionValues(null);
		pane.setInitialSelectionValue(null);

		final JDialog dialog = pane.createDialog(streamingServersAndSharesTable, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.AddAction.dialog.title"));
		pane.setInitialValue(null);

		// The text field is created by the pane itself, so it is found by searching the pane's
		// components; if none is found, OK stays disabled.
		final JTextField textField = (JTextField) findChildOfClass(pane, JTextField.class);
		if (textField != null)
		{
			new TextFieldChangeListener(textField)
			{
				@Override
				public void valueChanged(Object value)
				{
					// Any non-empty text counts, including spaces only, because the value is not
					// trimmed here.
					if (value != null && ((String) value).length() >= 1)
					{
						okCancelPane.setOkButtonEnabled(true);
					}
					else
					{
						okCancelPane.setOkButtonEnabled(false);
					}
				}
			};

			ComponentAdapter compListener = new ComponentAdapter()
			{
				@Override
				public void componentShown(ComponentEvent e)
				{
					super.componentShown(e);
					// Focus is requested once the dialog is shown, because a window that is not
					// yet visible cannot take focus.
					textField.requestFocusInWindow();
				}
			};
			dialog.addComponentListener(compListener);
		}

		OkCancelPanelListener okCancelListener = new OkCancelPanelListener()
		{
			public void okButtonPressed(OkCancelPanelEvent evt)
			{
				String streamingServerName = textField.getText();

				// Registration is started before the dialog is disposed; the panel is updated
				// later, from the worker's finished step.
				registerStreamingServerAndShare(streamingServerName);
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt)
			{
				pane.setInputValue(null);
				dialog.dispose();
			}
		};
		okCancelPane.addOkCancelPanelListener(okCancelListener);

		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private void registerStreamingServerAndShare(final String streamingServerName)
	{
		new AvidSwingWorker<StreamingServerInfo>()
		{
			@Override
			public StreamingServerInfo construct() throws Exception
			{
				// An empty or null name skips the command and returns null, which finished treats
				// as nothing added.
				if (streamingServerName != null && streamingServerName.length() > 0)
				{
					RegisterStreamingServerAndShareCommand cmd = RegisterStreamingServerAndShareCommand.create(StreamingServerInfo
							.valueOf((streamingServerName)));
					cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, wgProject);
					return StreamingServerInfo.valueOf(streamingServerName);
				}
				return null;
			}

			@Override
			public void finished()
			{
				StreamingServerInfo newStreamingServerAndShare = get();

				if (newStreamingServerAndShare != null) streamingServersAndSharesPanel.streamingServerAndShareAdded(newStreamingServerAndShare);
			}

			@Override
			protected void handleException(Throwable ex)
			{
				// Failures are wrapped in CommandFailedException, carrying the original message
				// and cause, before the default handling.
				super.handleException(new CommandFailedException(ex.getLocalizedMessage(), ex));
			}
		}.start();
	}
}
