package net.lorrerel.GUI.preview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.eventhandler.AbstractDragGestureListener;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.platform.PlatformDragGestureEvent;

/**
 * Listens to, and interprets, drag gestures which causes the view to select
 * and drag nodes.
 *
 */
public class NodePreviewDragGestureListener extends AbstractDragGestureListener
{

  /** The preview to drag from. */
  private final JPreview preview;

  /** The node selection model to modify/get nodes from. */
  private final NodeSelectionModel model;

  /**
   * The bounds of the drag selection. This is initialized during the
   * {@link #getNodes(PlatformDragGestureEvent)} method, and used by the
   * {@link #getSelectedBounds()}. getSelectedBounds should not be called
   * otherwise.
   */
  private Rectangle selBounds;

  /**
   * Create a new drag gesture listener for the given preview.
   * 
   * @param preview
   *          the view to operate on
   * @param model
   *          the node selection model to modify/get nodes from.
   */
  public NodePreviewDragGestureListener(JPreview preview, NodeSelectionModel model) {
    // A null policy selects the default policy of the superclass.
    this(preview, model, null);
  }

  /**
   * Create a new drag gesture listener for the given preview/select/dragging policy.
   * 
   * @param preview
   *          the view to operate on
   * @param model
   *          the node selection model to modify/get nodes from.
   * @param policy
   *          the select/dragging policy to use, or null for the default policy
   */
  public NodePreviewDragGestureListener(JPreview preview, NodeSelectionModel model, DragPolicy policy)
  {
    super(policy);

    this.preview = preview;
    this.model = model;
  }

  @Override
  protected void cancelEditing()
  {
    preview.cancelEditing();
  }

  @Override
  protected void setValueIsAdjusting(boolean valueIsAdjusting)
  {
    preview.getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
  }

  @Override
  protected Image createDragImage()
  {
    return RendererUtilities.createDragImage(preview, model.getSelectedNodes());
  }

  /**
   * @inheritDoc
   * 
   * In the event that the nodes are selected, this method also initializes the
   * selected bounds, which are then returned by the getSelectedBounds method.
   */
  @Override
  protected DragNodeList getNodes(PlatformDragGestureEvent dge) {
    // Reset first so that bounds from an earlier gesture are never reported for this one.
    selBounds = null;
    Point dragPos;
    ArrayList nodes = null;
    dragPos = dge.getLocation();

    //double check the cursor is actually within the area where we want the drag to occur
    int index = preview.getIndexForPoint(dragPos);
    if (index != -1) {
      Rectangle cellBounds = preview.getCellBounds(index);

      // getIndexForPoint can return the index of a cell whose bounds do not contain the point,
      // such as a blank slot; a drag there is refused.
      if (cellBounds.contains(dragPos.x, dragPos.y) == false)
      {
        //we are trying to drag in an empty slot, therefore do not select anything
        return null;
      }

      ListSelectionModel selectionModel = preview.getSelectionModel();
      nodes = new ArrayList();


      // Only the range from the minimum to the maximum selection index is scanned. The counter k
      // is incremented but never read. With nothing selected the minimum is -1, so the loop does
      // not run.
      for (int i = selectionModel.getMinSelectionIndex(),
          k = 0; i <= selectionModel.getMaxSelectionIndex(); ++i, ++k)
      {
        if (selectionModel.isSelectedIndex(i))
        {
          Object value = preview.getRowValue(i);
          Rectangle bounds = getCellRect(i, value);
          nodes.add(value);
          if (selBounds == null)
          {
            selBounds = bounds;
          }
          else
          {
            // Rectangle.add grows selBounds to the union. selBounds is the first cell's own
            // rectangle object, which is then enlarged in place.
            selBounds.add(bounds);
          }
        }
      }
    }
    // When the index is -1, nodes stays null and a DragNodeList is still built from it.
    return new DragNodeList(nodes);
  }

  @Override
  protected Rectangle getSelectedBounds()
  {
    return selBounds;
  }

  /**
   * Takes the position from the cell bounds but the width and height from the renderer's preferred
   * size, so the union covers the drawn content rather than the whole slot.
   */
  private Rectangle getCellRect(int index, Object value)
  {
    PreviewCellRenderer cellRenderer = preview.getCellRenderer();
    // Rendered unselected and unfocused so the measured size does not depend on selection
    // decoration.
    Component comp = cellRenderer.getPreviewCellRendererComponent(preview,
                    value, index, false, false);

    Rectangle prefRect = preview.getCellBounds(index);

    Dimension prefSize = comp.getPreferredSize();

    prefRect.width = prefSize.width;
    prefRect.height = prefSize.height;
    return prefRect;
  }

}
