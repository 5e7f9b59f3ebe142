package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.components.JTriStateBox;
import net.lorrerel.GUI.components.TriStateModel;

/**
 * Implements a tri-state check box as a renderer which can determine if the component should be
 * drawn as enabled.
 * 
 * 
 */
class DeleteOptionsTriStateTableCellRenderer extends JTriStateBox implements TableCellRenderer,
    UIResource {

  /*
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   * java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    if (table instanceof JTreeTable) {
      DeleteOptionsTreeNode node =
          (DeleteOptionsTreeNode) ((JTreeTable) table).getNodeForRow(row);
      setEnabled(node.isEnabled());
      // For row 0 the value is read from the node directly instead of using the value passed in by
      // the table.
      if (row == 0) {
        value = node.getValueAt(column);
      }
    }

    // Values other than a TriStateModel.State leave the state from the previous cell in place.
    if (value instanceof TriStateModel.State) {
      this.setSelectionState((TriStateModel.State) value);
    }

    if (isSelected) {
      setBackground(table.getSelectionBackground());
    } else {
      setBackground(table.getBackground());
    }

    return this;
  }

}
