/*
 * Reports failures by adding an error pane to the message dialog MultiMessageDialog returns for
 * the parent component. A throwable is first unwrapped from InvocationTargetException layers and
 * then routed by type. Command failures use their hint or cause as detail text and their
 * localization key when they have one. Exceptions whose class name starts with a fixed package
 * prefix show their localized message, and any other exception gets its text from JXDKUtilities.
 * Success reports produce nothing.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.MultiMessageDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

public class MultiMessageDialogMessageHandler implements MessageHandler {

    public MultiMessageDialogMessageHandler() {
    }

    /**
     * Must be called on the GUI thread and with a non-null throwable; the text comes from the
     * unwrapped exception, while the pane receives the original, still wrapped throwable.
     */
    public void handleExceptionGUIThread(Component parent, Throwable originalException, String cause) {
        DebugUtilities.assertIsGuiThread();
        if (originalException == null) {
            throw new NullPointerException("Throwable should be not null.");
        }
        Throwable exception = getTargetException(originalException);
        if (exception instanceof CommandFailedException) {
            handleCommandFailedException(parent, (CommandFailedException) exception, originalException);
        } else if (exception.getClass().getName().startsWith("com.dratetro.mam")) {
            createDialog(parent, exception.getLocalizedMessage(), cause, originalException);
        } else {
            //Handling generel Exceptions
            String message = JXDKUtilities.getExceptionMessage(exception);
            createDialog(parent, message, cause, originalException);
        }
    }

    /**
     * Empty, so a success report shows no dialog.
     */
    public void handleSuccessGUIThread(Component parent, String message) {
    }

    /** Return the target exception of a reflection exception */
    private Throwable getTargetException(Throwable originalException) {
        // Loops so nested wrappers are all stripped: two InvocationTargetExceptions around an
        // IOException yield the IOException.
        while (originalException instanceof InvocationTargetException) {
            originalException = originalException.getCause();
        }
        return originalException;
    }

    /** Handle exceptions from the core */
    private void handleCommandFailedException(Component parent, CommandFailedException exception,
                                              Throwable originalException) {
        String advancedMessage = exception.getHint();

        // The hint wins; only a null or empty hint falls back to the message of the cause.
        if ((advancedMessage == null || advancedMessage.length() == 0) && exception.getCause() != null) {
            advancedMessage = JXDKUtilities.getExceptionMessage(exception.getCause());
        }
        // Without a message key the exception's own localized message is shown; with one, the key
        // is looked up in the exception's localization and formatted with its parameters.
        if (exception.getMessageKey() == null) {
            createDialog(parent, exception.getLocalizedMessage(), advancedMessage, originalException);
        } else {
            //handling CommandFailedException's
            createDialog(parent, exception.getLocalization(), exception.getMessageKey(),
                    exception.getMessageParams(), advancedMessage, originalException);
        }
    }

    private MultiMessageDialog getMultiMessageDialog(Component c) {
        return MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.MESSAGE_DIALOG, c);
    }

    private void createDialog(Component parent, String basicMessage, String advancedMessage, Throwable exception) {
        MultiMessageDialog multiMessageDialog = getMultiMessageDialog(parent);
        // Uses the look and feel's standard option-pane error icon, and passes the throwable along
        // with both texts.
        multiMessageDialog.addMessage(new MultiMessageDialog.DefaultMessagePane(multiMessageDialog, UIManager.getIcon("OptionPane.errorIcon"), basicMessage, advancedMessage, exception));
    }

    private void createDialog(Component parent, Localization localization,
                              @NonNls String key, Object[] basicMessageParams, String advancedMessage, Throwable exception) {
        String basicMessageFormat = localization.getString(key);
        // A pattern that is only "{0}" means the first parameter is the whole message, so it is
        // used directly and the parameters are dropped; this needs at least one parameter.
        if (basicMessageFormat.equals("{0}")) {
            basicMessageFormat = basicMessageParams[0].toString();
            basicMessageParams = null;
        }

        // if simple message exceptions
        // to avoid displaying the same message twice
        if (basicMessageFormat.equals(advancedMessage)) {
            // The comparison uses the pattern before any parameters are filled in.
            advancedMessage = null;
        }

        MultiMessageDialog multiMessageDialog = getMultiMessageDialog(parent);
        multiMessageDialog.addMessage(new MultiMessageDialog.DefaultMessagePane(multiMessageDialog, UIManager.getIcon("OptionPane.errorIcon"), basicMessageFormat, basicMessageParams, advancedMessage, exception));
    }
}
