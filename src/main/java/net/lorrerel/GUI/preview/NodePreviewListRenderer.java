/*
 * Adapts a DefaultNodeRenderer to PreviewCellRenderer, so one shared node renderer draws every
 * cell. For each call it copies the preview's colors and font onto that renderer and sets the
 * value. It then shows either the UIManager focus border or an empty one-pixel border.
 */
package net.lorrerel.GUI.preview;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.renderers.DefaultNodeRenderer;

class NodePreviewListRenderer implements PreviewCellRenderer
{

  private DefaultNodeRenderer nodeRenderer;
  /**
   * Unfocused cells get this one-pixel empty border.
   */
  private Border noBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  private NodePreviewListRenderer() {
    this.nodeRenderer = new DefaultNodeRenderer();
  }

  public Component getPreviewCellRendererComponent(JPreview preview,
                  Object value, int index, boolean isSelected,
                  boolean cellHasFocus)
  {
    nodeRenderer.setDefaultForeground(preview.getForeground());
    nodeRenderer.setSelectionForeground(preview.getSelectionForeground());
    nodeRenderer.setSelectionBackground(preview.getSelectionBackground());
    nodeRenderer.setValue(value,isSelected);
    nodeRenderer.setFont(preview.getFont());
    if (cellHasFocus)
    {
      // If the UIManager has no border under this key, the renderer gets a null border.
      nodeRenderer.setBorder(UIManager.getBorder("Preview.focusCellHighlightBorder"));
    }
    else
    {
      nodeRenderer.setBorder(noBorder);
    }
    return nodeRenderer.getComponent();
  }
}
