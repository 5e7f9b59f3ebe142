/*
 * Sends operation started, progress and finished notifications to OperationListeners kept in an
 * EventListenerList, using a fixed source object. Passing a list to the second constructor lets
 * several supports share one list. Only that list is null-checked. Each fire method walks the raw
 * listener array and builds one OperationEvent when the first matching listener is found, then
 * reuses it for the rest. An OperationVetoException thrown by a listener propagates out of the
 * fire method, and the listeners not yet reached are not called.
 */
package net.lorrerel.GUI.events;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;

public class OperationEventSupport
{
	private final Object source;
	private final EventListenerList listenerList;

	public OperationEventSupport(Object source)
	{
		this(source, new EventListenerList());
	}

	public OperationEventSupport(Object source, EventListenerList listenerList)
	{
		if(listenerList == null) {
			throw new NullPointerException("listenerList");
		}
		this.listenerList = listenerList;
		this.source = source;
	}

 	public Object getSource()
	{
		return source;
	}

	public void addOperationListener(OperationListener l)
	{
		listenerList.add(OperationListener.class, l);
	}

	public void removeOperationListener(OperationListener l)
	{
		listenerList.remove(OperationListener.class, l);
	}

	public void fireOperationProgress(Node node, String id, int subOperations, Object parameter, int flags)
		throws OperationVetoException
	{
		Object[] listeners = listenerList.getListenerList();
		OperationEvent operationEvent = null;
		// getListenerList holds class and listener pairs, so stepping by two from the end visits
		// listeners in reverse registration order. With three listeners the array has six entries,
		// and i takes the values 4, 2 and 0.
		for(int i = listeners.length - 2; i >= 0; i-=2)
		{
			// Only entries registered under OperationListener.class are dispatched; other listener
			// types in a shared list are skipped.
			if(listeners[i] == OperationListener.class)
			{
				if(operationEvent == null) {
					operationEvent = new OperationEvent(getSource(), node, id, subOperations, parameter, flags);
				}
				((OperationListener)listeners[i + 1]).operationProgress(operationEvent);
			}
		}
	}

	public void fireOperationFinished(Node node, String id, int subOperations, Object parameter, int flags)
		throws OperationVetoException
	{
		Object[] listeners = listenerList.getListenerList();
		OperationEvent operationEvent = null;
		for(int i = listeners.length - 2; i >= 0; i-=2)
		{
			if(listeners[i] == OperationListener.class)
			{
				if(operationEvent == null) {
					operationEvent = new OperationEvent(getSource(), node, id, subOperations, parameter, flags);
				}
				((OperationListener)listeners[i + 1]).operationFinished(operationEvent);
			}
		}
	}

	public void fireOperationStarted(Node node, String id, int subOperations, Object parameter, int flags)
		throws OperationVetoException
	{
		Object[] listeners = listenerList.getListenerList();
		OperationEvent operationEvent = null;
		for(int i = listeners.length - 2; i >= 0; i-=2)
		{
			if(listeners[i] == OperationListener.class)
			{
				if(operationEvent == null) {
					operationEvent = new OperationEvent(getSource(), node, id, subOperations, parameter, flags);
				}
				((OperationListener)listeners[i + 1]).operationStarted(operationEvent);
			}
		}
	}
}
