package net.lorrerel.GUI.preview;

import java.awt.Component;

/**
 * Provides a components suitable for rendering the given preview cell.
 *
 */
public interface PreviewCellRenderer {

  /**
   * Returns the component used for drawing the preview cell. This method is
   * used to configure the renderer appropriately before drawing.
   * 
   * @param table the preview to configure
   * @param value the object value to assign to the preview cell
   * @param index the position in the model of the cell to draw
   * @param isSelected true if the cell is to be rendered with selection
   *                   highlighting
   * @param hasFocus true if the cell has focus
   * @return the component used for drawing the preview cell. This component
   *         may be reused for other cells.
   */
  public Component getPreviewCellRendererComponent(JPreview table, Object value,
      int index, boolean isSelected, boolean hasFocus);

}
