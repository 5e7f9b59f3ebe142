package net.lorrerel.GUI.actions;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

/**
 * Forward is bound to the F key with mode 1 in MailAction.
 */
public class MailForwardAction extends MailAction {

    public MailForwardAction() {
        super(KeyEvent.VK_F, 1);
        setIcon(UIManager.getIcon("MailBrowserDialog.forwardButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.forwardItem.label";
    }

}
