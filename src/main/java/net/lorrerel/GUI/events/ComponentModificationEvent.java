package net.lorrerel.GUI.events;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event that carries the component that was modified; the component may be null because the
 * constructor does not check it.
 */
public class ComponentModificationEvent extends EventObject
{
	private Component value;

    /**
     * Constructs a ComponentModificationEvent.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public ComponentModificationEvent(Object source, Component value)
    {
        super(source);
		this.value = value;
    }
	
	/**
	 *
	 * @return Returns a reference to the changed Component
	 */
	public Component getComponent()
	{
		return value;
	}
}
