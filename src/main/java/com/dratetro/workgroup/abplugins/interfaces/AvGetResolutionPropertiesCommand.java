/*
 * A command, created through the command factory, that visits a project node and asks the server
 * for the project's user property definitions whose names start with the resolution prefix, and
 * returns them as its node collection.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;

/**
 * Finds the property definitions of a project that hold resolution states, i.e. the resolutions
 * that clips of the project use.
 */
public class AvGetResolutionPropertiesCommand extends AbstractCommand<NodeCollection>
{
	private static final String RESOLUTION_PROPERTY_PREFIX = "com.dratetro.workgroup.ResolutionList.";

	public static AvGetResolutionPropertiesCommand create()
	{
		return CommandFactory.getInstance().createParam(AvGetResolutionPropertiesCommand.class);
	}

	protected AvGetResolutionPropertiesCommand()
	{
	}

	@Override
	protected AbstractVisitorCommand<NodeCollection> internalCommand()
	{
		return new AbstractVisitorCommand<NodeCollection>()
		{
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
			{
				// setRetrieveEnabledAndDisabled(true) keeps definitions that are switched off in
				// the result as well, and the command's result is set only here, when a project
				// node is visited.
				setResult(getNodeAccessor().requests(node).getUserPropertyInfo()
					.setPropertyNamePrefix(RESOLUTION_PROPERTY_PREFIX).setRetrieveEnabledAndDisabled(true).execute().nodes());
			}
		};
	}
}
