/*
 * Drop-target callbacks, each given a PlatformDragEvent, for pointer entry, movement, exit, action
 * changes and the final drop.
 */
package net.lorrerel.platform;

import java.util.EventListener;

public interface PlatformDragListener extends EventListener {

   void dragEnter(PlatformDragEvent dtde);

   void dragExit(PlatformDragEvent dte);

   void dragOver(PlatformDragEvent dtde);

   void drop(PlatformDragEvent dtde);

   void dropActionChanged(PlatformDragEvent dtde);
}
