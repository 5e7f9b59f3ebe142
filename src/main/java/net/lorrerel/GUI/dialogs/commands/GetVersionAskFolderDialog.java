/*
 * Asks which version of a folder to get. It wraps a label-selection panel (the basic part) and a
 * replace-files choice (the advanced part) in an AdvancedDialog, which it shows over the stored
 * parent. After showDialog returns true, the getters read the chosen file, time and label from the
 * panel. The inherited getOverwritePolicy maps the combo's text to an OverwritePolicy. This frame
 * only gets the default frame icon; the wrapped dialog is what appears on screen.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;
import java.awt.Image;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.SelectLabelPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.platform.PlatformFile;

public final class GetVersionAskFolderDialog extends GetVersionBaseDialog {

  private SelectLabelPanel   selectLabelPanel;
  private AdvancedDialog   advancedDialog;
  private JComboBox      overwritePolicyBox;
  /**
   * Kept from the constructor because showDialog takes no argument but the wrapped dialog needs a
   * component to show over.
   */
  private Component        parent;

  public GetVersionAskFolderDialog(Component parent, FolderNode folderNode,
                                   Icon icon, String title)
    throws CommandFailedException
  {
    this.parent = parent;
    setIconImage((Image)UIManager.get("Frame.defaultIcon"));

    selectLabelPanel = new SelectLabelPanel(folderNode, 1);
    JPanel advancedPanel = new JPanel();
    String replaceFilesText = 
      GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetVersion.ReplaceFiles.Text");

    // The entries are the localized strings shared with GetVersionBaseDialog, so the base class
    // can match the chosen entry back to a policy. The first entry, ask, is selected by default.
    overwritePolicyBox = new JComboBox(new Object[] {OVERWRITE_POLICY_ASK, OVERWRITE_POLICY_REPLACE,
                                                     OVERWRITE_POLICY_SKIP});
    advancedPanel.setLayout(new BoxLayout(advancedPanel, BoxLayout.X_AXIS));
    advancedPanel.add(new JLabel(replaceFilesText));
    advancedPanel.add(overwritePolicyBox);
    
    // ok we now have the panels
    advancedDialog = new AdvancedDialog(selectLabelPanel);
    advancedDialog.setIcon(icon);
    advancedDialog.setAdvanced(advancedPanel);
    advancedDialog.setTitle(title);
    // The OK button reads as the get-version action's name rather than a generic OK.
    advancedDialog.setOkButtonText(GuiLocalization
      .getInstance().getString("net.lorrerel.GUI.actions.GetVersionAction.Name"));
  }

  public boolean showDialog() {
    // Returns true only for OK; any other result from the wrapped dialog gives false, and the
    // getters' values should then be ignored.
    return advancedDialog.showDialog(parent) == JOptionPane.OK_OPTION;
  }
  
  public PlatformFile getFile() {
    return selectLabelPanel.getSelectedPlatformFile();
  }

  public Date getDateTime() {
    return selectLabelPanel.getSelectedTime();
  }

  public LabelNode getLabel() {
    return selectLabelPanel.getSelectedLabel();
  }

  /**
   * Indicate what policy the user has choosen
   * 
   * @return the policy the user has directly or indirectly says he 
   * wants to use
   */
  protected String getSelectedPolicy() {
    // Every item in the box is one of the three String constants, so the cast holds; the base
    // class compares this text case-insensitively against them.
    return (String)overwritePolicyBox.getSelectedItem();
  }

}
