package net.lorrerel.GUI.eventhandler;

import java.lang.reflect.InvocationTargetException;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.events.AuthentificationEvent;
import net.lorrerel.JXDK.events.AuthentificationListener;
import net.lorrerel.JXDK.events.AuthentificationVetoException;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Answers the server's requests for a logon with the logon dialog; cancelling the dialog vetoes
 * the logon.
 */
public class DialogAuthentificationListener implements AuthentificationListener {

    public UserAuthentification userAuthentificationRequired(final AuthentificationEvent e)
            throws AuthentificationVetoException {
        // One-element arrays carry the dialog and its answer out of the runnable, which runs on
        // the event thread.
        final UserAuthentification[] result = new UserAuthentification[1];
        final SimpleLogonDialog[] dialog = new SimpleLogonDialog[1];
        try {
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    // Only asks: the logon that waits for the answer holds the project and logs on.
                    dialog[0] = new SimpleLogonDialog((Node) e.getSource(), false);
                    // The result stays null unless the user confirms, and null below turns into
                    // the veto.
                    if (dialog[0].showDialog(Application.getInstance().getMainWindow()) == AdvancedDialog.OK_OPTION)
                        result[0] = dialog[0].getAuthentication();
                }
            });
        }
        catch (InterruptedException ex) {
            // Nothing waits for the dialog any more: it is closed on the event thread, after it has
            // opened if that is still to come, and the logon ends as interrupted, not as a veto.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    if (dialog[0] != null && dialog[0].getDialog() != null)
                        dialog[0].dispose();
                }
            });
            // throwUnchecked never returns; this throw only ends the block for the compiler.
            throw DialogAuthentificationListener.<RuntimeException>throwUnchecked(new InterruptedCommandException(ex));
        }
        catch (InvocationTargetException ex) {
            // A runtime cause is rethrown as it is, and any other cause ends in the
            // AssertionError.
            ExceptionUtilities.forwardUncheckedCause(ex);
            throw new AssertionError(ex);
        }
        if (result[0] == null)
            throw new AuthentificationVetoException();
        return result[0];
    }

    /**
     * Throws the given exception although the listener's signature declares only the veto; the
     * logon's callers take any CommandFailedException from it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> E throwUnchecked(Exception e) throws E {
        // The cast is erased, so the exception leaves unchanged whatever E is.
        throw (E) e;
    }
}
