package net.lorrerel.GUI.actions;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.MailDialog;

/**
 * Forward is bound to the F key with MailDialog.MODE_FORWARD in MailAction.
 */
public class MailForwardAction extends MailAction {

    public MailForwardAction() {
        super(KeyEvent.VK_F, MailDialog.MODE_FORWARD);
        setIcon(UIManager.getIcon("MailBrowserDialog.forwardButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.forwardItem.label";
    }

}
