/*
 * Node-selection action that creates a fresh AsynchronousExecutor from the subclass on each
 * invocation and runs it. Before running, the executor gets the shared asynchronous handler, a
 * response handler built for the executor's parent frame, and the currently selected nodes. The
 * executor's start and end callbacks pass through the inner handler and reach the
 * AsynchronousOperationListeners registered on this action. Typed and generic add methods share
 * one listener list.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractNodeAction extends AbstractNodeSelectionAction
{
	/**
	 * One list holds all listeners, each keyed by its listener class.
	 */
	private final EventListenerList listenerList;
	/**
	 * One handler instance is shared by every executor this action creates.
	 */
	private final AsynchronousExecutor.AsynchronousEventHandler asynchronousHandler;

	public AbstractNodeAction()
	{
		this.listenerList = new EventListenerList();
		this.asynchronousHandler = new DefaultAsynchronousEventHandler();
	}

	public AbstractNodeAction(boolean autoNameCreation)
	{
		super(autoNameCreation);
		this.listenerList = new EventListenerList();
		this.asynchronousHandler = new DefaultAsynchronousEventHandler();
	}

	public AbstractNodeAction(NodeSelectionModel model)
	{
		super(model);

		this.listenerList = new EventListenerList();
		this.asynchronousHandler = new DefaultAsynchronousEventHandler();
	}

	public AbstractNodeAction(@NonNls String iconResource, int acceleratorKey)
	{
		super(iconResource, acceleratorKey);
		this.listenerList = new EventListenerList();
		this.asynchronousHandler = new DefaultAsynchronousEventHandler();
	}

	public AbstractNodeAction(@NonNls String iconResource, @NonNls String iconLargeResource, int acceleratorKey)
	{
		super(iconResource, iconLargeResource, acceleratorKey);
		this.listenerList = new EventListenerList();
		this.asynchronousHandler = new DefaultAsynchronousEventHandler();
	}

	protected EventListenerList getEventListenerList()
	{
		return listenerList;
	}

	public void dispose()
	{
		super.dispose();
	}

	/**
	 * @param event Input event
	 */
	public final void actionPerformed(final ActionEvent event)
	{
		// A new executor is made for each event, so no per-run state carries over between
		// invocations.
		final Executor executor = createExecutor(event);
		executor.execute();
	}

	protected final Executor createExecutor(ActionEvent event)
	{
		final AsynchronousExecutor executor = createAsynchronousExecutor(event);
		initExecutor(executor);
		return executor;
	}

	protected final void initExecutor(AsynchronousExecutor executor)
	{
		// The response handler needs the executor's parent frame, which comes from the event. The
		// working nodes are the nodes selected when the action fires.
		executor.setAsynchronousHandler(asynchronousHandler);
		executor.setResponseHandler(createResponseHandler(executor.getParentFrame()));
		executor.setWorkingNodes(getSelectedNodes());
	}

	protected abstract AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event);

	public void addListener(Class type, EventListener listener)
	{
		listenerList.add(type, listener);
	}

	public void removeListener(Class type, EventListener listener)
	{
		listenerList.remove(type, listener);
	}

	/**
	 * Returns the EventListenerList's alternating class/listener array.
	 */
	public Object[] getListenerList()
	{
		return listenerList.getListenerList();
	}

	public void addAsynchronousOperationListener(AsynchronousOperationListener l)
	{
		listenerList.add(AsynchronousOperationListener.class, l);
	}

	public void removeAsynchronousOperationListener(AsynchronousOperationListener l)
	{
		listenerList.remove(AsynchronousOperationListener.class, l);
	}

	private void fireAsynchronousOperationStarted()
	{
		Object[] listeners = listenerList.getListenerList();
		AsynchronousOperationEvent event = null;
		// The array holds [type, listener] pairs, so the loop steps by 2 from the end and notifies
		// in reverse order of registration. For example, a length of 4 visits i=2, then i=0. One
		// event is created only when the first matching listener is found and is then shared.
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

	private void fireAsynchronousOperationEnded()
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

	/**
	 * Forwards executor callbacks to this action's private fire methods so that the action's own
	 * listeners are notified.
	 */
	private class DefaultAsynchronousEventHandler implements AsynchronousExecutor.AsynchronousEventHandler
	{
		public void fireAsynchronousOperationStarted()
		{
			AbstractNodeAction.this.fireAsynchronousOperationStarted();
		}

		public void fireAsynchronousOperationEnded()
		{
			AbstractNodeAction.this.fireAsynchronousOperationEnded();
		}
	}
}
