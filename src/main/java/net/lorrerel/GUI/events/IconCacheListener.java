/*
 * Listener interface with one callback, iconResolved, that receives an IconCacheEvent.
 */
package net.lorrerel.GUI.events;

import java.util.EventListener;

public interface IconCacheListener extends EventListener
{
   public void iconResolved(IconCacheEvent event);
}
