package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.renderers.DefaultRenderer;

/**
 * Right-aligned renderer for integer values
 * 
 * 
 */
class DeleteOptionsIntegerTableCellRenderer implements TableCellRenderer {

  /**
   * This single renderer instance is reused for every cell, so each call resets all of its state.
   */
  DefaultRenderer renderer = new DefaultRenderer();

  /**
   * @param table the {@link JTable} that is asking the renderer to draw
   * @param value the value of the cell to be rendered
   * @param isSelected true if the cell is to be rendered with the selection highlighted; otherwise
   *          false
   * @param hasFocus true if the cell has the focus
   * @param row the row index of the cell being drawn
   * @param column the column index of the cell being drawn
   * @return the prepared renderer
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    renderer.setValue(value, isSelected);

    // The alignment is reapplied on every call, because the renderer instance is shared.
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);

    if (table instanceof JTreeTable) {
      DeleteOptionsTreeNode node =
          (DeleteOptionsTreeNode) ((JTreeTable) table).getNodeForRow(row);
      // Unlike the size renderer, only the node's enabled flag is used here, not its selection.
      renderer.setEnabled(node.isEnabled());
    }
    return renderer;
  }

}
