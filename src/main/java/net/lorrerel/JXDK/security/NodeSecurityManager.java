package net.lorrerel.JXDK.security;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * A per-node object that is responsible for allowing and disallowing access to
 * capability permissions to the node.
 * 
 */
public interface NodeSecurityManager
{
	/**
	 * Checks the specified permission against the current repository state and
     * current user permissions and capability. 
     *
	 * @param n  the target of the operation.
     * @param p  the permission to check.
	 * @return  <code>true</code> if the current reposittory state and permission
     * and capability settings for the current user allows this permission to be granted.
	 * @throws CommandFailedException  on security failure.
	 */
	boolean check(Node n, NodePermission p) throws CommandFailedException;
}
