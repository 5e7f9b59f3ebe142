package net.lorrerel.GUI.actions;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

public class MailReplyAllAction extends MailAction {

    public MailReplyAllAction() {
        // Reply-all is bound to the T key with mode 3 in MailAction.
        super(KeyEvent.VK_T, 3);
        setIcon(UIManager.getIcon("MailBrowserDialog.replyAllButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.replyAllItem.label";
    }

}
