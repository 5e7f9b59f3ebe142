/*
 * Binds a reply-to-all action to MailAction with KeyEvent.VK_T and MailDialog.MODE_REPLY_ALL,
 * taking its icon from UIManager and its label from a localization key.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.MailDialog;

public class MailReplyAllAction extends MailAction {

    public MailReplyAllAction() {
        super(KeyEvent.VK_T, MailDialog.MODE_REPLY_ALL);
        setIcon(UIManager.getIcon("MailBrowserDialog.replyAllButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.replyAllItem.label";
    }

}
