/*
 * Visits only the items below a folder that are checked out, for any user or only the current
 * user. A single FindCheckedOutItemsCommand search collects them sorted parent-first or
 * children-first, and each is passed to visitChild inside a transaction on the folder. Before each
 * visit the shared currentParam is derived from the folder's recursion info and depth is raised,
 * so subclasses see depth 1 during a visit. Recursion must start at depth 0, and the folder itself
 * is included when it is checked out.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Comparator;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.FindCheckedOutItemsCommand;
import net.lorrerel.JXDK.commands.FindItemsCommand;
import net.lorrerel.JXDK.params.RecursionParam;

/**
 * Visitor that loops over the items below a folder using {@link #visitChild(Node)}. Visits
 * only items that are currently checked out.
 */
public abstract class CheckedOutItemsVisitor extends VersionControlVisitor {

	/**
	 * Two fixed instances act as an enumeration and are compared by identity in findChangedNodes.
	 */
	public static class SearchMode {

		private String name;

		private SearchMode(String name) {
			this.name = name;
		}

		public static final SearchMode ANY_USER = new SearchMode("ANY_USER");
		public static final SearchMode CURRENT_USER = new SearchMode("CURRENT_USER");

		public String toString() {
			return name;
		}
	}

	/**
	 * Both comparators are stateless raw Comparators shared by all instances.
	 */
	private static final Comparator PARENT_FIRST_COMPARATOR = new ParentFirstComparator();
	private static final Comparator CHILDREN_FIRST_COMPARATOR = new ChildrenFirstComparator();
	/**
	 * The original recursion param is kept for initRecursionInfo, while currentParam is replaced
	 * for each visited node.
	 */
	private RecursionParam param;
	private RecursionParam currentParam;
	private SearchMode mode;
	private int depth = 0;

	protected CheckedOutItemsVisitor(ResponseHandler responseHandler, RecursionParam param, SearchMode mode) {
		super(responseHandler);
		if (param == null) {
			throw new IllegalArgumentException("param == null");
		}
		if (mode == null) {
			throw new IllegalArgumentException("mode == null");
		}
		this.param = param;
		this.currentParam = param;
		this.mode = mode;
	}

	/**
	 * Returns the recursion param used in the constructor.
	 */
	private RecursionParam getRecursionParam() {
		return param;
	}

	protected Object getCurrentParam() {
		return currentParam;
	}

	protected int getDepth() {
		return depth;
	}

	protected void incrementDepth() {
		depth++;
	}

	protected void decrementDepth() {
		depth--;
	}

	protected void executeRecursion(FolderNode node) throws CommandFailedException, OperationVetoException {
		executeParentFirstRecursion(node);
	}

	protected void executeChildrenFirstRecursion(FolderNode node) throws CommandFailedException, OperationVetoException {
		executeRecursion(node, SortOrder.CHILDREN_FIRST);
	}

	protected void executeParentFirstRecursion(FolderNode node) throws CommandFailedException, OperationVetoException {
		executeRecursion(node, SortOrder.PARENT_FIRST);
	}

	/**
	 * Calling this at nonzero depth throws, so nested recursion from inside a visit is refused.
	 */
	private void executeRecursion(FolderNode node, SortOrder sortOrder) throws CommandFailedException, OperationVetoException {
		if (getDepth() != 0) {
			throw new IllegalArgumentException("Error. Only perform recursion when depth==0");
		}
		checkNode(node);
		ResponseHandler responseHandler = getResponseHandler();
		responseHandler.fireOperationEvent(node, getOperationID(), true, 4);
		responseHandler.fireOperationEvent(node, "Resolve", true, 1);
		// The search runs between the Resolve start and end events, before the folder transaction
		// is opened.
		NodeCollection changedCollection = findChangedNodes(responseHandler, node, sortOrder);
		responseHandler.fireOperationEvent(node, "Resolve", false, 1);
		responseHandler.fireOperationEvent(node, getOperationID(), false);
		node.beginTransaction(responseHandler);
		responseHandler.fireOperationEvent(node, getOperationID(), true, 5);
		try {
		// Recursion info is set up once for the folder, and each node then gets its own param from
		// updateParam.
		final RecursionParam folderParam = getRecursionParam().initRecursionInfo(node);
		changedCollection.foreach(responseHandler, new Command<Void>() {
			public Void execute(ResponseHandler handler, Node currentNode) throws CommandFailedException, OperationVetoException {
				// currentParam is set before visitChild so the visit sees the param for this node,
				// and depth is 1 while it runs.
				currentParam = folderParam.updateParam(currentNode);
				incrementDepth();
				visitChild(currentNode);
				decrementDepth();
				return null;
			}
		});
		} finally {
			// The nested finally fires the end event even when endTransaction throws.
			try {
				node.endTransaction(responseHandler);
			} finally {
				responseHandler.fireOperationEvent(node, getOperationID(), false);
			}
		}
	}

	private NodeCollection findChangedNodes(ResponseHandler handler, FolderNode folder, SortOrder sortOrder) throws CommandFailedException, OperationVetoException {
		String user;
		if (mode == SearchMode.ANY_USER) {
			// ANY_USER passes "*" as the user; CURRENT_USER passes the fixed string on the next
			// branch.
			user = "*";
		} else if (mode == SearchMode.CURRENT_USER) {
			user = "NxN:current-user";
		} else {
			throw new AssertionError("Invalid enumeration value");
		}
		FindItemsCommand cmd = FindCheckedOutItemsCommand.create(user);
		cmd.setSortOrder(sortOrder);
		NodeCollection subNodes = cmd.execute(handler, folder);
		// The search covers the items below the folder, so a checked-out folder is added to the
		// collection on its own.
		if (folder.isCheckedOut()) {
			return new CompositeNodeCollection(subNodes,new NodeListNodeCollection(new DbNode[] {folder}));
		}
		return subNodes;
	}

	protected Comparator getParentFirstComparator() {
		return PARENT_FIRST_COMPARATOR;
	}

	protected Comparator getChildrenFirstComparator() {
		return CHILDREN_FIRST_COMPARATOR;
	}

	private static class ParentFirstComparator implements Comparator {
		public int compare(Object n1, Object n2) {
			if (n1 instanceof DbNode && n2 instanceof DbNode) {
				return ascendingCompare((DbNode) n1, (DbNode) n2);
			}
			return 0;
		}

		/**
		 * Nodes are ordered by plain string order of their database paths: "/a" sorts before
		 * "/a/b", so a parent comes before its children. A path lookup failure, or a non-DbNode
		 * argument, counts as equal.
		 */
		private int ascendingCompare(DbNode n1, DbNode n2) {
			try {
				String dbPath1 = n1.getDbPath();
				String dbPath2 = n2.getDbPath();
				return dbPath1.compareTo(dbPath2);
			} catch (CommandFailedException e) {
				return 0;
			}
		}
	}

	private static class ChildrenFirstComparator extends ParentFirstComparator {
		private ChildrenFirstComparator() {
			super();
		}

		public int compare(Object n1, Object n2) {
			// Negating the parent-first result reverses the order, so "/a/b" sorts before "/a".
			return (-1) * super.compare(n1, n2);
		}
	}

}
