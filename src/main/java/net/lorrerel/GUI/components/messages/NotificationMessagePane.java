/*
 * Builds one notification row: a message text field that stretches across the width, with a
 * dismiss button beside it. Dismissing the pane, by the button or by the optional timer, fires the
 * dismissed property that the containing MessageFrame listens for in order to drop the pane and
 * relay out its rows.
 */
package net.lorrerel.GUI.components.messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.InfoTextField;

/**
 *
 * Implementation of a message pane for notifications.
 *
 *
 */
public class NotificationMessagePane extends MessagePane {

  public NotificationMessagePane(String message, long dismissPeriod) {
    super();

    // A zero or negative period starts no timer, so the pane stays until it is dismissed by hand.
    if (dismissPeriod > 0) {
      setDismissPeriod(dismissPeriod);
    }

    initComponents(message);
  }

  private void initComponents(String message) {
    setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    gc.insets = new Insets(2, 2, 2, 2);
    InfoTextField infoText = new InfoTextField(message, true);
    add(infoText, gc);

    JButton dismissButton = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MultiMessageDialog.DismissAction.Name"));
    dismissButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        dismiss();
      }
    });
    gc.gridx = 1;
    // Weight zero keeps the button at its natural width, so all extra width goes to the text in
    // column 0.
    gc.weightx = 0.0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    add(dismissButton, gc);
  }
}
