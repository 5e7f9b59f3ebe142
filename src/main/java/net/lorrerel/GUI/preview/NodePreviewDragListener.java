package net.lorrerel.GUI.preview;

import java.awt.event.ActionListener;

import net.lorrerel.GUI.eventhandler.AbstractDragListener;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.JXDK.Node;
import net.lorrerel.platform.PlatformDragEvent;

/**
 * A drop listener that listens for node drops on a preview.
 */
public class NodePreviewDragListener extends AbstractDragListener
{

  /**
   * Create a new drop listener with the given action listener and the
   * default drop policy.
   * 
   * @param actionListener
   *          the action listener to notify
   */
  public NodePreviewDragListener(ActionListener actionListener) {
    this(actionListener, null);
  }

  /**
   * Create a new drop listener with the given action listener and drag/drop
   * policy.
   * 
   * @param actionListener
   *          the action listener to notify
   * @param policy
   *          the drag/drop policy to use, or null for the default policy
   */
  public NodePreviewDragListener(ActionListener actionListener, DropPolicy policy)
  {
    super(actionListener, policy);
  }

  @Override
  public Node getNode(PlatformDragEvent evt)
  {
    // Only events wrapped by PreviewDragListener carry the preview and the index; any other event
    // yields no node.
    if (evt instanceof PreviewDragListener.PreviewDragEventAdapter)
    {
      PreviewDragListener.PreviewDragEventAdapter adapter = (PreviewDragListener.PreviewDragEventAdapter) evt;

      if (adapter.getIndex() != -1)
      {
        JPreview preview = (JPreview) adapter.getSource();
        if (preview != null)
        {
          // Assumes every row value of the preview is a Node; anything else causes a
          // ClassCastException.
          return (Node) preview.getRowValue(adapter.getIndex());
        }
      }
    }
    return null;
  }

}
