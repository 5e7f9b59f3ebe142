package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.Node;

/**
 * Asks for the information on the master mob with the given id, as seen from the given folder.
 */
public class MasterMobInfoGet
{
	private final Node parent;
	private final String mobId;

	/**
	 * The parent is sent as "ParentHandle" only when it is a DbNode; otherwise only the mob id
	 * goes out.
	 */
	public MasterMobInfoGet(Node parent, String mobId)
	{
		this.parent = parent;
		this.mobId = mobId;
	}

	public Node getParent()
	{
		return parent;
	}

	public String getMobId()
	{
		return mobId;
	}
}
