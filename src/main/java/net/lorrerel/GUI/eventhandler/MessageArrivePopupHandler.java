/*
 * Reacts only to changes of the unread message count. When the count rises, it queues a yes/no
 * question on the event thread, so the thread that fired the change never waits for the user.
 */
package net.lorrerel.GUI.eventhandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.MessengerModule;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.common.l10n.Localization;

/**
 * When the number of unread messages grows, tells the user that mail arrived and offers to open
 * the mail browser on the inbox that received it.
 */
public class MessageArrivePopupHandler implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
        if (!MessengerModule.UNVIEWED_MESSAGES_COUNT.equals(evt.getPropertyName()))
            return;
        Integer oldCount = (Integer) evt.getOldValue();
        Integer newCount = (Integer) evt.getNewValue();
        // A missing old value counts as a rise. For example, 2 to 3 asks, while 3 to 3 or 3 to 1
        // stays silent, and a null new value is ignored.
        if (newCount == null || (oldCount != null && newCount.intValue() <= oldCount.intValue()))
            return;
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                Localization l10n = GuiLocalization.getInstance();
                int answer = JOptionPane.showConfirmDialog(Application.getInstance().getMainWindow(),
                        l10n.getString("net.lorrerel.GUI.eventhandler.MessageArrivePopupHandler.message"),
                        l10n.getString("net.lorrerel.GUI.eventhandler.MessageArrivePopupHandler.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                // The inbox is looked up after the question closes, so it is the messenger that
                // last received mail by then.
                MessengerNode inbox = MessengerModule.getInstance().getLastMailReceivedMessenger();
                if (answer == JOptionPane.YES_OPTION)
                    MessengerModule.getInstance().startMailBrowser(inbox);
            }
        });
    }
}
