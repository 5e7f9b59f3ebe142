package net.lorrerel.GUI.datatransfer;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;

/**
 * A factory for {@link Transferable Transferable} instances that
 * can be used use by application's clipboard mechanism (e.g., cut,
 * copy and paste).
 * 
 * @see NodeSelection
 */
public class DefaultNodeTransferableFactory implements NodeTransferableFactory {

	/**
	 * Creates a composite transferable from the transferables of all
	 * registered factories.
	 * 
	 * @see NodeSelection
	 */
	public synchronized ClipboardTransferable createTransferable(List nodes, int action) throws CommandFailedException {
		// Both checks run before any registered factory sees the list.
		if (nodes == null) {
			throw new NullPointerException("nodes");
		} else if (nodes.contains(null)) {
			throw new NullPointerException("node list contains null");
		}
		List<ClipboardTransferable> transferableList = new ArrayList<ClipboardTransferable>(factories.size());
		// Factories run in registration order, and the node selection factory is registered first
		// by the constructor. Its data therefore wins for any flavor it shares with later
		// factories. Null results are skipped, so the composite may be empty and support no
		// flavor.
		for(NodeTransferableFactory factory : factories) {
			ClipboardTransferable transf = factory.createTransferable(nodes, action);
			if (transf != null) {
				transferableList.add(transf);
			}
		}
    ClipboardTransferable[] transferableArray = transferableList.toArray(new ClipboardTransferable[transferableList.size()]); 
		return CompositeTransferable.create(transferableArray);
	} // end createTransferable()
	
	
	/**
	 * Simple factory that creates instances of node selections.
	 */
	static class NodeSelectionFactory implements NodeTransferableFactory {
		public ClipboardTransferable createTransferable(List nodeList, int action) throws CommandFailedException {
			// Blocks the caller for up to three seconds. The result is null if the nodes are not
			// enabled for drag and drop or if no selection arrived in time.
			return new CreateNodeSelectionJob(nodeList, action).waitForResult();
		}
	}

	/**
	 * Job used to create transferable instances in the background; returns
	 * null if no selection was created within the wait time.
	 */
	static class CreateNodeSelectionJob extends Job {
		/**
		 * These fields are written in run() and read in waitForResult(), so they are volatile for
		 * the reader to see the writes.
		 */
		private volatile NodeSelection selection;
		private final List nodeList;
		private final int action;
		private volatile CommandFailedException exception;
		
		CreateNodeSelectionJob(List nodeList, int action) {
			this.nodeList = nodeList;
			this.action = action;
		}
		public ClipboardTransferable waitForResult() throws CommandFailedException {
			try {
				start();
				join(3000L);	// wait up to three seconds for the result
				// A timeout is not an error: the method returns whatever selection has been set,
				// which may still be null.
				if (exception != null) {
					throw exception;
				}
				return selection;
			} catch (InterruptedException e) {
				throw new InterruptedCommandException(e);
			}
		}
		public void run() {
			try {
				// If any node is vetoed, the selection stays null and no exception is recorded.
				if (DnDEnableHandler.isEnabled(nodeList)) {
					selection = new NodeSelection(nodeList, action); 
				}
			} catch (CommandFailedException e) {
				exception = e;
			}
		}
	}	// end CreateNodeSelectionJob
	
	/**
	 * Test if a node list is supported by DnD. This will propagate an exception
	 * all the way out instead of supressing one.
	 */
	static class DnDEnableHandler implements Command {
		
		private final NodeFilter filter;
		
		public DnDEnableHandler() {
			// The negated filter vetoes every node that the top-level-folder filter accepts.
			filter = Filters.not(InterplayUtil.createTopLevelFolderFilter());
		}
		
		// 
		// Statics
		//
		
		public static boolean isEnabled(List<Node> nodes) throws CommandFailedException {
			DnDEnableHandler h = new DnDEnableHandler();
			try {
				// The first vetoed node ends the loop with false. An empty list returns true, and
				// a CommandFailedException propagates to the caller.
				for (Node node : nodes) h.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
				return true;
			} catch (OperationVetoException e) {
				return false;
			}	
		}

		public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
			if (!filter.accept(node)) throw new OperationVetoException();
			return true;
		}

	}
	
	/**
	 * The default instance of this interface.
	 */
	private static DefaultNodeTransferableFactory INSTANCE;
	
	
	private List<NodeTransferableFactory> factories = new ArrayList<NodeTransferableFactory>();
	
	
	private DefaultNodeTransferableFactory() {
		internal_addFactory(new NodeSelectionFactory());
	}
	
	
	public static synchronized void addFactory(NodeTransferableFactory factory)  {
		((DefaultNodeTransferableFactory) getInstance()).internal_addFactory(factory);
	}
	
	
	/**
	 * Simple singleton that returns the default implementation of 
	 * this interface.
	 */
	public static synchronized NodeTransferableFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DefaultNodeTransferableFactory();
		}
		return INSTANCE;
	}
	
	
	private void internal_addFactory(NodeTransferableFactory factory) {
		// Rejecting null here means createTransferable never calls through a null factory.
		if (factory == null) {
			throw new NullPointerException("factory");
		}
		factories.add(factory);
	}
}
