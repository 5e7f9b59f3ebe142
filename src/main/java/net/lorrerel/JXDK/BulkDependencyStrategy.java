/*
 * A dependency strategy that stores or deletes dependencies with the bulk server commands
 * StoreBulkDependencies and DeleteBulkDependencies. getDependencyLists groups the dependencies by
 * project, into maps from source moniker to a list of dependencies. For each project one ParamList
 * of Dependency entries is built. It is sent in a single runCommand on a node of that project,
 * obtained from getNodeInSameProject. A project whose lists produce no entries sends nothing.
 */
package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * Dependencies are handled by the DB in bulk operations.
 */
class BulkDependencyStrategy extends DependencyStrategy {

	/**
	 * The single instance is created eagerly, and the private constructor below keeps it the only
	 * one.
	 */
	private static final DependencyStrategy instance = new BulkDependencyStrategy();

	private BulkDependencyStrategy() {
	}

	static DependencyStrategy instance() {
		return instance;
	}

	@Override
	public void addDependencies(DbNode node, Collection list) throws CommandFailedException {
		modifyDependencies("StoreBulkDependencies", node, list);
	}

	@Override
	public void removeDependencies(DbNode node, Collection list) throws CommandFailedException {
		modifyDependencies("DeleteBulkDependencies", node, list);
		
	}

	private void modifyDependencies(String opCode, DbNode node, Collection list) throws CommandFailedException {
		// The raw casts below expect ProjectGUID keys whose values map ObjectMoniker sources to
		// Lists of Dependency. Any other shape fails with ClassCastException.
		Map projectSpecificLists = getDependencyLists(node, list);
		
		Iterator entries = projectSpecificLists.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			
			ProjectGUID sourceProject = (ProjectGUID) entry.getKey();
			Map sourceTargetMap = (Map) entry.getValue();
			
			modifyBulkDependencies(opCode, node, sourceProject, sourceTargetMap);
		}
	}

	private void modifyBulkDependencies(String opCode, DbNode baseNode, ProjectGUID sourceProject, Map sourceTargetMap) 
			throws CommandFailedException {
		ParamList dependencyList = new ParamList();
		
		Iterator i = sourceTargetMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry sourceTarget = (Map.Entry) i.next();
		
			ObjectMoniker source = (ObjectMoniker) sourceTarget.getKey();
			List targets = (List) sourceTarget.getValue();
			
			createParamList(source, targets, dependencyList);
		}
		
		// If every source in this project had an empty target list, the method returns without
		// running any command.
		if (dependencyList.length() <= 0) {
			return;
		}
		
		ParamList inParams = new ParamList();
		inParams.add("DependencyList", dependencyList);
		
		// The command runs on a node in the source project, which is not necessarily baseNode.
		DbNode node = getNodeInSameProject(sourceProject, baseNode);
		node.runCommand(null, opCode, inParams);
	}
	
	/**
	 * Appends one "Dependency" entry per target to the passed dependencyList. Each entry carries
	 * the source moniker, target moniker, type as an int, payload and usage. It returns that same
	 * list.
	 */
	private ParamList createParamList(ObjectMoniker source, Collection list, ParamList dependencyList) {
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Dependency dep = (Dependency) iter.next();
			PropertyList propList = new PropertyList();
			propList.put(DependencyNodeCollection.SOURCE_MONIKER, source);
			propList.put(DependencyNodeCollection.TARGET_MONIKER, dep.getTargetMoniker());
			propList.put(DependencyNodeCollection.DEPENDENCY_TYPE, dep.getType().toInt());
			propList.put(DependencyNodeCollection.DEPENDENCY_PAYLOAD, dep.getPayload());
			propList.put(DependencyNodeCollection.DEPENDENCY_USAGE, dep.getUsage());
			
			dependencyList.add("Dependency", propList);
		}
		
		return dependencyList;
	}

}
