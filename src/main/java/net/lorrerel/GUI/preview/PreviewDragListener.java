package net.lorrerel.GUI.preview;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.TooManyListenersException;

import javax.swing.UIManager;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.Autoscroller;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Relays drag events on a preview to a drag listener and highlights the
 * cell being dragged over.
 *
 */
public class PreviewDragListener implements PlatformDragListener
{

  /**
   * The preview this listener is associated with.
   */
  protected JPreview preview;

  /**
   * The index we are currently dragging onto.
   */
  protected int dragSelectionIndex = -1;

  /**
   * True if the current drag selection index was not selected before the
   * drag reached it and has to be deselected when the drag leaves it. See
   * AddSelectionInvoker and RemoveSelectionInvoker.
   */
  protected boolean deselectDragSelection = false;

  /**
   * The drag listener we want to relay these messages to. The events are
   * wrapped so that the JPreview and the index being dragged over are
   * passed along.
   */
  protected PlatformDragListener dragListener = null;

  /**
   * Used to scroll the preview when items are dragged to the top or bottom.
   */
  protected Autoscroller autoscroller;

  /**
   * Create a new drag listener (and autoscroller) for the given preview.
   * 
   * @param preview the preview to work with.
   */
  public PreviewDragListener(JPreview preview)
  {
    this.preview = preview;
    this.autoscroller = createAutoscroller();
  }

  /**
   * Set the drag listener events are relayed to. Only one listener is
   * supported.
   */
  public void addDropTargetListener(PlatformDragListener dropTargetListener)
                  throws TooManyListenersException
  {
    // Only a single relay target is allowed; a second registration throws instead of silently
    // replacing the first.
    if (dragListener != null)
    {
      throw new TooManyListenersException();
    }
    dragListener = dropTargetListener;
  }

  /**
   * Create an autoscroller to use for scrolling.  
   * 
   * @return an autoscroller to use for scrolling
   */
  protected Autoscroller createAutoscroller() {
    return new Autoscroller(preview);
  }

  public void dragEnter(PlatformDragEvent dtde)
  {
    autoscroller.setMousePos(dtde.getLocation());
    autoscroller.start();
    // Must be matched by the call with false in dragExit or drop, or SelectionManager stays in the
    // adjusting state.
    disableSelectionEvents(true);

    if (dragListener == null)
    {
      // Without a relay target every drag is refused.
      dtde.reject();
    }
    else
    {
      int index = preview.getIndexForPoint(dtde.getLocation());
      PreviewDragEventAdapter evt = new PreviewDragEventAdapter(preview, dtde, index);

      dragListener.dragEnter(evt);

      // The hovered cell is highlighted if the listener accepted, or if the UI key asks for
      // highlighting even when rejected.
      if (selectDropTargetIfRejected() || evt.wasAccepted())
      {
        updateDragSelection(index);
      }
      else
      {
        updateDragSelection(-1);
      }
    }
  }

  public void dragExit(PlatformDragEvent dte)
  {
    if (dragListener != null)
    {
      PreviewDragEventAdapter evt = new PreviewDragEventAdapter(preview, dte);

      // The raw event is relayed, not the wrapper made just above, so the listener sees no preview
      // or index on exit.
      dragListener.dragExit(dte);
      // Clears any highlight that the drag added.
      updateDragSelection(-1);
    }
    autoscroller.stop();
    disableSelectionEvents(false);
  }

  public void dragOver(PlatformDragEvent dtde)
  {
    autoscroller.setMousePos(dtde.getLocation());

    if (dragListener == null)
    {
      dtde.reject();
    }
    else
    {
      int index = preview.getIndexForPoint(dtde.getLocation());
      PreviewDragEventAdapter evt = new PreviewDragEventAdapter(preview,
                      dtde, index);

      dragListener.dragOver(evt);

      if (selectDropTargetIfRejected() || evt.wasAccepted())
      {
        updateDragSelection(index);
      }
      else
      {
        updateDragSelection(-1);
      }
    }
  }

  public void dropActionChanged(PlatformDragEvent dtde)
  {
    autoscroller.setMousePos(dtde.getLocation());

    if (dragListener == null)
    {
      dtde.reject();
    }
    else
    {
      int index = preview.getIndexForPoint(dtde.getLocation());
      PreviewDragEventAdapter evt = new PreviewDragEventAdapter(preview,
                      dtde, index);

      dragListener.dropActionChanged(evt);

      if (selectDropTargetIfRejected() || evt.wasAccepted())
      {
        updateDragSelection(index);
      }
      else
      {
        updateDragSelection(-1);
      }
    }
  }

  public void drop(PlatformDragEvent dte)
  {
    if (dragListener == null)
    {
      dte.reject();
    }
    else
    {
      int index = preview.getIndexForPoint(dte.getLocation());
      PreviewDragEventAdapter evt;
      if (index == -1) {
        // Off any cell the wrapper carries -1, so NodePreviewDragListener.getNode returns null.
        evt = new PreviewDragEventAdapter(preview, dte);
      }
      else {
        evt = new PreviewDragEventAdapter(preview, dte, index);
      }
      dragListener.drop(evt);
    }
    autoscroller.stop();
    // Ordered after the drop is relayed, so a highlight the drag added is still selected while the
    // listener handles the drop.
    updateDragSelection(-1);

    disableSelectionEvents(false);
  }

  /**
   * Update the current drag selection to row index by adding it to the
   * selection models. It will be removed when either the index changes or when
   * the drop is completed. When index is -1, the current drop target selection
   * is removed.
   */
  protected void updateDragSelection(int index)
  {
    // Repeated events over the same cell cause no selection churn.
    if (dragSelectionIndex == index)
    {
      return;
    }

    //deselect the previous drag target if it was selected by the drag
    if (dragSelectionIndex != -1 && deselectDragSelection)
    {
      // Selection changes are deferred with invokeLater rather than applied inside the drag
      // callback. A remove queued here runs before any add queued later, so ordering is kept.
      SwingTask.invokeLater(new RemoveSelectionInvoker(dragSelectionIndex));
    }

    dragSelectionIndex = index;

    if (dragSelectionIndex != -1)
    {
      // an index that is already selected is left alone
      if (preview.getSelectionModel().isSelectedIndex(index))
      {
        deselectDragSelection = false;
      }
      else
      {
        deselectDragSelection = true;
        SwingTask.invokeLater(new AddSelectionInvoker(index));
      }
    }
  }

  /**
   * Set the listeners in <code>SelectionManager</code> to ignore events
   * until calling this method again with false passed in.
   */
  protected void disableSelectionEvents(boolean adjusting)
  {
    SelectionManager.getInstance().setValueIsAdjusting(adjusting);
  }

  /**
   * Returns true if the item being hovered over should be selected even if
   * the drag event has been rejected. The value is read from the UIManager
   * key "DragAndDropTable.selectIfRejected"; if it is not set, false is
   * returned.
   * 
   * @return true if the item being hovered over should be selected even if
   *         the drag event has been rejected.
   */
  protected boolean selectDropTargetIfRejected()
  {
    // Throws ClassCastException if the key holds something other than a Boolean.
    Boolean value = (Boolean) UIManager.get("DragAndDropTable.selectIfRejected");

    if (value == null)
    {
      return false;
    }
    return value.booleanValue();
  }

  /**
   * Adds the given index to the selection of the preview.
   *
   */
  public class AddSelectionInvoker implements Runnable {

    /** Index to add to the selection */
    protected int index;

    /**
     * @param index the index to add to the selection interval
     */
    public AddSelectionInvoker(int index) {
      this.index = index;
    }

    public void run()
    {

      preview.getSelectionModel().addSelectionInterval(index, index);
    }

  }

  /**
   * Removes the given index from the selection of the preview.
   *
   */
  public class RemoveSelectionInvoker implements Runnable {

    /** Index to remove from the selection */
    protected int index;

    /**
     * @param index the index to remove from the selection interval
     */
    public RemoveSelectionInvoker(int index)
    {
      this.index = index;
    }

    public void run()
    {

      preview.getSelectionModel().removeSelectionInterval(index, index);
    }

  }

  /**
   * A drag event wrapper that keeps track of the preview that triggered the
   * event and the index being dragged over.
   *
   */
  public static class PreviewDragEventAdapter implements PlatformDragEvent
  {

    /** Preview that this drag event is from */
    protected JPreview source;

    /** The index in the preview where the drag is happening */
    protected int index;

    /** The drag event all calls are delegated to */
    protected PlatformDragEvent internal;

    /** True if accept was called on this event */
    protected boolean wasAccepted = false;

    /** Create a drag event for a JPreview based on the given drag event */
    public PreviewDragEventAdapter(JPreview source, PlatformDragEvent dte)
    {
      this(source, dte, -1);
    }

    /** Create a drag event for a JPreview based on the given drag event at the given index */
    public PreviewDragEventAdapter(JPreview source, PlatformDragEvent dte, int index)
    {
      this.source = source;
      this.internal = dte;
      this.index = index;
    }

    /**
     * Returns true if accept was called on this event.
     */
    public boolean wasAccepted()
    {
      return wasAccepted;
    }

    /**
     * {@inheritDoc}
     */
    public Point getLocation()
    {
      return internal.getLocation();
    }

    /**
     * {@inheritDoc}
     */
    public void accept()
    {
      // The flag is kept alongside the delegate so PreviewDragListener can tell afterwards whether
      // the relayed listener accepted.
      wasAccepted = true;
      internal.accept();
    }

    /**
     * {@inheritDoc}
     */
    public void reject()
    {
      wasAccepted = false;
      internal.reject();
    }

    /**
     * {@inheritDoc}
     */
    public void dropComplete(boolean success)
    {
      internal.dropComplete(success);
    }

    /**
     * {@inheritDoc}
     */
    public int getDropAction()
    {
      return internal.getDropAction();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return internal.isDataFlavorSupported(flavor);
    }

    /**
     * {@inheritDoc}
     */
    public Transferable getTranferable()
    {
      return internal.getTranferable();
    }

    /**
     * The preview that generated this event
     */
    public Object getSource()
    {
      return source;
    }

    /**
     * Returns the index in the preview which received this event, or -1 if
     * no index was given.
     */
    public int getIndex()
    {
      return index;
    }

  }
}
