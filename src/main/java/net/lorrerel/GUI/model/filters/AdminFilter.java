/*
 * Accepts a node only when it is non-null, is not a disconnected project node, and
 * JXDKUtilities.isCurrentUserAdmin approves it under the isLocalAdmin flag. It needs no prefetched
 * property keys.
 */
package net.lorrerel.GUI.model.filters;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.NodeFilter;

public class AdminFilter implements NodeFilter {
	private final boolean isLocalAdmin;

	public AdminFilter() {
		this(false);
	}

	public AdminFilter(boolean isLocalAdmin) {
		this.isLocalAdmin = isLocalAdmin;
	}

	public boolean accept(Node node) throws CommandFailedException {
		if (node == null) {
			return false;
		}
		// Disconnected projects are rejected here, before the admin check is ever asked.
		if (node instanceof ProjectNode
				&& !((ProjectNode) node).isConnected()) {
			return false;
		}
		return JXDKUtilities.isCurrentUserAdmin(node, isLocalAdmin);
	}

	public Collection getKeys() {
		return Prefetchable.NO_KEYS_NEEDED;
	}
}
