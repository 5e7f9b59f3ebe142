/*
 * Binds a reply action to MailAction with KeyEvent.VK_R and MailDialog.MODE_REPLY, taking its icon
 * from UIManager and its label from a localization key.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.MailDialog;

public class MailReplyAction extends MailAction {

    public MailReplyAction() {
        super(KeyEvent.VK_R, MailDialog.MODE_REPLY);
        setIcon(UIManager.getIcon("MailBrowserDialog.replyButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.replyItem.label";
    }

}
