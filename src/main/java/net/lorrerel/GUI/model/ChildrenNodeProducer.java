package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.job.Dispatchers;

public class ChildrenNodeProducer extends AbstractNodeProducer
{
	//Constructors 

	public ChildrenNodeProducer(Node parentNode)
	{
		this(parentNode, null);
	}

	public ChildrenNodeProducer(Node parentNode, NodeFilter nodeFilter)
	{
		if (parentNode == null)
			throw new NullPointerException("parentNode");

		this.parentNode = parentNode;

		// set the node filter
		setNodeFilter(nodeFilter);

		// set the event node
		setEventNode(parentNode);
	}

	public Node getParentNode()
	{
		return parentNode;
	}

	public NodeProducer newInstance()
	{
		return new ChildrenNodeProducer(parentNode, getNodeFilter());
	}


	//Implemented methods

	public void dispose()
	{
		super.dispose();
		removeConnectionListener();
	}

	/**
	 * Any old listener is removed first, so at most one connection listener is registered at a
	 * time.
	 */
	synchronized private void addConnectionListener()
	{
		removeConnectionListener();
		Node parentNode = getParentNode();
		if (connectionListener == null && parentNode instanceof DbNode)
		{

			connection =
			    ((DbNode) parentNode).getConnection();
			if (connection != null)
			{
				connectionListener = new ConnectionAdapter()
				{

					public void connectionWillClose(ConnectionEvent evt)
					{
						// When the connection closes, the production is interrupted, so the
						// iteration stops before the connection goes away.
						ChildrenNodeProducer.this.interrupt();
						removeConnectionListener();
					}

				};
				connection.addConnectionListener(connectionListener);
			}
		}
	}

	synchronized private void removeConnectionListener()
	{
		if (connectionListener != null)
		{
			assert (connection != null) : "Connection is null but the listener is not null!";
			connection.removeConnectionListener(connectionListener);
			connection = null;
			connectionListener = null;
		}
	}

	/**
	 * Note: This method is executed in a worker thread.
	 */
	protected Object construct(AvidSwingWorker worker) throws Exception
	{
		// Add the listener first be ensuring to catch possible close
		// events.
		addConnectionListener();

		// must be try / finally to remove the listener
		try
		{
			// keep the parent constant
			final Node localParent = getParentNode();

			// Nothing to produce if the parent was removed
			if (parentWasRemoved)
			{
				// Returning null leaves the consumer unchanged; production starts again once the
				// parent is added back (see nodesAdded).
				return null;
			}

			// initialize listeners here once so futher calls which may
			// be executed by other threads are not necessary
			if (producerListener == null
			    || localParent != producerListener.getParentNode())
			{
				producerListener =
				    new ChildrenNodeProducerNodeListener(
				        localParent,
				        this,
				        getNodeFilter());
				// Does not handle events because it would be possible to get
				// events before the construct has finished which would remove
				// nodes but the iteration would still be continued
				// Instead the listener will be sets in initializeChildren()
				// to suspend events while iterating
				producerListener.setHandleEvents(false);
			}

			if (localParent instanceof ProjectNode)
			{
				// For project nodes, the lock on the parent makes the whole iteration exclusive
				// with other code that locks the same node.
				synchronized (localParent)
				{
					initializeChildren(worker, localParent);
				}
			}
			else
			{
				initializeChildren(worker, localParent);
			}

			return null;
		} finally
		{
			removeConnectionListener();
		}
	}

	private void initializeChildren(AvidSwingWorker worker, Node localParent)
	    throws CommandFailedException, OperationVetoException
	{
		// Stored in a field, but only this method reads it.
		children = localParent.children();

		Exception ex = null;
		// Production started and finished events are sent here, and addToUI sends its own pair as
		// well.
		fireOperationStarted(
		    parentNode,
		    "NodeProduction",
		    0,
		    null,
		    5);
		try
		{
			// Update the children if needed
			children.updateIfNeeded(false);

			NodeFilter filter = getNodeFilter();
			Collection<PropertyKey> consumerKeys =
			    getConsumer().getKeys();
			Collection<PropertyKey> filterKeys = filter.getKeys();
			List<PropertyKey> allKeys =
			    new ArrayList<PropertyKey>(filterKeys.size() + consumerKeys.size());
			allKeys.addAll(filterKeys);
			// Filter and consumer keys are resolved in one request; duplicate keys are not
			// removed.
			allKeys.addAll(consumerKeys);

			// add all children
			addToUI(worker, children.resolve(allKeys).select(filter), localParent, true);
		}
		catch (CommandFailedException cfe)
		{
			ex = cfe;
			throw cfe;
		}
		catch (OperationVetoException ove)
		{
			ex = ove;
			throw ove;
		}
		finally
		{
			// enables events again
			producerListener.setHandleEvents(true);
			// A veto thrown by this finish event would replace any exception already on its way
			// out.
			fireOperationFinished(parentNode,
					"NodeProduction", 0, ex, 0);
		}
	}

	public void nodeUpdated(NodeEvent event)
	{
		if (producerListener != null)
			producerListener.nodeUpdated(event);
	}

	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.JXDK.events.NodeListener#nodesAdded(net.lorrerel.JXDK.events.NodeEvent)
	 */
	public void nodesAdded(NodeEvent event)
	{
		// Here we register when a project was removed and added and
		// restart the producer
		if (this.parentWasRemoved
		    && event.getNodeList().contains(parentNode))
		{
			parentWasRemoved = false;
			// Production restarts on the event thread, because startProduction asserts it runs on
			// the GUI thread.
			SwingTask.invokeLater(new Runnable()
			{
				public void run() {
					startProduction(Dispatchers.getDefault());
				}
			});
		}

		if (producerListener != null)
			producerListener.nodesAdded(event);
	}

	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.JXDK.events.NodeListener#nodeFlushed(net.lorrerel.JXDK.events.NodeEvent)
	 */
	public void nodeFlushed(NodeEvent event)
	{
		if (producerListener != null)
			producerListener.nodeFlushed(event);
	}

	/*
	 * (non-Javadoc)
	 * @see NodeListener#nodesRemoved(net.lorrerel.JXDK.events.NodeEvent)
	 */
	public void nodesRemoved(NodeEvent event)
	{
		if (event.getNodeList().contains(parentNode))
		{
			// Only a flag is set; the current run continues, and the next construct returns early.
			this.parentWasRemoved = true;
		}

		if (producerListener != null)
			producerListener.nodesRemoved(event);
	}

	@Override
	public String toString()
	{
	    return new ToStringHelper(this)
	        .append("parentNode", parentNode)
	        .toString();
	}

	//members

	private volatile ChildrenNodeProducerNodeListener producerListener;
	private final Node parentNode;
	private volatile boolean parentWasRemoved = false;
	private Children children;
	private ConnectionListener connectionListener;
	private ProjectConnection connection;
}
