/*
 * Deleted-items folder variant that adds nothing to its base, so visitors still reach
 * visitDeletedItemsFolder.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

public class DeletedItemsSubLevelFolderNode 
    extends DeletedItemsFolderBaseNode
	{
	protected DeletedItemsSubLevelFolderNode(RequestFactory requests, Node parent)
		{
		super(requests, parent);
		}
	}
