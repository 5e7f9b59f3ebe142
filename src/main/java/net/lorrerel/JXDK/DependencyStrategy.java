/*
 * Base for strategies that add or remove dependencies on a source node. getDependencyLists groups
 * a batch of dependencies first by project GUID and then by the moniker of the node that owns
 * them. For each bidirectional dependency it also files a reversed copy under the target, so a
 * subclass can send one batch per project and node. getStrategy picks the concrete strategy from
 * the node's capabilities. getNodeInSameProject maps a node to one belonging to a given project,
 * searching the workspace and default project groups.
 */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.ref.ObjectMoniker;

abstract class DependencyStrategy
	{
	protected Map<net.lorrerel.JXDK.ProjectGUID, Map<net.lorrerel.JXDK.ref.ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>>> getDependencyLists(
			final net.lorrerel.JXDK.DbNode source, final Collection<? extends net.lorrerel.JXDK.ref.Dependency> dependencies)
		throws net.lorrerel.JXDK.CommandFailedException
		{
		// Example: source S in project P with d1 (bidirectional, target T in project Q) and d2
		// (one-way) gives {P: {S: [d1, d2]}, Q: {T: [reverse of d1]}}. An empty collection gives
		// an empty map.
		Map<net.lorrerel.JXDK.ProjectGUID, Map<net.lorrerel.JXDK.ref.ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>>>
			lists = new HashMap<net.lorrerel.JXDK.ProjectGUID, Map<net.lorrerel.JXDK.ref.ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>>>();

		net.lorrerel.JXDK.ref.ObjectMoniker sourceMoniker = new net.lorrerel.JXDK.ref.ObjectMoniker(source);
		for(net.lorrerel.JXDK.ref.Dependency dep : dependencies)
			addToMultiValueMap(lists, sourceMoniker, dep);

		for(net.lorrerel.JXDK.ref.Dependency dep : dependencies)
			{
			if(dep.getType().isBidirectional())
				{
				// Only bidirectional types get a mirrored entry. The reverse points back at the
				// source moniker and is filed under the target's project and moniker.
				net.lorrerel.JXDK.ref.Dependency reverse = dep.createReverse(sourceMoniker);
				addToMultiValueMap(lists, dep.getTargetMoniker(), reverse);
				}
			}
		return lists;
		}

	/**
	 * Creates the project map and the moniker list on first use, then appends. Equal dependencies
	 * are not merged, so repeats in the input become repeated entries.
	 */
	private void addToMultiValueMap(
		final Map<ProjectGUID, Map<ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>>> map, final ObjectMoniker source,
		final net.lorrerel.JXDK.ref.Dependency target)
		{
		ProjectGUID key = source.getProjectGUID();
		Map<ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>> projectMap = map.get(key);
		if(projectMap == null)
			{
			projectMap = new HashMap<ObjectMoniker, List<net.lorrerel.JXDK.ref.Dependency>>();
			map.put(key, projectMap);
			}

		List<net.lorrerel.JXDK.ref.Dependency> list = projectMap.get(source);
		if(list == null)
			{
			list = new ArrayList<net.lorrerel.JXDK.ref.Dependency>();
			projectMap.put(source, list);
			}
		list.add(target);
		}

	/**
	 * Returns baseNode itself when its project already has the wanted GUID. Otherwise it returns
	 * the matching ProjectNode from the combined project group, with later matches overwriting
	 * earlier ones, and throws CommandFailedException when none match.
	 */
	protected net.lorrerel.JXDK.DbNode getNodeInSameProject(final ProjectGUID sourceProject, final net.lorrerel.JXDK.DbNode baseNode)
		throws CommandFailedException
		{
		// in general the baseNode is a cached object so take that first
        net.lorrerel.JXDK.ProjectNode project = net.lorrerel.JXDK.JXDKUtilities.getProjectNode(baseNode);
		if (project != null && project.getGUID().equals(sourceProject))
			return baseNode;

		// otherwise we can search for a cached version
        net.lorrerel.JXDK.DbNode result = null;
		for(net.lorrerel.JXDK.ProjectNode p : getProjectGroup())
			if (p.getGUID() != null && p.getGUID().equals(sourceProject))
				result = p;

        if (result == null)
            throw CommandFailedException.format(net.lorrerel.JXDK.JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.cache.DefaultDependencyHandler.NodeCouldNotResolve",
                    new Object[]{});
		
		return result;
		}
	
	/**
	 * Builds a fresh group on each call, combining the workspace's project group and then the
	 * default group.
	 */
	private net.lorrerel.JXDK.ProjectGroup getProjectGroup()
	    throws net.lorrerel.JXDK.CommandFailedException
        {
        net.lorrerel.JXDK.ProjectGroup group = new net.lorrerel.JXDK.ProjectGroup();
        group.add(net.lorrerel.JXDK.WorkspaceNode.getInstance().getProjectGroup());
        group.add(net.lorrerel.JXDK.ProjectGroup.getDefaultGroup());
        return group;
        }

	/**
	 * Only nodes with the bulk dependency capability are supported. Any other node gets an
	 * AssertionError, which is an Error and passes through callers that catch only
	 * CommandFailedException.
	 */
	public static DependencyStrategy getStrategy(final net.lorrerel.JXDK.DbNode node)
		throws CommandFailedException
		{
		if (node.hasCapability(net.lorrerel.JXDK.connection.CapabilityType.BULK_DEPENDENCY_CAPABLE))
			return BulkDependencyStrategy.instance();

		throw new AssertionError("Bulk dependency support required for JMDK 4.5 or later");
		}

	public abstract void addDependencies(final net.lorrerel.JXDK.DbNode source, final Collection<? extends net.lorrerel.JXDK.ref.Dependency> dependencies) 
		throws net.lorrerel.JXDK.CommandFailedException;

	public abstract void removeDependencies(final net.lorrerel.JXDK.DbNode source, final Collection<? extends net.lorrerel.JXDK.ref.Dependency> dependencies) 
		throws net.lorrerel.JXDK.CommandFailedException;
	}
