/*
 * Opens the mail browser and mirrors the messenger module's state in the action. A listener on the
 * module enables or disables the action, sets a tooltip while it is disabled, and shows an
 * animated icon while there are unviewed messages. When opening, the last messenger that received
 * mail is preferred over the current selection. The listener is registered in the constructor and
 * removed in dispose.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.common.ResourceUtilities;

/**
 * Action responsible for showing the MailBrowser.
 * 
 */
public class MailBrowserAction extends AbstractNodeSelectionAction {

    private final static String ICON_RESOURCE = "images/icon_mailbrowser.png";
    private final static String ICON_RESOURCE_NEW_MAIL = "images/icon_mailbrowser_animated.gif";

    private ModulePropertyListener modulePropertyListener;
    private Icon mailArrivedIcon;
    private Icon defaultIcon;

    public MailBrowserAction() {
        super(ICON_RESOURCE, KeyEvent.VK_B);
        // Captures the icon loaded by the base constructor so that setDefaultIcon can restore it
        // later.
        defaultIcon = getIcon();
        setShowsDialog(true);
        // The initial enabled state follows the module. Later changes arrive through the property
        // listener.
        setEnabled(MessengerModule.getInstance().isModuleEnabled());
        modulePropertyListener = new ModulePropertyListener(this);
        // This registration is undone in dispose.
        MessengerModule.getInstance().addPropertyChangeListener(modulePropertyListener);
    }

    protected ActionEnableChecker createEnableChecker() {
        return new MailBrowserEnableChecker();
    }

    /*
     * Search in this order for a prefered selected node:
     * - Last messenger which received a mail
     * - Selected node within the action
     */
    public void actionPerformed(ActionEvent actionEvent) {
        Node selectedNode = null;
        // The last messenger that received mail takes priority. With none recorded, the first
        // selected node is used, and with no selection a null node is passed.
        if (MessengerModule.getInstance().getLastMailReceivedMessenger() != null) {
            selectedNode = MessengerModule.getInstance().getLastMailReceivedMessenger();
        } else {
            List nodes = getSelectedNodes();
            if (!nodes.isEmpty()) {
                selectedNode = (Node) nodes.get(0);
            }
        }
        MessengerModule.getInstance().startMailBrowser(selectedNode);
    }

    public void setMailArrivedIcon() {
        // The animated icon is loaded on first use and then reused.
        if (mailArrivedIcon == null) {
            mailArrivedIcon = ResourceUtilities.loadIconResource(ICON_RESOURCE_NEW_MAIL);
        }
        this.setIcon(mailArrivedIcon);
    }

    public void setDefaultIcon() {
        this.setIcon(defaultIcon);
    }

    public void dispose() {
        MessengerModule.getInstance().removePropertyChangeListener(modulePropertyListener);
        super.dispose();
    }

    /**
     * The property listener responsible for setting the icon and enable/disable 
     * the action.
     * 
     */
    private static class ModulePropertyListener extends WeakTargetListener implements PropertyChangeListener {

        /**
         * Built around the action. When getTarget later returns null, the listener removes itself
         * from the event source.
         */
        public ModulePropertyListener(MailBrowserAction source) {
            super(source);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            Object newValue = evt.getNewValue();
            MailBrowserAction target = (MailBrowserAction) getTarget();
            if (target != null) {
                if (name == "enabled") {
                    // Any enabled change also resets the icon to the default. A tooltip is set
                    // while the action is disabled and cleared when it is enabled again.
                    target.setDefaultIcon();
                    target.setEnabled(((Boolean) newValue).booleanValue());
                    if (!target.isEnabled()) {
                        target.setShortDescription(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.MailBrowserAction.TooltipWhenDisabled"));
                    } else {
                        target.setShortDescription(null);
                    }
                } else if (name == "unviewedMessagesCount") {
                    int newCount = ((Integer) newValue).intValue();
                    // A count of 0 restores the default icon, and any other count shows the
                    // animated one.
                    if (newCount == 0) {
                        target.setDefaultIcon();
                    } else {
                        target.setMailArrivedIcon();
                    }
                }
            } else {
                removeFromSource(evt, PropertyChangeListener.class);
            }
        }
    }

    /**
     * EnableChecker for the MailBrowserAction. It is enabled if:
     * - MessengerModule is enabled
     */
    private static class MailBrowserEnableChecker extends ClassNodeFilterEnableChecker {
        /**
         * Accepts database nodes except message, history and virtual nodes.
         */
        public MailBrowserEnableChecker() {
            accept(DbNode.class);
            reject(MessageNode.class);
            reject(HistoryNode.class);
            reject(VirtualNode.class);
        }

        protected boolean internalIsActionEnabledFor(List selectedNodes) {
            // The selected nodes are not inspected here. Only the module's enabled flag decides.
            return MessengerModule.getInstance().isModuleEnabled();
        }
    }
}
