package net.lorrerel.GUI.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Handles the printing of error messages.
 *
 * @see MessageHandler
 */
public class ShowMessageDialogInvoker {

    /**
     * Static, so the handler is shared by every caller in the process. Access goes through
     * synchronized methods so a handler set on one thread is seen by the others.
     */
    private static MessageHandler messageHandler = new DefaultMessageHandler();

    /**
     * Sets the {@code MessageHandler} to use when a dialog is printed.
     * @param handler not {@code null}.
     * @throws NullPointerException if handler is {@code null}.
     */
    public static synchronized void setMessageHandler(MessageHandler handler) {
        if (handler == null) {
            throw new NullPointerException("handler");
        }

        messageHandler = handler;
    }

    /**
     * Returns the {@code MessageHandler} used to display messages.
     * @return {@code MessageHandler} currently set. Never {@code null}.
     */
    public static synchronized MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Same as {@link #handleException(java.awt.Component, java.lang.Throwable, java.lang.String) } 
     * but without a parent and default cause.
     * @param e not {@code null}.
     * @see #handleException(java.awt.Component, java.lang.Throwable, java.lang.String) 
     */
    public static void handleException(Throwable e) {
        handleException(null, e, null);
    }

    /**
     * Same as {@link #handleException(java.awt.Component, java.lang.Throwable, java.lang.String) }
     * but without a default cause.
     * @param parent can be {@code null}.
     * @param e not {@code null}.
     * @see #handleException(java.awt.Component, java.lang.Throwable, java.lang.String) 
     */
    public static void handleException(Component parent, Throwable e) {
        handleException(parent, e, null);
    }

    /**
     * Ensures that the appropriate message box is printed to indicate a failure
     * to the user. Please note that is safe to call this method from within the
     * AWT event thread.
     *
     * @param parent the parent of the message box. Can be {@code null}.
     * @param e the {@code Throwable} to handle.  Must not be {@code null}.
     * @param cause an optional cause passed on to the message handler.
     * Can be {@code null}.
     * @throws NullPointerException if e is {@code null}.
     */
    public static void handleException(final Component parent, final Throwable e, final String cause) {
        if (e == null) {
            throw new NullPointerException("Throwable should be not null.");
        }

        // Only NullPointerExceptions are inspected here, so any other exception type is always
        // reported.
        if (e instanceof NullPointerException) {

            // NullPointerExceptions thrown from windowDeiconified in the
            // alloy look and feel are ignored.
            StackTraceElement[] stacktrace = e.getStackTrace();
            for (StackTraceElement currentElement : stacktrace) {
                StackTraceElement element = currentElement;
                String methodName = element.getMethodName();
                String declaringClass = element.getClassName();

                // The class name is matched by substring, so any frame whose class name contains
                // that package and whose method is windowDeiconified suppresses the whole report.
                if (methodName != null && declaringClass.indexOf("com.incors.plaf.alloy.") != -1
                        && methodName.equals("windowDeiconified")) {
                    return;
                }
            }
        }

        // The handler is always called on the event dispatch thread. Off that thread, the call is
        // queued instead of run directly, so the method returns before the message is shown.
        if (SwingUtilities.isEventDispatchThread()) {
            getMessageHandler().handleExceptionGUIThread(parent, e, cause);
        } else {
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    getMessageHandler().handleExceptionGUIThread(parent, e, cause);
                }
            });
        }
    }

    /**
     * Notifies the user in an appropriate manner that a job has completed
     * successfully. Please note that is safe to call this method from within
     * the AWT event thread.
     *
     * @param parent the parent of the message box. Can be {@code null}.
     * @param message notification to display to the user. Must not be {@code null}.
     * @throws NullPointerException if message is {@code null}.
     */
    public static void handleSuccess(final Component parent, final String message) {
        if (message == null) {
            throw new NullPointerException("message");
        }
        if (SwingUtilities.isEventDispatchThread()) {
            getMessageHandler().handleSuccessGUIThread(parent, message);
        } else {
            // Like the exception path, this returns before the message is shown when called off
            // the event thread.
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    getMessageHandler().handleSuccessGUIThread(parent, message);
                }
            });
        }
    }
}
