/*
 * Request carrying a local Node, set through a chaining setter and null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Request;

public abstract class IsCurrentUserAdminRequest implements Request<IsCurrentUserAdminResponse>
{
	private Node localNode;
	
	public IsCurrentUserAdminRequest localNode(Node node)
	{
		this.localNode = node;
		return this;
	}
	
	public Node localNode()
	{
		return localNode;
	}
}
