/*
 * Prompts for a path in a JOptionPane that holds a message, a text field and a browse button, and
 * keeps the result in selection. The browse button opens a FileBrowser in the pane's mode, seeded
 * from the current text, and writes the chosen path back into the field. Both public showDialog
 * overloads feed the private one: the first turns a PlatformFile into a File, and the second adds
 * zero insets. After OK, getSelectedFile and getSelectedPlatformFile read selection.
 */
package net.lorrerel.GUI.dialogs;

import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class FileInputPane
{
  public static final int FILE_LOAD = 0;
  public static final int FILE_SAVE = 1;
  public static final int DIRECTORY = 2;
  
  /**
   * Assigned only when OK is pressed, so after Cancel it still holds the result of an earlier
   * call.
   */
  protected File selection = null;
  
  private FileBrowser fileBrowser;
  /**
   * Uses the same values as FileBrowser's constants.
   */
  protected int mode;
  
  /**
   * default constructor
   */
  public FileInputPane()
  {
    this(FILE_SAVE);
  }
  
  public FileInputPane(int mode)
  {
    // The title is empty, so the AWT file dialog opens without a caption.
    fileBrowser = FileBrowser.create(mode, "");
    this.mode = mode;
  }
  
  public File getSelectedFile()
  {
    return selection;
  }
  
  public PlatformFile getSelectedPlatformFile()
  {
    // Converts through the path string and returns null when nothing has been chosen.
    if (selection != null) return PlatformManager.fileFromLocalPath(selection.getPath());
    return null;
  }
  
  public boolean showDialog(
          java.awt.Component parentComponent,
          Object message,
          Object title,
          PlatformFile initialValue)
  {
    // No icon is given, so JOptionPane falls back to its default question icon.
    return showDialog(parentComponent, message, title,
            (initialValue != null ? new File(initialValue.getPath()) : null), null);
  }
  
  public boolean showDialog(java.awt.Component parentComponent, Object message, Object title,
          File initialValue, javax.swing.Icon icon)
  {
    return showDialog(parentComponent, message, title, initialValue, icon,
            new java.awt.Insets(0, 0, 0, 0));
  }
  
  private boolean showDialog(java.awt.Component parentComponent, Object message, Object title,
          File initialValue, javax.swing.Icon icon, java.awt.Insets insets)
  {
    javax.swing.JPanel inputPanel = new javax.swing.JPanel();
    
    final javax.swing.JTextField fileTextField;
    
    if (initialValue != null)
    {
      // Twenty columns give the field its preferred width; the initial text is absolute even if
      // the File was relative.
      fileTextField = new javax.swing.JTextField(initialValue.getAbsolutePath(), 20);
    }
    else
    {
      fileTextField = new javax.swing.JTextField(20);
    }
    javax.swing.JButton openBrowserButton = new net.lorrerel.GUI.components.BrowseButton();
    
    openBrowserButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          File initialFile = null;
          
          String text = fileTextField.getText();
          // Empty text opens the browser with nothing preselected.
          if (text != null && !text.equals(""))
          {
            initialFile = new File(text);
          }
          
          // The button is the source; it is passed so FileBrowser can find the owning frame.
          File selectedFile = fileBrowser.open((java.awt.Component) e.getSource(), initialFile);
          
          if (selectedFile != null)
          {
            try
            {
              // The canonical form turns "dir/../x.txt" into a plain absolute path. On IOException
              // the error is logged and the unresolved text is used instead.
              fileTextField.setText(selectedFile.getCanonicalPath());
            }
            catch (java.io.IOException ex)
            {
              net.lorrerel.common.Log.write(ex);
              fileTextField.setText(selectedFile.toString());
            }
          }
        }
      });
    
    java.awt.GridBagConstraints c;
    inputPanel.setLayout(new java.awt.GridBagLayout());
    
    c = new java.awt.GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = java.awt.GridBagConstraints.CENTER;
    c.fill = java.awt.GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridheight = 1;
    c.insets = insets;
    // The message spans both columns above the field and the button.
    c.gridwidth = 2;
    // A Component is shown as it is; anything else is shown as a label of its toString, and null
    // gives an empty label.
    if (message instanceof java.awt.Component)
    {
      inputPanel.add((java.awt.Component) message, c);
    }
    else
    {
      String labelText = (message != null ? message.toString() : "");
      inputPanel.add(new javax.swing.JLabel(labelText), c);
    }
    
    c = new java.awt.GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1;
    c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    c.gridwidth = 1;
    // No right inset here and no left inset on the button, so the two sit flush.
    c.insets = new java.awt.Insets(insets.top, insets.left, insets.bottom, 0);
    inputPanel.add(fileTextField, c);
    
    c = new java.awt.GridBagConstraints();
    c.gridx = 1;
    c.gridy = 1;
    c.fill = java.awt.GridBagConstraints.VERTICAL;
    c.insets = new java.awt.Insets(insets.top, 0, insets.bottom, insets.right);
    inputPanel.add(openBrowserButton, c);
    
    // No custom options are given, so the result is OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
    int value = javax.swing.JOptionPane.showOptionDialog(
            parentComponent,
            inputPanel,
            title != null ? title.toString() : "",
            javax.swing.JOptionPane.OK_CANCEL_OPTION,
            javax.swing.JOptionPane.QUESTION_MESSAGE,
            icon,
            null,
            null);
    
    // Only OK returns true. Cancel or closing the window returns false and leaves selection
    // untouched.
    switch (value)
    {
      case javax.swing.JOptionPane.OK_OPTION:
        String text = fileTextField.getText();
        // OK with a blank field still returns true, but clears selection to null.
        if ((text != null) && (!text.equals("")))
        {
          selection = new File(text);
          // in directory mode an existing file stands for its parent directory
          if (selection.exists() && mode == DIRECTORY)
          {
            if (selection.isFile())
            {
              File parent = selection.getParentFile();
              // A bare name such as "notes.txt" has no parent, so the absolute form is used, which
              // gives the working directory.
              selection = (parent != null ? parent : selection.getAbsoluteFile().getParentFile());
            }
          }
        }
        else
        {
          selection = null;
        }
        return true;
    }
    return false;
  }
  
}
