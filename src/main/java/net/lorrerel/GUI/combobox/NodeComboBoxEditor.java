/*
 * Shows a Node in the combo box's edit field as its display name rather than the node object
 * itself. If fetching the name fails, the error is logged and a localized message containing the
 * exception text is shown instead; any other value, null included, passes through unchanged.
 */
package net.lorrerel.GUI.combobox;

import javax.swing.plaf.basic.BasicComboBoxEditor;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Log;

import org.jetbrains.annotations.NonNls;

/**
 * A combo box editor for nodes.
 */
public class NodeComboBoxEditor extends BasicComboBoxEditor {
  public void setItem(@NonNls Object anObject) {
    if (anObject != null && anObject instanceof Node) {
      String editString;
      try {
        editString = DisplayNameAttribute.getInstance().get((Node)anObject);
      } catch (CommandFailedException ex) {
        Log.write(ex);
        editString = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.combobox.NodeComboBox.setItem.errorMessage", new Object[]{ex.toString()});
      }
      super.setItem(editString);
    } else {
      super.setItem(anObject);
    }
  }
}
