package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.FullRetrievingCompositeNodeCollection;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.Param;

/**
 * <p>Can be used to execute a FindCommand on several folders.</p>
 *
 */
public class MultiFindCommand implements Param, Command<NodeCollection> {

	private static final Logger LOG =
			Logger.getLogger(MultiFindCommand.class.getName());
	/**
	 * <p>Policy which influences the behaviour of the execute method and specifies what kind of node collection to return.</p>
	 */
	public static abstract class Policy {
		/**
		 * <p>Creates the appropriate composite node collection for the given collections by the execute method.</p>
		 * @param collections - the nodecollections to create a compositenodecollection from
		 * @return the composite collection
		 */
		public abstract CompositeNodeCollection createCompositeNodeCollection(List<? extends NodeCollection> collections);
	}

	/**
	 * <p>The default policy. Creates FullRetrievingCompositeNodeCollection. Executes completely even if errors occur.</p>
	 */
	public static class DefaultPolicy extends Policy {
		public CompositeNodeCollection createCompositeNodeCollection(
				List<? extends NodeCollection> collections) {

			return new FullRetrievingCompositeNodeCollection(collections);
		}
	}

	/**
	 * <p>If some error occurs during an operation on the CompositeNodeCollection, it fails immediately.
	 * In contrast, the default policy continues the execution despite an exception.</p>
	 */
	public static class FastFailPolicy extends Policy {
		public CompositeNodeCollection createCompositeNodeCollection(
				List<? extends NodeCollection> collections) {

			return new CompositeNodeCollection(collections);
		}
	}

	/**
	 * <p>The folders we have to execute the find on.</p>
	 */
	protected FolderNode[] folderNodes;

	/**
	 * <p>The find command to execute on all FolderNodes.</p>
	 */
	protected FindCommand findCommand;

	/**
	 * Policy for this MultiFindCommand.
	 */
	protected Policy policy = new DefaultPolicy();
	
	/** User we use for authentification. */
	protected UserAuthentification userAuthentification;

	/**
	 * <p>factory method to get an instance, same as CommandFactory.getInstance().createParam(MultiFindCommand.class)</p>
	 * @return pre-instanciated MultiFindCommand
	 */
	public static MultiFindCommand create() {
		return CommandFactory.getInstance().createParam(MultiFindCommand.class);
	}

	protected MultiFindCommand() {
		// nur ueber CommandFactory
	}

	/**
	 * <p>Set the FolderNodes to perform the findCommand on.</p>
	 * @param folders the folder nodes or projects to be examined.
	 */
	public void setFolders(FolderNode[] folders) {
    	// Nulls are rejected up front so execute never meets a null folder; an empty array is
    	// accepted and yields an empty composite.
    	if (folders == null || Arrays.asList(folders).contains(null))
			throw new NullPointerException("folders is null or" +
					" contains a null element");
		// Defensive copy, so later changes to the caller's array do not alter which folders are
		// searched.
		folderNodes = folders.clone();
	}

	/**
	 * <p>returns a copy of the folder nodes that this MultiFindCommand is executed on.</p>
	 * @return The FolderNodes this was executed on.
	 */
	public FolderNode[] getFolders() {
		// Throws NullPointerException if setFolders was never called, because folderNodes is still
		// null.
		return folderNodes.clone();
	}

	/**
	 * <p>Set the find command to be exectued on all FolderNodes.</p>
	 * @param findCommand The FindCommand to execute on all specified FolderNodes.
	 */
	public void setFindCommand(FindCommand findCommand) {
		this.findCommand = findCommand;
	}

	/**
	 * <p>returns the find command to execute on all specified FolderNodes</p>
	 * @return the command to execute on the FolderNodes.
	 */
	public FindCommand getFindCommand() {
		return findCommand;
	}

	/**
	 * <p>Change the result policy.</p>
	 * @param policy The result policy to use.
	 */
	public void setPolicy(Policy policy) {
		if (policy == null)
			throw new IllegalArgumentException("policy is null");
		this.policy = policy;
	}

	/**
	 * <p>returns the result policy for this MultiFindCommand.</p>
	 * @return the result policy that is used to merge data in the NodeCollection returned.
	 */
	public Policy getPolicy() {
		return policy;
	}
	
	/**
	 * Sets the user authentification for this operation.
	 * @param authentification The authentification for this operation or
	 * 	<code>null</code> if operation is handled by node's user (default).
	 */
	public void setUserAuthentification(UserAuthentification authentification) {
		userAuthentification = authentification;
	}
	
	/**
	 * Returns the user authentification for this operation.
	 * @return The authentification for this operation or
	 * 	<code>null</code> if operation is handled by node's user.
	 */
	public UserAuthentification getUserAuthentification() {
		return userAuthentification;
	}

	/**
	 * Uses the null response handler and turns the checked exceptions into AssertionError, so
	 * callers see no checked failures.
	 */
	public NodeCollection executeMultiFind(Node node) {
	try {
		return execute(ResponseHandler.NULL_RESPONSE_HANDLER,node);
	} catch (CommandFailedException ex) {
		throw new AssertionError(ex);
	} catch (OperationVetoException ex) {
		throw new AssertionError(ex);
	}
}

	public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		if (findCommand == null) {
			throw new IllegalArgumentException("no find command set");
		}
		if (folderNodes == null) {
			throw new IllegalArgumentException(
					"folder nodes have not been set");
		}
		UserAuthentification userAuth = userAuthentification;
		// When no explicit authentification is set, the project's own authentification is used; if
		// it cannot be read, the error is logged and userAuth stays null.
		if (node != null && userAuth == null) {
			try {
				userAuth = JXDKUtilities.getProjectNode(node).getAuthentification();
			} catch (CommandFailedException e) {
				LOG.log(Level.SEVERE, "", e);
			}
		}
		List<NodeCollection> collections = new ArrayList<NodeCollection>(
				folderNodes.length);
		for (FolderNode folderNode : folderNodes) {
			NodeCollection nodeCollection;
			// Project folders are searched lazily under the chosen login; any other folder runs
			// the find immediately with the caller's handler.
			if (folderNode instanceof ProjectNode) {
				nodeCollection = new AuthentificatingNodeCollection(
						(ProjectNode) folderNode, userAuth,
						findCommand, Collections.<PropertyKey>emptyList(),
						-1);
			} else {
				nodeCollection = findCommand.execute(handler, folderNode);
			}
			collections.add(nodeCollection);
		}
		// The policy decides how errors surface: DefaultPolicy keeps going, while FastFailPolicy
		// stops at the first failure.
		return policy.createCompositeNodeCollection(collections);
	}

	/**
	 * The find command is deep-cloned but the folder array is shared with the original, so
	 * setFolders on either copy replaces only that copy's array.
	 */
	public Object clone() {
		MultiFindCommand multiFindCommand;
		try {
			multiFindCommand = (MultiFindCommand) super.clone();
			if (findCommand != null) {
				multiFindCommand.findCommand = (FindCommand) findCommand.clone();
			}
			return multiFindCommand;
		} catch (CloneNotSupportedException ex) {
			// sollte nicht auftreten
			throw new AssertionError(ex);
		}
	}

	/**
	 * Node Collection that performs a user login before evaluating a find command.
	 */
	protected static class AuthentificatingNodeCollection implements NodeCollection {
		protected ProjectNode projectNode;
		
		protected UserAuthentification userAuthentification;
		
		protected FindCommand findCommand;

		private final Collection<PropertyKey> keys;
		private final int blockSize;

		protected AuthentificatingNodeCollection(ProjectNode projectNode,
				UserAuthentification userAuthentification,
				FindCommand findCommand, Collection<PropertyKey> keys,
				int blockSize) {
			this.projectNode = projectNode;
			this.userAuthentification = userAuthentification;
			this.findCommand = findCommand;
			this.keys = keys;
			this.blockSize = blockSize;
		}

		/**
		 * With a null authentification the project's current session is used unchanged. Otherwise
		 * a different user first logs out, then the new authentification is set, and login happens
		 * only when not connected.
		 */
		protected void loginIfNeeded() throws CommandFailedException {
			if (userAuthentification != null) {
				if (!userAuthentification.equals(projectNode.getAuthentification())) {
					if (projectNode.isConnected()) {
						projectNode.logout();
					}
					projectNode.setAuthentification(userAuthentification);
				}
				if (!projectNode.isConnected()) {
					projectNode.login();
				}
			}
		}
		
		protected NodeCollection executeFind() throws CommandFailedException {
			try {
				return findCommand.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
			} catch (OperationVetoException e) {
				throw new AssertionError(e);
			}
		}

		/**
		 * Logs in and runs the find again on each call, so every iterator or foreach sees a fresh
		 * result.
		 */
		private NodeCollection getInner() throws CommandFailedException {
			loginIfNeeded();
			return executeFind().resolve(keys, blockSize);
		}
		
		@Deprecated
		public NodeIterator getIterator() {
			return new NodeIterator() {
				private net.lorrerel.JXDK.collections.NodeIterator iter;

				// The find is deferred until the first hasNext; calling nextNode before hasNext
				// throws NullPointerException because iter is still null.
				public boolean hasNext() throws CommandFailedException {
					if (iter == null) {
						iter = getInner().getIterator();
					}
					return iter.hasNext();
				}

				public Node nextNode() throws CommandFailedException {
					return iter.nextNode();
				}

				// Closing before any hasNext call does nothing, since the find never ran.
				public void close() throws CommandFailedException {
					if (iter != null) {
						iter.close();
					}
				}
			};
		}

		public NodeCollection resolve(Collection<PropertyKey> props) {
			return resolve(props, -1);
		}
		
		/**
		 * Returns a new lazy collection with the new keys; this collection is left as it was.
		 */
		public NodeCollection resolve(Collection<PropertyKey> props,
				int blockSize) {
			return new AuthentificatingNodeCollection(projectNode,
					userAuthentification, findCommand, props, blockSize);
		}

		public <T> GeneratorResult<T> foreach(ResponseHandler handler,
				Command<T> command) throws CommandFailedException, OperationVetoException {
			return getInner().foreach(handler, command);
		}

		public NodeGenerator select(NodeFilter filter) {
			return Algorithms.select(this, filter);
		}

		public NodeGenerator reject(NodeFilter filter) {
			return Algorithms.reject(this, filter);
		}
	}
}
