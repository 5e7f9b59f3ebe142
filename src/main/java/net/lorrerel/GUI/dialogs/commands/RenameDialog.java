/*
 * Asks for a new name, starting from the old one, and enables OK only when the text is non-empty
 * and differs from the old name. The dialog listens to its own name field's document, so every
 * insert, remove or attribute change rechecks the button. updateUI also rechecks the button and
 * selects all the text. The document defaults to the filename-filtering one, but a caller can
 * supply another.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.CharacterFilterDocument;

public final class RenameDialog extends AbstractCommandDialog implements DocumentListener {
  private JTextField nameField;
  /**
   * Compared with equals, so the check is case-sensitive. If oldName is null, equals is always
   * false, so any non-empty name enables OK.
   */
  private String oldName;

  static final String DIALOG_NAME = "rename.dialog";
  static final String NAME_TEXT_FIELD = "rename.dialog.name.text.filed";

  public RenameDialog(AbstractGUIAction action, String oldName) {
    this(action, oldName, CharacterFilterDocument.getFilenameDocument());
  }

  public RenameDialog(AbstractGUIAction action, String oldName, Document document) {
    super(action);
    setHideDialogVisible(false);
    setDialogComponentName(DIALOG_NAME);
    this.oldName = oldName;

    JLabel label = new JLabel(GuiLocalization.getInstance().getString(
          "net.lorrerel.GUI.AddLabelDialog.NameLabel.Text"));

    nameField = new JTextField();
    nameField.setName(NAME_TEXT_FIELD);
    nameField.setDocument(document);
    // The listener is added after setDocument because a replaced document would not carry a
    // listener registered on the old one.
    nameField.getDocument().addDocumentListener(this);
    nameField.setColumns(25);

    JPanel content = new JPanel(new GridBagLayout());
    {
      GridBagConstraints constrains = new GridBagConstraints();
      constrains.insets = new Insets(4, 4, 4, 4);
      content.add(label, constrains);
    }

    {
      GridBagConstraints constrains = new GridBagConstraints();
      // REMAINDER ends the row after the field, and a weightx of 1 gives the field all extra width
      // while the label keeps its size.
      constrains.gridwidth = GridBagConstraints.REMAINDER;
      constrains.fill = GridBagConstraints.HORIZONTAL;
      constrains.insets = new Insets(4, 4, 4, 4);
      constrains.weightx = 1.0;
      content.add(nameField, constrains);
    }
    addBasicOption(content);
    // For a non-empty old name this fires insertUpdate, which leaves OK disabled because the text
    // equals oldName.
    setNewName( oldName);
  }

  public void updateUI() {
    super.updateUI();
    // nameField is null until the constructor assigns it, so any earlier call skips the button
    // check and selection.
    if( nameField != null) {
      updateButtonState();
      nameField.selectAll();
    }
  }

  public final void setNewName(String name) {
    nameField.setText(name);
  }

  public final String getNewName() {
    return nameField.getText();
  }

  private void updateButtonState() {
    String name = getNewName();
    // Example with oldName "a.txt": "" disables OK, "a.txt" disables it, and "A.txt" or "b.txt"
    // enables it.
    boolean enabled = name.length() > 0 && !name.equals(oldName);
    setOkButtonEnabled(enabled);
  }

  public final void insertUpdate(DocumentEvent e) {
    updateButtonState();
  }

  public final void removeUpdate(DocumentEvent e) {
    updateButtonState();
  }

  public final void changedUpdate(DocumentEvent e) {
    updateButtonState();
  }
}
