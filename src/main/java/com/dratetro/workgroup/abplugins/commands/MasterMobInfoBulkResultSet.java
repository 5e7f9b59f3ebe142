package com.dratetro.workgroup.abplugins.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * The answer of {@link SetMasterMobInfoBulkCommand}: the node written for each master mob, by mob id.
 */
public class MasterMobInfoBulkResultSet
{
	/**
	 * LinkedHashMap keeps the server's order; a repeated mob id keeps its first place but holds
	 * the last node.
	 */
	private final Map<String, MasterMobInfoResultSet> results = new LinkedHashMap<String, MasterMobInfoResultSet>();

	MasterMobInfoBulkResultSet(DbNode node, ParamList outParams) throws CommandFailedException
	{
		Object list = outParams.get("MasterMobList");
		// A reply without a "MasterMobList" list leaves the map empty.
		if (list instanceof ParamList)
		{
			for (Object o : ((ParamList) list).getAll("MasterMob"))
			{
				ParamList params = (ParamList) o;
				// The node comes from "ReturnNode" and is null when the entry has none.
				results.put(params.getString("MobId"), new MasterMobInfoResultSet(MasterMobInfoBulkResultGet.node(node, params, "ReturnNode")));
			}
		}
	}

	public Map<String, MasterMobInfoResultSet> getResults()
	{
		return results;
	}

	/** The link (or, for referenced assets, the target) that the server wrote for a master mob. */
	public static class MasterMobInfoResultSet
	{
		private final DbNode returnNode;

		MasterMobInfoResultSet(DbNode returnNode)
		{
			this.returnNode = returnNode;
		}

		public DbNode getReturnNode()
		{
			return returnNode;
		}
	}
}
