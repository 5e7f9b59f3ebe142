/*
 * Reads the names of a project's user properties. It asks the server for property info whose names
 * start with the user-property prefix and returns the names as a list. It runs on a project node,
 * and execute narrows the inherited method to ProjectNode.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;

/**
 * Reads the names of the enabled user properties (custom attributes) of a project.
 */
public class GetUserPropertiesCommand extends AbstractCommand<List<String>>
{
	/**
	 * The enabled-flag key of property nodes, republished here for callers.
	 */
	public static final PropertyKey ENABLED_KEY = PropertyNode.ENABLED_KEY;

	/**
	 * The base property prefix followed by ".User"; only property names that start with it are
	 * asked for.
	 */
	public static final String USER_PROPERTY_PREFIX = PropertyKey.INTERPLAY_PROPERTY_BASE_PREFIX + ".User";

	public static GetUserPropertiesCommand create()
	{
		return CommandFactory.getInstance().createParam(GetUserPropertiesCommand.class);
	}

	protected GetUserPropertiesCommand()
	{
	}

	/**
	 * Accepting only a ProjectNode matches the visitor, which handles project nodes alone.
	 */
	public List<String> execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		return super.execute(handler, project);
	}

	@Override
	protected AbstractVisitorCommand<List<String>> internalCommand()
	{
		return new AbstractVisitorCommand<List<String>>()
		{
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
			{
				GetUserPropertiesResponse response = getNodeAccessor().requests(node).getUserPropertyInfo()
					.setPropertyNamePrefix(USER_PROPERTY_PREFIX).execute();
				List<String> names = new ArrayList<String>();
				// The names keep the order the response gives them; a response with no nodes gives
				// an empty list, not null.
				for (Node property : Algorithms.toCollection(response.nodes()))
					names.add(property.getName());
				setResult(names);
			}
		};
	}
}
