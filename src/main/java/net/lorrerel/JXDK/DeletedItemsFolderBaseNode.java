/*
 * Common base for deleted-items folder nodes. It acts as a FolderNode and sends visitors to
 * visitDeletedItemsFolder, which subclasses inherit unless they override accept.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

public class DeletedItemsFolderBaseNode 
    extends FolderNode
	{
	protected DeletedItemsFolderBaseNode(RequestFactory requests, Node parent) 
		{
		super(requests, parent);
		}

	/** {@inheritDoc} */
	public void accept(final NodeVisitor visitor)  
		throws CommandFailedException, OperationVetoException 
		{
		visitor.visitDeletedItemsFolder(this);
		}
	}
