package net.lorrerel.GUI.preview;

import java.awt.Component;

import javax.swing.CellEditor;

/**
 * Modifies the <code>CellEditor</code> interface to work with the extended preview renderer.
 *
 */
public interface PreviewCellEditor extends CellEditor {

  /**
   * Provides a customized component suitable for editing the given preview
   * cell.
   * 
   * @param table the preview this cell belongs to
   * @param value the cell's value
   * @param row the index of the cell
   * @param isSelected true if the cell is selected
   */
  public Component getPreviewCellEditorComponent(JPreview table,
      Object value, int row, boolean isSelected);

}
