package com.dratetro.workgroup.abplugins.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * The answer of {@link SetFileMobInfoBulkCommand}: the node written for each file mob, by mob id.
 */
public class FileMobInfoBulkResultSet
{
	/**
	 * LinkedHashMap keeps the server's order; a repeated mob id keeps its first place but holds
	 * the last node.
	 */
	private final Map<String, FileMobInfoResultSet> results = new LinkedHashMap<String, FileMobInfoResultSet>();

	FileMobInfoBulkResultSet(DbNode node, ParamList outParams) throws CommandFailedException
	{
		Object list = outParams.get("FileMobList");
		// A reply without a "FileMobList" list leaves the map empty instead of failing.
		if (list instanceof ParamList)
		{
			for (Object o : ((ParamList) list).getAll("FileMob"))
			{
				ParamList params = (ParamList) o;
				// The node is null when the entry has no "Node" parameter.
				results.put(params.getString("MobId"), new FileMobInfoResultSet(MasterMobInfoBulkResultGet.node(node, params, "Node")));
			}
		}
	}

	/**
	 * Answers the map itself, not a copy.
	 */
	public Map<String, FileMobInfoResultSet> getFileMobSetInfoResults()
	{
		return results;
	}

	/** The file mob node that the server wrote. */
	public static class FileMobInfoResultSet
	{
		private final DbNode node;

		FileMobInfoResultSet(DbNode node)
		{
			this.node = node;
		}

		public DbNode getNode()
		{
			return node;
		}
	}
}
