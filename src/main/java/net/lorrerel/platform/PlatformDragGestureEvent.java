/*
 * Abstracts a recognized drag gesture: a listener inspects its component, location and triggering
 * input events, then begins the drag.
 */
package net.lorrerel.platform;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.util.Enumeration;

public interface PlatformDragGestureEvent {
   /**
    * The two startDrag forms differ only in whether a drag image and its offset are passed along
    * with the shape.
    */
   void startDrag( Image image,Point offset,Shape shape,Transferable transferable,DragSourceListener dragSourceListener);

   void startDrag(Shape shape, Transferable transferable,DragSourceListener dragSourceListener);

   Point getLocation();

   Component getComponent();

   boolean isDragImageSupported();

   boolean isDragShapeSupported();

   Enumeration getEvents();

   InputEvent getTriggerEvent();
}
