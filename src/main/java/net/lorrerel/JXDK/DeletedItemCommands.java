package net.lorrerel.JXDK;

/**
 * An interface for nodes that represent deleted folders
 * @see net.lorrerel.JXDK.DeletedFolderNode
 */
public interface DeletedItemCommands
	{
	/**
	 * Tells if the deleted folder can be restored
	 * @return true if this folder is restorable
	 */
	public boolean isRestorable();
	}
