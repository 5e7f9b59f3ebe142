/*
 * Sends pre-delete and post-delete notifications to DeleteNotificationListeners kept in a private
 * EventListenerList. Callers register listeners and then call firePreDeleteEvent and
 * firePostDeleteEvent; the service itself does not enforce their order. Each fire method builds
 * one DeleteNotificationEvent, with this service as its source, only when the first listener is
 * met, and hands that same event to every listener.
 */
package net.lorrerel.GUI.events;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

public class DeleteService
{

	private final EventListenerList list;
	
	public interface DeleteNotificationListener extends EventListener
	{
		public void notifyPreDelete(DeleteNotificationEvent event);
		public void notifyPostDelete(DeleteNotificationEvent event);
	}
	
	public DeleteService()
	{
		this.list = new EventListenerList();
	}
	
	public void firePreDeleteEvent()
	{
		DeleteNotificationEvent event = null;
		// getListeners returns a new array, so listeners added or removed during dispatch do not
		// change this loop.
		for(DeleteNotificationListener l : list.getListeners(DeleteNotificationListener.class))
		{
			if(event == null) {
				event = new DeleteNotificationEvent(this);
			}
			l.notifyPreDelete(event);
		}
	}
	
	public void firePostDeleteEvent()
	{
		DeleteNotificationEvent event = null;
		for(DeleteNotificationListener l : list.getListeners(DeleteNotificationListener.class))
		{
			if(event == null) {
				event = new DeleteNotificationEvent(this);
			}
			l.notifyPostDelete(event);
		}
	}
	
	public void addDeleteNotificationListener(DeleteNotificationListener l)
	{
		list.add(DeleteNotificationListener.class, l);
	}
	
	public void removeDeleteNotificationListener(DeleteNotificationListener l)
	{
		list.remove(DeleteNotificationListener.class, l);
	}

	public static class DeleteNotificationEvent extends EventObject
	{
		public DeleteNotificationEvent(Object source)
		{
			super(source);
		}
	}
}
