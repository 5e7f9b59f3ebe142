package net.lorrerel.GUI.dialogs.merge;

import net.lorrerel.JXDK.merge.DataType;

/**
 * To represent the hierarchy item, that does not have item contents nor files.
 */
class MergeHierarchyItem extends MergeItem
{

	private String name;
	
	/**
	 * Construct a Merge Hierarchy Item with the given path file.
	 * @param indetifierPath The DB path of the file, which tells about the file name and folder structure
	 **/
	public MergeHierarchyItem(String indetifierPath)
	{
		super(indetifierPath);
		name = indetifierPath;
		// lastIndexOf returns -1 when there is no slash, so index is at least 0 and the check
		// below always passes. For example "a/b/c.txt" gives 2+1 = 3+... index 4, name "c.txt";
		// "file" gives 0, name "file".
		int index = name.lastIndexOf('/') + 1;
		if (index != -1)
		{
			name = name.substring(index);
		}
	}

    	//Implementing methods
	/**
	 * Returns the DB path of the file
	 */
    String getDbPath()
    {
        // The user object is the path string given to the constructor.
        return (String)this.getUserObject();
    }


	/**
	 * Returns the name of this merge item to be displayed to the user based on the DataType.
	 * It just returns empty string, unless for the Target branch (cause it is used for the tree display)
	 *
	 * @param type The type of the data, which represent the item revision
	 * @return Returns tree display name of this item
	 */
	public String getDisplayName(DataType type)
	{
		// Only the target column shows the name, which labels the tree; in all other branch
		// columns a hierarchy row shows blank.
		if (type == DataType.TARGET_BRANCH_TYPE)
		{
			return name;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns true if this represents a content merge conflict
	 */
	public boolean isContentConflict()
	{
		// Hierarchy items are never conflicts, so enableFor checks that go by these flags always
		// disable actions for them.
		return false;
	}

	/**
	 * Returns true if this is the content result of the content conflict
	 *
	 * @param type The type of the result
	 */
	public boolean isContentResult(DataType type)
	{
		return false;
	}

	/**
	 * Returns true if this represents a structure merge conflict
	 */
	public boolean isStructureConflict()
	{
		return false;
	}


	/**
	 * Returns true if this is a structure result of the content conflict
	 *
	 * @param type The type of the result
	 */
	public boolean isStructureResult(DataType type)
	{
		return false;
	}

	/**
	 * A hierarchy item should not be considered as a text based content, as it does not have any files related to that object.
	 * @return Returns false always for this kind of items.
	 */
	public boolean isTextBasedContent()
	{
		// Always false, so the visual and auto merge actions are never enabled for a hierarchy
		// item.
		return false;
	}

}
