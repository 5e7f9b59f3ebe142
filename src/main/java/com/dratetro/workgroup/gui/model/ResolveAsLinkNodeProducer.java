package com.dratetro.workgroup.gui.model;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.MutableReference;

/**
 * Produces nodes to be shown in FX, MG, etc. Each asset file node is replaced by a link node pointing to it,
 * preferably one located in the folder of the original node.
 * If no link could be found, the asset node itself is shown unless not resolved items are hidden.
 */
public class ResolveAsLinkNodeProducer extends NodeCollectionNodeProducer {

	private final boolean hideNotResolvedItems;
	/**
	 * DbNode whose parent folder is preferred when resolving links. If null, the first link found is used.
	 */
	private final DbNode originalNode;
	
	/**
	 * Create node producer
	 * @param collection collection of nodes of a folder (FX, TL Folder, MG ...)
	 * @param eventNode event node of the FX, MG etc.
	 * @param orginalNode node to resolve in folder of this node
	 * @param hideNotResolvedItems true iff not found links shall be hidden
	 */
	public ResolveAsLinkNodeProducer(NodeCollection collection, Node eventNode, DbNode orginalNode, boolean hideNotResolvedItems) {
		super(collection, eventNode);
		this.hideNotResolvedItems = hideNotResolvedItems;
		this.originalNode = orginalNode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeProducer newInstance() throws CommandFailedException {
		return new ResolveAsLinkNodeProducer(getNodeCollection(), getEventNode(), originalNode, hideNotResolvedItems);
	}
	

	/**
	 * @param node An asset file node for which to find a link at.
	 * @return the found link node or null if none could be found.
	 */
	Node findLink(final AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
		// With an original node, a link in its parent folder is preferred; otherwise any link
		// found for the asset is accepted.
		if (originalNode != null) {
			// Try to go to hm:Folder/Link rather than hm:Folder/WhenNode/Link
			Node parent = originalNode.getParent();
			if (parent != null) {
				// A node of that name in the parent counts only if it is a link node.
				Node directLink = JXDKUtilities.findNode(parent, node.getName(), false);
				if (directLink != null && directLink instanceof LinkNode) {
					return directLink;
				}
			}
			NodeCollection links = AvUtil.findLinkNodes(node);
			final MutableReference<Node> linkToReturn = MutableReference.valueOf((Node)null);
			// Keeps the first link seen, but any later link in the same parent overwrites it, so a
			// same-folder link wins over one found earlier.
			links.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>() {
				public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
					if (linkToReturn.get() == null) {
						linkToReturn.set(node);
					} else if (node.getParent() == parent && parent != null) {
						linkToReturn.set(node);
					}
				}
			});
			return linkToReturn.get();
		} else {
			return AvUtil.findFirstLinkNode(node);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addToGUIInBlocks(List nodes, AvidSwingWorker worker) throws OperationVetoException, CommandFailedException {
		List linkList = new ArrayList(nodes.size());
		for (Iterator itr = nodes.iterator(); itr.hasNext();) {
			Node node = (Node)itr.next();
			// Only asset file nodes are swapped for links; all other nodes are passed on
			// unchanged.
			if (node instanceof AbstractAssetFileNode) {
				Node link = findLink((AbstractAssetFileNode)node);
				if (null != link) {
					linkList.add(link);
				} else if (!hideNotResolvedItems) {
					linkList.add(node);
				}
			} else {
				linkList.add(node);
			}
		}
		// The list may be shorter than the input when unresolved items are dropped.
		super.addToGUIInBlocks(linkList, worker);
	}
	
}
