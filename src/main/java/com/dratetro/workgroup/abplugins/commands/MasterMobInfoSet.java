/*
 * Holds, for one master mob, the changes that SetMasterMobInfoBulkCommand.createParams sends. The
 * parent folder, mob id and optional MIME type are fixed at construction. The lists that update or
 * remove properties, file mobs, dependencies and anonymous properties all start empty, so a change
 * that is never set is sent as an empty list. The anonymous add and update lists are final and
 * only grow through putAll, while the remove list can also be replaced.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Changes to write on the master mob with the given id: its link in the parent folder, its
 * properties, file mobs, dependencies and anonymous properties.
 */
public class MasterMobInfoSet
{
	private final Node parent;
	private final String mobId;
	/**
	 * May be null; then no "MimeType" is sent.
	 */
	private final String mimeType;
	private PropertyList propertyUpdateList = new PropertyList();
	/**
	 * The setters store the given lists themselves, not copies.
	 */
	private List<FileMobInfoSet> fileMobInfoUpdateList = new ArrayList<FileMobInfoSet>();
	private List<String> fileMobRemoveIds = new ArrayList<String>();
	private List<String> dependencyUpdateIds = new ArrayList<String>();
	private List<String> dependencyRemoveIds = new ArrayList<String>();
	private final AnonymousPropertyList anonymousPropertyAddList = new AnonymousPropertyList();
	private final AnonymousPropertyList anonymousPropertyUpdateList = new AnonymousPropertyList();
	private AnonymousPropertyList anonymousPropertyRemoveList = new AnonymousPropertyList();

	public MasterMobInfoSet(Node parent, String mobId, String mimeType)
	{
		this.parent = parent;
		this.mobId = mobId;
		this.mimeType = mimeType;
	}

	public Node getParent()
	{
		return parent;
	}

	public String getMobId()
	{
		return mobId;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public PropertyList getPropertyUpdateList()
	{
		return propertyUpdateList;
	}

	/**
	 * Stored, not copied, so later changes to the list still reach the request until createParams
	 * reads it.
	 */
	public void setPropertyUpdateList(PropertyList propertyUpdateList)
	{
		this.propertyUpdateList = propertyUpdateList;
	}

	public List<FileMobInfoSet> getFileMobInfoUpdateList()
	{
		return fileMobInfoUpdateList;
	}

	public void setFileMobInfoUpdateList(List<FileMobInfoSet> fileMobInfoUpdateList)
	{
		this.fileMobInfoUpdateList = fileMobInfoUpdateList;
	}

	/** The ids of the file mobs to take from the master mob. */
	public List<String> getFileMobRemoveIds()
	{
		return fileMobRemoveIds;
	}

	public void setFileMobRemoveIds(List<String> fileMobRemoveIds)
	{
		this.fileMobRemoveIds = fileMobRemoveIds;
	}

	public List<String> getDependencyUpdateIds()
	{
		return dependencyUpdateIds;
	}

	public void setDependencyUpdateIds(List<String> dependencyUpdateIds)
	{
		this.dependencyUpdateIds = dependencyUpdateIds;
	}

	public List<String> getDependencyRemoveIds()
	{
		return dependencyRemoveIds;
	}

	public void setDependencyRemoveIds(List<String> dependencyRemoveIds)
	{
		this.dependencyRemoveIds = dependencyRemoveIds;
	}

	/**
	 * Entries are merged into the held list with putAll, so calling again adds to it rather than
	 * replacing it.
	 */
	public void addAnonymousPropertyAddList(AnonymousPropertyList list)
	{
		anonymousPropertyAddList.putAll(list);
	}

	public void addAnonymousPropertyUpdateList(AnonymousPropertyList list)
	{
		anonymousPropertyUpdateList.putAll(list);
	}

	public void addAnonymousPropertyRemoveList(AnonymousPropertyList list)
	{
		anonymousPropertyRemoveList.putAll(list);
	}

	/**
	 * Unlike the add and update lists, the remove list can be swapped, which drops entries added
	 * before through addAnonymousPropertyRemoveList.
	 */
	public void setAnonymousPropertyRemoveList(AnonymousPropertyList list)
	{
		anonymousPropertyRemoveList = list;
	}

	/**
	 * Package-private: createParams reads these three lists to build the anonymous-property add,
	 * update and remove entries.
	 */
	AnonymousPropertyList getAnonymousPropertyAddList()
	{
		return anonymousPropertyAddList;
	}

	AnonymousPropertyList getAnonymousPropertyUpdateList()
	{
		return anonymousPropertyUpdateList;
	}

	AnonymousPropertyList getAnonymousPropertyRemoveList()
	{
		return anonymousPropertyRemoveList;
	}

}
