package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.renderers.FileSizeRenderer;

/**
 * Inspired by DeleteOptionsIntegerTableCellRenderer. Just adds a FileSize type Renderer (since no
 * standard table CellRenderer exist for such object).
 * 
 */
class DeleteOptionsFileSizeTableCellRenderer implements TableCellRenderer {

  /**
   * The file size renderer
   */
  FileSizeRenderer renderer = new FileSizeRenderer();

  /**
   * Default Constructor
   */
  public DeleteOptionsFileSizeTableCellRenderer() {

    // Configure the Size Renderer.
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    // The font is set to match plain labels so the size text lines up with the other columns.
    renderer.setFont(UIManager.getFont("Label.font")); //$NON-NLS-1$
  }

  /**
   * Configure the Renderer before returning it.
   * 
   * @param table the JTreeTable containing the cell.
   * @param value the value contained in the cell.
   * @param isSelected if the cell is selected or not.
   * @param hasFocus if the cell has the focus.
   * @param row the row of the cell.
   * @param column the column of the cell.
   * @return the prepared Renderer.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    // Set the value to the renderer.
    renderer.setValue(value, isSelected);

    // Outside a JTreeTable there is no node to look up, so the enabled state from the previous
    // call is kept.
    if (table instanceof JTreeTable) {
      DeleteOptionsTreeNode node =
          (DeleteOptionsTreeNode) ((JTreeTable) table).getNodeForRow(row);

      // The size is greyed out unless the row is enabled and fully selected, since unselected
      // items won't be deleted.
      if (node.isEnabled() && node.getBean().isSelected()) {
        renderer.setEnabled(true);
      } else {
        renderer.setEnabled(false);
      }
    }

    // And return the renderer.
    return renderer;
  }

}
