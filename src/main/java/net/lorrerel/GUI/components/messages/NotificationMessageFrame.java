/*
 * Displays notification panes inside the scrolling MessageFrame, with a caption colored from the
 * look-and-feel and a dismiss-all control on its right. The base frame calls updateTitle after
 * every pane is added or removed, so the caption always tracks the current pane count.
 */
package net.lorrerel.GUI.components.messages;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.ActionLabel;

/**
 *
 * Message frame to show notifications.
 */
public class NotificationMessageFrame extends MessageFrame {

  public NotificationMessageFrame() {
    super();
    setCaptionBackground(UIManager.getColor("Notification.borderColor"));
    setTitle("Notification");
    ActionLabel dismisAllButton = new ActionLabel(UIManager.getIcon("MessageFrame.button.dismissall"));
    dismisAllButton.setActionListener(new java.awt.event.ActionListener() {

      // removeAllPanes clears the list, and because the list is then empty the base frame hides
      // itself.
      public void actionPerformed(ActionEvent e) {
        removeAllPanes();
      }
    });
    addCaptionButton(dismisAllButton);

  }

  @Override
  protected void updateTitle() {
    // The count is the only format argument; for example, three panes formats the message with
    // {3}.
    int messages = getMessagePaneCount();
    String title = messages > 1
            ? GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.components.messages.NotificationMessageFrame.updateTitle.title.notifications", new Object[]{messages})
            : GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.components.messages.NotificationMessageFrame.updateTitle.title.notifications", new Object[]{messages});
    setTitle(title);
  }
}
