package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * 
 * A wrapper for a folder that represents deleted items
 */
public class DeletedItemsFolderNode 
    extends DeletedItemsFolderBaseNode
	{
	protected DeletedItemsFolderNode(RequestFactory requests, Node parent) 
		{
		super(requests, parent);
		}

	/** {@inheritDoc} */
	@Override
	public String getDisplayName() 
		{
		// The display name comes from localization, not from the server folder name.
		return JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.DeletedItemsFolderNode.DisplayName");
		}
	}
