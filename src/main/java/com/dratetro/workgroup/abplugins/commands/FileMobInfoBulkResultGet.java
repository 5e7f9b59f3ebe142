/*
 * Parses a bulk file mob reply into a map from mob id to node and properties, kept in reply order.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * The answer of {@link GetFileMobInfoBulkCommand}: node and properties of each file mob found, by mob id.
 */
public class FileMobInfoBulkResultGet
{
	private final Map<String, FileMobInfoResultGet> fileMobInfos = new LinkedHashMap<String, FileMobInfoResultGet>();

	/**
	 * Reads each "FileMob" entry of "FileMobList". If that list is absent or not a ParamList, the
	 * map stays empty, and a repeated MobId replaces the earlier entry. MasterMobInfoBulkResultGet
	 * helpers build the node, relative to the given node, and the property list.
	 */
	FileMobInfoBulkResultGet(DbNode node, ParamList outParams) throws CommandFailedException
	{
		Object list = outParams.get("FileMobList");
		if (list instanceof ParamList)
		{
			for (Object o : ((ParamList) list).getAll("FileMob"))
			{
				ParamList params = (ParamList) o;
				fileMobInfos.put(params.getString("MobId"), new FileMobInfoResultGet(MasterMobInfoBulkResultGet.node(node, params, "Node"),
					MasterMobInfoBulkResultGet.properties(params, "PropertyList")));
			}
		}
	}

	/**
	 * Returns the map itself rather than a copy, so any change a caller makes shows here too.
	 */
	public Map<String, FileMobInfoResultGet> getFileMobInfos()
	{
		return fileMobInfos;
	}

	/** The node and the asked properties of one file mob. */
	public static class FileMobInfoResultGet
	{
		private final DbNode node;
		private final PropertyList properties;

		FileMobInfoResultGet(DbNode node, PropertyList properties)
		{
			this.node = node;
			this.properties = properties;
		}

		public DbNode getNode()
		{
			return node;
		}

		public PropertyList getProperties()
		{
			return properties;
		}
	}
}
