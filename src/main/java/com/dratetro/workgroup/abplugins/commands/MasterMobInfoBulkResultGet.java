/*
 * Turns the reply of the master-mob bulk read into one MasterMobInfoResultGet per "MasterMob"
 * entry, kept by mob id in reply order. Each entry reads its nodes, property lists, id lists, link
 * node parents and anonymous properties through the static helpers. Where the reply lacks a part,
 * the helpers give null, an empty PropertyList or an empty list. MasterMobInfoBulkResultSet and
 * FileMobInfoBulkResultSet also use node to build nodes from handles.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * The answer of {@link GetMasterMobInfoBulkCommand}: the information on each master mob found, by mob id.
 */
public class MasterMobInfoBulkResultGet
{
	/**
	 * The LinkedHashMap keeps reply order; when two entries share a mob id, the last one wins but
	 * stays in the first one's position.
	 */
	private final Map<String, MasterMobInfoResultGet> masterMobInfos = new LinkedHashMap<String, MasterMobInfoResultGet>();

	/** Reads the "MasterMob" entries of the server's "MasterMobList". */
	MasterMobInfoBulkResultGet(DbNode node, ParamList outParams) throws CommandFailedException
	{
		Object list = outParams.get("MasterMobList");
		// A reply without a "MasterMobList", or with a value of another type there, leaves the map
		// empty.
		if (list instanceof ParamList)
		{
			for (Object o : ((ParamList) list).getAll("MasterMob"))
			{
				// Each entry is cast to ParamList; an entry of another type throws
				// ClassCastException.
				MasterMobInfoResultGet info = new MasterMobInfoResultGet(node, (ParamList) o);
				masterMobInfos.put(info.getMobId(), info);
			}
		}
	}

	public Map<String, MasterMobInfoResultGet> getMasterMobInfos()
	{
		return masterMobInfos;
	}

	/**
	 * Creates the node from the handle stored under the name, relative to the given node; answers
	 * null when the params lack that name.
	 */
	static DbNode node(DbNode node, ParamList params, String name) throws CommandFailedException
	{
		return params.containsKey(name) ? DbNode.createFromHandle(node, params.getHandle(name)) : null;
	}

	static PropertyList properties(ParamList params, String name)
	{
		Object list = params.get(name);
		// A missing or non-PropertyList value becomes a new empty list, so callers need no null
		// check.
		return list instanceof PropertyList ? (PropertyList) list : new PropertyList();
	}

	/**
	 * Collects every value named entry inside the list named name, as strings; for example, a
	 * "FileMobList" with two "FileMob" entries gives two ids. A missing list gives an empty
	 * result.
	 */
	static List<String> strings(ParamList params, String name, String entry)
	{
		Object list = params.get(name);
		List<String> result = new ArrayList<String>();
		if (list instanceof ParamList)
			for (Object o : ((ParamList) list).getAll(entry))
				result.add(String.valueOf(o));
		return result;
	}

	/** What the server knows of one master mob. */
	public static class MasterMobInfoResultGet
	{
		private final String mobId;
		private final DbNode targetNode;
		private final DbNode linkNode;
		private final PropertyList targetNodePropertyList;
		private final PropertyList linkNodePropertyList;
		private final List<String> fileMobs;
		private final List<String> forwardDependencies;
		private final List<String> backwardDependencies;
		private final List<DbNode> linkNodeParents = new ArrayList<DbNode>();
		private final AnonymousPropertyList anonymousProps;

		MasterMobInfoResultGet(DbNode node, ParamList params) throws CommandFailedException
		{
			mobId = params.getString("MobId");
			targetNode = node(node, params, "TargetNode");
			// The link node is kept as any DbNode; getLinkNode hands it out only when it is a
			// LinkNode.
			linkNode = node(node, params, "LinkNode");
			targetNodePropertyList = properties(params, "TargetNodePropertyList");
			linkNodePropertyList = properties(params, "LinkNodePropertyList");
			fileMobs = strings(params, "FileMobList", "FileMob");
			forwardDependencies = strings(params, "AbstractForwardDependencyList", "MobId");
			backwardDependencies = strings(params, "AbstractBackwardDependencyList", "MobId");
			Object parents = params.get("LinkNodeParentList");
			if (parents instanceof ParamList)
				linkNodeParents.addAll(((ParamList) parents).getAllNodes(node.getConnection(), "Parent"));
			// The raw value is passed even when the reply has no "AnonymousPropertyList".
			anonymousProps = AnonymousPropertyList.fromParamList(params.get("AnonymousPropertyList"));
		}

		public String getMobId()
		{
			return mobId;
		}

		public DbNode getTargetNode()
		{
			return targetNode;
		}

		public LinkNode getLinkNode()
		{
			// Null when the reply had no link node or it is not a LinkNode.
			return linkNode instanceof LinkNode ? (LinkNode) linkNode : null;
		}

		public PropertyList getTargetNodePropertyList()
		{
			return targetNodePropertyList;
		}

		public PropertyList getLinkNodePropertyList()
		{
			return linkNodePropertyList;
		}

		public List<String> getFileMobs()
		{
			// A read-only view, so callers cannot change the stored ids.
			return Collections.unmodifiableList(fileMobs);
		}

		public List<String> getAbstractForwardDependencyMobs()
		{
			return forwardDependencies;
		}

		public List<String> getAbstractBackwardDependencyMobs()
		{
			return backwardDependencies;
		}

		public List<DbNode> getLinkNodeParents()
		{
			return linkNodeParents;
		}

		public AnonymousPropertyList getAnonymousProps()
		{
			return anonymousProps;
		}
	}
}
