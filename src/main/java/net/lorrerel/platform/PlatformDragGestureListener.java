/*
 * Callback handed a PlatformDragGestureEvent when a drag gesture is recognized.
 */
package net.lorrerel.platform;

import java.util.EventListener;

public interface PlatformDragGestureListener extends EventListener {
  void dragGestureRecognized(PlatformDragGestureEvent e);
}
