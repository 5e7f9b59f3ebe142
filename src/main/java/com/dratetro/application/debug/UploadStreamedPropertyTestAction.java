/*
 * A debug node action that runs CheckStreamedPropertyUploadCommand on the selected node and writes
 * each returned upload result to the logger at INFO level. It then tells the user in a message
 * dialog that the run finished and that the results are in the log. No dialog is shown before the
 * command runs.
 */
package com.dratetro.application.debug;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

final class UploadStreamedPropertyTestAction extends AbstractNodeAction
{
	private static Logger LOG = Logger.getLogger(UploadStreamedPropertyTestAction.class.getName());

	private static final long serialVersionUID = 7210944166198622580L;

	UploadStreamedPropertyTestAction()
	{
		super(false);
		setName("Upload Streamed Property");
		assert EditorDebugUtils.showAdvancedDevTools();
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		return new DebugEnableListener(false);
	}

	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event)
	{
		return new AsynchronousExecutor(event)
		{

			volatile File file;
			volatile String name;

			@Override
			protected boolean showDialog(Component component, Object preparedValue) throws Exception
			{
				// Returning true skips any pre-run dialog, so performAction starts at once.
				return true;
			}

			@Override
			protected void performAction(final Node node, final ResponseHandler responseHandler)
			    throws CommandFailedException, OperationVetoException
			{

				// The raw command result is cast to a list of UploadResult without a check; any
				// other element type would throw ClassCastException in the loop.
				final List<CheckStreamedPropertyUploadCommand.UploadResult> result = (List) new CheckStreamedPropertyUploadCommand()
				    .execute(responseHandler, node);
				for (CheckStreamedPropertyUploadCommand.UploadResult r : result)
				{
					// Each result is logged through its toString, one log record per result.
					LOG.log(Level.INFO, r.toString());

				}
				// The dialog is modal and parented to the action's frame. It takes its title text
				// from the enclosing action's name through the outer-instance reference.
				JOptionPane.showMessageDialog(getParentFrame(),
				    UploadStreamedPropertyTestAction.this.getName() + " finished. Results a in th elog file.");

			}
		};
	}
}
