/*
 * Listener interface with one callback that receives a ComponentModificationEvent.
 */
package net.lorrerel.GUI.events;

import java.util.EventListener;

public interface ComponentModificationListener extends EventListener
{
	public void componentModified(ComponentModificationEvent event);
}
