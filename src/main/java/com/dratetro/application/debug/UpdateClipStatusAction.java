/*
 * A debug node action that reruns the clip-status update on one selected master clip, sequence or
 * subclip. It then flushes the node's properties and fires a node-updated event. When the node's
 * project is on an ALIENBRAIN server, the user first picks where status comes from, and that
 * choice decides whether the command may use the media indexer.
 */
package com.dratetro.application.debug;

import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

final class UpdateClipStatusAction extends AbstractNodeAction
{
	private static final long serialVersionUID = 5537360619908437314L;

	UpdateClipStatusAction()
	{
		super(false);
		setName("Update Clip Status");
		// The assertion only runs when assertions are enabled, so construction fails here only in
		// that mode.
		assert EditorDebugUtils.showAdvancedDevTools();
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		// Only allow UpdateClipStatus on MCs, SQs or SCs
		final MimeTypeNodeFilter mimeFilter = new MimeTypeNodeFilter();
		mimeFilter.accept(InterplayMimeType.MASTERCLIP.toString());
		mimeFilter.accept(InterplayMimeType.SEQUENCE.toString());
		mimeFilter.accept(InterplayMimeType.SUBCLIP.toString());
		return new NodeFilterEnableChecker(mimeFilter, true);
	}

	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event)
	{
		return new AsynchronousExecutor(event)
		{
			@Override
			protected boolean showDialog(Component component, Object preparedValue) throws Exception
			{
				// No pre-run dialog is shown; returning true lets the executor go straight to
				// performAction.
				return true;
			}

			@Override
			protected void performAction(final Node node, final ResponseHandler responseHandler)
			    throws CommandFailedException, OperationVetoException
			{
				// On other server types action stays 0, so the media indexer is not allowed. On
				// ALIENBRAIN it holds the index of the chosen option, so picking the second option
				// gives 1 and allows it.
				int action = 0;
				if (JXDKUtilities.getProjectNode(node).getProject().getServerType() == Project.ServerType.ALIENBRAIN)
				{
					action = responseHandler.fireUserEvent(node, "Choose where to gather status information ",
					    "UpdateClipStatusAction.Option1", new String[] { "From WG", "From MI" }, 0, 2);
				}

				final UpdateClipStatusCommand update = UpdateClipStatusCommand.create();
				update.setAllowUseMediaIndexer(action == 1);
				// The single node is cast to DbNode and wrapped as a one-element collection,
				// because updateEachNode takes a collection.
				UpdateClipStatusCommand.updateEachNode(Algorithms.fromCollection(Collections.singleton((DbNode) node)), responseHandler, update);
				// Flushing and firing the update event come only after the command returns, so
				// listeners refresh against the updated state.
				node.properties().flushAll();
				NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
			}
		};
	}
}
