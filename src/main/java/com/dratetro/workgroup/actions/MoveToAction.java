/*
 * Moves the selected nodes into a folder the user picks from the tree of the first node's project.
 * A checker built on SameProjectEnableChecker enables the action only for nodes that pass
 * createFilter. The executor then shows that folder tree, whose selection filter refuses each
 * target equal to, directly above or below a moved node. MoveToolkit.prepareMove sets the order of
 * the node list, each node is moved while the ChangeLock monitor is held, and afterwards the
 * touched folders are refreshed through a shared ancestor when one is found, otherwise one by one.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.MoveResult;
import com.dratetro.workgroup.abplugins.commands.MoveToolkit;
import com.dratetro.workgroup.gui.dialog.AvSelectTreeItemDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.SameProjectEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VisibleFlagNodeFilter;
import net.lorrerel.common.job.Job;

public class MoveToAction extends AbstractNodeAction {

	protected static final String ICON_RESOURCE = "images/icon_new_folder.png";
	protected static final String LARGE_ICON_RESOURCE = "images/icon_new_folder_large.png";

	public MoveToAction() {
		setShowsDialog(true);
	}

	/**
	 * A new filter is built from createFilter on each call and decides which selected nodes enable
	 * the action.
	 */
	protected ActionEnableChecker createEnableChecker() {
		return new MoveToEnableChecker(createFilter());
	}

	/**
	 * Enables on whatever the filter accepts. acceptProject returns true for every project, so no
	 * project is excluded here, and getKeys passes the filter's keys through.
	 */
	private static class MoveToEnableChecker extends SameProjectEnableChecker {

		private final NodeFilter filter;

		public MoveToEnableChecker(NodeFilter filter) {
			// A null filter fails at construction instead of at the first acceptNode call.
			if (filter == null) {
				throw new NullPointerException("filter");
			}
			this.filter = filter;
		}

		public boolean acceptNode(Node node) throws CommandFailedException {
			return filter.accept(node);
		}

		protected boolean acceptProject(ProjectNode project) throws CommandFailedException, OperationVetoException {
			return true;
		}

		public Collection getKeys() {
			return filter.getKeys();
		}

	}

	/**
	 * Accepts files and folders but rejects the listed subclasses, so a SystemFolderNode fails
	 * even if it is also a FolderNode. Search nodes and nodes refused by VisibleFlagNodeFilter are
	 * excluded as well.
	 */
	private NodeFilter createFilter() {
		ClassNodeFilter classFilter = new ClassNodeFilter();
		classFilter.accept(FileNode.class);
		classFilter.accept(FolderNode.class);

		classFilter.reject(SystemFileNode.class);
		classFilter.reject(SystemFolderNode.class);
		classFilter.reject(DeletedItemsFolderBaseNode.class);
		classFilter.reject(DeletedFileNode.class);
		classFilter.reject(ProjectNode.class);
		classFilter.reject(MessengerNode.class);
		classFilter.reject(MessageNode.class);
		classFilter.reject(ReferencedAssetNode.class);

		NodeFilter nodeFilter = Filters.and(classFilter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
		NodeFilter visibleFilter = new VisibleFlagNodeFilter();
		return Filters.and(nodeFilter, visibleFilter);
	}

	private NodeFilter createTreeFilter() {
		// A node passes only when the class rules pass, it is a DbNode and it is not hidden. A
		// node that is not a DbNode is refused even if its class is accepted.
		ClassNodeFilter filter = new ClassNodeFilter() {
			public boolean accept(Node node) throws CommandFailedException {
				if (super.accept(node)) {
					if (node instanceof DbNode) {
						if (((DbNode) node).isHidden()) {
							return false;
						} else {
							return true;
						}

					} else {
						return false;
					}
				} else {
					return false;
				}
			}

		};
		// FileNode is rejected so the target tree lists folders, never files.
		filter.reject(FileNode.class);
		filter.accept(FolderNode.class);
		filter.reject(SystemFileNode.class);
		filter.reject(SystemFolderNode.class);
		filter.reject(DeletedItemsFolderBaseNode.class);
		filter.reject(DeletedFileNode.class);
		return filter;
	}

	// rejects targets that are the moved nodes themselves, their direct parents or lie below them
	private NodeFilter createTreeSelectionFilter(final List<Node> workingNodes) {
		ClassNodeFilter filter = new ClassNodeFilter() {

			// The hierarchy check runs first. The class rules (folders, no system or deleted
			// items) are consulted only when no moved node conflicts with the candidate.
			public boolean accept(final Node selNode) throws CommandFailedException {

				// A new CheckerJob is created for every candidate, so each accept call starts and
				// joins its own job.
				CheckerJob checkerJob = new CheckerJob(workingNodes, selNode);
				if (!checkerJob.waitForResult()) {
					return false;
				}
				return super.accept(selNode);
			}

			class CheckerJob extends Job {

				private Node selNode;
				private List<Node> workingNodes;
				/**
				 * Both fields are volatile because run writes them and waitForResult reads them.
				 * enabled starts as true.
				 */
				private volatile boolean enabled = true;
				private volatile CommandFailedException exception;

				CheckerJob(List<Node> workingNodes, Node selNode) {
					this.workingNodes = workingNodes;
					this.selNode = selNode;
				}

				public boolean waitForResult() throws CommandFailedException {
					try {
						// Starts the job and joins it with 1000 as the limit. A
						// CommandFailedException stored by run is rethrown wrapped, and an
						// interruption while waiting becomes an InterruptedCommandException.
						start();
						join(1000);
						if (exception != null) {
							throw new CommandFailedException(exception);
						}
						return enabled;
					} catch (InterruptedException e) {
						throw new InterruptedCommandException(e);
					}
				}

				public void run() {
					try {
						// Stops at the first moved node that conflicts. Example: when /A/B is
						// moved, candidate /A is its direct parent and /A/B/C lies under it, so
						// both are refused, while /X is accepted.
						for (Iterator iterator = workingNodes.iterator(); iterator.hasNext();) {
							Node workingNode = (Node) iterator.next();

							if (directAboveSameOrUnder(selNode, workingNode)) {
								enabled = false;
								return;
							}
						}
						enabled = true;
					} catch (CommandFailedException e) {
						exception = e;
					}
				}

				/**
				 * Every test compares by identity (==), so two distinct objects for the same item
				 * do not match. The under case climbs from selNode towards the root, looking for
				 * node among its ancestors.
				 */
				private boolean directAboveSameOrUnder(Node selNode, Node node) throws CommandFailedException {
					if (selNode == node.getParent()) {
						// direct above
						return true;
					}
					if (selNode == node) {
						// same
						return true;
					}
					Node parent = selNode.getParent();
					while (parent != null) {
						// under
						if (node == parent) {
							return true;
						}
						parent = parent.getParent();
					}
					return false;
				}

			}

		};
		filter.accept(FolderNode.class);
		filter.reject(SystemFileNode.class);
		filter.reject(SystemFolderNode.class);
		filter.reject(DeletedItemsFolderBaseNode.class);
		filter.reject(DeletedFileNode.class);
		return filter;
	}

	/**
	 * Each action event gets its own executor, so parentNode and the update set start empty for
	 * every run.
	 */
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
		return new MoveToActionExecutor(event);
	}

	/**
	 * Identifies this action's progress events; each fireOperationEvent call in the executor
	 * passes it.
	 */
	protected static final String OPERATION_ID = MoveToActionExecutor.class.getName();

	private class MoveToActionExecutor extends AsynchronousExecutor {

		/**
		 * parentNode is the chosen target and is set only by showDialog. folderNodesToUpdate
		 * collects the folders to refresh after the move. One moveToolkit serves prepareMove,
		 * moveNode and moveEnded.
		 */
		private FolderNode parentNode;
		private Collection<FolderNode> folderNodesToUpdate;
		private MoveToolkit moveToolkit;

		public MoveToActionExecutor(ActionEvent event) {
			super(event);
			this.moveToolkit = new MoveToolkit();
			this.folderNodesToUpdate = new HashSet<FolderNode>();
		}

		protected boolean showDialog(Component parent, Object prepareValues) throws CommandFailedException {
			String title = MoveToAction.this.getName();
			// The tree is rooted in the project of the first working node. The selection filter
			// receives all working nodes so each one can be checked against a candidate.
			Node node = getWorkingNodes().get(0);
			ProjectNode project = JXDKUtilities.getProjectNode(node);
			NodeFilter filter = createTreeFilter();
			NodeFilter selectionFilter = createTreeSelectionFilter(getWorkingNodes());
			AvSelectTreeItemDialog dialog = new AvSelectTreeItemDialog(getParentFrame(), title, project, filter, null, selectionFilter, false);
			dialog.show();
			// Option 1 counts as confirmation. For any other option parentNode stays null and
			// false is returned.
			if (dialog.getSelectedOption() == 1) {
				parentNode = (FolderNode) dialog.getSelectedNodes().get(0);
			}
			return parentNode != null;

		}

		/**
		 * The HashSet drops duplicates before prepareMove, and the collection it returns is copied
		 * in its iteration order into the returned list. The finally block ends the progress event
		 * even when preparation fails, and a veto from either event is wrapped as
		 * CommandFailedException.
		 */
		protected List createNodeList(List nodes) throws CommandFailedException {
			try {
				getResponseHandler().fireOperationEvent(null, OPERATION_ID, true,
						GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.MoveToAction.PreparingData.Message"), 7);
				Set nodesSet = new HashSet(nodes);
				Collection<Node> sortedList = moveToolkit.prepareMove(nodesSet);
				return new ArrayList<Node>(sortedList);
			} catch (OperationVetoException ex) {
				throw new CommandFailedException(ex);
			} finally {
				try {
					getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, null);
				} catch (OperationVetoException ex) {
					throw new CommandFailedException(ex);
				}
			}
		}

		protected void handleOperationStart() throws OperationVetoException, InterruptedCommandException {
			// no progress dialog here; progress is reported by the own operation events
		}

		protected void handleOperationEnd() throws OperationVetoException, InterruptedCommandException {
			// no progress dialog here; progress is reported by the own operation events
		}

		/**
		 * The node count is passed with the start event. The null check covers a missing response
		 * handler.
		 */
		protected void handleNodeListOperationStart(List nodeList) throws OperationVetoException, InterruptedCommandException {
			if (getResponseHandler() != null) {
				getResponseHandler().fireOperationEvent(null, OPERATION_ID, nodeList.size(), null, 4);
			}
		}

		protected void handleNodeListOperationEnd() throws OperationVetoException, InterruptedCommandException {
			if (getResponseHandler() != null) {
				getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, null, 0);
			}
		}

		/**
		 * Returns true without doing any work, because the moves happen per node in performAction.
		 */
		protected boolean performNodeListAction(List nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			return true;
		}

		protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

			// The ChangeLock instance is held across each single move, so moves here never overlap
			// with other code that synchronizes on the same instance. For each item the move
			// deleted, its parent folder is queued for refresh, and the HashSet keeps each folder
			// only once.
			synchronized (ChangeLock.getInstance()) {
				MoveResult result = moveToolkit.moveNode(node, MoveToolkit.createParam(parentNode, MoveSkipExistingPolicy.ASK), responseHandler);
				java.util.Collection<Node> deletedMobs = result.getDeletedMobs();
				for (Node deleted : deletedMobs) {
					Node parent = deleted.getParent();
					if (parent instanceof FolderNode) {
						folderNodesToUpdate.add((FolderNode) parent);
					}
				}
			}
		}

		/**
		 * moveEnded runs after the superclass post-action. The target folder is then added so it
		 * is refreshed as well.
		 */
		protected void performPostAction(List nodes, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
			super.performPostAction(nodes, responseHandler);
			moveToolkit.moveEnded();

			if (parentNode != null) {
				folderNodesToUpdate.add(parentNode);
			}
			ProjectNode projectNode = JXDKUtilities.getProjectNode(parentNode);
			Node sharedAncestorNode = null;
			// Folds the set through getSharedAncestor. Example: folders /P/A/B and /P/A/C give
			// /P/A, whose children are updated once instead of each folder's. A single folder is
			// its own result.
			for (FolderNode folderNode : folderNodesToUpdate) {
				if (sharedAncestorNode != null) {
					sharedAncestorNode = getSharedAncestor(projectNode, sharedAncestorNode, folderNode);
				} else {
					sharedAncestorNode = folderNode;
				}

			}
			if (sharedAncestorNode != null) {
				sharedAncestorNode.children().update(true);

			} else {
				// Reached when the fold ends with null, including an empty set. Each folder is
				// then updated separately.
				for (FolderNode folderNode : folderNodesToUpdate) {
					{
						folderNode.children().update(true);
					}
				}
			}

		}

		protected boolean fireNodeSelectionEvent() {
			return false;
		}

		/**
		 * Equal nodes return at once, and a null second node returns null. Otherwise the deeper
		 * node is lifted to the other's level, and both climb together until they meet. Example:
		 * under root P, /P/A/B has level 1 and /P/A/C/D has level 2, so D is lifted to C, then C
		 * and B both step to A, which is returned.
		 */
		private Node getSharedAncestor(Node root, Node node1, Node node2) throws CommandFailedException {
			if (node1 == node2) {
				return node2;
			}
			if (node2 == null) {
				return null;
			}

			// determine the levels
			int level1 = getNodeLevel(root, node1);
			int level2 = getNodeLevel(root, node2);

			Node tnode1, tnode2;
			int diff;
			if (level2 > level1) {
				diff = level2 - level1;
				tnode1 = node2;
				tnode2 = node1;
			} else {
				diff = level1 - level2;
				tnode1 = node1;
				tnode2 = node2;
			}

			// go up parent by parent, so that both node have same level
			while (diff > 0) {
				tnode1 = tnode1.getParent();
				--diff;
			}

			while (true) {
				if (tnode1 == tnode2) {
					return tnode1;
				}
				tnode1 = tnode1.getParent();
				tnode2 = tnode2.getParent();

				if (tnode1 == null) {
					break;
				}
			}

			// Reaching here means tnode1 climbed past the top. If tnode2 is null as well, null is
			// returned; otherwise an Error is thrown.
			if (tnode1 == null && tnode2 == null) {
				// parents are null because processing goes up to the root. null
				// is not shared
				return null;
			} else {
				throw new Error("nodes should be null");
			}
		}

		/**
		 * Counts the ancestors strictly between node and root. Root itself gives -1, a direct
		 * child 0 and a grandchild 1. If root is not among the ancestors, every ancestor is
		 * counted.
		 */
		private int getNodeLevel(Node root, Node node) throws CommandFailedException {
			if (node == root) {
				return -1;
			}
			int level = 0;
			Node current = node;
			while (current != null) {
				Node parent = current.getParent();
				if (parent == null) {
					current = null;
				} else if (parent == root) {
					current = null;
				} else {
					level++;
					current = parent;
				}
			}
			return level;
		}
	}

}
