/*
 * Represents a deleted folder in the node tree. Its restorable flag is fixed when the node is
 * built, and visitors are sent to visitDeletedFolder instead of the base class's deleted-items
 * callback.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * 
 * A folder node representing a folder that was deleted
 * 
 */
public class DeletedFolderNode 
    extends DeletedItemsFolderBaseNode
    implements DeletedItemCommands
	{
	private boolean isRestorable;

	protected DeletedFolderNode(RequestFactory factory, final Node parent, final boolean isRestorable) 
		{
		super(factory, parent);
		this.isRestorable = isRestorable;
		}

	/** {@inheritDoc} */
	public boolean isRestorable() 
		{
		return isRestorable;
		}

	/** {@inheritDoc} */
	@Override
	public void accept(final NodeVisitor visitor) 
		throws CommandFailedException, OperationVetoException 
		{
		visitor.visitDeletedFolder(this);
		}
	}
