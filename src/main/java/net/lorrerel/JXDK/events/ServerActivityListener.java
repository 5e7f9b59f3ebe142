package net.lorrerel.JXDK.events;

import java.util.EventListener;

/**
 * <b>Listener</b> for when the connection is used for something.
 */
public interface ServerActivityListener extends EventListener {
  /**
   * Called when the connection is used.
   */
void handleServerActivity( ServerActivityEvent event );
}
