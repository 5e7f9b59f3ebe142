/*
 * Dialog for a rollback. The basic part is a label-selection panel for the first node; the
 * advanced part is a get-local check box, checked by default. The triggering action supplies the
 * icon, title and OK text. After the dialog closes, the getters read the comment, time and label
 * from the panel.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.SelectLabelPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.common.Instant;

public class RollbackDialog extends AdvancedDialog {
  private SelectLabelPanel  selectLabelPanel;
  private JCheckBox          getLocalBox;
  
  public RollbackDialog(AbstractGUIAction action, List nodes) throws CommandFailedException {
    JPanel advancedPanel = new JPanel();
    String getLocalText = GuiLocalization.getInstance().getString(
      "net.lorrerel.GUI.dialogs.Rollback.GetLocal.Text");
    getLocalBox = new JCheckBox(getLocalText, true);
    GridBagConstraints c = new GridBagConstraints();
    advancedPanel.setLayout(new GridBagLayout());
    // Anchored west with a weightx of 1, the box stays at the left edge as the panel widens.
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1;
    c.gridx = 0;
    c.gridy = 0;
    advancedPanel.add(getLocalBox, c);

    // Only the first node builds the panel. It must be a FolderNode or the cast throws
    // ClassCastException, and an empty list throws IndexOutOfBoundsException.
    selectLabelPanel = new SelectLabelPanel((FolderNode)nodes.get(0), 2);

    setBasic(selectLabelPanel);
    setAdvanced(advancedPanel);
    setIcon(action.getLargeIcon());
    setTitle(action.getName());
    setOkButtonText(action.getName());
  }

  public boolean getGetLocal() {
    return getLocalBox.isSelected();
  }

  public String getComment() {
    return selectLabelPanel.getSelectedComment();
  }

  public Instant getTime() {
    // Converts the panel's Date to an Instant; a null Date yields null instead of being converted.
    return selectLabelPanel.getSelectedTime() != null ?
           Instant.valueOf(selectLabelPanel.getSelectedTime()) : null;
  }

  public LabelNode getLabel() {
    return selectLabelPanel.getSelectedLabel();
  }

}
