/*
 * Bridges AWT drag-and-drop callbacks to one PlatformDragListener. attachToComponent wraps the
 * listener in an adapter, registers the adapter on a fresh DropTarget and installs that target on
 * the component. From then on, each of the five drop-target callbacks wraps its AWT event in a
 * DragEventAdapter and forwards it to the listener.
 */
package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

public class DragListenerAdapter implements DropTargetListener
{
  private PlatformDragListener listener;

  /**
   * Private, so instances come only from attachToComponent; the field is still null here, so the
   * TooManyListenersException cannot occur.
   */
  private DragListenerAdapter(PlatformDragListener listener)
  {
    try
    {
      this.addDropTargetListener(listener);
    }
    catch(TooManyListenersException e)
    {
      // We cant be here because we just created this
    }

  }


  /**
   * Holds at most one listener: once a non-null listener is set, any further call throws.
   */
  public void addDropTargetListener(PlatformDragListener listener) throws TooManyListenersException
  {
    if(this.listener == null)
    {
      this.listener = listener;
    }
    else
    {
      throw new TooManyListenersException();
    }
  }

  public static void attachToComponent(Component component, PlatformDragListener listener) throws TooManyListenersException
  {
    DragListenerAdapter adapter = new DragListenerAdapter(listener);
    DropTarget dt = new DropTarget();
    dt.addDropTargetListener(adapter);
    component.setDropTarget(dt);
  }

  public static void removeFromComponent(Component component, PlatformDragListener listener)
  {
    // Clears the component's whole drop target; the listener argument is not consulted.
    component.setDropTarget(null);
  }


  public void dragOver(DropTargetDragEvent e)
  {

    PlatformDragEvent dragEvent = new DragEventAdapter(e);
    listener.dragOver(dragEvent);
  }

  public void dropActionChanged(DropTargetDragEvent e)
  {
    PlatformDragEvent dragEvent = new DragEventAdapter(e);
    listener.dropActionChanged(dragEvent);
  }

  public void dragEnter(DropTargetDragEvent e)
  {
    PlatformDragEvent dragEvent = new DragEventAdapter(e);
    listener.dragEnter(dragEvent);
  }

  public void drop(DropTargetDropEvent e)
  {
    PlatformDragEvent dragEvent = new DragEventAdapter(e);
    listener.drop(dragEvent);
  }

  public void dragExit(DropTargetEvent e)
  {
    PlatformDragEvent dragEvent = new DragEventAdapter(e);
    listener.dragExit(dragEvent);
  }
}
