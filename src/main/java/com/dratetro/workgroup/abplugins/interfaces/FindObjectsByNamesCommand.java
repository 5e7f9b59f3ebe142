/*
 * Looks up project objects by an explicit list of names. The setters fill the name list and an
 * optional exclusion set. When the command visits a database node, it sends one
 * find-objects-by-name request for all the names and joins the collection found for each name into
 * one composite collection as the result. executeFindObjectsByName is a typed entry point that
 * runs the command against a project.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;

/**
 * Finds the objects of a project by their names (mob ids), without a search: all objects with any
 * of the names, those with an excluded flag left out.
 */
public class FindObjectsByNamesCommand extends AbstractCommand<NodeCollection>
{
	/**
	 * Defaults to an empty list, so the result loop runs zero times and the composite is empty.
	 */
	private List<String> names = Collections.emptyList();
	private Set<String> exclusionSet;

	public static FindObjectsByNamesCommand create()
	{
		return CommandFactory.getInstance().createParam(FindObjectsByNamesCommand.class);
	}

	protected FindObjectsByNamesCommand()
	{
	}

	public void setName(String name)
	{
		this.names = Collections.singletonList(name);
	}

	public void setNames(List<String> names)
	{
		// Copied, so later changes to the caller's list don't alter the request; setName instead
		// stores a fixed one-element list.
		this.names = new ArrayList<String>(names);
	}

	public void setExclusionSet(Set<String> exclusionSet)
	{
		this.exclusionSet = exclusionSet;
	}

	public NodeCollection executeFindObjectsByName(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, project);
	}

	@Override
	protected AbstractVisitorCommand<NodeCollection> internalCommand()
	{
		return new AbstractVisitorCommand<NodeCollection>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException
			{
				FindObjectsByNameResponse response = getNodeAccessor().requests(node).findObjectsByName()
					.names(names).exclusionSet(exclusionSet).execute();
				List<NodeCollection> found = new ArrayList<NodeCollection>();
				// Names the response has no collection for are skipped. The composite follows the
				// order of the names, and a name given twice adds its collection twice.
				for (String name : names)
					if (response.nodes(name) != null)
						found.add(response.nodes(name));
				setResult(new CompositeNodeCollection(found));
			}
		};
	}
}
