/*
 * Builds the error variant of a message frame. The constructor colours the caption from the UI
 * default "ErrorFrame.borderColor", sets a plain initial title and adds two caption buttons: one
 * calls setMinimized(true) and the other calls removeAllPanes(). updateTitle replaces that title
 * with a localized one chosen from the current message pane count.
 */
package net.lorrerel.GUI.components.messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.ActionLabel;

/**
 * This class extends the class <code>MessageFrame</code> implementing
 * an interface for showing error messages.
 *
 */
public class ErrorMessageFrame extends MessageFrame {

    /**
     * The one and only constructor for ErrorMessageFrame.
     */
    public ErrorMessageFrame() {
        super();
        setCaptionBackground(UIManager.getColor("ErrorFrame.borderColor"));
        setTitle("Error");
        // Both buttons take their icons from UIManager; a missing key yields a null icon rather
        // than an error.
        final ActionLabel dismisAllButton = new ActionLabel(UIManager.getIcon("MessageFrame.button.dismissall"));
        final ActionLabel minimizeButton = new ActionLabel(UIManager.getIcon("MessageFrame.button.minimize"));
        dismisAllButton.setActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                removeAllPanes();
            }
        });

        minimizeButton.setActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                setMinimized(true);
            }
        });
        // The minimize button is handed to addCaptionButton before the dismiss-all button, so that
        // is the order the base class receives them.
        addCaptionButton(minimizeButton);
        addCaptionButton(dismisAllButton);
    }

    /**
     * Sets the title of the frame according to the messages in the frame.
     */
    protected void updateTitle() {
        // With 3 panes the plural key is formatted with the argument 3; with 1 or 0 panes the
        // singular key is formatted with an empty argument array.
        final int messages = getMessagePaneCount();
        setTitle(
                (messages > 1)
                ? GuiLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.components.messages.ErrorMessageFrame.updateTitle.title.errors",
                        new Object[] {Integer.valueOf(messages)})
                : GuiLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.components.messages.ErrorMessageFrame.updateTitle.title.error",
                        new Object[] {}));
    }
}
