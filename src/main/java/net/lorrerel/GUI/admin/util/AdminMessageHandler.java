/*
 * Shows error and success messages as frames along the bottom edge of the receiver's window,
 * inside the layered pane of its root pane. The two public handlers must run on the GUI thread.
 * Each one wraps the text in a pane, creates its frame on first use and hands both to
 * showMessageFrame. That method starts the show period and calls updateMessageFrame to size and
 * place the frame. Layout runs again when the root pane is resized and when a pane fires
 * refreshview or dismissed. An application-wide AWT listener, added once per handler in the
 * constructor, minimizes open frames on clicks elsewhere and restores the window's default button.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.components.messages.ErrorMessageFrame;
import net.lorrerel.GUI.components.messages.ErrorMessagePane;
import net.lorrerel.GUI.components.messages.MessageFrame;
import net.lorrerel.GUI.components.messages.MessagePane;
import net.lorrerel.GUI.components.messages.NotificationMessageFrame;
import net.lorrerel.GUI.components.messages.NotificationMessagePane;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.MessageHandler;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.common.DebugUtilities;

public class AdminMessageHandler implements MessageHandler {
    /**
     * The 45 s value goes into each NotificationMessagePane. The 3 s value below is the frame's
     * show period, used on first display and again when a minimized notification is expanded by
     * the mouse.
     */
    private static final int NOTIFICATION_MESSAGE_TIMOUT = 45 * 1000; // 45 sec
    private static final int NOTIFICATION_MESSAGE_SHOW_TIMOUT = 3000; // 3 sec
    private static final int ERROR_MESSAGE_TIMOUT = 16 * 1000; // 16sec

    /**
     * Gives the component that frames are placed and sized against; the constructor rejects null,
     * so the later null checks on it always pass.
     */
    private final MessageReceiver receiver;

    /**
     * Each frame is created on first use, attached to the root pane found at that moment, and then
     * reused for every later message of its kind.
     */
    private MessageFrame errorMessageFrame;
    private MessageFrame notificationMessageFrame;

    /**
     * The receiver is checked here because frame creation and layout read it; each instance then
     * adds its own application-wide listener for focus, mouse and mouse motion events.
     */
    public AdminMessageHandler(MessageReceiver aReceiver) {
        super();
        if (aReceiver == null) {
            throw new NullPointerException("aReceiver");
        }
        receiver = aReceiver;
        // Collapse frames on mouse events outside them and restore default buttons on focus events
        Toolkit.getDefaultToolkit().addAWTEventListener(new MessageFrameEventListener(),
                AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * ex must be non-null, because its cause is read without a check. Only the immediate cause is
     * unwrapped, and the pane still receives the original ex rather than the unwrapped cause.
     */
    public void handleExceptionGUIThread(Component parent, Throwable ex, String message) {
        DebugUtilities.assertIsGuiThread();
        Throwable exception = ex;

        // A server failure wrapped as the cause is inspected, so its error code
        // can trigger the logout below.
        if (ex.getCause() instanceof ServerCommandFailedException)
            exception = ex.getCause();

        // A server failure with this exact error code, thrown directly or as the immediate cause,
        // first makes the model call logoutAll with a fresh ResponseHandler; the error frame is
        // still shown afterwards.
        if (exception instanceof ServerCommandFailedException && ((ServerCommandFailedException) exception).getErrorCode() == -1986461338) {
            AdministrationModel.getInstance().logoutAll(new ResponseHandler());
        }

        // Create a MessagePane for the error
        ErrorMessagePane pane = new ErrorMessagePane(message, ex);

        // Show the error pane
        showErrorMessageFrame(pane);

    }

    /**
     * The parent argument is not used here or in the exception handler; placement always follows
     * the receiver's message parent.
     */
    public void handleSuccessGUIThread(Component parent, String message) {
        DebugUtilities.assertIsGuiThread();
        // Create a MessagePane for the notification
        NotificationMessagePane pane = new NotificationMessagePane(message, NOTIFICATION_MESSAGE_TIMOUT);

        // Show the notification pane
        showNotificationMessageFrame(pane);

    }

    /**
     * LAZY create of the errorframe
     *
     * @return the error message frame
     */
    private MessageFrame getErrorMessageFrame() {
        // The message parent must lie inside a JRootPane when the first error arrives, because
        // rootPane is used below without a null check.
        if (errorMessageFrame == null) {
            Component parent = null;
            if (receiver != null) {
                parent = receiver.getMessageParent();
            }
            JRootPane rootPane = (JRootPane) DialogUtilities.getParentComponent(parent, JRootPane.class);
            errorMessageFrame = new ErrorMessageFrame();
            // Hovering a minimized error frame expands it; collapsing it again is left to the
            // outside-click handling in MessageFrameEventListener.
            errorMessageFrame.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    // expand error frame
                    if (errorMessageFrame.isMinimized()) {
                        errorMessageFrame.setMinimized(false);
                    }
                }
            });
            // Layout on every resize of the root pane keeps the frame pinned to the bottom edge
            // and its height within half of the parent's height.
            rootPane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    updateMessageFrame(errorMessageFrame);
                }
            });
            // The popup layer puts the frame above ordinary content; notifications go one layer
            // higher, so they paint over an error frame where the two overlap.
            rootPane.getLayeredPane().add(errorMessageFrame, JLayeredPane.POPUP_LAYER);
        }
        return errorMessageFrame;
    }

    private void showErrorMessageFrame(MessagePane pane) {
        MessageFrame errorMessageFrame = getErrorMessageFrame();
        showMessageFrame(errorMessageFrame, pane, ERROR_MESSAGE_TIMOUT);
    }

    /**
     * Only the notification frame uses this helper; the error frame looks up the same root pane
     * inline.
     */
    private JRootPane getRootPane() {
        Component parent = null;
        if (receiver != null) {
            parent = receiver.getMessageParent();
        }
        return (JRootPane) DialogUtilities.getParentComponent(parent, JRootPane.class);
    }

    private MessageFrame getNotificationMessageFrame() {
        if (notificationMessageFrame == null) {
            JRootPane rootPane = getRootPane();
            notificationMessageFrame = new NotificationMessageFrame();
            // Unlike the error frame, this one starts hidden, so the listener's isVisible check
            // leaves it alone until it is shown.
            notificationMessageFrame.setVisible(false);
            notificationMessageFrame.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // expand notfication frame
                    if (notificationMessageFrame.isMinimized()) {
                        notificationMessageFrame.setMinimized(false);
                        // Expanding also sets the frame's show period to the same 3 s used on
                        // first display.
                        notificationMessageFrame.setShowPeriod(NOTIFICATION_MESSAGE_SHOW_TIMOUT);
                    }
                }
            });
            rootPane.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    updateMessageFrame(notificationMessageFrame);
                }
            });

            rootPane.getLayeredPane().add(notificationMessageFrame, new Integer(JLayeredPane.POPUP_LAYER.intValue() + 1));
        }
        return notificationMessageFrame;
    }

    private void showNotificationMessageFrame(MessagePane pane) {
        MessageFrame notificationMessageFrame = getNotificationMessageFrame();
        // Notifications get the short 3 s show period, while errors get 16 s.
        showMessageFrame(notificationMessageFrame, pane, NOTIFICATION_MESSAGE_SHOW_TIMOUT);

    }

    /**
     * Each shown pane gets a new listener, so both a refresh and a dismissal of that pane resize
     * and move the frame that holds it.
     */
    private void showMessageFrame(final MessageFrame messageFrame, final MessagePane pane, long showPeriod) {
        // show the message frame for a specific period
        messageFrame.showMessage(pane, showPeriod);
        // listen for refresh message view events
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("refreshview".equals(evt.getPropertyName())) {
                    updateMessageFrame(messageFrame);
                }
                if ("dismissed".equals(evt.getPropertyName())) {
                    updateMessageFrame(messageFrame);
                }
            }
        });
        // Layout runs straight after showMessage, so the frame's bounds reflect the new pane
        // before it is revalidated and repainted.
        updateMessageFrame(messageFrame);
        messageFrame.revalidate();
        messageFrame.repaint();

    }

    /**
     * Needs the message parent to lie inside a JRootPane, since rootPane is used without a check.
     */
    private void updateMessageFrame(MessageFrame messageFrame) {
        Component parent = receiver.getMessageParent();
        JRootPane rootPane = (JRootPane) DialogUtilities.getParentComponent(parent, JRootPane.class);
        Rectangle rootBounds = rootPane.getContentPane().getBounds();
        Rectangle parentBounds = parent.getBounds();
        Dimension framePreferred = messageFrame.getPreferredSize();

        // Calculate the necessary size.
        int maxHeight = parentBounds.height / 2;

        // The height is the preferred height capped at half the parent's height. With a parent 600
        // high, a preferred height of 400 becomes 300, while 250 stays 250.
        Dimension panelSize = new Dimension(framePreferred.width, (framePreferred.height > maxHeight ? maxHeight : framePreferred.height));
        // The frame takes the parent's x and width, and its bottom meets the bottom of the content
        // pane. With content y 0, content height 580 and panel height 300, y is 280. When
        // minimized, y is 577, so only a 3-pixel strip stays above that edge.
        messageFrame.setBounds(parentBounds.x, rootBounds.y + rootBounds.height - (messageFrame.isMinimized() ? 3 : panelSize.height), parentBounds.width, panelSize.height);
        messageFrame.revalidate();
        messageFrame.repaint();
        rootPane.revalidate();
        rootPane.repaint();

    }

    /**
     * Runs for every focus, mouse and mouse motion event in the application, not only those in
     * message frames.
     */
    private class MessageFrameEventListener implements AWTEventListener {

        /**
         * The last default button seen outside any message frame; it is put back as default
         * whenever focus is lost.
         */
        private JButton lastDefaultFocusButton;

        /**
         * The root pane of the most recent event source that had one; events from components
         * outside any root pane leave it unchanged.
         */
        private JRootPane lastActiveRootPane;

        public void eventDispatched(AWTEvent event) {
            Component component = null;

            // Remember the root pane of the event source
            if (event instanceof ComponentEvent) {

                // Get the component
                component = ((ComponentEvent) event).getComponent();

                // get the rootpane
                JRootPane rootPane = (JRootPane) DialogUtilities.getParentComponent(component, JRootPane.class);
                if (rootPane != null) {
                    lastActiveRootPane = rootPane;
                }
            }

            // mouse event triggers
            if (event instanceof MouseEvent) {
                // Mouse released outside a message frame: collapse the frames
                MouseEvent me = (MouseEvent) event;
                // MouseEvent and FocusEvent are both ComponentEvents, so component was set above.
                Component messageFrameComponent = DialogUtilities.getParentComponent(component, MessageFrame.class);

                // Only a release outside every message frame collapses them; presses, motion and
                // releases inside a frame do nothing. The getters create both frames on the first
                // such release, even if no message has been shown yet.
                if (messageFrameComponent == null && me.getID() == MouseEvent.MOUSE_RELEASED) {
                    if (getErrorMessageFrame().isVisible() && !getErrorMessageFrame().isMinimized()) {
                        getErrorMessageFrame().setMinimized(true);
                    }
                    if (getNotificationMessageFrame().isVisible() && !getNotificationMessageFrame().isMinimized()) {
                        getNotificationMessageFrame().setMinimized(true);
                    }
                }
            }

            // focus event triggers
            else if (event instanceof FocusEvent) {
                FocusEvent fe = (FocusEvent) event;

                // remember the last default button outside the message frames
                if (lastActiveRootPane != null && lastActiveRootPane.getDefaultButton() != null && DialogUtilities.getParentComponent(lastActiveRootPane.getDefaultButton(), MessageFrame.class) == null) {
                    // A default button inside a message frame is never recorded, so the button
                    // restored is always one outside the frames.
                    lastDefaultFocusButton = lastActiveRootPane.getDefaultButton();
                }

                // focus lost : restore the default button
                if (fe.getID() == FocusEvent.FOCUS_LOST && lastActiveRootPane != null && lastDefaultFocusButton != null) {
                    // This fires on every focus loss anywhere and makes the remembered button the
                    // default of the last active root pane.
                    lastActiveRootPane.setDefaultButton(lastDefaultFocusButton);
                }
            }
        }

    }
}
