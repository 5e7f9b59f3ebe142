/*
 * Abstracts a drop-target drag event: callers read its location, source, drop action and offered
 * data, then accept or reject it and report completion.
 */
package net.lorrerel.platform;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public interface PlatformDragEvent {
   public Point getLocation();
   public void accept();
   public void reject();
   public void dropComplete(boolean b);
   public boolean isDataFlavorSupported(DataFlavor flavor);
   public Transferable getTranferable();
   public Object getSource();
   public int getDropAction();
}
