/*
 * Opens the application log in an editor. The file is the product name plus ".log", inside the log
 * folder. If this fails with an IOException, the error is shown in a message dialog and is not
 * thrown.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Show the application log in a text editor.
 * 
 */
public class ShowLogAction extends AbstractGUIAction {

  /**
   * Constructor
   */
  public ShowLogAction() {
    super();
    // Always enabled, regardless of selection.
    setEnabled(true);
  }

  /**
   * @see net.lorrerel.GUI.actions.AbstractGUIAction#getNameLocalizationKey()
   */
  protected String getNameLocalizationKey() {
    return "net.lorrerel.GUI.actions.ShowLogAction.Name";
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    try {

      // For example, a product name "X" gives the file X.log in the log folder.
      PlatformFile logFile = PlatformManager.fileFromLocalPath(
          FileUtilities.getLogFolder(false), JXDKUtilities.getProductName() + ".log");
      logFile.edit();
    } catch (IOException ex) {
      ShowMessageDialogInvoker.handleException(getParentFrame(), ex);
    }
  }

}
