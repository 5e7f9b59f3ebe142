package net.lorrerel.GUI.events;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This class provides support for sending <code>ChangeListener</code> events
 * when an content of an object changes.
 *
 * @see javax.swing.event.ChangeEvent
 * @see javax.swing.event.ChangeListener
 */
public class ChangeListenerEventSupport
{
	
	private final EventListenerList listenerList;
	private final Object source;
	
	/**
	 * Constructs a <code>ChangeListenerEventSupport</code> with a default <code>EventListenerList</code>
	 * to use.
	 * @param source the source of the fired event
	 * @throws NullPointerException when source is null
	 */
	public ChangeListenerEventSupport(Object source)
	{
		// Each instance gets its own listener list unless the caller passes a shared one to the
		// second constructor.
		this(source, new EventListenerList());
	}
	
	/**
	 * Constructs a <code>ChangeListenerEventSupport</code> with a specified <code>EventListenerList</code>
	 * to use.
	 * @param source the source of the fired event
	 * @param listenerList the list of <code>EventListener</code>s
	 * @throws NullPointerException when source or listenerList is null
	 */
	public ChangeListenerEventSupport(Object source, EventListenerList listenerList)
	{
		// Both arguments are checked up front so a bad call fails here rather than later, when an
		// event is fired.
		if(source == null) {
			throw new NullPointerException("source");
		}
		if(listenerList == null) {
			throw new NullPointerException("listenerList");
		}
		this.source = source;
		this.listenerList = listenerList;
	}
	
	/**
	 * Adds a <code>ChangeListener</code>.
	 * @param l the <code>ChangeListener</code> to add
	 */
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}
	
	/**
	 * Removes a <code>ChangeListener</code>.
	 * @param l the <code>ChangeListener</code> to remove
	 */
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}
	
	/**
	 * Fires a <code>ChangeEvent</code> to all registered <code>ChangeListener</code>s.
	 *
	 */
	public void fireChangeEvent()
	{
		ChangeEvent event = null;
		// The event is created lazily on the first listener, so firing with no listeners allocates
		// nothing; all listeners then share one event instance.
		for(ChangeListener l : listenerList.getListeners(ChangeListener.class))
		{
			if(event == null) {
				event = new ChangeEvent(source);
			}
			l.stateChanged(event);
		}
	}
}
