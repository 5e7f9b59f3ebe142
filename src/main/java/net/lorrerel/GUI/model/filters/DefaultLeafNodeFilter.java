/*
 * Class-based filter that starts from all Node types, rejects folders, workspaces and history
 * containers, and explicitly accepts user nodes.
 */
package net.lorrerel.GUI.model.filters;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class DefaultLeafNodeFilter extends ClassNodeFilter {
	public DefaultLeafNodeFilter() {
		super(Node.class);
		reject(FolderNode.class);
		reject(WorkspaceNode.class);
		reject(HistoryContainerNode.class);
		accept(UserNode.class);
	}
}
