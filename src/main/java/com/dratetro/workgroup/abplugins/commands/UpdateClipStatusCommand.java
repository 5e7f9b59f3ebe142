package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.UpdateMetrics;

/**
 * Recomputes the media status of the clips in or below a node from the online state of their
 * media files, taken from the media indexer if allowed and available, else from the database.
 */
public class UpdateClipStatusCommand extends AbstractCommand<Void>
{
	/**
	 * On by default. When false, the request is told not to use the media indexer.
	 */
	private boolean allowUseMediaIndexer = true;

	public static UpdateClipStatusCommand create()
	{
		return CommandFactory.getInstance().createParam(UpdateClipStatusCommand.class);
	}

	protected UpdateClipStatusCommand()
	{
	}

	public void setAllowUseMediaIndexer(boolean allowUseMediaIndexer)
	{
		this.allowUseMediaIndexer = allowUseMediaIndexer;
	}

	/** Runs the command on each node of the generator. */
	public static void updateEachNode(NodeGenerator nodes, ResponseHandler handler, final UpdateClipStatusCommand command)
		throws CommandFailedException, OperationVetoException
	{
		// Every node goes to the same command instance, so all nodes share its settings.
		nodes.foreach(handler, new Command<Void>()
		{
			public Void execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
			{
				return command.execute(responseHandler, node);
			}
		});
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand()
	{
		return new AbstractVisitorCommand<Void>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				// New metrics for each item, so each log dump covers that item only.
				UpdateMetrics metrics = new UpdateMetrics();
				getNodeAccessor().requests(node).updateClipStatus().useMediaIndexer(allowUseMediaIndexer).updateMetrics(metrics).execute();
				metrics.dumpToLog();
			}
		};
	}
}
