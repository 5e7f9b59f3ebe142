/*
 * Turns a plain Enter in a dialog's input into an OK: it marks OK as the pressed button and hides
 * the dialog. Ctrl+Enter, and events already consumed, are left for the component to handle.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.components.AdvancedDialog;

final class PressEnterHandler extends KeyAdapter {
  private AdvancedDialog  dialog;

  public PressEnterHandler(AdvancedDialog dialog) {
    // Rejecting null here makes the failure happen at construction rather than on the first key
    // press.
    if (dialog == null) {
      throw new NullPointerException("dialog");
    }
    this.dialog = dialog;
  }

  public void keyPressed(KeyEvent event) {
    if (event.isConsumed()) {
      return;
    }
    if (event.getKeyChar() == '\n') {
      if (event.isControlDown()) {
        // strip the control modifier so Ctrl+Enter is handled as a plain Enter by the component
        event.setModifiers(event.getModifiers() & 0x7ffffffd);
      }else {
        event.consume();
        dialog.setPressedButton(JOptionPane.OK_OPTION);
        dialog.setVisible(false);
      }
    }
  }
}
