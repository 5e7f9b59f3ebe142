/*
 * Reads the category names of one database node through the node accessor's categories request and
 * makes them the command's result. The command framework calls visitDbItem when the command runs
 * on such a node.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetCategoriesResponse;

/**
 * Reads the categories of an asset.
 */
public class GetNodeCategoriesCommand extends AbstractCommand<Set<String>>
{
	public static GetNodeCategoriesCommand create()
	{
		return CommandFactory.getInstance().createParam(GetNodeCategoriesCommand.class);
	}

	protected GetNodeCategoriesCommand()
	{
	}

	@Override
	protected AbstractVisitorCommand<Set<String>> internalCommand()
	{
		return new AbstractVisitorCommand<Set<String>>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				// execute() sends the request, and get() takes the set of names from the response;
				// that set becomes the result as it is.
				setResult(getNodeAccessor().requests(node).getCategories().execute().get());
			}
		};
	}
}
