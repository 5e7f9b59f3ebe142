/*
 * Represents a user group node; it inherits the shared user and group behaviour and routes
 * visitors to their group-specific callback.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * A DbNode representing a user group.
 *
 *
 */
public class UserGroupNode extends UserBaseNode
{
    /////////////////////////// Constructors //////////////////////////////

    protected UserGroupNode(final RequestFactory requests, Node parent)
    {
        super(requests, parent);
    }

	public void accept(NodeVisitor visitor)
		throws CommandFailedException, OperationVetoException
	{
		// Double dispatch: group handling lives in the visitor's visitUserGroup.
		visitor.visitUserGroup(this);
	}

}
