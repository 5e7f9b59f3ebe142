/*
 * Lets the user pick one path. Load and save modes use an AWT FileDialog, and directory mode uses
 * BrowseForFolderDialog. create stores the mode and title. open chooses the dialog from the mode
 * and returns the chosen File, or null when nothing is chosen.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.FileDialog;
import java.io.File;

public final class FileBrowser
{
  /**
   * These match FileInputPane's constants, because that class passes its own mode straight to
   * create.
   */
  public static final int FILE_LOAD = 0;
  public static final int FILE_SAVE = 1;
  public static final int DIRECTORY = 2;
  
  private int mode;
  private String title;
  
  private FileBrowser(int mode, String title)
  {
    this.mode = mode;
    this.title = title;
  }
  
  public static FileBrowser create(int mode, String title)
  {
    return new FileBrowser(mode, title);
  }
  
  public File open(java.awt.Component component, File initialFile)
  {
    // Any mode other than DIRECTORY, including unknown ones, takes this branch; anything that is
    // not FILE_LOAD opens a SAVE dialog, so modes 1 and 7 both save.
    if (mode != DIRECTORY)
    {
      FileDialog fd = new FileDialog(
              net.lorrerel.GUI.util.DialogUtilities.getFrame(component),
              title,
              mode == FILE_LOAD ? FileDialog.LOAD : FileDialog.SAVE);

      if (initialFile != null)
      {
        // Preselects both the folder and the name. getParent returns null for a bare name such as
        // "a.txt".
        fd.setDirectory(initialFile.getParent());
        fd.setFile(initialFile.getName());
      }
      fd.show();
      
      String resultPath = fd.getDirectory();
      String resultFile = fd.getFile();
  
      // A cancelled dialog leaves the file null, so this check sends cancellation to the null
      // return.
      if ((resultPath != null && resultPath.length() != 0) && (resultFile != null && resultFile.length() !=0))
      {
        return new File(resultPath, resultFile);
      }
      return null;
    }
    // The title is not passed on to the folder dialog.
    return BrowseForFolderDialog.showDialog(
            net.lorrerel.GUI.util.DialogUtilities.getFrame(component),
            initialFile,
            true);
  }
  
  public int getMode()
  {
    return mode;
  }
  
}
