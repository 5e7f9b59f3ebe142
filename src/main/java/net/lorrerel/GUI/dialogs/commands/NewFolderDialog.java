/*
 * Collects the name and comment for a new folder in a command dialog. The name field uses the
 * shared filename-filtering document. The comment is a remembering combo box, saved to settings
 * after each showDialog. A plain Enter in that box confirms the dialog through PressEnterHandler.
 * The dialog and both inputs carry the fixed component names held in the package-visible
 * constants.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.combobox.MemoryComboBox;
import net.lorrerel.GUI.util.CharacterFilterDocument;

public final class NewFolderDialog extends AbstractCommandDialog {
  private JTextField nameField;
  private MemoryComboBox commentBox;

  /**
   * These exact strings are given to the dialog and its inputs through setDialogComponentName and
   * setName, so anything finding components by name depends on them.
   */
  static final String DIALOG_NAME = "new.folder.dialog";
  static final String NAME_FIELD = "new.folder.name.field";
  static final String COMMENT_FIELD = "new.folder.comment.field";
  
  public NewFolderDialog(AbstractGUIAction action) {
    super(action);
    initBasicOptions();
    setHideDialogVisible(false);
    setDialogComponentName(DIALOG_NAME);
  }

  private void initBasicOptions() {
    String commentLabelText = GuiLocalization.getInstance().getString(
          "net.lorrerel.GUI.NewFolderDialog.CommentLabel.Text");
    String nameLabelText = GuiLocalization.getInstance().getString(
          "net.lorrerel.GUI.NewFolderDialog.NameLabel.Text");
    
    JLabel nameLabel = new JLabel(nameLabelText);
    JLabel commentLabel = new JLabel(commentLabelText);

    // The comment field is special
    commentBox = new CommentComboBox();
    commentBox.setName(COMMENT_FIELD);
    commentBox.setRequestFocusEnabled(true);
    // A plain Enter closes the dialog as OK; Ctrl+Enter is passed on without the control modifier,
    // so the combo box handles it itself.
    commentBox.addKeyListener(new PressEnterHandler(this));
    commentBox.setFont(nameLabel.getFont());
    
    nameField = new JTextField(20);
    nameField.setName(NAME_FIELD);
    // The document is set before any text, so text later given through setFolderName also goes
    // into this filtering document.
    nameField.setDocument(CharacterFilterDocument.getFilenameDocument());
    
    // Options are added in display order: the name label and field, then the comment label and
    // box.
    addBasicOption(nameLabel);
    addBasicOption(nameField);
    addBasicOption(commentLabel);
    addBasicOption(commentBox);
    
  }

  public String getFolderName() {
    return nameField.getText();
  }
  
  public void setFolderName(String name) {
    nameField.setText(name);
  }

  public String getComment() {
    return commentBox.getText();
  }

  public void setComment(String comment) {
    commentBox.setText(comment);
  }

  public int showDialog(Component parent) {
    int returnValue = super.showDialog(parent);
    // The comment box saves to settings after every close, OK or cancel, before the result is
    // returned.
    commentBox.saveToSettings();
    return returnValue;
  }

}
