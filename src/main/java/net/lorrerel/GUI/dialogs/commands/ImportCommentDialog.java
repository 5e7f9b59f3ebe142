/*
 * Adds three advanced check boxes for import to the comment dialog: don't get a local copy, don't
 * follow symlinks, and create bundle. The first two are worded as negatives, so their public
 * getters and setters invert the check state. The follow-symlinks choice is read from Settings
 * when the dialog is built and written back after every showDialog. Without platform symlink
 * support, that box is hidden and starts unchecked, so isFollowSymLinksSelected reports true.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;

import javax.swing.JCheckBox;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ImportAction;
import net.lorrerel.common.Settings;
import net.lorrerel.platform.PlatformManager;

/**
 * Special ComentDialog that adds Advanced options
 */
public final class ImportCommentDialog extends CommentCommandDialog {

  private JCheckBox localCopyBox;
  private JCheckBox followLinkBox;
  private JCheckBox createBundleBox;
  
  public ImportCommentDialog(AbstractGUIAction action) {
    super(action);
    initAdvancedOptions();
    setHideDialogVisible(false);
  }
  
  /** 
   * @param visible create bundle option can be 
   * set to visible or invisible
   */
  public void setCreateBundleBoxVisible(boolean visible) {
    // The bundle box starts visible, like any new component; callers hide it where bundles don't
    // apply.
    createBundleBox.setVisible(visible);
  }

  /**
   * Indicate if Create Bundle Box is visible
   * @return true if Createbundle is visible
   */
  public boolean isCreateBundleBoxVisible() {
    return createBundleBox.isVisible();
  }
  
  private void initAdvancedOptions() {
      boolean supportsSymLinks = 
        PlatformManager.supportsSymLinks();
      boolean followSymLink = true;
      // without symlink support the option is hidden and links are always followed
      if (supportsSymLinks) {
          // Uses the same key that showDialog writes: the ImportAction class name plus
          // ".followSymLink". If the key is absent, the default of true is kept.
          followSymLink = Settings.getInstance().getBoolean(ImportAction.class.getName() + ".followSymLink", followSymLink);
      }
      
      localCopyBox = new JCheckBox(
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.DontGetLocalCopyBox.Text"), 
        false);
      // The initial check state is the negation of the stored value: a stored followSymLink of
      // true leaves "don't follow" unchecked.
      followLinkBox = new JCheckBox(
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.ImportAction.dontFollowLinkBox.Text"),
        !followSymLink);
      followLinkBox.setVisible(supportsSymLinks);

      createBundleBox = new JCheckBox(
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.ImportAction.createBundleBox.Text"),
        false);
      
      addAdvancedOption(localCopyBox);
      addAdvancedOption(followLinkBox);      
      addAdvancedOption(createBundleBox);      
  }

  public void setGetLocalCopySelected(boolean selected) {
      // Inverted because the box says "don't get a local copy": setGetLocalCopySelected(true)
      // unchecks it, and isGetLocalCopySelected then returns true.
      localCopyBox.setSelected(!selected);
  }

  public boolean isGetLocalCopySelected() {
      return !localCopyBox.isSelected();
  }

  public void setFollowSymLinksSelected(boolean selected) {
      // Same inversion as the local-copy box: passing true unchecks "don't follow links".
      followLinkBox.setSelected(!selected);
  }

  public boolean isFollowSymLinksSelected() {
      return !followLinkBox.isSelected();
  }

  public boolean isCreateBundleSelected() {
      return createBundleBox.isSelected();
  }

  public int showDialog(Component parent) {
    int returnValue = super.showDialog(parent);
    // Saved whatever button closed the dialog, so a cancelled dialog still stores the symlink
    // choice. Without symlink support, the stored value stays true unless
    // setFollowSymLinksSelected changed it.
    Settings.getInstance().set(ImportAction.class.getName() + ".followSymLink", isFollowSymLinksSelected());
    return returnValue;
  }

}
