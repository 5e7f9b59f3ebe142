/*
 * Background job that applies an action to a list of nodes. run() notifies asynchronous listeners,
 * builds the node list, begins transactions on the DbNode entries of the transaction list, calls
 * performAction for each node, and then ends the transactions. On any failure it rolls back and,
 * unless the failure is a veto, an interrupt, an authentication veto, or handleError is set, logs
 * it and shows a dialog. The response handler is created lazily or injected before running, and it
 * is passed to every transaction call.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.events.AuthentificationVetoException;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

public abstract class AbstractNodeActionJob extends Job
{
	private static final Logger LOG = Logger.getLogger(AbstractNodeActionJob.class.getName());

	/**
	 * Starts true; setUseTransaction refuses to change it while the job runs.
	 */
	private boolean useTransaction;
	private ResponseHandler responseHandler;
	/**
	 * Either the single node given to the constructor or, when none was given, the list from
	 * createNodeList.
	 */
	private List<Node> transactionNodeList;
	private final Component parent;
	/**
	 * When true, failures are not shown in a dialog, though non-veto failures are still stored in
	 * error.
	 */
	private boolean handleError;
	/**
	 * Volatile, so a thread other than the worker reads the latest value; run() resets it to null
	 * each time it starts.
	 */
	private volatile Throwable error;
	private EventListenerList listenerList;

	public AbstractNodeActionJob(Component parent)
	{
		this(parent, null);
	}

	public AbstractNodeActionJob(Component parent, DbNode transactionNode)
	{
		this(parent, transactionNode, Dispatchers.getDefault());
	}
	
	public AbstractNodeActionJob(Component parent, DbNode transactionNode, ExecutorService dispatcher)
	{
		super(dispatcher);
		useTransaction = true;
		listenerList = new EventListenerList();
		this.parent = parent;
		if (transactionNode != null)
		{
			// With a given node, only that node is bracketed by a transaction, whatever nodes the
			// action processes.
			this.transactionNodeList = Collections.singletonList((Node) transactionNode);
		}
	}
	
	protected void setHandleError(boolean handleError)
	{
		this.handleError = handleError;
	}
	
	public Throwable getError()
	{
		return(error);
	}

	protected abstract void performAction(Node node) throws Exception;

	protected abstract List<Node> createNodeList() throws Exception;

	protected boolean fireNodeSelectionEvent()
	{
		return true;
	}

	public final void run()
	{
		error = null;
		try
		{
			try
			{
				fireAsynchronousOperationStarted();

				handleOperationStart();
				final List<Node> nodeList = createNodeList();

				if (nodeList == null)
				{
					// A null list ends the run without any transaction; the finally block still
					// fires the end notifications.
					return;
				}

				if (transactionNodeList == null)
				{
					transactionNodeList = nodeList;
				}

				handleNodeListOperationStart(nodeList);

				final boolean fireNodeSelectionEvent = fireNodeSelectionEvent();
				
				// Begin, work and end run in this order; if performAction throws, endTransaction
				// is skipped and the outer catch rolls back instead.
				beginTransaction(transactionNodeList);
				performAction(nodeList, fireNodeSelectionEvent);
				endTransaction(transactionNodeList);
			}
			catch(Throwable e)
			{
				// Vetoes and interruptions are not recorded as errors, but they are rethrown so
				// the outer handler still rolls back.
				if(!(e instanceof OperationVetoException) && !(e instanceof InterruptedCommandException))
					error=e;
				throw e;
			}
			finally
			{
				// Runs on success, on failure and on the null-list return, so every start
				// notification has a matching end; an exception thrown here also reaches the outer
				// catch.
				handleNodeListOperationEnd();
				fireAsynchronousOperationEnded();
				handleOperationEnd();
			}
		}
		catch (Throwable e)
		{
			try
			{
				// Rollback runs on every failure, vetoes included; a null transaction list makes
				// it return at once.
				rollbackTransaction(transactionNodeList);
			}
			catch (CommandFailedException ex)
			{
				// rollback failures are ignored; the original error is reported below
			}
			// A dialog appears only for real failures, and only when handleError is false.
			if (!(e instanceof OperationVetoException) && !(e instanceof AuthentificationVetoException) && !(e instanceof InterruptedCommandException) && !handleError)
			{
				LOG.log(Level.SEVERE, "", e);
				ShowMessageDialogInvoker.handleException(parent, e);
			}
		}
	}

	private final void performAction(final List<Node> nodeList, boolean fireNodeSelectionEvent) throws Exception
	{
		if (fireNodeSelectionEvent)
		{
			// The per-node work runs directly when selection events are wanted. Otherwise it is
			// wrapped in a NodeSelectionJob and handed to SelectionManager.executeNoEvent.
			performAction(nodeList);
		}
		else
		{
			SelectionManager.getInstance().executeNoEvent(new AbstractNodeSelectionModel.NodeSelectionJob<Void>()
					{
						public Void execute() throws Exception
						{
							AbstractNodeActionJob.this.performAction(nodeList);
							return(null);
						}
					});
		}
	}

	protected void performAction(final List<? extends Node> nodeList) throws Exception
	{
		loopNodeList(nodeList);
	}

	private void loopNodeList(final List<? extends Node> nodeList) throws Exception
	{
		for (final Node node : nodeList)
		{
			// Interruption is checked before each node; the resulting veto skips the dialog but
			// still triggers rollback.
			if(Thread.currentThread().isInterrupted())
			{
				// stop processing the remaining nodes
				throw new OperationVetoException();
			}
			// A null entry stops the whole run with an exception that is recorded and shown.
			if (node == null)
			{
				throw new NullPointerException("List contains null entry");
			}
			try
			{
				performAction(node);
			}
			catch (SingleOperationVetoException e)
			{
				// a veto for a single node skips only that node
			}
		}
	}

	protected void handleOperationStart() throws OperationVetoException, InterruptedCommandException
	{
	}

	protected void handleOperationEnd() throws OperationVetoException, InterruptedCommandException
	{
		if (responseHandler != null)
		{
			responseHandler.fireOperationEndEvent();
		}
	}

	protected void handleNodeListOperationStart(final List<Node> nodeList) throws OperationVetoException, InterruptedCommandException
	{
		if (responseHandler != null)
		{
			// Reports the total node count to the response handler before any node is processed.
			responseHandler.fireOperationEvent(null, null, nodeList.size(), null, 0);
		}
	}

	protected void handleNodeListOperationEnd() throws OperationVetoException, InterruptedCommandException
	{
	}

	public final void setUseTransaction(boolean useTransaction)
	{
		if (isRunning())
		{
			throw new AssertionError("Use transaction cannot change if job running");
		}
		this.useTransaction = useTransaction;
	}

	public final ResponseHandler getResponseHandler()
	{
		// Created on first request. beginTransaction, endTransaction and rollbackTransaction read
		// the field directly, so they receive null if no handler was ever requested or set.
		if (responseHandler == null)
		{
			responseHandler = new ResponseHandler();
		}
		return responseHandler;
	}

	/**
	 * Each call adds another progress listener to the same handler.
	 */
	public final ResponseHandler createResponseHandler(Component parent, String name, Icon largeIcon)
	{
		final ResponseHandler handler = getResponseHandler();
		final ProgressMonitorOperationListener progressListener = new ProgressMonitorOperationListener(parent, name, largeIcon);
		handler.addOperationListener(progressListener);
		return handler;
	}

	public final void setResponseHandler(ResponseHandler responseHandler)
	{
		if (isRunning())
		{
			throw new AssertionError("ResponseHandler cannot change if job running");
		}
		if (responseHandler == null)
		{
			throw new NullPointerException("responseHandler");
		}
		this.responseHandler = responseHandler;
	}

	public void addAsynchronousOperationListener(AsynchronousOperationListener l)
	{
		listenerList.add(AsynchronousOperationListener.class, l);
	}

	public void removeAsynchronousOperationListener(AsynchronousOperationListener l)
	{
		listenerList.remove(AsynchronousOperationListener.class, l);
	}

	protected void fireAsynchronousOperationStarted()
	{
		Object[] listeners = listenerList.getListenerList();
		AsynchronousOperationEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == AsynchronousOperationListener.class)
			{
				if (event == null)
				{
					event = new AsynchronousOperationEvent(this);
				}
				((AsynchronousOperationListener) listeners[i + 1]).asynchronousOperationStarted(event);
			}
		}
	}

	protected void fireAsynchronousOperationEnded()
	{
		Object[] listeners = listenerList.getListenerList();
		AsynchronousOperationEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == AsynchronousOperationListener.class)
			{
				if (event == null)
				{
					event = new AsynchronousOperationEvent(this);
				}
				((AsynchronousOperationListener) listeners[i + 1]).asynchronousOperationEnded(event);
			}
		}
	}

	protected void beginTransaction(List<Node> nodeList) throws CommandFailedException
	{
		if (!useTransaction || nodeList == null)
		{
			return;
		}
		// Only DbNode entries take part; other node types are skipped, in list order.
		for (Node node : nodeList)
		{
			if (node instanceof DbNode)
			{
				((DbNode) node).beginTransaction(responseHandler);
			}
		}
	}

	protected void endTransaction(List<Node> nodeList) throws CommandFailedException
	{
		if (!useTransaction || nodeList == null)
		{
			return;
		}
		for (Node node : nodeList)
		{
			if (node instanceof DbNode)
			{
				((DbNode) node).endTransaction(responseHandler);
			}
		}
	}

	protected void rollbackTransaction(List<Node> nodeList) throws CommandFailedException
	{
		if (!useTransaction || nodeList == null)
		{
			return;
		}
		// A failed rollback does not stop the loop. Every DbNode is tried, and only the last
		// failure is thrown; for example, if two nodes fail, both are logged and the second is
		// thrown.
		CommandFailedException lastError = null;
		for (Node node : nodeList)
		{
			if (node instanceof DbNode)
			{
				try
				{
					((DbNode) node).rollbackTransaction(responseHandler);
				}
				catch (IllegalStateException ex)
				{
					//Ignore no transaction started
				}
				catch (CommandFailedException ex)
				{
					LOG.log(Level.SEVERE, "Rollback of transaction failed: " + ex);
					LOG.log(Level.SEVERE, "", ex);
					lastError = ex;
				}
			}
		}
		if (lastError != null)
		{
			throw lastError;
		}
	}
	
}
